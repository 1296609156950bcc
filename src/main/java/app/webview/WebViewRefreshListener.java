/*
 * Swipe-to-refresh handler that reloads the page through the activity's refreshPage each time the
 * user pulls down.
 */
package app.webview;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import my.gov.norlenix.idecs.PAGE_Webview;

public class WebViewRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final PAGE_Webview webView;

    public WebViewRefreshListener(PAGE_Webview webView) {
        this.webView = webView;
    }

    @Override
    public void onRefresh() {
        webView.refreshPage();
    }
}
