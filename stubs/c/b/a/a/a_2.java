// Stand-in for the QR code scanner library (not served by any registry): its scan mode.
package c.b.a.a;

public enum a_2 {
    /** After a decode, frames are skipped for the scanner's delay y (ms). */
    SAFE,
    /** Every frame is decoded. */
    CONTINUOUS
}
