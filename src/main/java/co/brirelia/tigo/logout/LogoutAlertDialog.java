/*
 * Asks the user to confirm logging out through an alert dialog with a logout button and a cancel
 * button. Choosing logout first runs the OnLogout callback registered through setOnLogout, if
 * there is one, and then dismisses the dialog. Cancel only dismisses it. The callback must be set
 * before the user taps a button, or confirming only closes the dialog.
 */
package co.brirelia.tigo.logout;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import co.brirelia.tigo.R;

@SuppressWarnings({"WeakerAccess", "unused"})
public class LogoutAlertDialog extends DialogFragment {

    // The fully qualified class name is the fragment tag, so each show call adds the dialog under
    // the same tag.
    private static final String TAG = LogoutAlertDialog.class.getName();

    private Activity mActivity;

    // Stays null until setOnLogout is called, and a null value is skipped when logout is chosen.
    private OnLogout mOnLogout;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder uses the activity the fragment is attached to, which is also set when the
        // system recreates the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String message = getString(R.string.logout_confirm);
        builder.setMessage(message)
                .setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogChoosePositive(dialog);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogChooseNegative(dialog);
                    }
                });

        return builder.create();
    }

    @SuppressWarnings("UnusedParameters")
    protected void dialogChoosePositive(DialogInterface dialog) {
        // The callback runs before the dismiss, so the logout work starts while the dialog is
        // still showing.
        if (mOnLogout != null) {
            mOnLogout.onLogout();
        }
        dialog.dismiss();
    }

    @SuppressWarnings("UnusedParameters")
    protected void dialogChooseNegative(DialogInterface dialog) {
        dialog.dismiss();
    }

    public void setOnLogout(OnLogout callback) {
        mOnLogout = callback;
    }

    // Adds the fragment to the given activity under the class-name tag.
    public void show(Activity activity) {
        mActivity = activity;

        FragmentManager fragmentManager = mActivity.getFragmentManager();

        show(fragmentManager, TAG);
    }

    // Implemented by the caller that performs the actual logout, which the dialog only confirms.
    public interface OnLogout {
        void onLogout();
    }
}
