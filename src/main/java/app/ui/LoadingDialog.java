/*
 * Wraps an AlertDialog holding only a ProgressBar; show builds it and displays it at once, and
 * only dismiss closes it.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ProgressBar;

/**
 * A dialog with a spinning progress bar, shown while something loads.
 */
public class LoadingDialog {
    private final AlertDialog dialog;

    private LoadingDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static LoadingDialog show(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(new ProgressBar(activity))
                .setCancelable(false)
                .create();
        dialog.show();
        return new LoadingDialog(dialog);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
