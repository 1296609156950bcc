/*
 * Application subclass holding app-wide static state: the package name and a PrefStore over the
 * private "MY_SHARED_PREF" preferences, both set in onCreate. The save methods pass values through
 * prefs.encode and commit them synchronously. The getters read through PrefStore.getString with a
 * default. Because of this, any of these static accessors needs onCreate to have run first. The
 * class also builds a path and folders under Android/data for this package in public external
 * storage.
 */
package my.gov.norlenix.idecs;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import androidx.multidex.MultiDex;

import app.webview.base.ui.support.util.PrefStore;

import java.io.File;

public class SYSTEM_Global extends Application {
    /**
     * Preference key under which getLanguage reads the chosen language.
     */
    public static String languageKey = "force_local";
    public static String packageName;
    public static PrefStore prefs;
    
    @Override
    public void onCreate() {
        packageName = getApplicationContext().getPackageName();
        getApplicationContext();
        languageKey = "force_local";
        // prefs must be assigned before any activity calls the static accessors, and
        // Application.onCreate runs before any activity is created.
        prefs = new PrefStore(this, getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE));
        super.onCreate();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // MultiDex.install runs in attachBaseContext, before onCreate, so classes in secondary dex
        // files can be loaded by everything after it.
        MultiDex.install(this);
    }

    public static void savePasscode(String passcode) {
        SharedPreferences.Editor editor = prefs.preferences.edit();
        // Stored in the form returned by prefs.encode, under a key the matching getter reads
        // through PrefStore.getString.
        editor.putString("passcode", prefs.encode(passcode));
        // commit writes synchronously, so each value is stored before the next save in PAGE_Login
        // begins.
        editor.commit();
    }

    public static void saveMobileVersion(String version) {
        SharedPreferences.Editor editor = prefs.preferences.edit();
        editor.putString("mobile_version", prefs.encode(version));
        editor.commit();
    }

    public static void saveMobileVersionAndroid(String version) {
        SharedPreferences.Editor editor = prefs.preferences.edit();
        editor.putString("mobile_version_android", prefs.encode(version));
        editor.commit();
    }

    public static void saveUserId(String userId) {
        SharedPreferences.Editor editor = prefs.preferences.edit();
        editor.putString("user_id", prefs.encode(userId));
        editor.commit();
    }

    public static String getNotificationToken() {
        return prefs.getString("notification_token", "");
    }
    
    public static String getAuthToken() {
        return prefs.getString("auth_token", "");
    }
    
    public static String getEncryptedPasscode() {
        return prefs.getString("encrypted_passcode", "");
    }

    public static void saveEncryptedPasscode(String code) {
        SharedPreferences.Editor editor = prefs.preferences.edit();
        editor.putString("encrypted_passcode", prefs.encode(code));
        editor.commit();
    }
    
    public static String getFilesPath() {
        // Relative path such as "Android/data/<package>/files", with no storage root in front.
        return new StringBuilder()
                .append("Android/data/")
                .append(packageName)
                .append("/files")
                .toString();
    }

    public static String getLanguage() {
        // Falls back to "en" when no language has been stored under languageKey.
        return prefs.getString(languageKey, "en");
    }

    public static boolean isDebugEnabled() {
        return false;
    }
    
    public static void createExternalDirs() {
        // Creates each level under the public external storage root in turn, ending at
        // Android/data/<package>/files.
        Environment.getExternalStoragePublicDirectory("/Android").mkdirs();
        Environment.getExternalStoragePublicDirectory("/Android/data").mkdirs();
        Environment.getExternalStoragePublicDirectory(new StringBuilder()
                .append("/Android/data/")
        .append(packageName)
        .toString()).mkdirs();

        Environment.getExternalStoragePublicDirectory(new StringBuilder()
                .append("/Android/data/")
        .append(packageName)
        .append("/files")
        .toString()).mkdirs();
    }
}
