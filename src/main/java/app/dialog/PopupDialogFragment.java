/*
 * Builds a full-screen, untitled, transparent popup with an optional body text and up to two text
 * buttons, taken from public fields the caller fills in before the dialog is created. The header
 * image, both edit fields and the third button are always hidden. The body and each button appear
 * only when their text is set. Button clicks go to the caller's DialogInterface listeners together
 * with this dialog, so closing the popup is left to the listener. The fragment is retained across
 * configuration changes.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import my.gov.norlenix.idecs.R;

public class PopupDialogFragment extends DialogFragment {

    public String bodyText;
    public String positiveText;
    public String negativeText;
    public boolean cancelable;
    public boolean flag = false;
    /**
     * Called with the dialog and BUTTON_POSITIVE when the first button is clicked; if it is null,
     * the button stays visible but does nothing when clicked.
     */
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    public Dialog dialog;
    public TextView bodyView;
    public Button positiveButton;
    public Button negativeButton;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Exceptions from dismissing and from clearing the dismiss message are swallowed, so
        // tearing down the view does not fail here.
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
        try {
            if (getDialog() != null && getRetainInstance()) {
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        } catch (Exception e) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Keeps this fragment, and so its text and listener fields, when the activity is
        // recreated.
        setRetainInstance(true);

        dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.lib_popup_dialog_fragment);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Touches outside the popup do not close it.
        dialog.setCanceledOnTouchOutside(false);

        // Header
        ImageView popupDialogHeaderView = (ImageView) (dialog.findViewById(R.id.imgPopupDialogHeader));
        popupDialogHeaderView.setVisibility(View.GONE);

        // Body
        if (this.bodyText != null) {
            // The body's scroll view and label are made visible only when there is body text to
            // show.
            ScrollView popupDialogBodyScrollView = (ScrollView) (dialog.findViewById(R.id.scvPopupDialogBody));
            popupDialogBodyScrollView.setVisibility(View.VISIBLE);

            TextView popupDialogBodyLabelView = ((TextView) (dialog.findViewById(R.id.txtPopupDialogBody)));
            popupDialogBodyLabelView.setVisibility(View.VISIBLE);

            this.bodyView = (TextView) (dialog.findViewById(R.id.txtPopupDialogBody));
            if (bodyText != null) this.bodyView.setText(bodyText);
            else this.bodyView.setText(0);

        } else {
            // With no body text only the label is hidden; the scroll view keeps the visibility set
            // in the layout.
            TextView popupDialogBodyLabelView = ((TextView) (dialog.findViewById(R.id.txtPopupDialogBody)));
            popupDialogBodyLabelView.setVisibility(View.GONE);
        }

        // Body 2
        ((EditText) (dialog.findViewById(R.id.edtPopupDialogBody))).setVisibility(View.GONE);
        ((EditText) (dialog.findViewById(R.id.edtMultiPopupDialogBody))).setVisibility(View.GONE);

        // Text Buttons
        if (positiveText != null) {
            // Whichever button has text makes the footer visible; with neither text set, the
            // footer keeps the visibility set in the layout.
            LinearLayout popupDialogFooterContainer = (LinearLayout) (dialog.findViewById(R.id.popupDialogFooterContainer));
            popupDialogFooterContainer.setVisibility(View.VISIBLE);

            positiveButton = (Button) (dialog.findViewById(R.id.btnPopupDialog1));
            positiveButton.setText(positiveText);

            if (positiveListener != null) {
                positiveButton.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // Reports the first button as BUTTON_POSITIVE; for example, a
                                // DismissClickListener here just closes the popup.
                                positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                        }
                );
            }
        } else {
            dialog.findViewById(R.id.btnPopupDialog1).setVisibility(View.GONE);
        }
        if (negativeText != null) {
            LinearLayout popupDialogFooterContainer = (LinearLayout) (dialog.findViewById(R.id.popupDialogFooterContainer));
            popupDialogFooterContainer.setVisibility(View.VISIBLE);

            negativeButton = (Button) (dialog.findViewById(R.id.btnPopupDialog2));
            negativeButton.setText(negativeText);

            if (negativeListener != null) {
                negativeButton.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // Reports the second button to the caller's listener as
                                // BUTTON_NEGATIVE.
                                negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                        }
                );
            }
        } else {
            dialog.findViewById(R.id.btnPopupDialog2).setVisibility(View.GONE);
        }
        // This popup never uses the third button.
        dialog.findViewById(R.id.btnPopupDialog3).setVisibility(View.GONE);

        // return
        dialog.show();
        return dialog;

    }

}
