/*
 * Handles the passcode submit button. An empty field shows an error popup; otherwise the passcode
 * is posted to the GET_LOGIN address while a loading dialog is shown. The response callback closes
 * that dialog and shows a retry popup when the JSON code is 0. Any other code hands the payload to
 * PAGE_Login.processLoginResponse, with a success toast when it returns true. A non-SUCCESS status
 * or any exception while handling the response ends in a generic issue toast.
 */
package app.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import org.json.JSONObject;

import java.util.LinkedHashMap;

import app.dialog.LoadingDialogFragment;
import app.dialog.PopupDialogFragment;
import app.network.HttpRequestTask;
import my.gov.norlenix.idecs.PAGE_Home;
import my.gov.norlenix.idecs.PAGE_Login;
import my.gov.norlenix.idecs.R;
import my.gov.norlenix.idecs.SYSTEM_Global;

public class PasscodeSubmitListener implements View.OnClickListener {
    public final PAGE_Login login;
    public final AppCompatEditText passcodeField;

    public PasscodeSubmitListener(PAGE_Login login, AppCompatEditText passcodeField) {
        this.login = login;
        this.passcodeField = passcodeField;
    }

    @Override
    public void onClick(View v) {
        String errorMessage = "";
        int showError = 0;

        // Only a completely empty field is rejected. A passcode made of spaces passes this check
        // unchanged.
        if (this.passcodeField.getText().toString().equals("")) {
            errorMessage = String.format(this.login.getString (R.string.SYSTEM_FORMATED_CANNOT_BE_EMPTY), this.login.getString (R.string.label_passcode));
            showError = 1;
        }

        if (showError == 1) {
            PopupDialogFragment popupDialogFragment = new PopupDialogFragment ();
            popupDialogFragment.bodyText = errorMessage;

            popupDialogFragment.positiveText = this.login.getString (R.string.SYSTEM_OK);
            popupDialogFragment.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                } // onClick
            }; // OnClickListener

            popupDialogFragment.show(this.login.getSupportFragmentManager(), "");
        } else {
            String host;
            HttpRequestTask.Callback callback;
            HttpRequestTask task = new HttpRequestTask ();
            // LinkedHashMap keeps the parameters in insertion order.
            LinkedHashMap<String, String> params = new LinkedHashMap<> ();

            String token = "";
            params.put("passcode", token + this.passcodeField.getText ());

            LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment ();
            loadingDialogFragment.message = "LOADING";
            // The loading dialog also holds the task, and the callback below dismisses the dialog
            // when the response arrives.
            loadingDialogFragment.task = task;
            loadingDialogFragment.show(this.login.getSupportFragmentManager(), "LOADING");

            // The address depends on the stored user group, which UrlConfig.getUrl resolves on
            // each call.
            host = UrlConfig.getUrl ("GET_LOGIN");
            callback = new RequestCallback(loadingDialogFragment, task) {
                @Override
                public void onReceiveResponse(PAGE_Login context, String status, String payload) {
                    loadingDialogFragment.dismiss();

                    if (status.equalsIgnoreCase ("SUCCESS")) {
                        try {
                            // For any code other than 0, processLoginResponse gets the passcode
                            // field's text as it is when the response arrives, along with the raw
                            // payload.
                            JSONObject jsonObj = new JSONObject (payload);

                            // A code of 0 counts as a failed login. errMsg is shown with a retry
                            // button wired to LoginRetryListener and a dismiss listener on the
                            // negative button. A missing code or errMsg throws and lands in the
                            // catch below.
                            if (((int) (jsonObj.getInt ("code"))) == 0) {
                                PopupDialogFragment errorMessageDialog = new PopupDialogFragment ();
                                errorMessageDialog.bodyText = String.format (context.getString (R.string.SYSTEM_MSG_FAIL_TO_LOGIN), jsonObj.getString ("errMsg"));
                                errorMessageDialog.positiveText = context.getString (R.string.SYSTEM_BTN_RETRY);
                                errorMessageDialog.positiveListener = new LoginRetryListener (context);
                                errorMessageDialog.negativeListener = new LoginDismissListener (context);
                                errorMessageDialog.show (context.getSupportFragmentManager (), "");
                            } else if (PAGE_Login.processLoginResponse (context, passcodeField.getText().toString(), payload)) {
                                // processLoginResponse has stored the user and opened Home
                                Toast.makeText (context, context.getString (R.string.SYSTEM_LOGIN_SUCCESS), Toast.LENGTH_SHORT).show ();
                            }
                        } catch (Exception ex) {
                            Toast.makeText (context, context.getString (R.string.SYSTEM_MSG_ISSUE), Toast.LENGTH_LONG).show ();
                        }
                    } else {
                        Toast.makeText (context, context.getString (R.string.SYSTEM_MSG_ISSUE), Toast.LENGTH_LONG).show ();
                    }
                }

            };
            // The task is set up field by field and only started by execute at the end, so every
            // field has to be assigned before that call.
            task.requestMethod = 2;
            task.context = this.login;
            task.url = host;
            task.params = params;
            task.extraParams = null;
            task.callback = callback;
            task.execute();
        }
    }
}
