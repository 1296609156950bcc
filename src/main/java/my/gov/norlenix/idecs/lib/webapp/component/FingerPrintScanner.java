/*
 * Shows a fingerprint dialog over an otherwise empty screen with no drawer, and turns the dialog's
 * outcome into an activity result. The dialog reports back through showMessage. A message reading
 * SUCCESS, ignoring case and surrounding spaces, finishes with RESULT_OK, and any other message
 * goes through onBackPressed to finish with RESULT_CANCELED. Both paths return the caller's own
 * intent with an empty result extra and the request code read at creation.
 */
package my.gov.norlenix.idecs.lib.webapp.component;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.webview.BaseDrawerActivity;
import app.webview.lib.core.webapp.param.ParamReader;

import my.gov.norlenix.idecs.R;

import webapp.attachment.FingerPrintBackListener;
import webapp.attachment.FingerPrintDialog;
import webapp.attachment.FingerPrintDialog.FingerPrintDialogListener;

public class FingerPrintScanner extends BaseDrawerActivity implements FingerPrintDialogListener {
    public ParamReader paramReader = new ParamReader();
    public int requestCode;

    public FingerPrintScanner() {
        super();
        drawerMode = DrawerMode.NO_DRAWER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.inflate(this, R.layout.webapp_fingerprint_scanner, contentArea);
        paramReader.readString(getIntent(), "paramModule", "");
        // Kept so it can be echoed back as sys_request_code, which lets the caller match the
        // result to its request.
        requestCode = paramReader.readInt(getIntent(), "paramRequestCode", 0);
        setTitle("FingerPrint Scanner");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new FingerPrintBackListener(this));
        // With the toolbar gone, its close icon and listener cannot be reached, so the screen is
        // left through the dialog or the back key.
        toolbar.setVisibility(View.GONE);

        FingerPrintDialog alertDialog = new FingerPrintDialog();
        alertDialog.show(getSupportFragmentManager(), "FingerPrintScannerDialog");

    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        intent.putExtra("result", "");
        intent.putExtra("sys_request_code", requestCode);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void showMessage(String message) {
        // For example, " success " becomes "SUCCESS" and matches, while "FAILED" takes the
        // cancelled path.
        if(message.trim().toUpperCase().equals("SUCCESS")){
            Intent intent = getIntent();
            intent.putExtra("result", "");
            intent.putExtra("sys_request_code", requestCode);
            setResult(RESULT_OK, intent);
            finish();
        }else{
            onBackPressed();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
