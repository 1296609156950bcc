// Stand-in for the fingerprint library (not served by any registry): wrapper over android.hardware.fingerprint.FingerprintManager.
package b.a.a;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public class a_2 {
    private final FingerprintManager manager;

    public a_2(e_2.a_2 source) {
        this.manager = source.manager;
    }

    public boolean isHardwareDetected() {
        return manager != null && manager.isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        return manager != null && manager.hasEnrolledFingerprints();
    }

    public void authenticate(CancellationSignal signal, FingerprintManager.AuthenticationCallback callback) {
        manager.authenticate(null, signal, 0, callback, null);
    }
}
