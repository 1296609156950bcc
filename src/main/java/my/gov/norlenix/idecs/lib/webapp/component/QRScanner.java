/*
 * Scans a code with the camera and returns its decoded text to the caller. onCreate checks camera,
 * audio and storage permissions, then either builds the scanner at once or leaves that to
 * onRequestPermissionsResult. startScanner sets up a CodeScanner over the scanner view; its decode
 * callback finishes the activity with RESULT_OK and the text. onResume starts the preview and
 * onPause frees the scanner's resources, and each checks for null first because scanner stays null
 * until permissions are granted. The back key and refused permissions finish with RESULT_CANCELED
 * and an empty result.
 */
package my.gov.norlenix.idecs.lib.webapp.component;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.webview.BaseDrawerActivity;
import app.webview.lib.core.webapp.param.ParamReader;

import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;

import com.budiyev.android.codescanner.AutoFocusMode;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;

import my.gov.norlenix.idecs.R;

import webapp.attachment.QRScannerBackListener;
import my.gov.norlenix.idecs.lib.tool.AppHelper;

public class QRScanner extends BaseDrawerActivity {
    public ParamReader paramReader = new ParamReader();
    /**
     * Null until startScanner runs, which is why the lifecycle methods check it before use.
     */
    public CodeScanner scanner;
    public int requestCode;


    public QRScanner() {
        super();
        drawerMode = DrawerMode.NO_DRAWER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.inflate(this, R.layout.webapp_qr_scanner, contentArea);
        paramReader.readString(getIntent(), "paramModule", "");
        requestCode = paramReader.readInt(getIntent(), "paramRequestCode", 0);
        setTitle("QR Scanner");
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new QRScannerBackListener(this));

        if(AppHelper.hasCameraPermission(this) && AppHelper.hasRecordAudioPermission(this) && AppHelper.hasWriteStoragePermission(this) && AppHelper.hasReadStoragePermission(this)) {
            startScanner();
        }
        else {
            AppHelper.requestPermissions(this);
        }
    }

    public final void startScanner(){
        final CodeScannerView scannerView;
        scannerView = findViewById(R.id.scanner_view);
        scanner = new CodeScanner(this, scannerView);
        // ALL_FORMATS accepts every format the library decodes, not only QR codes.
        scanner.setFormats(CodeScanner.ALL_FORMATS);
        scanner.setAutoFocusEnabled(true);
        scanner.setAutoFocusMode(AutoFocusMode.SAFE);
        // Autofocus is retriggered every 2000 ms, that is, every two seconds.
        scanner.setAutoFocusInterval(2000L);
        scanner.setDecodeCallback(
                new DecodeCallback() {
                    @Override
                    public void onDecoded(final Result result) {

                        // setResult and finish are posted to the UI thread, so the thread the
                        // callback arrives on does not matter.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = getIntent();
                                // Concatenating with an empty string turns a null text into "null"
                                // rather than a null extra.
                                intent.putExtra("result", "" + result.getText());
                                intent.putExtra("sys_request_code", requestCode);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                    }
                });
        // A tap makes the same startPreview() call that onResume makes, which restarts a preview
        // stopped by a decode.
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanner.startPreview();
            }
        });

    }
    @Override
    public void onPause() {
        // The scanner's resources are freed before super.onPause, and onResume's startPreview
        // takes them up again.
        if (scanner != null) {
            scanner.releaseResources();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        intent.putExtra("result", "");
        // Carries the request code so the caller can match even a cancelled scan.
        intent.putExtra("sys_request_code", requestCode);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only request code 100 is handled; results 0 to 3 are read, so a granted request must
            // return at least four.
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    // This is the same start onCreate makes when the permissions were already
                    // held.
                    startScanner();

                } else {
                    // Permission denied: close with a cancelled result.
                    Toast.makeText(this, getString(R.string.PERMISSION_REQUEST_STORAGE), Toast.LENGTH_LONG).show();
                    // With no rationale to show, the settings screen is opened before the activity
                    // finishes cancelled.
                    if (!AppHelper.shouldShowPermissionRationale(this)){
                        AppHelper.openAppSettings(this);
                    }
                    Intent intent = getIntent();
                    intent.putExtra("result", "");
                    intent.putExtra("sys_request_code", this.requestCode);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (scanner != null) {
            scanner.startPreview();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
