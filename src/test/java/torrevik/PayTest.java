package torrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import my.gov.norlenix.idecs.PAGE_Webview;
import my.gov.norlenix.paybills.login.InitActivity;
import my.gov.norlenix.paybills.pay.AuthActivity;
import my.gov.norlenix.paybills.pay.SarawakPayPayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import torrevik.paylibrary.SarawakPayResultService;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private static final String PAY = "my.gov.norlenix.paybills";
    private Application app;
    private PAGE_Webview page;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The pay app reports to this app's result service; Android would start it on binding.
        ComponentName result = new ComponentName(app, SarawakPayResultService.class);
        // Binding to the result service's component yields the binder from the service's onBind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(result), result,
                Robolectric.setupService(SarawakPayResultService.class).onBind(new Intent()));
        page = Robolectric.buildActivity(PAGE_Webview.class).setup().get();
    }

    @After
    public void tearDown() {
        // The paid flag is static and would carry into the next test.
        AuthActivity.setPaid(false);
    }

    /** Installs the pay app stand-in: its package, its two screens and its bound service. */
    private void installPayApp() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PAY;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PAY;
        pm.installPackage(info);
        for (Class<?> screen : new Class<?>[]{InitActivity.class, AuthActivity.class}) {
            ComponentName name = new ComponentName(PAY, screen.getName());
            pm.addActivityIfNotPresent(name);
            // Each screen answers an action equal to its class name; CATEGORY_DEFAULT lets
            // implicit starts and MATCH_DEFAULT_ONLY resolve it.
            IntentFilter filter = new IntentFilter(screen.getName());
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(name, filter);
        }
        ComponentName service = new ComponentName(PAY, SarawakPayPayService.class.getName());
        pm.addServiceIfNotPresent(service);
        // Binding to the pay service yields its binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(service), service,
                Robolectric.setupService(SarawakPayPayService.class).onBind(new Intent()));
    }

    /** The page's script calls Android.sarawakPay(order); answers the intent the page started. */
    private Intent pay(String order) {
        // The object the page's script reaches as "Android".
        PAGE_Webview.PageBridge bridge = (PAGE_Webview.PageBridge) shadowOf(page.webView).getJavascriptInterface("Android");
        bridge.sarawakPay(order);
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the bridge started no activity.
        return shadowOf(page).getNextStartedActivity();
    }

    /** Opens the pay app's screen that the intent resolves to, as Android would; answers its text. */
    private String openPayScreen(Intent intent) throws Exception {
        String name = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
        // Builds whichever screen the intent resolves to with that intent.
        AuthActivity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(AuthActivity.class), intent).setup().get();
        // Advances the clock 150 ms so the screen's delayed answer is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // The screen's first content child shows the order it received.
        return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    private String lastLoaded() {
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    @Test
    public void withoutPayAppPageGetsFailAndNothingStarts() {
        // With no pay app installed, the bridge starts nothing.
        assertNull(pay("order-1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // The page is told 'fail' once the delayed callback runs.
        assertEquals("javascript:bsSarawakPayCallback('fail')", lastLoaded());
    }

    @Test
    public void orderReachesPayScreenAndUnpaidAnswerReachesPage() throws Exception {
        installPayApp();
        Intent intent = pay("order-7");
        // The service is not bound yet on the first payment: the pay app's InitActivity opens.
        assertEquals("my.gov.norlenix.paybills.login.InitActivity", intent.getAction());
        // The pay app is told which package asked.
        assertEquals(app.getPackageName(), intent.getStringExtra("pkgName"));
        assertEquals("order-7", openPayScreen(intent));
        assertEquals("javascript:bsSarawakPayCallback('fail')", lastLoaded());
    }

    @Test
    public void paidAnswerReachesPageThroughTheScreenTheServiceNames() throws Exception {
        installPayApp();
        // The first payment binds the pay service, so the second goes straight to AuthActivity.
        pay("order-7");
        AuthActivity.setPaid(true);
        Intent intent = pay("order-8");
        assertEquals("my.gov.norlenix.paybills.pay.AuthActivity", intent.getAction());
        // Exactly these two flags, no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
        assertEquals("order-8", openPayScreen(intent));
        assertEquals("javascript:bsSarawakPayCallback('success')", lastLoaded());
    }

    @Test
    public void resultBroadcastWithoutStateIsIgnored() {
        installPayApp();
        pay("order-7");
        String before = lastLoaded();
        // A result broadcast that has a "flag" but no state extra must leave the page's URL
        // unchanged.
        page.sendBroadcast(new Intent("torrevik.paylibrary").putExtra("flag", "success"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(before, lastLoaded());
    }
}
