// Stand-in for the fingerprint library (not served by any registry): the reader below API 23, where the platform has no fingerprint API.
package b.a.a;

import io.reactivex.Observer;

public class i implements h_2 {
    @Override
    public boolean a() {
        return false;
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public void cancel() {
    }

    @Override
    public void authenticate(Observer<? super b.a.a.m.a_2> results) {
    }
}
