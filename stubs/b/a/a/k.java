// Stand-in for the fingerprint library (not served by any registry): the reader for API 23 and up, over FingerprintManager.
package b.a.a;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import io.reactivex.Observer;

public class k implements h_2 {
    private final b.a.a.a_2 manager;
    private CancellationSignal signal;

    public k(Context context, b.a.a.a_2 manager, d_2.a_2 settings) {
        this.manager = manager;
    }

    @Override
    public boolean a() {
        return manager.isHardwareDetected();
    }

    @Override
    public boolean b() {
        return manager.hasEnrolledFingerprints();
    }

    @Override
    public void cancel() {
        if (signal != null) {
            signal.cancel();
            signal = null;
        }
    }

    @Override
    public void authenticate(final Observer<? super b.a.a.m.a_2> results) {
        cancel();
        final CancellationSignal current = signal = new CancellationSignal();
        manager.authenticate(current, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (!current.isCanceled()) {
                    results.onNext(new b.a.a.m.a_2.c_2());
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (!current.isCanceled()) {
                    results.onNext(new b.a.a.m.a_2.a_3("Fingerprint not recognized. Try again."));
                }
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                if (!current.isCanceled()) {
                    results.onNext(new b.a.a.m.a_2.a_3(helpString));
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (!current.isCanceled()) {
                    results.onNext(new b.a.a.m.a_2.a_3(errString));
                }
            }
        });
    }
}
