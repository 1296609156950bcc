/*
 * Robolectric tests for the fingerprint scanner screen and its dialog. Each test sets the shadowed
 * FingerprintManager's hardware and enrollment flags, starts the screen with request code 5 and
 * finds the dialog by tag. It then feeds the reader a success or failure, or taps cancel. The
 * result code and the echoed request code show how the screen ended.
 */
package my.gov.norlenix.idecs.lib.webapp.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import webapp.attachment.FingerPrintDialog;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {
    private ShadowFingerprintManager reader;
    private FingerPrintScanner scanner;

    @Before
    public void setUp() {
        // The shadow behind the application's FingerprintManager; by default it has hardware and
        // an enrolled finger.
        reader = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setHasEnrolledFingerprints(true);
    }

    private FingerPrintDialog open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FingerPrintScanner.class).putExtra("paramRequestCode", 5);
        scanner = Robolectric.buildActivity(FingerPrintScanner.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is added only after the main looper idles.
        return (FingerPrintDialog) scanner.getSupportFragmentManager().findFragmentByTag("FingerPrintScannerDialog");
    }

    /**
     * Idles first, since the result is set from posted work; the request code must come back as 5.
     */
    private void assertResult(int code) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        assertEquals(code, shadowOf(scanner).getResultCode());
        assertEquals(5, shadowOf(scanner).getResultIntent().getIntExtra("sys_request_code", 0));
    }

    @Test
    public void goodFingerGivesOk() {
        open();
        reader.authenticationSucceeds();
        assertResult(Activity.RESULT_OK);
    }

    @Test
    public void failedReadShowsTextAndKeepsListening() {
        FingerPrintDialog dialog = open();
        CharSequence idle = dialog.captionText.getText();
        // A failed read changes the caption but must not finish the screen.
        reader.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(idle.toString(), dialog.captionText.getText().toString());
        assertFalse(scanner.isFinishing());
        reader.authenticationSucceeds();
        assertResult(Activity.RESULT_OK);
    }

    @Test
    public void cancelTextCancels() {
        // Tapping the cancel text ends with RESULT_CANCELED.
        open().cancelText.performClick();
        assertResult(Activity.RESULT_CANCELED);
    }

    @Test
    public void noEnrolledFingerLeavesSheetIdle() {
        reader.setHasEnrolledFingerprints(false);
        FingerPrintDialog dialog = open();
        assertTrue(dialog.isAdded());
        // The throw shows no authentication was requested from the reader, yet the dialog stays
        // open.
        assertThrows(IllegalStateException.class, reader::authenticationSucceeds);
        assertFalse(scanner.isFinishing());
    }
}
