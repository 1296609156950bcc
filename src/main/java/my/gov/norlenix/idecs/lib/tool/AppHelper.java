/*
 * Static helpers used across screens. They build a context bound to a language, check and request
 * the four permissions in PERMISSIONS, open the app's settings page, report network state, and
 * show marker-tagged error results as a popup or a toast. Apart from PERMISSIONS, which
 * requestPermissions and shouldShowPermissionRationale both walk in order, they keep no state.
 */
package my.gov.norlenix.idecs.lib.tool;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

import app.dialog.PopupDialogFragment;
import app.network.DismissClickListener;
import my.gov.norlenix.idecs.R;

/**
 * The app's helpers: locale, permissions, network state and error results.
 */
public class AppHelper {
    /** Asked for together; the QR screen reads the first three answers. */
    public static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    /** The context in the given language. */
    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        // setDefault also changes the process-wide default, so later locale-dependent formatting
        // anywhere follows this language, not only the returned context.
        Locale.setDefault(locale);
        // The configuration is copied and the copy is edited, so the passed context keeps its
        // locale; only the returned context carries the new one.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    public static boolean hasCameraPermission(Context context) {
        return granted(context, Manifest.permission.CAMERA);
    }

    public static boolean hasWriteStoragePermission(Context context) {
        return granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasReadStoragePermission(Context context) {
        return granted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean hasRecordAudioPermission(Context context) {
        return granted(context, Manifest.permission.RECORD_AUDIO);
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for all four permissions with request code 100. */
    public static void requestPermissions(Activity activity) {
        // Answers reach the activity's onRequestPermissionsResult with code 100, with results in
        // the order of PERMISSIONS.
        ActivityCompat.requestPermissions(activity, PERMISSIONS, 100);
    }

    /** Whether any of the permissions may still be asked for (the user has not said never). */
    public static boolean shouldShowPermissionRationale(Activity activity) {
        // True at the first permission the system would explain. False when every permission is
        // granted, has never been asked for, or was denied for good.
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /** Opens this app's page in the system settings. */
    public static void openAppSettings(Activity activity) {
        // The package: Uri makes the settings app open this app's detail page.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /** Whether a network is up. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager counts as offline, and so does having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows an error result ("@@ERRORCODE@@" with a code, or "@@ERRORMESSAGE@@" with a text) and
     * answers whether the result was one.
     */
    public static boolean showErrorResult(Context context, String result) {
        String text;
        // Example: " @@ERRORCODE@@ 42 " shows "Error 42"; 13 and 16 are the lengths of the two
        // markers. A result holding both markers takes the code branch. Null and unmarked results
        // return false and show nothing.
        if (result == null) {
            return false;
        } else if (result.contains("@@ERRORCODE@@")) {
            text = "Error " + result.substring(result.indexOf("@@ERRORCODE@@") + 13).trim();
        } else if (result.contains("@@ERRORMESSAGE@@")) {
            text = result.substring(result.indexOf("@@ERRORMESSAGE@@") + 16).trim();
        } else {
            return false;
        }
        // A FragmentActivity gets a dismissable popup; any other context, such as an application
        // context, gets a long toast.
        if (context instanceof FragmentActivity) {
            PopupDialogFragment dialog = new PopupDialogFragment();
            dialog.bodyText = text;
            dialog.positiveText = context.getString(R.string.SYSTEM_OK);
            dialog.positiveListener = new DismissClickListener();
            dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");
        } else {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
        return true;
    }
}
