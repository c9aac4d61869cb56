/*
 * Loads a drawable by resource id, choosing the getDrawable overload the running API level
 * supports.
 */
package co.brirelia.tigo.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Resources utils
 */

public class ResourceUtils {

    public static Drawable getDrawable(Context context, int resource) {
        // From Lollipop, the context theme resolves themed attributes.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                context.getResources().getDrawable(resource, context.getTheme()) :
                context.getResources().getDrawable(resource);
    }
}
