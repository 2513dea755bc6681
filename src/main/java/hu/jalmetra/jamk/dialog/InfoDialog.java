package hu.jalmetra.jamk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows a text, such as a game item's long description, with one button that calls onForward.
 * Going back calls onBack.
 */
public abstract class InfoDialog extends Dialog {

    private final Button btForward;

    /**
     * @param isHtml true: the text is HTML and is shown formatted; false: it is shown as it is
     */
    public InfoDialog(Context context, String text, boolean isHtml) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        ScrollView scrollView = new ScrollView(context);
        TextView tvText = new TextView(context);
        tvText.setId(android.R.id.message);
        tvText.setText(isHtml ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : text);
        scrollView.addView(tvText);
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        btForward = new Button(context);
        btForward.setId(android.R.id.button1);
        btForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onForward();
            }
        });
        root.addView(btForward);
        setContentView(root);

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onBack();
            }
        });
    }

    public void setBUttonText(String text) {
        btForward.setText(text);
    }

    public abstract void onBack();

    public abstract void onForward();
}
