/*
 * Click handler that routes a tap on its view to the FingerPrintScanner's onBackPressed, so the
 * view runs the scanner's own back handling.
 */
package webapp.attachment;

import android.view.View;

import my.gov.norlenix.idecs.lib.webapp.component.FingerPrintScanner;

public class FingerPrintBackListener implements View.OnClickListener {
    public final FingerPrintScanner scanner;

    public FingerPrintBackListener(FingerPrintScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onClick(View view) {
        scanner.onBackPressed();
    }
}
