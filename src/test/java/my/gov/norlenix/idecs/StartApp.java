/*
 * Runs the app as a launcher would, against a local event server, and prints each screen's visible
 * views as text instead of asserting. start() points the login URL at the server, opens the
 * manifest's launcher activity and, when that is the splash, reuses StartTest.runSplash to get the
 * next screen. The server is stopped in a finally block even if a screen fails to build.
 */
package my.gov.norlenix.idecs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.webview.UrlConfig;
import eventserver.EventServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on this host (not part of the normal test run):
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the event server stand-in, points the app at it, launches the manifest's launcher
 * activity, lets the splash run and prints what each screen shows, ending on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Both paths are relative to the working directory, so the test has to run from the
        // project root.
        EventServer server = new EventServer(new File("stubs/eventserver/delegates.tsv"), new File("stubs/eventserver"));
        server.start();
        // Only the DEFAULT entry under GET_LOGIN is replaced, and it must be set before the login
        // screen is built.
        UrlConfig.urlsByKey.get("GET_LOGIN").put("DEFAULT", server.url("/login"));
        System.out.println("Event server stand-in at " + server.url("/"));
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // the splash's root checks print a stack trace for each command the host lacks (getprop, mount)
            PrintStream err = System.err;
            // stderr is swapped only around the launcher's setup and restored right after.
            System.setErr(new PrintStream(new ByteArrayOutputStream()));
            Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            System.setErr(err);
            // Any other launcher activity is built but not printed.
            if (screen instanceof PAGE_SplashScreen) {
                Intent next = StartTest.runSplash((PAGE_SplashScreen) screen);
                print(screen);
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                print(screen);
            }
        } finally {
            server.stop();
        }
    }

    private static void print(Activity screen) {
        // "(closing)" marks a screen that has already called finish, as the splash has once it
        // hands off.
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closing)" : ""));
        print(screen.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // Returning here also skips every child of a hidden group.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Shows the id's entry name only, without the package or type.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        // EditText and Button are both TextView subclasses, so they are tested first. A matched
        // view's children are never visited; only views that match none of the earlier types are
        // walked.
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println("  [field" + id + "] \"" + field.getText() + "\" hint \"" + field.getHint() + "\"");
        } else if (view instanceof Button) {
            System.out.println("  [button" + id + "] " + ((Button) view).getText());
        } else if (view instanceof TextView) {
            System.out.println("  text" + id + (view.hasOnClickListeners() ? " (link)" : "") + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            System.out.println("  [image" + id + "] " + view.getContentDescription());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
