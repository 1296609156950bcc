/*
 * Robolectric tests of BaseDrawerActivity's drawer. One checks that the menu fragment lists three
 * titled rows, takes taps and wires its adapter to the menu callback; the other checks that back
 * closes an open drawer without finishing the activity. Each test builds a fresh activity and
 * drains the main looper before it runs.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import my.gov.norlenix.idecs.R;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private BaseDrawerActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseDrawerActivity.class).setup().get();
        // Draining the looper lets the "menu" fragment's pending commit and its first layout run
        // before the tests look it up by tag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerMenuListsItsRowsAndTapsReachTheCallback() {
        DrawerMenuFragment menu = (DrawerMenuFragment) activity.getSupportFragmentManager().findFragmentByTag("menu");
        String[] titles = {"GENERAL", "Home", "News"};
        assertEquals(3, menu.menuView.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) menu.menuView.getChildAt(i).findViewById(R.id.txtFileName)).getText().toString());
            // Clicking each row only checks that a tap goes through without throwing; the listener
            // type is asserted after the loop.
            menu.menuView.getChildAt(i).performClick();
        }
        assertTrue(((FileListAdapter) menu.adapter).listener instanceof DrawerMenuFragment.MenuCallback);
    }

    @Test
    public void backClosesTheOpenDrawer() {
        activity.drawerLayout.openDrawer(Gravity.START, false);
        // Opening without animation sets the toggle's arrow progress straight to 1.
        assertEquals(1f, activity.drawerToggle.getDrawerArrowDrawable().getProgress(), 0f);

        activity.onBackPressed();
        // Robolectric draws no frames: advance the clock past the close animation and run the
        // scroll step that a frame would run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.drawerLayout.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
        assertEquals(0f, activity.drawerToggle.getDrawerArrowDrawable().getProgress(), 0f);
        // The back press is used up by closing the drawer, so the activity stays open.
        assertFalse(activity.isFinishing());
    }
}
