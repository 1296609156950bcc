package app.core.ui.webview.support.client;

import android.app.Activity;
import android.webkit.WebChromeClient;

/** The page screens' WebChromeClient, kept with the activity that shows it. */
public class BaseWebChromeClient extends WebChromeClient {
    public final Activity activity;

    public BaseWebChromeClient(Activity activity) {
        this.activity = activity;
    }
}
