/*
 * Service-side binder for the pay library's callback. A call transaction carrying an int result
 * and a message string is forwarded to SarawakPayResultService.sendResultBroadcast, and interface
 * queries get the descriptor back.
 */
package torrevik;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import torrevik.paylibrary.SarawakPayResultService;

public abstract class SarawakPayAidlStub extends Binder implements IInterface {
    public SarawakPayAidlStub() {
        // Registering this object under the descriptor lets queryLocalInterface return it to
        // callers in the same process.
        this.attachInterface(this, "torrevik.paylibrary.SarawerPayAidl");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch(code) {
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("torrevik.paylibrary.SarawerPayAidl");
                return true;
            case IBinder.FIRST_CALL_TRANSACTION:
                // The caller must write the token, then the int, then the string, in that order.
                // The cast requires the concrete subclass to be
                // SarawakPayResultService.ResultBinder.
                data.enforceInterface("torrevik.paylibrary.SarawerPayAidl");
                int res = data.readInt();
                String msg = data.readString();
                SarawakPayResultService.sendResultBroadcast(((SarawakPayResultService.ResultBinder)this).service, res, msg);
                reply.writeNoException();
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
