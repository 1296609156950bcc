// Stand-in for the QR code scanner library (not served by any registry): its auto focus mode.
package com.budiyev.android.codescanner;

public enum AutoFocusMode {
    /** The camera is asked to focus again each auto focus interval. */
    SAFE,
    /** The camera focuses continuously by itself. */
    CONTINUOUS
}
