package hu.jalmetra.jamk.dialog;

import android.content.Context;
import android.text.Html;
import android.widget.Button;

import hu.jalmetra.EContentViewer.dialog.BaseDialog;

/**
 * Shows a text, such as a game item's long description, with one button that calls onForward.
 * Going back calls onBack.
 */
public abstract class InfoDialog extends BaseDialog {

    /**
     * @param isHtml true: the text is HTML and is shown formatted; false: it is shown as it is
     */
    public InfoDialog(Context context, String text, boolean isHtml) {
        super(context, null, "", null);
        setQuestion(isHtml ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : text);
    }

    public void setButtonText(String text) {
        ((Button) findViewById(android.R.id.button1)).setText(text);
    }

    @Override
    public void onSend() {
        onForward();
    }

    @Override
    public void onNegativeButtonClicked() {
        onBack();
    }

    public abstract void onBack();

    public abstract void onForward();
}
