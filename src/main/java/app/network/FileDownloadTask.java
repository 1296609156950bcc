/*
 * Downloads one URL into a file in a given directory on a background thread, reporting progress
 * and the final result through a callback that must be a DownloadCallback. doInBackground returns
 * "OK" on success, "@@ERRORCODE@@" plus the status code for HTTP errors, or "@@ERRORMESSAGE@@"
 * plus the exception message. onPostExecute then either dismisses the callback's progress and
 * shows the error, or passes the result to onComplete. Callers set url, fileName, destDir and
 * callback before executing.
 */
package app.network;

import android.os.AsyncTask;

import app.webview.DownloadCallback;
import app.webview.ProgressUpdateTask;
import my.gov.norlenix.idecs.lib.tool.AppHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class FileDownloadTask extends AsyncTask<String, String, Object> {
    public String url;
    public String fileName;
    public String destDir;
    public Callback callback;

    /**
     * Runs on the download thread and hands each update to the UI thread of the callback's owner
     * activity, because views cannot be touched from the background. The progress values are the
     * bytes copied so far and the total length, both as strings.
     */
    public void postProgress(String... progress) {
        Callback callback = this.callback;
        ProgressUpdateTask update = new ProgressUpdateTask((DownloadCallback) callback, progress);
        ((DownloadCallback) callback).owner.activity.runOnUiThread(update);
    }

    @Override
    public Object doInBackground(String... params0) {
        String output;
        if (isCancelled()) {
            output = null;
        } else {

            String urlText = this.url;

            int count = -1;
            InputStream input = null;
            OutputStream fileOutput = null;
            HttpURLConnection conn = null;
            try {
                // download the file
                URL url = new URL(urlText);
                // For HTTPS, the TLS socket factory and host name verifier are installed as
                // process-wide defaults, so they also apply to HTTPS connections opened later
                // elsewhere in the app.
                if ("https".equals(url.getProtocol())) {
                    TrustManager[] trustManagers = new TrustManager[]{new PlatformTrustManager(this)};
                    SSLContext sc = SSLContext.getInstance("SSL");
                    sc.init(null, trustManagers, new SecureRandom());
                    HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
                    HttpsURLConnection.setDefaultHostnameVerifier(new ServerHostnameVerifier(this));
                    conn = (HttpsURLConnection) url.openConnection();
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }
                conn.connect();
                int responseCode = conn.getResponseCode();

                // getContentLength gives -1 when the server sends no length, and that -1 is passed
                // on unchanged as the total.
                int length = conn.getContentLength();
                // an error status is reported instead of saving the error page as the file
                if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    return "@@ERRORCODE@@" + responseCode;
                }

                input = conn.getInputStream();
                // The target path is checked to lie inside destDir before the file is created.
                fileOutput = new FileOutputStream(resolveInDir(destDir, fileName));

                // read input to output
                byte data[] = new byte[10240];
                int total = 0;
                // Cancellation is checked before each read, so cancelling stops the copy between
                // chunks; AsyncTask then calls onCancelled instead of onPostExecute.
                while (!isCancelled() && (count = input.read(data)) != -1) {
                    fileOutput.write(data, 0, count);
                    total += count;
                    // For example, after three full reads of a 50000-byte file this posts "30720"
                    // and "50000".
                    postProgress("" + total, "" + length);
                }
                input.close();
                fileOutput.close();
                output = "OK";

            } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
                output = "@@ERRORMESSAGE@@" + e.getMessage();
            } finally {
                if (fileOutput != null) {
                    try {
                        fileOutput.close();
                    } catch (IOException ignored) {
                    }
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return output;
    }

    /**
     * Resolves name against dir and rejects any result outside dir. For example, dir /data/x with
     * name ../y gives /data/y, which does not start with /data/x/ and so throws; a.pdf gives
     * /data/x/a.pdf and is accepted. A null dir makes the dummy child's parent null, so the base
     * falls back to the current directory.
     */
    private static File resolveInDir(String dir, String name) throws IOException {
        File target = new File(dir, name).getCanonicalFile();
        File parent = new File(dir, "f").getParentFile();
        String base = (parent != null ? parent : new File("")).getCanonicalPath();
        // The trailing separator keeps a sibling such as /data/xy from matching the base /data/x.
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        if (!target.getPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    @Override
    public void onPostExecute(Object result0) {
        // A null result makes contains throw, and the catch below swallows that.
        String result = (String) result0;
        try {

            // if got error message, return
            if (result.contains("@@ERRORCODE@@") || result.contains("@@ERRORMESSAGE@@")) {

                Callback callback = this.callback;
                ((DownloadCallback) callback).progress.dismiss();
                AppHelper.showErrorResult(((DownloadCallback) callback).owner.activity, result);
                return;
            }

            // else call the callback
            Callback callback = this.callback;
            ((DownloadCallback) callback).onComplete(result);

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onProgressUpdate(String... progress) {
        Callback callback = this.callback;
        ProgressUpdateTask update = new ProgressUpdateTask((DownloadCallback) callback, progress);
        ((DownloadCallback) callback).owner.activity.runOnUiThread(update);
    }

    public interface Callback {
        void onDownloadFinished(String result);
    }
}
