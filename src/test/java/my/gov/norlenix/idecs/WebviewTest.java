/*
 * Exercises the web view screen through the WebViewClient, WebChromeClient, download listener and
 * JavaScript bridge that Robolectric's WebView shadow records. Each test opens the screen with
 * open(), which keeps the ActivityController so rotation and pause/resume can be replayed. Results
 * are read from the shadow's last loaded URL, started activities, permission requests or the popup
 * dialog's text. Downloads go to a local EventServer or to a socket that never answers.
 */
package my.gov.norlenix.idecs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog.PopupDialogFragment;
import app.dialog.ProgressDialogFragment;
import app.network.FileDownloadTask;

import eventserver.EventServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebviewTest {
    /**
     * Gives each test its own fresh folders, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Replaced by every open(); a test that opens twice keeps only the second controller.
     */
    private ActivityController<PAGE_Webview> controller;

    /** FileProvider keeps its roots in a static cache; each test has its own folders. */
    @Before
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * The swipe extra is a string and is left out when null, which keeps the default behaviour.
     */
    private PAGE_Webview open(String url, String swipe) {
        Intent intent = new Intent().putExtra("paramPageURL", url).putExtra("paramPageTitle", "Programme");
        if (swipe != null) intent.putExtra("paramIsEnableSwapRefresh", swipe);
        controller = Robolectric.buildActivity(PAGE_Webview.class, intent).setup();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The last URL passed to loadUrl, including the javascript: calls the bridge makes.
     */
    private static String lastLoaded(PAGE_Webview page) {
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    /**
     * Idles first so a pending dialog show is committed. When several popups exist the last one
     * wins, and null means none is showing.
     */
    private static String popupText(PAGE_Webview page) {
        idle();
        PopupDialogFragment popup = null;
        for (Object f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof PopupDialogFragment) popup = (PopupDialogFragment) f;
        }
        return popup == null ? null : popup.bodyText;
    }

    @Test
    public void opensUrlUnderTitleAndBackLeavesHistoryThenPage() {
        PAGE_Webview page = open("https://events.example/p", null);
        assertEquals("https://events.example/p", lastLoaded(page));
        assertEquals("Programme", page.getTitle().toString());

        View back = null;
        for (int i = 0; i < page.toolbar.getChildCount(); i++) {
            if (page.toolbar.getChildAt(i) instanceof ImageButton) back = page.toolbar.getChildAt(i);
        }
        // The shadow only records goBack, so the history flag is set by hand.
        shadowOf(page.webView).setCanGoBack(true);
        back.performClick();
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(page.webView).setCanGoBack(false);
        back.performClick();
        // With no history, the same button closes the screen.
        assertTrue(page.isFinishing());
    }

    @Test
    public void pullToRefreshReloadsUrlUnlessTurnedOff() {
        PAGE_Webview page = open("https://events.example/p", null);
        // Navigates elsewhere first so the refresh can be seen to reload the opening URL, not the
        // current one.
        page.webView.loadUrl("https://events.example/other");
        SwipeRefreshLayout swipe = page.findViewById(R.id.webviewSwipeRefresh);
        // SwipeRefreshLayout has no getter for its listener, so it is read by reflection and
        // called as a pull would call it.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
        listener.onRefresh();
        idle();
        // The refresh also clears the cache, disk files included.
        assertTrue(shadowOf(page.webView).didClearCacheIncludeDiskFiles());
        assertEquals("https://events.example/p", lastLoaded(page));

        // The string "false" turns pull-to-refresh off.
        PAGE_Webview booklet = open("https://events.example/b", "false");
        assertFalse(((SwipeRefreshLayout) booklet.findViewById(R.id.webviewSwipeRefresh)).isEnabled());
    }

    @Test
    public void loadingDialogWhileLoadingErrorCodeShownOtherSchemesOpenTheirApp() {
        PAGE_Webview page = open("https://events.example/p", null);
        // The client's callbacks are called directly. The dialog is shown through a fragment
        // transaction, so an idle is needed before isAdded is true.
        page.webView.getWebViewClient().onPageStarted(page.webView, "https://events.example/p", null);
        idle();
        assertTrue(page.loadingDialog.isAdded());
        page.webView.getWebViewClient().onPageFinished(page.webView, "https://events.example/p");
        // Finishing the page drops the field to null, so code using loadingDialog afterwards has
        // to expect null.
        assertNull(page.loadingDialog);

        // The older error callback reports the numeric code in the message, here -2.
        page.webView.getWebViewClient().onReceivedError(page.webView, -2, "host lookup", "https://events.example/p");
        assertEquals("The page could not be loaded (error -2).", popupText(page));

        // false lets the web view load https itself; tel: is handed off to an activity with the
        // same URI and returns true.
        assertFalse(page.webView.getWebViewClient().shouldOverrideUrlLoading(page.webView, "https://events.example/q"));
        assertTrue(page.webView.getWebViewClient().shouldOverrideUrlLoading(page.webView, "tel:082123456"));
        assertEquals(Uri.parse("tel:082123456"), shadowOf(page).getNextStartedActivity().getData());
    }

    /**
     * A minimal request: only the URL and the main-frame flag affect the checks below.
     */
    private static WebResourceRequest request(final String url, final boolean page) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return page; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void backClosesLoadingDialogImageErrorsAndBlockedLinksStayOffThePage() {
        PAGE_Webview page = open("https://events.example/p", null);
        WebViewClient client = page.webView.getWebViewClient();
        client.onPageStarted(page.webView, "https://events.example/p", null);
        idle();
        // Back on the dialog dismisses it, and the idle commits the removal.
        page.loadingDialog.getDialog().onBackPressed();
        idle();
        assertFalse(page.loadingDialog.isAdded());

        // A 404 on a request that is not the main frame, such as an image, shows no popup; the
        // main-frame 500 below does.
        client.onReceivedHttpError(page.webView, request("https://events.example/logo.png", false),
                new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        assertNull(popupText(page));
        client.onReceivedHttpError(page.webView, request("https://events.example/p", true),
                new WebResourceResponse("text/html", null, 500, "Server Error", null, null));
        assertEquals("The page could not be loaded (error 500).", popupText(page));

        // Set directly on the screen; a link to that host is then overridden rather than loaded.
        page.blockedHost = "blocked.example";
        assertTrue(client.shouldOverrideUrlLoading(page.webView, request("https://blocked.example/x", true)));
    }

    /**
     * The content disposition names the file guide.pdf, and the size 5 matches the five bytes of
     * "%PDF-". Polls up to 500 times every 10 ms, about five seconds. popupText idles the main
     * looper on each pass, which lets the download task deliver its result. Returns null if no
     * activity was started.
     */
    private Intent download(PAGE_Webview page, String url) throws Exception {
        shadowOf(page.webView).getDownloadListener().onDownloadStart(url, "", "attachment; filename=\"guide.pdf\"", "application/pdf", 5);
        for (int i = 0; i < 500 && popupText(page) == null && shadowOf(page).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
        }
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void downloadFromServerIsOpenedAndHttpErrorShown() throws Exception {
        File files = tmp.newFolder();
        Files.write(new File(files, "guide.pdf").toPath(), "%PDF-".getBytes());
        // An empty delegates file; the folder's files are served under /files/.
        EventServer server = new EventServer(tmp.newFile(), files);
        server.start();
        try {
            PAGE_Webview page = open("https://events.example/p", null);
            // Without storage permission, the first attempt only requests permissions with code
            // 100.
            shadowOf(page.webView).getDownloadListener().onDownloadStart(server.url("/files/guide.pdf"), "", "", "", 5);
            assertEquals(100, shadowOf(page).getLastRequestedPermission().requestCode);
            // Clears anything started so far so that download() sees only the viewer intent.
            shadowOf(page).clearNextStartedActivities();
            shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

            // A finished download is opened with ACTION_VIEW on a content URI from the app's
            // FileProvider, whose authority is the package name plus ".fileprovider".
            Intent view = download(page, server.url("/files/guide.pdf"));
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("content", view.getData().getScheme());
            assertEquals(page.getPackageName() + ".fileprovider", view.getData().getAuthority());
            File saved = new File(page.getExternalFilesDir("Download"), "guide.pdf");
            assertEquals("%PDF-", new String(Files.readAllBytes(saved.toPath())));

            // A missing file starts nothing and shows "Error 404".
            assertNull(download(page, server.url("/files/missing.pdf")));
            assertEquals("Error 404", popupText(page));
        } finally {
            server.stop();
        }
    }

    @Test
    public void rotationKeepsTheDownloadGoing() throws Exception {
        // Port 0 picks a free port. The socket never accepts, so the request hangs and the
        // progress dialog stays up through the rotation. try-with-resources closes it at the end.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PAGE_Webview page = open("https://events.example/p", null);
            shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            shadowOf(page.webView).getDownloadListener().onDownloadStart("http://127.0.0.1:" + silent.getLocalPort() + "/files/guide.pdf", "", "", "", 5);
            idle();
            // The progress dialog is found by its LOADING tag and holds the running download task.
            ProgressDialogFragment progress = (ProgressDialogFragment) page.getSupportFragmentManager().findFragmentByTag("LOADING");
            // recreate() replays a configuration change; the same fragment must still be added and
            // its task must not be cancelled.
            controller.recreate();
            idle();
            assertFalse(((FileDownloadTask) progress.task).isCancelled());
            assertTrue(progress.isAdded());
        }
    }

    private static WebChromeClient.FileChooserParams accepts(final String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void fileChooserGetsCameraPictureOrPickedFile() {
        PAGE_Webview page = open("https://events.example/p", null);
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // A fake camera activity with an IMAGE_CAPTURE filter, so the screen's camera intent has
        // something to resolve to.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Shoot");
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter("android.media.action.IMAGE_CAPTURE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(camera, filter);
        // A one-element array lets the lambda store the answer.
        final Uri[][] answer = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> answer[0] = value;
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();

        assertTrue(chrome.onShowFileChooser(page.webView, callback, accepts("image/*")));
        // Peek leaves the intent in the queue.
        Intent chooser = shadowOf(page).peekNextStartedActivityForResult().intent;
        assertNotNull(page.cameraImageUri);
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[]{page.cameraImageUri}, answer[0]);

        assertTrue(chrome.onShowFileChooser(page.webView, callback, accepts("application/pdf")));
        chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://com.example.files/doc/1");
        // A result that carries data answers with the picked URI instead.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answer[0]);
    }

    @Test
    public void locationPromptGetsTheUsersAnswer() {
        PAGE_Webview page = open("https://events.example/p", null);
        final String[] answer = new String[1];
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answer[0] = origin + " " + allow;
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        chrome.onGeolocationPermissionsShowPrompt("https://events.example", callback);
        // Location uses request code 101, apart from the 100 used for storage and camera.
        assertEquals(101, shadowOf(page).getLastRequestedPermission().requestCode);
        page.onRequestPermissionsResult(101, location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("https://events.example true", answer[0]);

        chrome.onGeolocationPermissionsShowPrompt("https://events.example", callback);
        page.onRequestPermissionsResult(101, location, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("https://events.example false", answer[0]);
    }

    @Test
    public void bridgeCallsAnswerThroughTheirCallbacks() throws Exception {
        PAGE_Webview page = open("https://events.example/p", null);
        // The bridge is registered under the JavaScript name "Android".
        PAGE_Webview.PageBridge bridge = (PAGE_Webview.PageBridge) shadowOf(page.webView).getJavascriptInterface("Android");

        // Each answer comes back as a javascript: call whose first argument is the caller's id,
        // here 3. The app's own package counts as installed, so the answer is true.
        bridge.isAppInstalled(3, page.getPackageName());
        idle();
        assertEquals("javascript:bsIsAppInstalledCallback(3, 0, true)", lastLoaded(page));
        bridge.isAppInstalled(4, "com.example.absent");
        idle();
        assertEquals("javascript:bsIsAppInstalledCallback(4, 0, false)", lastLoaded(page));

        bridge.getJSONDeviceInfo(5);
        idle();
        // The device info arrives as a single-quoted JavaScript string inside the callback call.
        Matcher m = Pattern.compile("javascript:bsJSONDeviceInfoCallback\\(5, 0, '(.*)'\\)").matcher(lastLoaded(page));
        assertTrue(m.matches());
        StringBuffer json = new StringBuffer();
        Matcher u = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(m.group(1));
        while (u.find()) u.appendReplacement(json, Matcher.quoteReplacement("" + (char) Integer.parseInt(u.group(1), 16)));
        u.appendTail(json);
        JSONObject info = new JSONObject(json.toString());
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals("4.0.1", info.getString("appVersion"));

        // Pausing and resuming makes the screen call bsOpenPageResumeCallback in the page.
        controller.pause().resume();
        idle();
        assertEquals("javascript:bsOpenPageResumeCallback()", lastLoaded(page));
    }
}
