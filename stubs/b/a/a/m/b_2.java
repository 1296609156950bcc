// Stand-in for the fingerprint library (not served by any registry): a scan task.
package b.a.a.m;

public interface b_2 {
}
