package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Util.Toolkit;

/**
 * A question with a positive and an optional negative button. The positive button calls onSend,
 * the negative one and cancelling call onNegativeButtonClicked; each button closes the dialog.
 */
public abstract class BaseDialog extends Dialog {

    private final TextView tvQuestion;

    public BaseDialog(Context context, String title, String positiveText, String negativeText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        if (!Toolkit.isNullOrEmpty(title)) {
            TextView tvTitle = new TextView(context);
            tvTitle.setId(android.R.id.title);
            tvTitle.setText(title);
            root.addView(tvTitle);
        }
        tvQuestion = new TextView(context);
        tvQuestion.setId(android.R.id.message);
        root.addView(tvQuestion);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (!Toolkit.isNullOrEmpty(negativeText)) {
            Button btNegative = new Button(context);
            btNegative.setId(android.R.id.button2);
            btNegative.setText(negativeText);
            btNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    onNegativeButtonClicked();
                }
            });
            buttons.addView(btNegative);
        }
        Button btPositive = new Button(context);
        btPositive.setId(android.R.id.button1);
        btPositive.setText(positiveText);
        btPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onSend();
            }
        });
        buttons.addView(btPositive);
        root.addView(buttons);
        setContentView(root);

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onNegativeButtonClicked();
            }
        });
    }

    public void setQuestion(String question) {
        tvQuestion.setText(question);
    }

    public abstract void onSend();

    public abstract void onNegativeButtonClicked();
}
