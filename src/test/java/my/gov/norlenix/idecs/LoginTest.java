/*
 * Robolectric tests of the login screen against a local EventServer. They cover the login
 * request's outcomes (success, wrong passcode, outdated app, unreadable reply, empty passcode, no
 * network), the register link, the upgrade extra, back, and the URL and auth helpers. The server
 * starts once per class from a delegates table and a temp folder, and each test points GET_LOGIN's
 * DEFAULT URL at it before building a fresh PAGE_Login. submit drives one login end to end on the
 * real background task.
 */
package my.gov.norlenix.idecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.LoadingDialogFragment;
import app.webview.AuthUtil;
import app.webview.PostRequestTask;
import app.webview.UrlConfig;
import eventserver.EventServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static EventServer server;
    private PAGE_Login login;

    @BeforeClass
    public static void startServer() throws Exception {
        // The temp folder holds reply.html, which badReplyShowsIssueToast fetches as
        // /files/reply.html.
        File files = Files.createTempDirectory("files").toFile();
        Files.write(new File(files, "reply.html").toPath(), "<html>busy</html>".getBytes());
        server = new EventServer(new File("stubs/eventserver/delegates.tsv"), files);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // The URL map is static and shared, so this resets DEFAULT before every test;
        // badReplyShowsIssueToast then overrides it for itself.
        UrlConfig.urlsByKey.get("GET_LOGIN").put("DEFAULT", server.url("/login"));
        login = Robolectric.buildActivity(PAGE_Login.class).setup().get();
    }

    /** Types the passcode, taps Login and waits for the request; answers whether one was made. */
    private boolean submit(String passcode) throws InterruptedException {
        ((EditText) login.findViewById(R.id.txtPasscode)).setText(passcode);
        login.findViewById(R.id.btnLogin).performClick();
        // Runs the pending show of the loading dialog, so it can be found by its LOADING tag.
        login.getSupportFragmentManager().executePendingTransactions();
        LoadingDialogFragment loading = (LoadingDialogFragment) login.getSupportFragmentManager().findFragmentByTag("LOADING");
        // No loading dialog means the screen refused before sending anything, as with an empty
        // passcode.
        if (loading == null) {
            return false;
        }
        // Polls up to 500 times at 10 ms, about five seconds, and drains the looper each round so
        // the task's posts run; the LOADING check below expects the dialog to be closed by then.
        for (int i = 0; i < 500 && ((AsyncTask) loading.task).getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final drain runs whatever the task posted on finishing, including closing the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(login.getSupportFragmentManager().findFragmentByTag("LOADING"));
        return true;
    }

    private static String popupText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtPopupDialogBody)).getText().toString();
    }

    private void assertNothingStored() {
        // Nothing stored means an empty encrypted passcode, an empty user id, and no next screen
        // started.
        assertEquals("", SYSTEM_Global.getEncryptedPasscode());
        assertEquals("", SYSTEM_Global.prefs.getString("user_id", ""));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void goodLoginStoresUserAndOpensHomeOnce() throws Exception {
        assertTrue(submit("abc1234"));
        assertEquals("e1f0a6c2d94b7e35", SYSTEM_Global.getEncryptedPasscode());
        assertEquals("ABC123", SYSTEM_Global.prefs.getString("passcode", ""));
        assertEquals("Aisha Rahman", SYSTEM_Global.prefs.getString("user_id", ""));
        assertEquals("4.0.1", SYSTEM_Global.prefs.getString("mobile_version", ""));
        assertEquals("4.0.1", SYSTEM_Global.prefs.getString("mobile_version_android", ""));
        assertEquals(login.getString(R.string.SYSTEM_LOGIN_SUCCESS), ShadowToast.getTextOfLatestToast());
        assertEquals(PAGE_Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The second getNextStartedActivity is null, so Home was started exactly once.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasscodeShowsServerMessage() throws Exception {
        assertTrue(submit("NOPE12"));
        // The server's message fills the format argument of SYSTEM_MSG_FAIL_TO_LOGIN.
        assertEquals(login.getString(R.string.SYSTEM_MSG_FAIL_TO_LOGIN, "Invalid passcode"), popupText());
        assertNothingStored();
    }

    @Test
    public void oldVersionAsksForUpgrade() throws Exception {
        assertTrue(submit("OLD001"));
        assertTrue(popupText().contains("out of date"));
        assertNothingStored();
        // The popup's first button opens the store listing for this package.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPopupDialog1).performClick();
        assertEquals("market://details?id=my.gov.norlenix.idecs", shadowOf(login).getNextStartedActivity().getDataString());
    }

    @Test
    public void badReplyShowsIssueToast() throws Exception {
        // An HTML page instead of a login reply gives the generic issue toast and stores nothing.
        UrlConfig.urlsByKey.get("GET_LOGIN").put("DEFAULT", server.url("/files/reply.html"));
        assertTrue(submit("ABC123"));
        assertEquals(login.getString(R.string.SYSTEM_MSG_ISSUE), ShadowToast.getTextOfLatestToast());
        assertNothingStored();
    }

    @Test
    public void emptyPasscodeIsRefused() throws Exception {
        // Refused before any request: no loading dialog appears, and the popup names the passcode
        // field.
        assertFalse(submit(""));
        assertEquals(login.getString(R.string.SYSTEM_FORMATED_CANNOT_BE_EMPTY, login.getString(R.string.label_passcode)), popupText());
    }

    @Test
    public void noNetworkShowsItsText() throws Exception {
        // With no active network, the loading dialog still shows and closes (submit returns true),
        // but the popup shows the no-internet text.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(submit("ABC123"));
        assertEquals(login.getString(R.string.SYSTEM_NO_INTERNET), popupText());
        assertNothingStored();
    }

    @Test
    public void registerLinkOpensRegistrationPage() {
        login.findViewById(R.id.txtRegister).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PAGE_Webview.class.getName(), next.getComponent().getClassName());
        assertEquals(UrlConfig.getUrl("GET_REGISTER"), next.getStringExtra("paramPageURL"));
    }

    @Test
    public void downloadNewVersionOpensStoreAndShowsLogin() {
        Intent intent = new Intent().putExtra("paramDownloadNewVersion", true);
        // Started with paramDownloadNewVersion true, the screen opens the store at once and stays
        // open with its login button shown.
        login = Robolectric.buildActivity(PAGE_Login.class, intent).setup().get();
        assertEquals("market://details?id=my.gov.norlenix.idecs", shadowOf(login).getNextStartedActivity().getDataString());
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
    }

    @Test
    public void backLeavesLogin() {
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void urlFollowsStoredUserGroup() {
        String register = UrlConfig.urlsByKey.get("GET_REGISTER").get("DEFAULT");
        // Keys match regardless of case: get_register gives the same DEFAULT URL.
        assertEquals(register, UrlConfig.getUrl("get_register"));
        // The group name is stored encoded because getString decodes it. traning selects the
        // TRANING entry, a key with no entry for that group (GET_QA) falls back to DEFAULT, and an
        // unknown key gives null.
        SYSTEM_Global.prefs.preferences.edit().putString("user_group_name", SYSTEM_Global.prefs.encode("traning")).commit();
        assertEquals(UrlConfig.urlsByKey.get("GET_REGISTER").get("TRANING"), UrlConfig.getUrl("GET_REGISTER"));
        assertEquals(UrlConfig.urlsByKey.get("GET_QA").get("DEFAULT"), UrlConfig.getUrl("GET_QA"));
        assertNull(UrlConfig.getUrl("NO_SUCH_PAGE"));
    }

    @Test
    public void authQueryCarriesStoredTokens() {
        // Both tokens are stored encoded and come back decoded at the head of the auth query, with
        // more pairs after the trailing &.
        SYSTEM_Global.prefs.preferences.edit().putString("auth_token", SYSTEM_Global.prefs.encode("A1"))
                .putString("notification_token", SYSTEM_Global.prefs.encode("N1")).commit();
        assertTrue(AuthUtil.buildAuthQuery().startsWith("__BS_AUTH_TOKEN__=A1&__BS_NOTIFICATION_TOKEN__=N1&"));
    }

    @Test
    public void postRequestTaskReturnsReply() {
        // doInBackground is called directly, so the POST runs synchronously on the test thread
        // against the stub server.
        assertTrue(new PostRequestTask().doInBackground(server.url("/login"), "passcode=XYZ789").contains("Siti Nurhaliza"));
    }
}
