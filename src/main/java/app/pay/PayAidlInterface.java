/*
 * Client-side binding for a remote pay service that offers one call, getPayResult, which returns a
 * string. asInterface turns an IBinder from a service connection into this interface. It returns
 * the in-process object when the binder has one registered under the descriptor; otherwise it
 * wraps the binder in a proxy that sends the call as a Parcel transaction.
 */
package app.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PayAidlInterface extends IInterface {
    String getPayResult() throws RemoteException;

    public static abstract class PayAidlStub extends Binder implements PayAidlInterface {

        public static PayAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface("my.gov.norlenix.paybills.IPayAidlInterface");
            // queryLocalInterface gives null for a binder from another process, so that case, and
            // a local object of another type, gets a PayAidlProxy.
            if (iInterface == null || !(iInterface instanceof PayAidlInterface)) {
                return new PayAidlProxy(obj);
            }
            return (PayAidlInterface) iInterface;
        }

        public static class PayAidlProxy implements PayAidlInterface {
            public IBinder remote;

            public PayAidlProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getPayResult() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must match the descriptor the service checks. readException
                    // rethrows an error raised in the service before the string is read, and the
                    // finally block recycles both parcels on every path.
                    _data.writeInterfaceToken("my.gov.norlenix.paybills.IPayAidlInterface");
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
