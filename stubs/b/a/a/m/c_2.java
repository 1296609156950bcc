// Stand-in for the fingerprint library (not served by any registry): the Rx scan task: the reader a, and the subject b its results go to.
package b.a.a.m;

import io.reactivex.subjects.PublishSubject;

public class c_2 implements b_2 {
    public final b.a.a.h_2 a;
    public PublishSubject<a_2> b;

    public c_2(b.a.a.h_2 reader) {
        this.a = reader;
    }
}
