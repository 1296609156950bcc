// Stand-in for the fingerprint library (not served by any registry): a fingerprint reader.
package b.a.a;

import io.reactivex.Observer;

public interface h_2 {
    /** Hardware present. */
    boolean a();

    /** A finger enrolled. */
    boolean b();

    void cancel();

    /** Listens for a finger, sending each result to results until cancelled. */
    void authenticate(Observer<? super b.a.a.m.a_2> results);

    /** Builder: holds the context the reader is made for. */
    class a_2 {
        public final android.content.Context a;

        public a_2(android.content.Context context) {
            this.a = context;
        }
    }
}
