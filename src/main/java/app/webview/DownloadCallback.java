package app.webview;

import android.app.Activity;

import app.dialog.ProgressDialogFragment;
import app.network.FileDownloadTask;

/**
 * FileDownloadTask's callback as the task reads it: its page (owner.activity), its progress
 * dialog (progress), and onComplete, which hands the saved file's result to onDownloadFinished.
 */
public abstract class DownloadCallback extends DownloadProgressHolder implements FileDownloadTask.Callback {
    public final DownloadProgressHolder owner = this;
    public final ProgressDialogFragment progress = dialog;

    public DownloadCallback(Activity activity, ProgressDialogFragment progress) {
        super(activity, progress);
    }

    public void onComplete(String result) {
        onDownloadFinished(result);
    }
}
