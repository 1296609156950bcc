package app.core.ui.webview.support.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

/**
 * The page screens' WebViewClient: http and https links stay in the WebView, a link of any other
 * scheme (tel:, mailto:, market:, ...) opens in the app that handles it.
 */
public class BaseWebViewClient extends WebViewClient {
    public final Activity activity;

    public BaseWebViewClient(Activity activity) {
        this.activity = activity;
    }

    /** Answers whether the link was handled outside the WebView. */
    public boolean handleUrl(Uri url) {
        String scheme = url.getScheme();
        if (scheme == null || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, url));
        } catch (ActivityNotFoundException e) {
        }
        return true;
    }
}
