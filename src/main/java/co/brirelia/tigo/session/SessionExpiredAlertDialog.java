package co.brirelia.tigo.session;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import co.brirelia.tigo.R;

@SuppressWarnings({"WeakerAccess", "unused"})
public class SessionExpiredAlertDialog extends DialogFragment {

    private static final String TAG = SessionExpiredAlertDialog.class.getName();

    private Activity mActivity;

    private Callback mCallback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder uses the activity the fragment is attached to, which is also set when the
        // system recreates the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String message = getString(R.string.session_expired);
        builder.setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogChoosePositive(dialog);
                    }
                });

        return builder.create();
    }

    @SuppressWarnings("UnusedParameters")
    protected void dialogChoosePositive(DialogInterface dialog) {
        dialog.dismiss();
    }

    // The callback fires on any dismissal, not only on the OK button, so every way of closing the
    // dialog ends the session. A dialog torn down with its screen (a rotation) is no longer this
    // fragment's dialog and ends nothing.
    @Override
    public void onDismiss(DialogInterface dialog) {
        boolean shown = dialog == getDialog();
        // The super call runs first so the fragment finishes its own dismissal before the callback
        // acts.
        super.onDismiss(dialog);

        if (mCallback != null && shown) {
            mCallback.onSessionTerminate();
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    // Adds the fragment to the given activity under the class-name tag.
    public void show(Activity activity) {
        mActivity = activity;

        FragmentManager fragmentManager = mActivity.getFragmentManager();

        show(fragmentManager, TAG);
    }

    public interface Callback {
        void onSessionTerminate();
    }
}
