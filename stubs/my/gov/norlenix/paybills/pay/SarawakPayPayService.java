/*
 * Stand-in for the pay app (my.gov.norlenix.paybills, a billing service that can't be had here):
 * its bound service. TorreVikClient binds it and asks, through PayAidlInterface's transaction 1,
 * which screen to open; it names the stand-in's pay screen.
 */
package my.gov.norlenix.paybills.pay;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class SarawakPayPayService extends Service {
    public final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("my.gov.norlenix.paybills.IPayAidlInterface");
            reply.writeNoException();
            reply.writeString("my.gov.norlenix.paybills.pay.AuthActivity");
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
