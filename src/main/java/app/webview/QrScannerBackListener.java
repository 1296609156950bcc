/*
 * Click listener that forwards a click to the scanner activity's onBackPressed, so the view acts
 * like the system back key.
 */
package app.webview;

import android.view.View;

import my.gov.norlenix.idecs.PAGE_QRScanner;

public class QrScannerBackListener implements View.OnClickListener {
    public final PAGE_QRScanner scanner;

    public QrScannerBackListener(PAGE_QRScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onClick(View v) {
        this.scanner.onBackPressed();
    }
}
