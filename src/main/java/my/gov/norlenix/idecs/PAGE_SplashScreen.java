/*
 * Startup screen that refuses to run on rooted or emulated devices and otherwise starts a
 * SplashThread. The root checks run in sequence, and each one runs only while no earlier check has
 * found root. In order they are: RootBeer's app and su checks, getprop values, read-write system
 * mounts, test-keys build tags, "which su", a native su search and a magisk binary search. A
 * positive result, or an emulator-like Build field, finishes the activity without any message. A
 * touch wakes threads waiting on the splash thread's monitor, and back is ignored.
 */
package my.gov.norlenix.idecs;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import app.webview.SplashThread;
import app.webview.lib.core.webapp.param.ParamReader;

import com.scottyab.rootbeer.Const;
import com.scottyab.rootbeer.RootBeer;
import com.scottyab.rootbeer.RootBeerNative;
import com.scottyab.rootbeer.util.QLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Scanner;
import my.gov.norlenix.idecs.lib.tool.AppHelper;

public class PAGE_SplashScreen extends AppCompatActivity {
    /**
     * Created and started at the end of onCreate; dispatchTouchEvent uses it as the monitor to
     * notify.
     */
    public Thread splashThread;
    public AppCompatTextView statusText;
    public ParamReader paramReader = new ParamReader();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_splash_screen);
        
        paramReader.readString(getIntent(), "paramExtra", "");
        statusText = (AppCompatTextView) this.findViewById(R.id.textView1);
        
        RootBeer rootBeer = new RootBeer(this);

        // Root management apps, potentially dangerous apps and the su binary
        boolean rooted = rootBeer.detectRootManagementApps()
                || rootBeer.detectPotentiallyDangerousApps()
                || rootBeer.checkForBinary("su");

        // System properties that are only set on debuggable or insecure builds
        if (!rooted) {
            // Maps each property name to the value that counts as insecure. getprop prints lines
            // like "[ro.secure]: [0]", so the value is matched inside brackets.
            HashMap<String, String> dangerousProps = new HashMap<>();
            dangerousProps.put("ro.debuggable", "1");
            dangerousProps.put("ro.secure", "0");
            String[] propLines;
            Process process = null;
            try {
                process = Runtime.getRuntime().exec("getprop");
                InputStream inputStream = process.getInputStream();
                if (inputStream != null) {
                    // The "\\A" delimiter makes next return the whole output as one token. Empty
                    // output throws NoSuchElementException, which is caught below and leaves
                    // propLines null.
                    propLines = new Scanner(inputStream).useDelimiter("\\A").next().split("\n");
                } else {
                    propLines = null;
                }
            } catch (IOException | NoSuchElementException e) {
                e.printStackTrace();
                propLines = null;
            } finally {
                // destroy also closes the process's streams
                if (process != null) {
                    process.destroy();
                }
            }
            if (propLines != null) {
                for (String line : propLines) {
                    for (String key : dangerousProps.keySet()) {
                        // A line counts only when it holds both the key and the bracketed value,
                        // such as "[ro.debuggable]: [1]" for key "ro.debuggable" and value "[1]".
                        if (line.contains(key)) {
                            String badValue = "[" + dangerousProps.get(key) + "]";
                            if (line.contains(badValue)) {
                                String message = key + " = " + badValue + " detected!";
                                QLog.v(message);
                                String.valueOf(message);
                                rooted = true;
                            }
                        }
                    }
                }
            }
        }

        // System paths that are mounted read-write
        if (!rooted) {
            String[] mountLines;
            Process process = null;
            try {
                // Same read pattern as getprop above: the whole output is taken as one token and
                // split into lines.
                process = Runtime.getRuntime().exec("mount");
                InputStream inputStream = process.getInputStream();
                if (inputStream != null) {
                    mountLines = new Scanner(inputStream).useDelimiter("\\A").next().split("\n");
                } else {
                    mountLines = null;
                }
            } catch (IOException | NoSuchElementException e) {
                e.printStackTrace();
                mountLines = null;
            } finally {
                // destroy also closes the process's streams
                if (process != null) {
                    process.destroy();
                }
            }
            if (mountLines != null) {
                for (String line : mountLines) {
                    // Fields are split on single spaces. Index 1 is taken as the mount point and
                    // index 3 as the options, as in "/dev/block/x /system ext4 rw,seclabel 0 0".
                    // Lines with fewer than four fields are logged and skipped.
                    String[] parts = line.split(" ");
                    if (parts.length < 4) {
                        QLog.e("Error formatting mount line: " + line);
                    } else {
                        String mountPoint = parts[1];
                        String mountOptions = parts[3];
                        for (String path : Const.pathsThatShouldNotBeWritable) {
                            if (mountPoint.equalsIgnoreCase(path)) {
                                for (String option : mountOptions.split(",")) {
                                    if (option.equalsIgnoreCase("rw")) {
                                        String message = path + " path is mounted with rw permissions! " + line;
                                        QLog.v(message);
                                        String.valueOf(message);
                                        rooted = true;
                                        // This break only leaves the options loop; the remaining
                                        // paths and lines are still scanned with rooted already
                                        // true.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Builds signed with test keys
        if (!rooted) {
            String tags = Build.TAGS;
            // Build.TAGS is a comma-separated list, and "test-keys" anywhere in it marks a
            // test-signed build.
            rooted = tags != null && tags.contains("test-keys");
        }

        // su found on the PATH
        if (!rooted) {
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(new String[]{"which", "su"});
                InputStream inputStream = process.getInputStream();
                InputStreamReader reader = new InputStreamReader(inputStream);
                // Any first line of output, meaning which printed a path, counts as root. If
                // running which fails in any way, this step counts as not rooted.
                rooted = new BufferedReader(reader).readLine() != null;
            } catch (Throwable e) {
                rooted = false;
            } finally {
                if (process != null) {
                    process.destroy();
                }
            }
        }

        // Native check for su binaries, then the magisk binary
        if (!rooted) {
            // If the native library did not load, the native search is skipped and only the magisk
            // check below runs.
            boolean nativeLoaded = new RootBeerNative().wasNativeLibraryLoaded();
            if (!nativeLoaded) {
                QLog.e("We could not load the native library to test for root");
            } else {
                String[] suPaths = Const.suPaths;
                String[] suBinaries = new String[suPaths.length];
                for (int index = 0; index < suPaths.length; index++) {
                    // Each entry from Const.suPaths gets "su" appended, so a directory "/x/"
                    // yields "/x/su".
                    suBinaries[index] = suPaths[index] + "su";
                }
                RootBeerNative rootBeerNative = new RootBeerNative();
                try {
                    rootBeerNative.setLogDebugMessages(true);
                    // A count above zero from the native search means at least one of the listed
                    // su binaries was found.
                    rooted = rootBeerNative.checkForRoot(suBinaries) > 0;
                } catch (UnsatisfiedLinkError e) {
                    rooted = false;
                }
            }
            if (!rooted) {
                // Runs whether or not the native library loaded, as long as nothing has found root
                // yet.
                rooted = rootBeer.checkForBinary("magisk");
            }
        }
        
        if (rooted) {
            // return stops the emulator check and the splash thread from running on a rooted
            // device.
            finish();
            return;
        }

        // && binds tighter than ||, so BRAND and DEVICE must both start with "generic", while any
        // other clause alone is enough. "sdk" matches any product name containing it, which also
        // covers "sdk_x86" and "sdk_google".
        if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.PRODUCT.contains("sdk_google")
                || Build.PRODUCT.contains("google_sdk")
                || Build.PRODUCT.contains("sdk")
                || Build.PRODUCT.contains("sdk_x86")
                || Build.PRODUCT.contains("vbox86p")
                || Build.PRODUCT.contains("emulator")
                || Build.PRODUCT.contains("simulator")) {
            finish();
            return;
        }

        splashThread =  new SplashThread(PAGE_SplashScreen.this);
        splashThread.start();
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN notifies, so a touch wakes waiters once rather than on every move.
            // The monitor must be held to call notifyAll.
            synchronized (splashThread) {
                splashThread.notifyAll();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {}
    
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(AppHelper.setLocale(base, SYSTEM_Global.getLanguage()));
    }
}
