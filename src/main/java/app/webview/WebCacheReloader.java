/*
 * Runnable that clears a WebView's cache, disk files included, and its history, then loads the
 * page's url. A failure while clearing is printed, and the load still runs.
 */
package app.webview;

import android.webkit.WebView;

import my.gov.norlenix.idecs.PAGE_Webview;

public class WebCacheReloader implements Runnable {
    public final PAGE_Webview page;
    public final WebView webView;

    public WebCacheReloader(PAGE_Webview page, WebView webView) {
        this.page = page;
        this.webView = webView;
    }

    @Override
    public void run() {
        try {
            webView.clearCache(true);
            webView.clearHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        webView.loadUrl(page.url);
    }
}
