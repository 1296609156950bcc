/*
 * Closes whichever dialog it is attached to, whatever button was pressed.
 */
package app.network;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
    }
}
