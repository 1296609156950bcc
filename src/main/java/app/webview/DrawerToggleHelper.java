/*
 * Drawer toggle that calls invalidateOptionsMenu on its host BaseDrawerActivity each time a drawer
 * finishes opening or closing, so the menu is rebuilt. Slide events still go to the base toggle,
 * which animates the indicator.
 */
package app.webview;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

public class DrawerToggleHelper extends ActionBarDrawerToggle {
    public final BaseDrawerActivity host;

    public DrawerToggleHelper(BaseDrawerActivity host, Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super (activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.host = host;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        this.host.invalidateOptionsMenu ();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide (drawerView, slideOffset);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        this.host.invalidateOptionsMenu ();
    }
}
