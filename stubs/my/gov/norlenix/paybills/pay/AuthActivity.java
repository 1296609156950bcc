/*
 * Stand-in for the pay app (my.gov.norlenix.paybills, a billing service that can't be had here):
 * its pay screen. It shows the order it was given and reports the payment back to the app named
 * by pkgName, by binding that app's torrevik.paylibrary.SarawakPayResultService and sending
 * transaction 1 (int state, string flag). No payment can be made here: it answers unpaid
 * (state 0, "fail"), unless a test has called setPaid(true) (state 1, "success").
 */
package my.gov.norlenix.paybills.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.TextView;

public class AuthActivity extends Activity {
    private static boolean paid;

    /** Only tests call this. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("torrevik.paylibrary.SarawerPayAidl");
                data.writeInt(paid ? 1 : 0);
                data.writeString(paid ? "success" : "fail");
                service.transact(1, data, reply, 0);
                reply.readException();
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                reply.recycle();
                data.recycle();
            }
            unbindService(this);
            finish();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView order = new TextView(this);
        order.setText(getIntent().getStringExtra("orderInfo"));
        setContentView(order);
        Intent result = new Intent();
        result.setComponent(new ComponentName(getIntent().getStringExtra("pkgName"), "torrevik.paylibrary.SarawakPayResultService"));
        if (!bindService(result, connection, BIND_AUTO_CREATE)) {
            finish();
        }
    }
}
