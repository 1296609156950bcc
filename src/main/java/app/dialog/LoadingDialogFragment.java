/*
 * Shows a full-screen, untitled, transparent loading dialog with an optional message, and cancels
 * the background task stored in task when the dialog is dismissed. Callers set message and task
 * before the dialog is created. The instance is retained across configuration changes.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.network.ErrorMessageTask;
import app.network.FileDownloadTask;
import androidx.fragment.app.DialogFragment;

import my.gov.norlenix.idecs.R;

public class LoadingDialogFragment extends DialogFragment {

    public String message;
    public Object task;
    public Dialog dialog;
    public TextView messageView;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any exception here is swallowed so that the cancellation below still runs.
        try{dialog.dismiss();}catch(Exception e){}
        try{if(getDialog()!=null&&getRetainInstance()) getDialog().setDismissMessage(null);}catch(Exception e){}
        
		// Only the two known task types are cancelled, with interruption allowed; any other object
		// in task keeps running.
		try{if(task!=null){
		    if(task instanceof ErrorMessageTask) ((ErrorMessageTask)task).cancel(true);
		    if(task instanceof FileDownloadTask) ((FileDownloadTask)task).cancel(true);
	    }}catch(Exception e){}
		
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        setRetainInstance(true);
		
		dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.lib_loading_dialog_fragment);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);

        // Without a message, the text from the layout stays in place.
        if(this.message!=null){
            messageView=(TextView)(dialog.findViewById(R.id.txtLoadingDialogMessage));
            if(message!=null) messageView.setText(message);
            else messageView.setText(0);
        }
        return dialog;
    }

}
