/*
 * Binds clients to a SarawakPayAidlStub instance, and provides a static helper that broadcasts an
 * integer "state" and a string "flag" under the action "torrevik.paylibrary".
 */
package torrevik.paylibrary;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import torrevik.SarawakPayAidlStub;

public class SarawakPayResultService extends Service {

    public SarawakPayAidlStub binder = new ResultBinder() {
    };

    public class ResultBinder extends SarawakPayAidlStub {
        /**
         * Gives binder code the enclosing service, which sendResultBroadcast needs.
         */
        public final SarawakPayResultService service = SarawakPayResultService.this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static void sendResultBroadcast(SarawakPayResultService serviceRef, int state, String flag) {
        Intent intent = new Intent();
        intent.setAction("torrevik.paylibrary");
        intent.putExtra("state",state);
        intent.putExtra("flag", flag);
        serviceRef.sendBroadcast(intent);
    }
}
