/*
 * Dialog button listener that dismisses the dialog first and then calls PAGE_Login.launchPlayStore
 * with the login page it was given.
 */
package app.webview;

import android.content.DialogInterface;

import my.gov.norlenix.idecs.PAGE_Login;

public class LoginRetryListener implements DialogInterface.OnClickListener {
    public final PAGE_Login login;

    public LoginRetryListener(PAGE_Login login) {
        this.login = login;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        PAGE_Login.launchPlayStore(this.login);
    }
}
