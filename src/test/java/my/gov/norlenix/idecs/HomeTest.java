/*
 * Robolectric tests of the home screen: the six-tile grid and the intents its taps start, binding
 * of tiles that have no data, the logout popup's two buttons, and back. setUp stores a passcode
 * pair and a user id through SYSTEM_Global before building PAGE_Home, so the tile URLs carry the
 * stored encrypted passcode. It then drains the looper so the home fragment has been added.
 */
package my.gov.norlenix.idecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.webview.HomeFragment;
import app.webview.MenuAdapter;
import app.webview.UrlConfig;

import my.gov.norlenix.idecs.lib.tool.ParcelableArrayMap;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private PAGE_Home home;
    private HomeFragment fragment;

    @Before
    public void setUp() {
        // enc1 is what the expected URLs below end with; the plain passcode 1234 never appears in
        // them.
        SYSTEM_Global.saveEncryptedPasscode("enc1");
        SYSTEM_Global.savePasscode("1234");
        SYSTEM_Global.saveUserId("u7");
        home = Robolectric.buildActivity(PAGE_Home.class).setup().get();
        idle();
        fragment = (HomeFragment) home.getSupportFragmentManager().findFragmentByTag("FRAGMENT_Home");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the card of the tile at a grid position, runs the posted work, and returns the next
     * intent the activity started, or null.
     */
    private Intent tap(int position) {
        fragment.recyclerView.getChildAt(position).findViewById(R.id.cv).performClick();
        idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void gridShowsSixTilesAndTapsOpenTheirPages() {
        // One back stack entry: the home fragment's transaction was added to the back stack.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(home.toolbar.getLogo() != null);
        assertEquals("", home.toolbar.getTitle().toString());
        // Three columns, so the six tiles form two rows.
        assertEquals(3, ((GridLayoutManager) fragment.recyclerView.getLayoutManager()).getSpanCount());
        int[] titles = {R.string.menu_programme, R.string.menu_speakers, R.string.menu_venue,
                R.string.menu_qr_scanner, R.string.menu_my_detail, R.string.menu_contact_organiser};
        assertEquals(6, fragment.recyclerView.getChildCount());
        for (int i = 0; i < 6; i++) {
            View tile = fragment.recyclerView.getChildAt(i);
            assertEquals(home.getString(titles[i]), ((TextView) tile.findViewById(R.id.txtTitle)).getText().toString());
            assertTrue(((ImageView) tile.findViewById(R.id.imageView)).getDrawable() != null);
        }

        Intent programme = tap(0);
        assertEquals(PAGE_Webview.class.getName(), programme.getComponent().getClassName());
        // Programme appends the encrypted passcode once, as passcode; My detail below appends it
        // twice, as code and as passcode.
        assertEquals(UrlConfig.getUrl("GET_PROGRAMME") + "&passcode=enc1", programme.getStringExtra("paramPageURL"));
        assertEquals(home.getString(R.string.menu_programme), programme.getStringExtra("paramPageTitle"));

        // The QR tile at position 3 opens the scanner screen instead of a web page.
        assertEquals(PAGE_QRScanner.class.getName(), tap(3).getComponent().getClassName());

        Intent detail = tap(4);
        assertEquals(UrlConfig.getUrl("GET_MY_DETAIL") + "&code=enc1&passcode=enc1", detail.getStringExtra("paramPageURL"));
    }

    @Test
    public void tilesWithoutAnImageNameStillBind() {
        ArrayList<ParcelableArrayMap> items = new ArrayList<>();
        // Rows of types 1, 2 and 8 with empty data, so none has an image name.
        for (int type : new int[]{1, 2, 8}) items.add(new ParcelableArrayMap(type, new ArrayMap<String, String>()));
        MenuAdapter adapter = new MenuAdapter(items, null);
        for (int i = 0; i < items.size(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(fragment.recyclerView, items.get(i).type);
            adapter.bindViewHolder(holder, i);
            // Types 1 and 2 are checked through imgFile, type 8 through imageView; each stays
            // visible without an image name.
            assertEquals(View.VISIBLE, holder.itemView.findViewById(i < 2 ? R.id.imgFile : R.id.imageView).getVisibility());
        }
    }

    @Test
    public void logoutOkClearsTheStoreAndOpensLogin() {
        // The logout item opens a confirm popup, and its second button confirms.
        shadowOf(home).clickMenuItem(R.id.action_logout);
        idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.btnPopupDialog2).performClick();
        idle();

        // After confirming, the cleared keys read as empty strings rather than missing, and
        // home_page_exit reads as "false"; login opens and home finishes.
        assertEquals("", SYSTEM_Global.getEncryptedPasscode());
        assertEquals("", SYSTEM_Global.prefs.getString("passcode", null));
        assertEquals("", SYSTEM_Global.prefs.getString("user_id", null));
        assertEquals("", SYSTEM_Global.prefs.getString("mobile_version", null));
        assertEquals("", SYSTEM_Global.prefs.getString("mobile_version_android", null));
        assertEquals("false", SYSTEM_Global.prefs.getString("home_page_exit", null));
        assertEquals(PAGE_Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutCancelOnlyClosesThePopup() {
        // Here logout is reached through the item's action view instead of clickMenuItem.
        home.toolbar.getMenu().findItem(R.id.action_logout).getActionView().performClick();
        idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The first button cancels: the popup closes, the stored passcode stays, nothing is
        // started and home stays open.
        popup.findViewById(R.id.btnPopupDialog1).performClick();
        idle();

        assertFalse(popup.isShowing());
        assertEquals("enc1", SYSTEM_Global.getEncryptedPasscode());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void backClosesHome() {
        // One back press finishes home, even though its fragment entry is on the back stack.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
