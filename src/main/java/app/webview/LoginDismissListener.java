/*
 * Dialog button listener that only dismisses the dialog. The login page passed in is not kept.
 */
package app.webview;

import android.content.DialogInterface;

import my.gov.norlenix.idecs.PAGE_Login;

public class LoginDismissListener implements DialogInterface.OnClickListener {
    public LoginDismissListener(PAGE_Login login) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
