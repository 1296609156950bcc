// Stand-in for the QR code scanner library (not served by any registry): its decode callback.
package c.b.a.a;

import com.google.zxing.Result;

public interface d_2 {
    void a(Result result);
}
