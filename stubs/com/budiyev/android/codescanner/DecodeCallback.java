// Stand-in for the QR code scanner library (not served by any registry): its decode callback.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(Result result);
}
