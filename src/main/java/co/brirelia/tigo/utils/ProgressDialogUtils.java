/*
 * Creates, configures and shows a blocking spinner dialog, with either a loading or a closing
 * message, and returns it so the caller can dismiss it later.
 */
package co.brirelia.tigo.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

import co.brirelia.tigo.R;

/**
 * Progress dialog utils
 */

public class ProgressDialogUtils {

    /**
     * Show the progress dialog
     */
    public static ProgressDialog show(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        // The no-title feature must be requested before show, since window features cannot change
        // once content is added.
        progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(context.getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        // Back presses and outside touches do not dismiss it; only the caller's dismiss ends it.
        progressDialog.setCancelable(false);

        progressDialog.show();

        return progressDialog;
    }

    public static ProgressDialog showWithClose(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(context.getString(R.string.closing));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        progressDialog.show();

        return progressDialog;
    }
}
