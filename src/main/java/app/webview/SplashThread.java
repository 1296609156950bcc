/*
 * Background thread behind the splash screen. It waits about a second and shows the ready text on
 * the UI thread. After another second on the main looper it creates the external directories and
 * opens the login page when the stored encrypted passcode is empty, or the home page otherwise,
 * then finishes the splash activity.
 */
package app.webview;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import my.gov.norlenix.idecs.PAGE_Home;
import my.gov.norlenix.idecs.PAGE_Login;
import my.gov.norlenix.idecs.PAGE_SplashScreen;
import my.gov.norlenix.idecs.R;
import my.gov.norlenix.idecs.SYSTEM_Global;

public class SplashThread extends Thread {
    public final PAGE_SplashScreen splashScreen;

    public SplashThread(PAGE_SplashScreen splashScreen) {
        super();
        this.splashScreen = splashScreen;
    }

    @Override
    public void run() {
        try {
            // Pause 1 second
            synchronized (this) {
                this.wait(1000);
            }
        } catch (InterruptedException ex) {
        }

        this.splashScreen.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                splashScreen.statusText.setText (R.string.SYSTEM_READY);
            }
        }); // Runnable

        // After 1s, open the login or home page
        Handler handler = new Handler (Looper.getMainLooper ());
        handler.postDelayed (new Runnable() {
            @Override
            public void run() {
                SYSTEM_Global.createExternalDirs();

                // Prepare new intent...
                Intent intent = new Intent();
                if (SYSTEM_Global.getEncryptedPasscode().equals("")) {
                    intent.setClass(splashScreen, PAGE_Login.class);
                } else {
                    intent.setClass(splashScreen, PAGE_Home.class);
                }

                // The splash is finished after the next page starts, so back does not return to
                // it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                splashScreen.startActivity(intent);
                splashScreen.finish();
            }
        }, 1000); // 1000ms delay
    }
}
