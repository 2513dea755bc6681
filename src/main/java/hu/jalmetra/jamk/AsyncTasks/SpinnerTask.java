/*
 * Runs a job on a new thread while a non-cancelable, transparent spinner dialog covers the
 * activity, then dismisses the spinner on the UI thread. start must be called on the UI thread,
 * since it builds and shows the dialog.
 */
package hu.jalmetra.jamk.AsyncTasks;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Shows a spinner over the activity while the runnable runs off the UI thread.
 */
public class SpinnerTask {

    protected final Activity activity;
    protected final Runnable runnable;
    private Dialog spinner;

    public SpinnerTask(Activity activity, Runnable runnable) {
        this.activity = activity;
        this.runnable = runnable;
    }

    public void start() {
        spinner = new Dialog(activity);
        spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinner.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        spinner.setContentView(new ProgressBar(activity));
        spinner.setCancelable(false);
        spinner.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onFinished();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Runs on the UI thread once the runnable has run.
     */
    protected void onFinished() {
        // An override that skips super leaves the spinner showing; isShowing guards against
        // dismissing one already gone.
        if (spinner.isShowing()) {
            spinner.dismiss();
        }
    }
}
