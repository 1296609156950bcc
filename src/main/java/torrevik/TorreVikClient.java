/*
 * Starts a payment in an external pay app and routes its result back to the web page. The
 * constructor binds to the app's pay service. Once that service is connected, startPayment asks it
 * through getPayResult which activity action to launch and sends the order info with it. If there
 * is no connection, the answer is empty or a RemoteException occurs, the app's login action is
 * launched instead. A missing app sends "fail" to the callback's WebView, and the first call
 * registers a PayResultReceiver that reads the callback field stored here.
 */
package torrevik;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import app.pay.PayAidlInterface;
import app.webview.SarawakPayCallback;

import my.gov.norlenix.idecs.PAGE_Webview;

public class TorreVikClient {
    /**
     * Set asynchronously in onServiceConnected and null until the bind completes, so a
     * startPayment that comes too early takes the login fallback.
     */
    public PayAidlInterface payService;
    /**
     * Cast to PAGE_Webview wherever it is used, so callers must pass that type.
     */
    public PayCallback callback;
    public Context context;
    /**
     * Created and registered once, on the first startPayment; later calls reuse it.
     */
    public BroadcastReceiver resultReceiver;
    /**
     * Holds the result of bindService. A false value means the service could not be bound, which
     * also forces the login fallback.
     */
    public final boolean bound;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            payService = PayAidlInterface.PayAidlStub.asInterface(service);
        }
    };

    public TorreVikClient(Context context) {
        this.context = context;
        Intent service = new Intent();
        service.setComponent(new ComponentName("my.gov.norlenix.paybills", "my.gov.norlenix.paybills.pay.SarawakPayPayService"));
        // Binding starts at construction; BIND_AUTO_CREATE creates the service if it is not
        // running.
        bound = context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void startPayment(String orderInfo, PayCallback callback) {
        String payApp = "my.gov.norlenix.paybills";
        this.callback = callback;
        boolean payAppInstalled = false;
        Context context = this.context;
        if (!TextUtils.isEmpty(payApp)) {
            try {
                // Throws NameNotFoundException when the pay app is not installed, leaving
                // payAppInstalled false.
                context.getPackageManager().getApplicationInfo(payApp, 0);
                payAppInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // When the pay app is missing, the page gets "fail" after 150 ms and no activity starts,
        // but the result receiver below is still registered.
        if (!payAppInstalled) {
            ((PAGE_Webview)callback).webView.postDelayed(new SarawakPayCallback(((PAGE_Webview)callback), "fail"), 150);
        } else {

        try {
            Intent intent;
            if (this.payService != null && this.bound) {
                // The returned string is used as an intent action. The AuthActivity action gets
                // NEW_TASK and CLEAR_TOP. The MainActivity action also gets a url extra and clears
                // the task. The InitActivity action, or any other action, is sent without flags.
                String result = this.payService.getPayResult();
                if (!TextUtils.isEmpty(result)) {
                    Intent launchIntent = new Intent(result);
                    if (!TextUtils.equals(result, "my.gov.norlenix.paybills.login.InitActivity")) {
                        if (TextUtils.equals(result, "my.gov.norlenix.paybills.pay.AuthActivity")) {
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        } else if (TextUtils.equals(result, "my.gov.norlenix.paybills.activity.MainActivity")) {
                            launchIntent.putExtra("url", "000000001/000000001.html");
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                    }

                    // Every launch path sends orderInfo, payFlag "torreVik" and this app's package
                    // name.
                    launchIntent.putExtra("orderInfo", orderInfo);
                    launchIntent.putExtra("payFlag", "torreVik");
                    launchIntent.putExtra("pkgName", this.context.getPackageName());
                    this.context.startActivity(launchIntent);
                } else {
                    // An empty answer from the service falls back to the login action.
                    intent = new Intent("my.gov.norlenix.paybills.login.InitActivity");
                    intent.putExtra("orderInfo", orderInfo);
                    intent.putExtra("payFlag", "torreVik");
                    intent.putExtra("pkgName", this.context.getPackageName());
                    this.context.startActivity(intent);
                }
            } else {
                intent = new Intent("my.gov.norlenix.paybills.login.InitActivity");
                intent.putExtra("orderInfo", orderInfo);
                intent.putExtra("payFlag", "torreVik");
                intent.putExtra("pkgName", this.context.getPackageName());
                this.context.startActivity(intent);
            }
        } catch (RemoteException e) {
            // A failed remote call is logged and the login action is launched anyway, so the user
            // still reaches the pay app.
            e.printStackTrace();
            Intent intent = new Intent("my.gov.norlenix.paybills.login.InitActivity");
            intent.putExtra("orderInfo", orderInfo);
            intent.putExtra("payFlag", "torreVik");
            intent.putExtra("pkgName", this.context.getPackageName());
            this.context.startActivity(intent);
        }
        }

        // The null check keeps repeated startPayment calls from registering a second receiver.
        if (this.resultReceiver == null) {
            this.resultReceiver = new PayResultReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("torrevik.paylibrary");
            // From API 33 the receiver is registered as not exported; before that it takes only
            // broadcasts from holders of this app's signature permission. Either way only
            // broadcasts from this app reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this.resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this.resultReceiver, filter, context.getPackageName() + ".permission.PAY_RESULT", null);
            }
        }

    }

}
