/*
 * Shows Snackbar messages that wrap over up to ten lines, including a fixed long-duration message
 * for a lost internet connection.
 */
package co.brirelia.tigo.utils;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import co.brirelia.tigo.R;

public class SnackbarUtils {

    public static void showInternetConnectionError(Context context, View view) {
        show(view, context.getString(R.string.internet_connection_error), Snackbar.LENGTH_LONG);
    }

    public static void show(View view, String message, int duration) {
        Snackbar snackbar = Snackbar.make(view, message, duration);
        setMultipleLines(snackbar, 10);
        snackbar.show();
    }

    /**
     * Finds the message TextView inside the Snackbar layout by the design library's snackbar_text
     * id and raises its line limit, so long text wraps instead of being cut off.
     */
    private static void setMultipleLines(Snackbar snackbar, int lines) {
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(lines);
    }

}
