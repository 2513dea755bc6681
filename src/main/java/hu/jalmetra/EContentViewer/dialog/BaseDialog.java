/*
 * Builds a title-less question dialog in code: an optional title, a scrollable message and a row
 * of buttons, with the subclass answering through onSend or onNegativeButtonClicked.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Util.Toolkit;

/**
 * A question with a positive and an optional negative button. The positive button calls onSend,
 * the negative one and cancelling call onNegativeButtonClicked; each button closes the dialog.
 */
public abstract class BaseDialog extends Dialog {

    private final TextView tvQuestion;
    private final LinearLayout buttons;

    public BaseDialog(Context context, String title, String positiveText, String negativeText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 density-independent pixels converted to pixels, e.g. 32 at density 2.0; the cast
        // drops any fraction.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        if (!Toolkit.isNullOrEmpty(title)) {
            TextView tvTitle = new TextView(context);
            // Standard android ids let the views be found by the usual title, message, button1 and
            // button2 ids.
            tvTitle.setId(android.R.id.title);
            tvTitle.setText(title);
            root.addView(tvTitle);
        }
        ScrollView scrollView = new ScrollView(context);
        tvQuestion = new TextView(context);
        tvQuestion.setId(android.R.id.message);
        scrollView.addView(tvQuestion);
        // Height 0 with weight 1 lets the message take the space left over and scroll, keeping the
        // buttons below it on screen.
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (!Toolkit.isNullOrEmpty(negativeText)) {
            // The negative button is added first, so in the horizontal row it comes before the
            // positive one; with null or empty text it is left out.
            addButton(android.R.id.button2, negativeText, false);
        }
        // The positive button is added whatever its text, even null or empty.
        addButton(android.R.id.button1, positiveText, true);
        root.addView(buttons);
        setContentView(root);

        // Back presses and other cancels route to onNegativeButtonClicked; dismiss() from a button
        // does not fire this listener, so the callback runs once.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onNegativeButtonClicked();
            }
        });
    }

    private void addButton(int id, String text, final boolean positive) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the callback runs.
                dismiss();
                if (positive) {
                    onSend();
                } else {
                    onNegativeButtonClicked();
                }
            }
        });
        buttons.addView(button);
    }

    public void setQuestion(CharSequence question) {
        tvQuestion.setText(question);
    }

    public abstract void onSend();

    public abstract void onNegativeButtonClicked();
}
