package app.webview;

/**
 * Reached when back is pressed with no drawer open and an empty fragment back stack. It has no
 * screen to act on, so back leaves the screen as it is.
 */
public class BackPressFallback {
    public static void onBackStackEmpty() {
    }
}
