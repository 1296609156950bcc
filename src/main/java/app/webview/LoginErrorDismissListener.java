/*
 * Dismisses the dialog on a button click and does nothing else. The PAGE_Login argument is
 * accepted but not stored.
 */
package app.webview;

import android.content.DialogInterface;

import my.gov.norlenix.idecs.PAGE_Login;

public class LoginErrorDismissListener implements DialogInterface.OnClickListener {
    public LoginErrorDismissListener(PAGE_Login login) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
