/*
 * Hosts one WebView page. onCreate reads the start parameters, sets up the toolbar, optional pull
 * to refresh and the WebView's clients and bridge, then loads the URL. The file chooser and
 * location fields are pending state that the result callbacks here answer once and then clear.
 * PageBridge methods run on the WebView's JavaScript thread, so each posts its answer to the
 * WebView and the page's callbacks run on the UI thread.
 */
package my.gov.norlenix.idecs;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog.LoadingDialogFragment;
import app.dialog.PopupDialogFragment;
import app.network.DismissClickListener;
import app.webview.AppInstalledCallback;
import app.webview.BaseDrawerActivity;
import app.webview.DeviceInfoCallback;
import app.webview.PageChromeClient;
import app.webview.PageResumeCallback;
import app.webview.PageWebViewClient;
import app.webview.WebCacheReloader;
import app.webview.WebViewDownloadListener;
import app.webview.WebViewRefreshListener;
import app.webview.WebviewBackListener;
import app.webview.lib.core.webapp.param.ParamReader;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import torrevik.PayCallback;
import torrevik.TorreVikClient;

/**
 * The web page screen: loads paramPageURL under the title paramPageTitle, with pull to refresh
 * unless paramIsEnableSwapRefresh is "false". The page reaches the app through the JavaScript
 * interface "Android" (see PageBridge).
 */
public class PAGE_Webview extends BaseDrawerActivity implements PayCallback {
    public WebView webView;
    private SwipeRefreshLayout swipeRefresh;
    public String url;
    public String blockedHost;
    public LoadingDialogFragment loadingDialog;
    public boolean showLoadingDialog = true;
    /**
     * Set to true before each load this class starts, in onCreate and refreshPage.
     */
    public boolean internalLoad;
    public boolean userNavigated;
    /**
     * Pending file chooser answer; onActivityResult delivers exactly one result to it, then nulls
     * it.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Where the camera writes its picture; set by createImageFile and offered by onActivityResult
     * when the chooser returns no data.
     */
    public Uri cameraImageUri;
    /**
     * Origin and callback of a pending location prompt; onRequestPermissionsResult answers the
     * callback for this origin and clears both.
     */
    public String geolocationOrigin;
    public GeolocationPermissions.Callback geolocationCallback;
    /**
     * Created on the first payment, on the UI thread, and reused for later ones.
     */
    private TorreVikClient payClient;
    /**
     * False until the first onResume finishes, so the page hears only of later resumes, not of the
     * first show.
     */
    private boolean resumedBefore;

    public PAGE_Webview() {
        // Set in the constructor, so the mode is already in place when onCreate runs.
        super.drawerMode = DrawerMode.NO_DRAWER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page layout is inflated straight into the base class's contentArea container.
        ViewGroup.inflate(PAGE_Webview.this, R.layout.page_webview, contentArea);

        ParamReader params = new ParamReader();
        // A missing paramPageURL gives an empty string, which is still passed to loadUrl.
        url = params.readString(getIntent(), "paramPageURL", "");
        setTitle(params.readString(getIntent(), "paramPageTitle", ""));
        // The up affordance is off; the explicit navigation icon below takes its place and its
        // clicks go to WebviewBackListener.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setLogo(R.drawable.toolbar_logo_n);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_18dp);
        toolbar.setNavigationOnClickListener(new WebviewBackListener(this));

        swipeRefresh = findViewById(R.id.webviewSwipeRefresh);
        // Only the exact string "false" turns refresh off. A missing extra reads as "true", and
        // any other value, such as "FALSE", leaves refresh on.
        if ("false".equals(params.readString(getIntent(), "paramIsEnableSwapRefresh", "true"))) {
            swipeRefresh.setEnabled(false);
        } else {
            swipeRefresh.setOnRefreshListener(new WebViewRefreshListener(this));
        }

        webView = findViewById(R.id.webviewBrowser);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        webView.setWebViewClient(new PageWebViewClient(this, this));
        webView.setWebChromeClient(new PageChromeClient(this, this));
        webView.setDownloadListener(new WebViewDownloadListener(this));
        // Each PageBridge method becomes callable from page script as Android.<method>; this needs
        // the JavaScript setting enabled above.
        webView.addJavascriptInterface(new PageBridge(), "Android");

        internalLoad = true;
        webView.loadUrl(url);
    }

    /** Pull to refresh: clears the cache and history and loads url again. */
    public void refreshPage() {
        // The spinner stops at once; the reload itself runs later on the UI thread through the
        // posted WebCacheReloader.
        swipeRefresh.setRefreshing(false);
        internalLoad = true;
        webView.post(new WebCacheReloader(this, webView));
    }

    /** Shows the failing code (HTTP status or WebView error code) to the user. */
    public static void showLoadError(PAGE_Webview page, int code, WebView view) {
        PopupDialogFragment dialog = new PopupDialogFragment();
        // The code fills the format argument of webview_load_error; for example, an HTTP 404 shows
        // that text with 404 in place.
        dialog.bodyText = page.getString(R.string.webview_load_error, code);
        dialog.positiveText = page.getString(R.string.SYSTEM_OK);
        dialog.positiveListener = new DismissClickListener();
        // show throws once the activity has saved its state; the exception is dropped, so the page
        // stays up without the popup.
        try {
            dialog.show(page.getSupportFragmentManager(), "LOAD_ERROR");
        } catch (Exception e) {
        }
    }

    /** The camera's picture goes to cameraImageUri, served through the app's FileProvider. */
    public File createImageFile() throws IOException {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The millisecond prefix plus createTempFile's own random part make names such as
        // IMG_<millis>_<random>.jpg unique.
        File file = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", dir);
        // The authority is the package name plus ".fileprovider" and has to match the app's
        // declared FileProvider, or getUriForFile throws; the camera gets this content Uri, not
        // the file path.
        cameraImageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        return file;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page's own history and closes the screen only at its start; super
        // is not called, so the base class's back handling is skipped.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the page that the screen came back, e.g. from another app it opened.
        if (resumedBefore) {
            // Posted to the WebView's queue rather than run inline during onResume.
            webView.post(new PageResumeCallback(this));
        }
        resumedBefore = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The file chooser: a picked file, else the camera's picture; nothing when cancelled.
        if (requestCode == 10000 && filePathCallback != null) {
            // Null is the cancel answer, and it is still delivered so that the chooser request
            // ends.
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                // A picked file arrives as data's Uri; otherwise the picture written to
                // cameraImageUri is offered.
                if (data != null && data.getData() != null) {
                    results = new Uri[]{data.getData()};
                } else if (cameraImageUri != null) {
                    results = new Uri[]{cameraImageUri};
                }
            }
            filePathCallback.onReceiveValue(results);
            // Cleared so a later result for code 10000 with no open chooser is ignored.
            filePathCallback = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The location prompt: allowed only when every location permission was granted.
        if (requestCode == 101 && geolocationCallback != null) {
            // Starts false on an empty grant array, as from a cancelled request. Example: results
            // [GRANTED, DENIED] also give false.
            boolean allowed = grantResults.length > 0;
            for (int result : grantResults) {
                allowed = allowed && result == PackageManager.PERMISSION_GRANTED;
            }
            // The last argument, false, means the answer is not retained, so the page can be asked
            // again.
            geolocationCallback.invoke(geolocationOrigin, allowed, false);
            geolocationCallback = null;
            geolocationOrigin = null;
        }
    }

    /**
     * The page's calls into the app. Each answers through its JavaScript callback on the UI
     * thread; resultCode 0 means answered, -1 failed.
     */
    public class PageBridge {
        @JavascriptInterface
        public void isAppInstalled(int callbackId, String packageName) {
            // A NameNotFoundException still counts as answered (resultCode 0, installed false);
            // any other failure gives -1.
            int resultCode = 0;
            boolean installed = false;
            try {
                getPackageManager().getPackageInfo(packageName, 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
            } catch (Exception e) {
                resultCode = -1;
            }
            // Bridge methods run off the UI thread, so the answer is posted to the WebView rather
            // than delivered directly.
            webView.post(new AppInstalledCallback(PAGE_Webview.this, callbackId, resultCode, installed));
        }

        @JavascriptInterface
        public void getJSONDeviceInfo(int callbackId) {
            int resultCode = 0;
            JSONObject info = new JSONObject();
            try {
                // A failure midway still sends the keys put so far, with resultCode -1. Example of
                // a full payload: {"platform":"android","manufacturer":...,"sdkVersion":33,...}.
                info.put("platform", "android");
                info.put("manufacturer", Build.MANUFACTURER);
                info.put("model", Build.MODEL);
                info.put("osVersion", Build.VERSION.RELEASE);
                info.put("sdkVersion", Build.VERSION.SDK_INT);
                info.put("appVersion", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            } catch (JSONException | PackageManager.NameNotFoundException e) {
                resultCode = -1;
            }
            webView.post(new DeviceInfoCallback(PAGE_Webview.this, callbackId, resultCode, info.toString()));
        }

        /** Pays through the pay app; the answer comes back through bsSarawakPayCallback. */
        @JavascriptInterface
        public void sarawakPay(final String orderInfo) {
            // Posted so that payClient is created and used only on the UI thread, even though the
            // bridge call arrives on another thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (payClient == null) {
                        payClient = new TorreVikClient(PAGE_Webview.this);
                    }
                    payClient.startPayment(orderInfo, PAGE_Webview.this);
                }
            });
        }
    }
}
