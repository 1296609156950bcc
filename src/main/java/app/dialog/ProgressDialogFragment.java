/*
 * Shows a full-screen, transparent progress dialog that neither the back key nor an outside touch
 * can close. Its bar and two text views are exposed as public fields for whatever code updates the
 * download progress. When the view is destroyed outside a configuration change, the stored task is
 * cancelled.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.network.ErrorMessageTask;
import app.network.FileDownloadTask;
import androidx.fragment.app.DialogFragment;

import my.gov.norlenix.idecs.R;

public class ProgressDialogFragment extends DialogFragment {
	
	/**
	 * Task to cancel on teardown; only ErrorMessageTask and FileDownloadTask instances are
	 * actually cancelled.
	 */
	public Object task;
	public Dialog dialog;
	public ProgressBar progressBar;
	public TextView percentText;
	public TextView sizeText;
	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();

	    // Failures are swallowed so that the cancellation below still runs.
	    try{dialog.dismiss();}catch(Exception e){}
	    try{if(getDialog()!=null&&getRetainInstance()) getDialog().setDismissMessage(null);
	        super.onDestroyView();}catch(Exception e){}

	    // a rotation recreates the screen and this retained fragment's dialog, but the download goes on
	    try{if(task!=null&&!(getActivity()!=null&&getActivity().isChangingConfigurations())){
		    if(task instanceof ErrorMessageTask) ((ErrorMessageTask)task).cancel(true);
		    if(task instanceof FileDownloadTask) ((FileDownloadTask)task).cancel(true);
	    }}catch(Exception e){}
	  }
		
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
				
        setRetainInstance(true);
		
		// The empty onBackPressed override stops the back key from dismissing the dialog while a
		// transfer runs.
		dialog = new Dialog(getActivity()){
			@Override
			public void onBackPressed() {}
		};
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.lib_progress_dialog_fragment);
		
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		
		// These views are looked up once here and stay null until the dialog has been created.
		progressBar=(ProgressBar)(dialog.findViewById(R.id.progressBar));
		percentText=(TextView)(dialog.findViewById(R.id.txtProgressBarPercent));
		sizeText=(TextView)(dialog.findViewById(R.id.txtProgressBarSize));
		
		dialog.show();
		
        return dialog;
    }
	
}
