/*
 * Download listener that saves a file offered by the page into the app's external Downloads
 * directory, then opens it in a viewer app. It first closes the page's loading dialog. If camera
 * or storage permission is missing, it only makes a permission request. Otherwise it starts a
 * FileDownloadTask shown in a ProgressDialogFragment. On success, the file is opened through an
 * ACTION_VIEW intent.
 */
package app.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import app.dialog.ProgressDialogFragment;
import app.network.FileDownloadTask;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import my.gov.norlenix.idecs.PAGE_Webview;
import my.gov.norlenix.idecs.lib.tool.AppHelper;

public class WebViewDownloadListener implements DownloadListener {

    public final PAGE_Webview webView;

    public WebViewDownloadListener(PAGE_Webview webView) {
        this.webView = webView;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {


        // This is closed first so the page loading dialog does not stay above the download
        // progress dialog; any dismiss error is ignored.
        if (webView.loadingDialog != null) {
            try {

                webView.loadingDialog.dismiss();

                webView.loadingDialog = null;
            } catch (Exception e) {

            }

        }
        if (!AppHelper.hasCameraPermission(webView) || !AppHelper.hasWriteStoragePermission(webView) || !AppHelper.hasReadStoragePermission(webView)) {

            AppHelper.requestPermissions(webView);

        } else {

            FileDownloadTask fileDownloadTask = new FileDownloadTask();
            final Map<String, String> header = new LinkedHashMap<>();

            final ProgressDialogFragment progressDialog = new ProgressDialogFragment();
            progressDialog.task = fileDownloadTask;
            progressDialog.show(webView.getSupportFragmentManager(), "LOADING");

            File destDirFile = webView.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            String destDir = destDirFile.getAbsolutePath();

            // guessFileName builds the name from Content-Disposition, the URL and the MIME type.
            // The same name is used to save the file and to reopen it.
            final String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);

            FileDownloadTask.Callback callback = new DownloadCallback(webView, progressDialog) {
                @Override
                public void onDownloadFinished(String result) {
                    progressDialog.dismiss();

                    // A false return from showErrorResult is taken as success, and only then is
                    // the viewer opened.
                    if (!AppHelper.showErrorResult(webView, result)) {
                        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
                        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        File file = new File(destDirFile, fileName);
                        if (mime == null) mime = "*/*";
                        Uri openFile = Uri.fromFile(file);
                        if (Build.VERSION.SDK_INT >= 24) {
                            Context context = webView.getApplicationContext();
                            String authority = webView.getPackageName() + ".fileprovider";
                            File lockedFile = new File(openFile.getPath());
                            openFile = FileProvider.getUriForFile(context, authority, lockedFile);
                        }
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(openFile, mime);
                        // The read grant lets the viewer app open the content URI.
                        install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        String fileMessage = "" + file;

                        webView.startActivity(install);
                    }
                }


            };
            // The URL, destination and callback are all set before execute, so the task has them
            // when it starts.
            fileDownloadTask.url = url;
            fileDownloadTask.destDir = destDir;
            fileDownloadTask.fileName = fileName;
            fileDownloadTask.callback = callback;
            fileDownloadTask.execute();
        }
    }
}
