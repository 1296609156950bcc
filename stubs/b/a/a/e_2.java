// Stand-in for the fingerprint library (not served by any registry): the source of the platform's FingerprintManager.
package b.a.a;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

public class e_2 {
    public static class a_2 {
        /** Null where the device has no fingerprint service. */
        public final FingerprintManager manager;

        public a_2(Context context) {
            this.manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        }
    }
}
