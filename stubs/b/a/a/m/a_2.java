// Stand-in for the fingerprint library (not served by any registry): a reading's result.
package b.a.a.m;

public abstract class a_2 {
    /** The finger matched. */
    public static class c_2 extends a_2 {
    }

    /** A failed or refused reading; a is its text. */
    public static class a_3 extends a_2 {
        public final CharSequence a;

        public a_3(CharSequence text) {
            this.a = text;
        }
    }
}
