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
import androidx.appcompat.app.AppCompatDelegateImpl;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import my.gov.norlenix.idecs.R;
import my.gov.norlenix.idecs.SYSTEM_Global;

public class BaseDrawerActivity extends a.b.k.h_2 {
    public enum DrawerMode {
        DEFAULT,
        NO_DRAWER
    }

    public enum ToolbarStyle {
        DEFAULT,
        WITH_NO_SHADOW,
        WITH_COLLAPSE_IMAGE
    }

    public int selectedPosition = 0;
    public a.b.k.a_2 drawerToggle;
    public DrawerLayout drawerLayout;
    public View leftDrawer; // leftDrawerContainer
    public View rightDrawer; // rightDrawerContainer
    public FrameLayout contentArea;
    public View toolbarContainer; // main toolbar container
    public Toolbar toolbar; // main toolbar

    public DrawerMode drawerMode = DrawerMode.DEFAULT;
    public ToolbarStyle toolbarStyle = ToolbarStyle.DEFAULT;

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

        if (this.toolbar != null) {
            AppCompatDelegateImpl delegate = (AppCompatDelegateImpl) G ();

            if (delegate.d instanceof Activity) {
                delegate.F ();
                ActionBar ab = delegate.i_3;
                if (ab instanceof a.b.k.v) {
                    throw new IllegalStateException ("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
                }

                delegate.j_2 = null;
                if (ab != null) {
                    ab.h ();
                }

                if (toolbar != null) {
                    a.b.k.s tbab = new a.b.k.s (this.toolbar, delegate.d instanceof Activity ? ((Activity) delegate.d).getTitle () : delegate.k, delegate.g);
                    delegate.i_3 = tbab;
                    delegate.f.setCallback (tbab.c);
                } else {
                    delegate.i_3 = null;
                    delegate.f.setCallback (delegate.g);
                }

                delegate.g ();
            }
        }
    }

    @Override
    public void onBackPressed() {
        switch (this.drawerMode) {
            default:
                if (this.drawerLayout.m(Gravity.START)) {
                    this.drawerLayout.b(this.leftDrawer, true);
                } else if (this.drawerLayout.m(Gravity.END)) {
                    this.drawerLayout.b(this.rightDrawer, true);
                } else if (C ().d() == 1) {
                    this.finish ();
                } else if (C ().d() > 1) {
                    // Pop the fragment back stack
                    a.l.a.i fragmentManager = (a.l.a.i) C ();
                    fragmentManager.Q (fragmentManager.new i_2 (null, -1, 0), false);
                } else {
                    BackPressFallback.onBackStackEmpty ();
                }
                break;

            case NO_DRAWER:
                if (C ().d() == 1) {
                    this.finish ();
                } else if (C ().d() > 1) {
                    // Pop the fragment back stack
                    a.l.a.i fragmentManager = (a.l.a.i) C ();
                    fragmentManager.Q (fragmentManager.new i_2 (null, -1, 0), false);
                } else {
                    BackPressFallback.onBackStackEmpty ();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged (configuration);

        switch (this.drawerMode) {
            default: {
                // Resync the drawer toggle with the drawer state
                a.b.k.a_2 toggle = this.drawerToggle;
                toggle.a.d ();
                toggle.e (toggle.b.m (Gravity.START) ? 1.0F : 0.0F);
                if (toggle.e) {
                    a.b.m.a.d_2 arrowDrawable = toggle.c;
                    int contentDescRes = toggle.b.m (Gravity.START) ? toggle.g : toggle.f;
                    if (!toggle.h && !toggle.a.c ()) {
                        toggle.h = true;
                    }
                    toggle.a.a (arrowDrawable, contentDescRes);
                }
                break;
            }

            case NO_DRAWER:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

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
                    AuthUtil.isTablet = false;
                } else {
                    AuthUtil.isTablet = true;
                    getWindow().setStatusBarColor(a.i.f.a_2.b(this, R.color.primary_dark));
                }

                this.drawerLayout = findViewById (R.id.drawer);
                this.leftDrawer = findViewById (R.id.leftDrawerContainer);
                this.rightDrawer = findViewById (R.id.rightDrawerContainer);

                findViewById (R.id.leftMenu);

                this.drawerToggle = new DrawerToggleHelper (this, this, this.drawerLayout, R.string.SYSTEM_DRAWER_OPEN, R.string.SYSTEM_DRAWER_CLOSE);

                a.l.a.n fragmentTransaction = new a.l.a.a_2 ((a.l.a.i) C ());
                DrawerMenuFragment fragment = new DrawerMenuFragment ();

                fragmentTransaction.h(R.id.leftMenu, fragment, "menu", 2);
                fragmentTransaction.e();
                break;
        }

        // Restore the selected drawer position
        if (savedInstanceState != null) {
            this.selectedPosition = savedInstanceState.getInt ("selected_navigation_drawer_position");
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(c.d.a.b.e.n.s.b_2.e(newBase, SYSTEM_Global.getLanguage()));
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
