package app.webview;

import android.app.Activity;

import app.dialog.ProgressDialogFragment;

/** What a download's progress updates reach: the page that runs it and its progress dialog. */
public class DownloadProgressHolder {
    public final Activity activity;
    public final ProgressDialogFragment dialog;

    public DownloadProgressHolder(Activity activity, ProgressDialogFragment dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
