/*
 * Checks the app's launch path under Robolectric: the splash's root and emulator checks, where it
 * sends the user, the stored language, the deep-link entry point and a WorkManager job. runSplash
 * is shared with StartApp. It relies on the splash exposing splashThread and statusText, and on
 * the next screen being started within one second of simulated time after the thread has finished.
 */
package my.gov.norlenix.idecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.scottyab.rootbeer.Const;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** Touches the splash until its thread has run, lets the delay pass, and returns the screen it opened. */
    static Intent runSplash(PAGE_SplashScreen splash) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Up to 100 rounds of a touch followed by a 50 ms join, so roughly five seconds at most
        // before moving on.
        for (int i = 0; i < 100 && splash.splashThread.isAlive(); i++) {
            splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            splash.splashThread.join(50);
        }
        // Runs what the finished thread posted to the main looper, after which the status must
        // read SYSTEM_READY.
        looper.idle();
        assertEquals(splash.getString(R.string.SYSTEM_READY), splash.statusText.getText().toString());
        // Moves the paused main looper's clock forward so the delayed hand-off to the next screen
        // runs.
        looper.idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private PAGE_SplashScreen splash() {
        return Robolectric.buildActivity(PAGE_SplashScreen.class).setup().get();
    }

    @Test
    public void startReachesLoginWithoutStoredPasscode() throws Exception {
        assertEquals(PAGE_Login.class.getName(), runSplash(splash()).getComponent().getClassName());
    }

    @Test
    public void startReachesHomeWithStoredPasscode() throws Exception {
        // A stored encrypted passcode alone is enough to send the splash to home instead of login.
        SYSTEM_Global.saveEncryptedPasscode("E1");
        assertEquals(PAGE_Home.class.getName(), runSplash(splash()).getComponent().getClassName());
    }

    @Test
    public void screensUseStoredLanguage() {
        // The language is stored under force_local in the app's own encoded form, and commit()
        // writes it before the splash is built.
        SYSTEM_Global.prefs.preferences.edit().putString("force_local", SYSTEM_Global.prefs.encode("ms")).commit();
        assertEquals("ms", splash().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void rootedDeviceClosesSplash() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo rootManager = new PackageInfo();
        // Installs the first package from RootBeer's list of known root apps, so the root check
        // finds it. The splash then closes during setup and never creates splashThread.
        rootManager.packageName = Const.knownRootAppsPackages[0];
        rootManager.applicationInfo = new ApplicationInfo();
        rootManager.applicationInfo.packageName = rootManager.packageName;
        pm.installPackage(rootManager);
        PAGE_SplashScreen splash = splash();
        assertTrue(splash.isFinishing());
        assertNull(splash.splashThread);
    }

    @Test
    public void emulatorClosesSplash() {
        // A generic SDK build fingerprint makes the splash close in the same way, with no thread.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:user/release-keys");
        PAGE_SplashScreen splash = splash();
        assertTrue(splash.isFinishing());
        assertNull(splash.splashThread);
    }

    @Test
    public void deepLinkOpensFromManifestLink() {
        // The BROWSABLE category is needed to match the manifest's link filter; resolveActivity
        // checks that routing before the activity itself is built.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://events.example/event?query=42"));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(DEEPLINK_Global.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        assertTrue(!Robolectric.buildActivity(DEEPLINK_Global.class, view).setup().get().isFinishing());
    }

    @Test
    public void workManagerRunsWorkerToSuccess() throws Exception {
        // The default configuration runs workers on a real background executor, so the test polls
        // instead of asserting at once.
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MyWorker.class).build();
        workManager.enqueue(request).getResult().get();
        WorkInfo.State state = null;
        // Up to 100 rounds of 50 ms; the main looper is idled each round because WorkManager posts
        // some of its steps there.
        for (int i = 0; i < 100 && state != WorkInfo.State.SUCCEEDED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            state = workManager.getWorkInfoById(request.getId()).get().getState();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, state);
    }
}
