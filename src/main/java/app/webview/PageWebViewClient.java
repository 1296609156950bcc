/*
 * Page client for PAGE_Webview that sends load failures to the activity's error display, shows a
 * loading dialog while pages load, and filters navigation. A URL whose host equals the activity's
 * blockedHost is stopped. Other URLs go to handleUrl, and those it does not handle fall through to
 * the base client. Before falling through, it records through the internalLoad and userNavigated
 * flags whether the app or the user started the navigation.
 */
package app.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ui.webview.support.client.BaseWebViewClient;
import app.dialog.LoadingDialogFragment;

import my.gov.norlenix.idecs.PAGE_Webview;
import my.gov.norlenix.idecs.R;

public class PageWebViewClient extends BaseWebViewClient {
    public final PAGE_Webview webView;

    public PageWebViewClient(PAGE_Webview webView, AppCompatActivity activity) {
        super(activity);
        this.webView = webView;
    }

    /**
     * This API 23 form also runs the base handling before reporting the error code. The
     * four-argument form below is the variant WebView calls on older releases.
     */
    @TargetApi(23)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        PAGE_Webview.showLoadError(webView, error.getErrorCode(), view);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // A failed image or script leaves the page loaded: only the page's own error is shown.
        if (request.isForMainFrame()) {
            PAGE_Webview.showLoadError(webView, errorResponse.getStatusCode(), view);
        }

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        PAGE_Webview.showLoadError(webView, errorCode, view);
    }

    @Override
    public void onPageStarted(WebView view, final String url, Bitmap favicon) {
        // A page starting on the blocked host only dismisses a showing loading dialog, and dismiss
        // errors are ignored.
        if (webView.blockedHost != null && webView.blockedHost.equals(Uri.parse(url).getHost())) {
            try {
                if (webView.loadingDialog != null) {
                    webView.loadingDialog.dismiss();
                }
            } catch (Exception e) {

            }
        } else {
            // Every other page start clears the cache, including its disk files, and the back
            // history.
            webView.webView.clearCache(true);
            webView.webView.clearHistory();
            if (webView.showLoadingDialog) {
                // Only one dialog exists at a time. If showing fails, for example after the
                // activity has saved its state, the field is reset so a later page start can try
                // again.
                if (webView.loadingDialog == null) {
                    webView.loadingDialog = new LoadingDialogFragment();
                    webView.loadingDialog.message = webView.getString(R.string.SYSTEM_LOADING);
                    try {
                        webView.loadingDialog.show(webView.getSupportFragmentManager(), "PROGRESS");
                    } catch (Exception ex) {
                        webView.loadingDialog = null;
                    }
                }
            }

        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        AuthUtil.logLong("END->" + url);
        // The dialog is closed and cleared only while showLoadingDialog is on, and a dismiss error
        // is ignored.
        if (webView.showLoadingDialog) {
            if (webView.loadingDialog != null) {
                try {
                    webView.loadingDialog.dismiss();
                    webView.loadingDialog = null;
                } catch (Exception e) {
                }
            }
        }
    }


    @TargetApi(24)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();

        String urlText = "" + url;

        try {
            // getHost() returns null for URLs without a host. The resulting exception is caught,
            // and such a URL continues to handleUrl.
            if (url.getHost().equals(webView.blockedHost)) {
                webView.webView.stopLoading();
                return true;
            }
        } catch (Exception e) {
        }

        if (!handleUrl(url)) {
            // internalLoad marks a load the app started itself. It is consumed here, so only the
            // next unhandled navigation after it counts as app-started; every other one sets
            // userNavigated.
            if (!webView.internalLoad) {
                webView.userNavigated = true;
            }
            webView.internalLoad = false;
            return super.shouldOverrideUrlLoading(view, request);
        }
        return true;
    }

    /**
     * Pre-API 24 variant with the same blocking and flag handling.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String uri) {
        Uri url = Uri.parse(uri);

        String urlText = "" + url;

        try {
            if (url.getHost().equals(webView.blockedHost)) {
                webView.webView.stopLoading();
                return true;
            }
        } catch (Exception e) {
        }

        if (!handleUrl(url)) {
            if (!webView.internalLoad) {
                webView.userNavigated = true;
            }
            webView.internalLoad = false;
            return super.shouldOverrideUrlLoading(view, uri);
        }
        return true;
    }

}
