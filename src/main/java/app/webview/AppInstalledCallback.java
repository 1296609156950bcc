/*
 * Carries one app-installed result back to the web page. When run, it calls the page's
 * bsIsAppInstalledCallback with the callback id, the result code and the boolean, which
 * concatenates as a bare true or false JavaScript literal.
 */
package app.webview;

import my.gov.norlenix.idecs.PAGE_Webview;

public class AppInstalledCallback implements Runnable {
    public final PAGE_Webview webview;
    public final int callbackId;
    public final int resultCode;
    public final boolean installed;

    public AppInstalledCallback(PAGE_Webview webview, int callbackId, int resultCode, boolean installed) {
        this.webview = webview;
        this.callbackId = callbackId;
        this.resultCode = resultCode;
        this.installed = installed;
    }

    @Override
    public void run() {
        this.webview.webView.loadUrl ("javascript:bsIsAppInstalledCallback(" + this.callbackId + ", " + this.resultCode + ", " + this.installed + ")");
    }
}
