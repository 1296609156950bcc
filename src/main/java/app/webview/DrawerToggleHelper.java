package app.webview;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class DrawerToggleHelper extends a.b.k.a_2 {
    public final BaseDrawerActivity host;

    public DrawerToggleHelper(BaseDrawerActivity host, Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super (activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.host = host;
    }

    @Override
    public void b(View drawerView) {
        this.host.F ();
    }

    @Override
    public void c(View drawerView, float slideOffset) {
        super.c (drawerView, slideOffset);
    }

    @Override
    public void d(View drawerView) {
        this.host.F ();
    }
}
