/*
 * When run, calls the page's bsOpenPageResumeCallback JavaScript function with no arguments
 * through the wrapped web view.
 */
package app.webview;

import my.gov.norlenix.idecs.PAGE_Webview;

public class PageResumeCallback implements Runnable {
    public final PAGE_Webview webview;

    public PageResumeCallback(PAGE_Webview webview) {
        this.webview = webview;
    }

    @Override
    public void run() {
        webview.webView.loadUrl("javascript:bsOpenPageResumeCallback()");
    }
}
