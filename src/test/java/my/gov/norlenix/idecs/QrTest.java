/*
 * Drives both QR scanning screens under Robolectric by drawing a real QR code with ZXing into a
 * camera preview frame and handing that frame to the scanner's camera shadow. The page screen's
 * tests check which codes open the web view with the passcode query added and which raise the
 * invalid-code toast. The component's tests check the text and request code it sends back.
 * Permissions are granted before each activity is set up; otherwise setup requests them with code
 * 100, and refusing them closes both screens.
 */
package my.gov.norlenix.idecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.widget.ImageButton;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;

import my.gov.norlenix.idecs.lib.webapp.component.QRScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QrTest {
    /**
     * Granted before setup so neither screen stops to ask for permissions during a scan test.
     */
    private static final String[] SCAN_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Grants at the application level through its shadow, so the grant holds for every activity
     * built later in the same test.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * One frame is enough for a single decode; the four-argument form can repeat the same picture.
     */
    private static void scan(Activity activity, CodeScanner scanner, String text) throws Exception {
        scan(activity, scanner, text, 1);
    }

    /** Starts the preview on the view's surface and hands the camera frames showing a QR code of text. */
    private static void scan(Activity activity, CodeScanner scanner, String text, int frames) throws Exception {
        CodeScannerView view = activity.findViewById(R.id.scanner_view);
        // The callbacks are copied first so a callback that adds or removes callbacks cannot
        // disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            // Robolectric's fake surface holder does not create the surface by itself, so each
            // callback is told directly that the surface exists.
            callback.surfaceCreated(view.getHolder());
        }
        Camera.Size size = scanner.camera.getParameters().getPreviewSize();
        // NV21 holds a luma plane of width*height bytes followed by half as many chroma bytes; for
        // a 640x480 preview that is 307200 + 153600 = 460800.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // All 0xFF gives a white luma background, and only luma bytes are changed below, so dark
        // modules become luma 0 on white.
        Arrays.fill(nv21, (byte) 0xFF);
        // ZXing's writer adds its own quiet zone, and at 400x400 each module spans several pixels.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Shifts the code 120 pixels right and 40 down; matrix pixel (0,0) with a
                    // 640-wide preview lands at 40*640 + 120 = 25720. The preview must be at least
                    // 520 wide and 440 tall, or pixels wrap into the next row or fall past the end
                    // of the array.
                    nv21[(y + 40) * size.width + x + 120] = 0;
                }
            }
        }
        for (int i = 0; i < frames; i++) {
            // Each call delivers the same frame, as if the camera had produced it again.
            shadowOf(scanner.camera).invokePreviewCallback(nv21);
        }
        // Runs the work the scanner posted to the main looper, so results are in place when the
        // caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Grants, builds, idles once so setup's posted work runs, then scans one frame. The finishing
     * assertion holds for accepted and refused codes alike, since the invalid-code test also goes
     * through here.
     */
    private static PAGE_QRScanner scanPage(String text) throws Exception {
        grant(SCAN_PERMISSIONS);
        PAGE_QRScanner page = Robolectric.buildActivity(PAGE_QRScanner.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        scan(page, page.codeScanner, text);
        assertTrue(page.isFinishing());
        return page;
    }

    @Test
    public void portalCodeOpensWebviewWithPasscode() throws Exception {
        // An https URL with no query gets '?' and then the passcode query.
        PAGE_QRScanner page = scanPage("https://services.portal.example/event");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(PAGE_Webview.class.getName(), next.getComponent().getClassName());
        assertEquals("https://services.portal.example/event?" + page.passcodeQuery, next.getStringExtra("paramPageURL"));
    }

    @Test
    public void codeHeldInViewOpensOnePage() throws Exception {
        grant(SCAN_PERMISSIONS);
        PAGE_QRScanner page = Robolectric.buildActivity(PAGE_QRScanner.class).setup().get();
        // Unlike scanPage, this test does not idle before scanning. Three identical frames must
        // still start only one activity.
        scan(page, page.codeScanner, "https://services.portal.example/event", 3);
        assertEquals(PAGE_Webview.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The queue is empty after the first activity, so the later frames opened nothing.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void escapedAmpersandIsReadAsAmpersand() throws Exception {
        // &amp; in the code becomes &, and because the URL already has a query the passcode is
        // joined with &: ?x=1&amp;y=2 becomes ?x=1&y=2&<passcodeQuery>.
        PAGE_QRScanner page = scanPage("https://app.services.portal.example/a?x=1&amp;y=2");
        assertEquals("https://app.services.portal.example/a?x=1&y=2&" + page.passcodeQuery,
                shadowOf(page).getNextStartedActivity().getStringExtra("paramPageURL"));
    }

    @Test
    public void foreignOrPlainHttpCodeShowsInvalidToast() throws Exception {
        // The first host only ends in the accepted name, with no dot before it, and the second
        // uses plain http. Both must be refused with the toast and no new activity.
        for (String code : new String[]{"https://xservices.portal.example/event", "http://services.portal.example/event"}) {
            PAGE_QRScanner page = scanPage(code);
            assertNull(shadowOf(page).getNextStartedActivity());
            assertEquals(page.getString(R.string.ERROR_INVALID_QR_CODE), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void componentReturnsScannedText() throws Exception {
        grant(SCAN_PERMISSIONS);
        grant(Manifest.permission.RECORD_AUDIO);
        // Request code 7 goes in as paramRequestCode and must come back as sys_request_code.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRScanner.class).putExtra("paramRequestCode", 7);
        QRScanner scanner = Robolectric.buildActivity(QRScanner.class, intent).setup().get();
        // The component exposes its CodeScanner as scanner rather than codeScanner. Plain text
        // that is not a URL is returned exactly as scanned.
        scan(scanner, scanner.scanner, "ticket 42");
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("ticket 42", shadowOf(scanner).getResultIntent().getStringExtra("result"));
        assertEquals(7, shadowOf(scanner).getResultIntent().getIntExtra("sys_request_code", 0));
    }

    @Test
    public void componentBackCancels() {
        // No permissions are granted here, yet back still answers RESULT_CANCELED with the same
        // request code.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRScanner.class).putExtra("paramRequestCode", 7);
        QRScanner scanner = Robolectric.buildActivity(QRScanner.class, intent).setup().get();
        scanner.onBackPressed();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertEquals(7, shadowOf(scanner).getResultIntent().getIntExtra("sys_request_code", 0));
    }

    @Test
    public void toolbarBackAndBackKeyCloseThePage() {
        PAGE_QRScanner page = Robolectric.buildActivity(PAGE_QRScanner.class).setup().get();
        // Clicks every ImageButton among the toolbar's children, which includes its navigation
        // button.
        for (int i = 0; i < page.toolbar.getChildCount(); i++) {
            if (page.toolbar.getChildAt(i) instanceof ImageButton) page.toolbar.getChildAt(i).performClick();
        }
        assertTrue(page.isFinishing());

        page = Robolectric.buildActivity(PAGE_QRScanner.class).setup().get();
        // Activity starts tracking back on key down and calls onBackPressed on key up, so both
        // events are needed.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void refusedPermissionsClose() {
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        PAGE_QRScanner page = Robolectric.buildActivity(PAGE_QRScanner.class).setup().get();
        // 100 is the request code the page uses for its permission request at setup.
        assertEquals(100, shadowOf(page).getLastRequestedPermission().requestCode);
        page.onRequestPermissionsResult(100, shadowOf(page).getLastRequestedPermission().requestedPermissions, refused);
        // With every permission refused, the page shows the storage permission message, sets
        // result code 16 and closes.
        assertEquals(page.getString(R.string.PERMISSION_REQUEST_STORAGE), ShadowToast.getTextOfLatestToast());
        assertEquals(16, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());

        // Built without an intent, so there is no paramRequestCode; it still closes with
        // RESULT_CANCELED.
        QRScanner scanner = Robolectric.buildActivity(QRScanner.class).setup().get();
        scanner.onRequestPermissionsResult(100, shadowOf(scanner).getLastRequestedPermission().requestedPermissions, refused);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertTrue(scanner.isFinishing());
    }
}
