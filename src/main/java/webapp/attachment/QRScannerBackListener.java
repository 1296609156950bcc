/*
 * Click handler that routes a tap on its view to the QRScanner's onBackPressed, running the
 * scanner's own back handling.
 */
package webapp.attachment;

import android.view.View;

import my.gov.norlenix.idecs.lib.webapp.component.QRScanner;

public class QRScannerBackListener implements View.OnClickListener {
    public final QRScanner scanner;

    public QRScannerBackListener(QRScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onClick(View view) {
        scanner.onBackPressed();
    }
}
