package app.webview;

import android.app.Activity;

/**
 * Reached when back is pressed with no drawer open and an empty fragment back stack: the screen's
 * default back, so the screen closes.
 */
public class BackPressFallback {
    public static void onBackStackEmpty(Activity activity) {
        activity.finish();
    }
}
