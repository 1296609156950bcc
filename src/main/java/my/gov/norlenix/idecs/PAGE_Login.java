/*
 * Login screen. An intent flag can send the user to the app's store page, the passcode field is
 * limited to six upper-case characters, and the register and submit views are wired to listeners.
 * handleLoginResponse parses the server's JSON reply. If data.mobile_version_android is not
 * "4.0.1", it shows a non-cancelable upgrade dialog. Otherwise it stores five values from "data"
 * through SYSTEM_Global, opens PAGE_Home and finishes. A parse or lookup failure shows a
 * parse-error dialog instead. The static helpers forward to these instance methods for callers
 * that hold a PAGE_Login.
 */
package my.gov.norlenix.idecs;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import app.webview.LoginDismissListener;
import app.webview.LoginErrorDismissListener;
import app.webview.LoginRetryListener;
import app.webview.PasscodeSubmitListener;
import app.webview.base.ui.RegisterListener;
import app.dialog.PopupDialogFragment;
import app.webview.lib.core.webapp.param.ParamReader;

import org.json.JSONObject;
import my.gov.norlenix.idecs.lib.tool.AppHelper;

public class PAGE_Login extends AppCompatActivity {
    public ParamReader paramReader = new ParamReader();
    /**
     * Read from the "paramDownloadNewVersion" intent extra in onCreate, with false as the default.
     */
    public boolean downloadNewVersion;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_login);

        downloadNewVersion = paramReader.readBoolean(getIntent(), "paramDownloadNewVersion", false);

        if (downloadNewVersion) {
            // The store page is opened before the views are set up, so the login screen still
            // finishes its setup behind it.
            openPlayStore();
        }
        
        final AppCompatEditText txtPasscode = (AppCompatEditText) this.findViewById(R.id.txtPasscode);
        // AllCaps runs before LengthFilter, so input is upper-cased and then cut: typing "abc1234"
        // leaves "ABC123".
        txtPasscode.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(6)} );

        final Button btnLogin = (AppCompatButton) this.findViewById(R.id.btnLogin);

        final AppCompatTextView txtRegister = (AppCompatTextView) this.findViewById(R.id.txtRegister);
        txtRegister.setOnClickListener(new RegisterListener(this));

        btnLogin.setOnClickListener(new PasscodeSubmitListener(this, txtPasscode));
    }

    @Override
    public void onBackPressed() {
        // Back leaves the login screen through the default back handling.
        getOnBackPressedDispatcher().onBackPressed();
    }

    public final void openPlayStore() {
        try {
            // The market: scheme needs an installed store app. When nothing handles it,
            // ActivityNotFoundException sends the user to the web page for the same package id.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(new StringBuilder()
                    .append("https://play.google.com/store/apps/details?id=")
            .append(getApplicationContext().getPackageName())
            .toString())));
        }
    }

    public final boolean handleLoginResponse(String result) {
        // trim lets a reply with surrounding whitespace or a trailing newline still parse. This
        // line is outside the try, so a null result throws to the caller.
        String data = result.trim();

        try {
            JSONObject object = new JSONObject(data);

            // This is an exact string match after trim. "4.0.1 " passes, while "4.0.2" or "4.0"
            // brings up the upgrade dialog and stops the login.
            if (!object.getJSONObject("data").getString("mobile_version_android").trim().equals("4.0.1")) {
                PopupDialogFragment dialog =  new PopupDialogFragment();
                dialog.bodyText = "Your version of IDECS is out of date. Please upgrade your app in the Play Store.";

                // Make the dialog non-cancelable
                dialog.setCancelable(false);
                // getDialog stays null until the fragment has built its dialog, so before show
                // this branch is normally skipped and setCancelable on the fragment is what takes
                // effect.
                Dialog shownDialog = dialog.getDialog();
                if (shownDialog != null) {
                    shownDialog.setCancelable(false);
                }

                dialog.positiveText = this.getString(R.string.SYSTEM_DOWNLOAD);
                dialog.positiveListener = new LoginRetryListener(this);
                dialog.negativeText = this.getString(R.string.SYSTEM_OK);
                dialog.negativeListener = new LoginDismissListener(this);

                dialog.show(this.getSupportFragmentManager(), "");

                return false;
            }
            
            // Each getString throws JSONException when its key is absent, which lands in the
            // catch. Values saved before the failing key stay stored, because each save commits on
            // its own.
            SYSTEM_Global.saveEncryptedPasscode(object.getJSONObject("data").getString("encrypted_passcode"));
            SYSTEM_Global.savePasscode(object.getJSONObject("data").getString("passcode"));
            SYSTEM_Global.saveUserId(object.getJSONObject("data").getString("name"));
            SYSTEM_Global.saveMobileVersion(object.getJSONObject("data").getString("mobile_version"));
            SYSTEM_Global.saveMobileVersionAndroid(object.getJSONObject("data").getString("mobile_version_android"));

            Intent nextIntent = new Intent();
            nextIntent.setClass(PAGE_Login.this, PAGE_Home.class);
            // The next call to finish removes the login screen from the stack, so back from home
            // does not return here.
            nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PAGE_Login.this.startActivity(nextIntent);
            PAGE_Login.this.finish();

            return true;
        } catch (Exception e) {
            PopupDialogFragment dialog =  new PopupDialogFragment();
            dialog.bodyText = new StringBuilder().append(this.getString(R.string.SYSTEM_RETURN_DATA_PARSE_ERROR)).toString();

            dialog.positiveText = this.getString(R.string.SYSTEM_OK);
            dialog.positiveListener = new LoginErrorDismissListener(this);
            dialog.show(this.getSupportFragmentManager(), "");

            return false;
        }
    }

    public static void launchPlayStore(PAGE_Login login) {
        login.openPlayStore();
    }

    /**
     * request is not read; only the response decides the result.
     */
    public static boolean processLoginResponse(PAGE_Login login, String request, String response) {
        return login.handleLoginResponse(response);
    }
    
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(AppHelper.setLocale(base, SYSTEM_Global.getLanguage()));
    }
}
