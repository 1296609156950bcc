/*
 * Receives the payment-result broadcast that TorreVikClient registers for and passes the outcome
 * to the web page by posting a SarawakPayCallback on the callback's WebView 150 ms later; a null
 * intent is reported as "fail".
 */
package torrevik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.webview.SarawakPayCallback;

import my.gov.norlenix.idecs.PAGE_Webview;

public class PayResultReceiver extends BroadcastReceiver {
    public final TorreVikClient client;

    public PayResultReceiver(TorreVikClient client) {
        this.client = client;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String payResult = intent.getStringExtra("flag");
            int resultCode = intent.getIntExtra("state", -1);
            // A missing "state" extra reads as the -1 default, so such broadcasts are dropped. A
            // missing "flag" becomes the text "null" through the concatenation below.
            if (resultCode == -1) {
                return;
            }

            ((PAGE_Webview)client.callback).webView.postDelayed(new SarawakPayCallback(((PAGE_Webview)client.callback), "" + payResult), 150);

            return;
        } else {
            ((PAGE_Webview)client.callback).webView.postDelayed(new SarawakPayCallback(((PAGE_Webview)client.callback), "fail"), 150);
        }
    }
}
