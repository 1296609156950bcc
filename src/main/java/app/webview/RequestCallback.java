package app.webview;

import app.dialog.LoadingDialogFragment;
import app.network.HttpRequestTask;

/**
 * The callback of a request that HttpRequestTask runs: the loading dialog the task closes, and the
 * task whose context the response is shown in.
 */
public abstract class RequestCallback implements HttpRequestTask.Callback {
    public final LoadingDialogFragment progress;
    public final HttpRequestTask owner;

    public RequestCallback(LoadingDialogFragment progress, HttpRequestTask owner) {
        this.progress = progress;
        this.owner = owner;
    }
}
