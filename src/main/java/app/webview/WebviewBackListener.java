/*
 * Click listener that forwards any click to the web view page's onBackPressed, giving the view the
 * system back key's behaviour.
 */
package app.webview;

import android.view.View;

import my.gov.norlenix.idecs.PAGE_Webview;

public class WebviewBackListener implements View.OnClickListener {
    public final PAGE_Webview webview;

    public WebviewBackListener(PAGE_Webview webview) {
        this.webview = webview;
    }

    @Override
    public void onClick(View v) {
        this.webview.onBackPressed();
    }
}
