/*
 * Static helpers: one builds a query string of auth, notification and device fields, and one walks
 * a long text in bounded pieces; HomeFragment reads the isTablet flag.
 */
package app.webview;

import android.os.Build;

import my.gov.norlenix.idecs.SYSTEM_Global;

public class AuthUtil {
    /**
     * HomeFragment reads this to pick its grid column count. It is false by default, which gives
     * three columns.
     */
    public static boolean isTablet;
    /**
     * Joins the two SYSTEM_Global tokens, the OS release and fixed app fields into name=value
     * pairs separated by &. If building the string throws, an empty string is returned instead.
     */
    public static String buildAuthQuery() {
        try {
            //  Get Notification and Authentication Tokens.
            //  Build Authentication Query.
            return "__BS_AUTH_TOKEN__=" + SYSTEM_Global.getAuthToken() +
                    "&__BS_NOTIFICATION_TOKEN__=" + SYSTEM_Global.getNotificationToken() +
                    "&__BS_DEVICE_OS__=android" +
                    "&__BS_DEVICE_OS_VERSION__=" + android.os.Build.VERSION.RELEASE +
                    "&__BS_APP_VERSION__=4.0.1" +
                    "&__BS_APP_ID__=YOUR_APP_ID";

        } catch (Exception e) {
            return "";
        }
    }

    // Walks the text line by line in chunks of at most 255 characters
    public static void logLong(String string) {
        int maxLogSize = 255;
        int strLength = string.length();
        int i = 0;
        while (i < strLength) {
            int lineEnd = string.indexOf('\n', i);
            if (lineEnd == -1) {
                lineEnd = strLength;
            }
            // Example with no newline and 600 characters: the pieces are 0–255, 255–510 and
            // 510–600, then i becomes 601 and the outer loop stops. After a newline, end + 1 steps
            // past the newline character itself.
            while (true) {
                int end = Math.min(lineEnd, i + maxLogSize);
                string.substring(i, end);
                if (end >= lineEnd) {
                    i = end + 1;
                    break;
                }
                i = end;
            }
        }
    }
}
