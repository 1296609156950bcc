/*
 * Base activity that builds the shared page frame. onCreate picks a layout from drawerMode and
 * inflates the toolbar variant chosen by toolbarStyle into a stub. In drawer mode it also wires
 * the drawer layout, its toggle and the menu fragment. Both fields are read during onCreate, so a
 * subclass must set them before calling super.onCreate. The back key and configuration changes
 * branch on the same drawerMode, because the drawer views and toggle are created only in DEFAULT
 * mode and stay null in NO_DRAWER.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import my.gov.norlenix.idecs.R;
import my.gov.norlenix.idecs.SYSTEM_Global;
import my.gov.norlenix.idecs.lib.tool.AppHelper;

public class BaseDrawerActivity extends AppCompatActivity {
    public enum DrawerMode {
        DEFAULT,
        NO_DRAWER
    }

    public enum ToolbarStyle {
        DEFAULT,
        WITH_NO_SHADOW,
        WITH_COLLAPSE_IMAGE
    }

    /**
     * Saved and restored under the key selected_navigation_drawer_position, and stays 0 when
     * nothing was saved.
     */
    public int selectedPosition = 0;
    public ActionBarDrawerToggle drawerToggle;
    public DrawerLayout drawerLayout;
    public View leftDrawer; // leftDrawerContainer
    public View rightDrawer; // rightDrawerContainer
    public FrameLayout contentArea;
    public View toolbarContainer; // main toolbar container
    public Toolbar toolbar; // main toolbar

    public DrawerMode drawerMode = DrawerMode.DEFAULT;
    public ToolbarStyle toolbarStyle = ToolbarStyle.DEFAULT;

    /**
     * Puts the chosen toolbar layout in place of the main_toolbar ViewStub and registers its
     * toolbar as the support action bar. A ViewStub can be inflated only once, so this runs once
     * per onCreate. DEFAULT, and any style not named in the switch, gets the plain toolbar layout.
     */
    public void setupToolbar() {
        int toolbarStyleResid;
        switch (this.toolbarStyle) {
            case WITH_COLLAPSE_IMAGE:
                toolbarStyleResid = R.layout.toolbar_collapsing_image;
                break;
            case WITH_NO_SHADOW:
                toolbarStyleResid = R.layout.toolbar_no_shadow;
                break;
            default:
                toolbarStyleResid = R.layout.toolbar;
        }

        ViewStub toolbarContainerWrapper = (ViewStub) findViewById (R.id.main_toolbar);
        toolbarContainerWrapper.setLayoutResource (toolbarStyleResid);
        this.toolbarContainer = toolbarContainerWrapper.inflate ();
        this.toolbar = (Toolbar) this.toolbarContainer.findViewById (R.id.toolbar);

        // If the inflated layout has no view with id toolbar, no action bar is set and toolbar
        // stays null.
        if (this.toolbar != null) {
            setSupportActionBar (this.toolbar);
        }
    }

    /**
     * In DEFAULT mode an open left drawer closes first, then an open right drawer, and only then
     * does the fragment back stack decide. With exactly one entry the activity finishes rather
     * than popping it, with more entries one is popped, and with none
     * BackPressFallback.onBackStackEmpty runs. NO_DRAWER applies the same stack rules without
     * touching drawerLayout, which is null in that mode.
     */
    @Override
    public void onBackPressed() {
        switch (this.drawerMode) {
            default:
                if (this.drawerLayout.isDrawerOpen(Gravity.START)) {
                    this.drawerLayout.closeDrawer(this.leftDrawer);
                } else if (this.drawerLayout.isDrawerOpen(Gravity.END)) {
                    this.drawerLayout.closeDrawer(this.rightDrawer);
                } else if (getSupportFragmentManager ().getBackStackEntryCount () == 1) {
                    this.finish ();
                } else if (getSupportFragmentManager ().getBackStackEntryCount () > 1) {
                    // Pop the fragment back stack
                    FragmentManager fragmentManager = getSupportFragmentManager ();
                    fragmentManager.popBackStack ();
                } else {
                    BackPressFallback.onBackStackEmpty (this);
                }
                break;

            case NO_DRAWER:
                if (getSupportFragmentManager ().getBackStackEntryCount () == 1) {
                    this.finish ();
                } else if (getSupportFragmentManager ().getBackStackEntryCount () > 1) {
                    // Pop the fragment back stack
                    FragmentManager fragmentManager = getSupportFragmentManager ();
                    fragmentManager.popBackStack ();
                } else {
                    BackPressFallback.onBackStackEmpty (this);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged (configuration);

        // drawerToggle exists only in DEFAULT mode, so NO_DRAWER must skip it to avoid a null
        // dereference.
        switch (this.drawerMode) {
            default: {
                // Resync the drawer toggle with the drawer state
                this.drawerToggle.onConfigurationChanged (configuration);
                break;
            }

            case NO_DRAWER:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        // Both modes set contentArea and the toolbar, but only DEFAULT creates the drawer views,
        // the toggle and the menu fragment.
        switch (this.drawerMode) {
            case NO_DRAWER:
                setContentView (R.layout.page_base);

                this.contentArea = findViewById (R.id.main_content_area);
                this.setupToolbar ();
                break;

            default:
                setContentView (R.layout.page_base_drawer);

                this.contentArea = findViewById (R.id.main_content_area);
                this.setupToolbar ();

                // The checker view is absent from the tablet layout
                if (findViewById (R.id.dummyCheckerNavigationView) != null) {
                    // AuthUtil.isTablet is a static flag, so it reflects the layout of the last
                    // drawer-mode activity created. The tablet branch also sets the status bar
                    // colour.
                    AuthUtil.isTablet = false;
                } else {
                    AuthUtil.isTablet = true;
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
                }

                this.drawerLayout = findViewById (R.id.drawer);
                this.leftDrawer = findViewById (R.id.leftDrawerContainer);
                this.rightDrawer = findViewById (R.id.rightDrawerContainer);

                findViewById (R.id.leftMenu);

                // The same activity is passed as both host and Activity. The toggle must be added
                // as a drawer listener, or its open, close and slide callbacks never fire.
                this.drawerToggle = new DrawerToggleHelper (this, this, this.drawerLayout, R.string.SYSTEM_DRAWER_OPEN, R.string.SYSTEM_DRAWER_CLOSE);
                this.drawerLayout.addDrawerListener (this.drawerToggle);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager ().beginTransaction ();
                DrawerMenuFragment fragment = new DrawerMenuFragment ();

                // Replaces whatever sits in leftMenu with a new menu fragment tagged menu. commit
                // schedules the transaction rather than running it at once.
                fragmentTransaction.replace(R.id.leftMenu, fragment, "menu");
                fragmentTransaction.commit();
                break;
        }

        // Restore the selected drawer position
        if (savedInstanceState != null) {
            // Bundle.getInt returns 0 when the key is absent, which matches the field's default.
            // The key must match the one in onSaveInstanceState.
            this.selectedPosition = savedInstanceState.getInt ("selected_navigation_drawer_position");
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppHelper.setLocale(newBase, SYSTEM_Global.getLanguage()));
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState (savedInstanceState);
        // Restore the currently selected position
        this.selectedPosition = savedInstanceState.getInt ("selected_navigation_drawer_position", 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save currently selected position.
        outState.putInt("selected_navigation_drawer_position", this.selectedPosition);
    }
}
