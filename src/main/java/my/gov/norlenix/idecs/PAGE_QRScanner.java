/*
 * Activity with no drawer that scans codes with the CodeScanner library once camera and storage
 * permissions are granted. A decoded text is accepted only when, after "&amp;" becomes "&", it is
 * an https URL on the portal host or one of its subdomains. An accepted URL gets passcodeQuery
 * appended and opens in PAGE_Webview. Any decode, accepted or rejected, finishes the activity. The
 * preview starts in onResume and is released in onPause.
 */
package my.gov.norlenix.idecs;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.webview.BaseDrawerActivity;
import app.webview.QrScannerBackListener;

import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;

import com.budiyev.android.codescanner.AutoFocusMode;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;

import java.util.Locale;
import my.gov.norlenix.idecs.lib.tool.AppHelper;

public class PAGE_QRScanner extends BaseDrawerActivity {
    public CodeScanner codeScanner;

    /**
     * Built once when the instance is created, so it holds the encrypted passcode stored at that
     * moment; later saves do not change it.
     */
    public String passcodeQuery = new StringBuilder()
            .append("code=")
            .append(SYSTEM_Global.getEncryptedPasscode())
            .append("&passcode=")
            .append(SYSTEM_Global.getEncryptedPasscode())
            .toString();

    public PAGE_QRScanner() {
        // Set in the constructor so the mode is in place before onCreate runs.
        super.drawerMode = DrawerMode.NO_DRAWER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scanner layout is inflated into the base class's contentArea rather than through
        // setContentView.
        ViewGroup.inflate(PAGE_QRScanner.this, R.layout.page_qr_scanner, contentArea);

        setTitle("QR Scanner");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setLogo(R.drawable.toolbar_logo_n);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_18dp);
        toolbar.setNavigationOnClickListener(new QrScannerBackListener(this));

        // If any one of the three permissions is missing, a request is made.
        // onRequestPermissionsResult then starts the scanner when request code 100 reports all
        // three granted.
        if (!AppHelper.hasCameraPermission(this)
                || !AppHelper.hasWriteStoragePermission(this)
                || !AppHelper.hasReadStoragePermission(this)) {

            AppHelper.requestPermissions(this);

        } else {
            startScanner();
        }
    }

    public final void startScanner() {
        CodeScannerView scannerView = (CodeScannerView) findViewById(R.id.scanner_view);

        codeScanner = new CodeScanner(this, scannerView);
        // ALL_FORMATS lets any supported barcode format decode, not only QR; isPortalUrl is what
        // limits what gets opened.
        codeScanner.setFormats(CodeScanner.ALL_FORMATS);
        codeScanner.setAutoFocusMode(AutoFocusMode.CONTINUOUS);
        codeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(final Result result) {
                // runOnUiThread moves the handling onto the UI thread, where the toast and the
                // activity start are made.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Frames decoded before finish took effect queue further callbacks: only
                        // the first is handled.
                        if (isFinishing()) {
                            return;
                        }
                        // Entities are unescaped before the host check, so a code holding "&amp;"
                        // is judged on the same text that gets opened.
                        if (result.getText().trim().equals("") || !isPortalUrl(result.getText().trim().replaceAll("&amp;", "&"))) {
                            Toast.makeText(PAGE_QRScanner.this, PAGE_QRScanner.this.getString(R.string.ERROR_INVALID_QR_CODE),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            String data = result.getText().trim().replaceAll("&amp;", "&");

                            Intent intent = new Intent();
                            intent.setClass(PAGE_QRScanner.this, PAGE_Webview.class);
                            intent.putExtra("paramPageURL",
                                    data.trim().contains("?") ? data.trim() + "&" + passcodeQuery.trim() : data.trim() + "?" + passcodeQuery.trim());
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_left, R.anim.slide_left);
                        }

                        // Reached for both valid and rejected codes, so a rejected scan shows the
                        // toast and also closes the scanner.
                        PAGE_QRScanner.this.finish();
                    }
                });
            }
        });

        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the scanner view starts the preview again, whether or not it is
                // running.
                codeScanner.startPreview();
            }
        });
    }

    /**
     * Backslashes are rejected outright. The host must equal the portal host or end in "." plus
     * it, so "xservices.portal.example" fails. Comparison is upper-case in Locale.ROOT so device
     * locale cannot change it.
     * Any scheme but https is rejected too, as the passcode is sent along.
     */
    private static boolean isPortalUrl(String text) {
        if (text.indexOf('\\') >= 0 || !"https".equalsIgnoreCase(Uri.parse(text).getScheme())) {
            return false;
        }
        // getHost is null for a URL with no authority part, and such text is rejected.
        String host = Uri.parse(text).getHost();
        if (host == null) {
            return false;
        }
        host = host.toUpperCase(Locale.ROOT);
        return host.equals("SERVICES.PORTAL.EXAMPLE") || host.endsWith(".SERVICES.PORTAL.EXAMPLE");
    }

    @Override
    public void onResume() {
        super.onResume();

        // codeScanner stays null until startScanner runs, as on the first resume while permissions
        // are still being requested.
        if (codeScanner != null) {
            codeScanner.startPreview();
        }
    }

    @Override
    public void onPause() {
        if (codeScanner != null) {
            // The camera is released whenever the activity leaves the foreground, and onResume
            // starts the preview again on return.
            codeScanner.releaseResources();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 100:
                // All three results must be PERMISSION_GRANTED, matching the three permissions
                // checked in onCreate.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    startScanner();

                } else {
                    Toast.makeText(this, getString(R.string.PERMISSION_REQUEST_STORAGE), Toast.LENGTH_LONG).show();

                    // When AppHelper reports that no rationale should be shown, the app's settings
                    // screen is opened so the permissions can be granted there.
                    if (!AppHelper.shouldShowPermissionRationale(this)) {
                        AppHelper.openAppSettings(this);
                    }

                    // Result code 16 is set for the caller before the activity closes.
                    setResult(16);
                    finish();
                }
        }
    }
}
