// Stand-in for the fingerprint library (not served by any registry): reader settings (the defaults; none are set).
package b.a.a;

public class d_2 {
    public static class a_2 {
    }
}
