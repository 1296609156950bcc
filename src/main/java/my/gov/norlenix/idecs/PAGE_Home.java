/*
 * Host activity with no drawer. On first creation it places a HomeFragment in the content area and
 * puts that transaction on the back stack. Back presses go first to the top fragment when it
 * implements BackInterceptor. The pause, stop and destroy overrides only call through.
 */
package my.gov.norlenix.idecs;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.webview.BaseDrawerActivity;
import app.webview.BaseDrawerActivity.DrawerMode;
import app.webview.HomeFragment;

public class PAGE_Home extends BaseDrawerActivity {

    public PAGE_Home() {
        // Set in the constructor, so the mode is already in place before any lifecycle callback,
        // including onCreate, runs.
        super.drawerMode = DrawerMode.NO_DRAWER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int count = getSupportFragmentManager().getBackStackEntryCount();

        // A recreated activity gets its back stack restored, so count is above zero and a second
        // HomeFragment is not added.
        if (count <= 0) {
            Fragment homeFragment = new HomeFragment();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();

            int containerId = contentArea.getId();
            if (containerId == 0) {
                throw new IllegalArgumentException("Must use non-zero containerViewId");
            }
            ft.replace(containerId, homeFragment, "FRAGMENT_Home");
            if (!ft.isAddToBackStackAllowed()) {
                throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
            }
            // The home transaction is itself on the back stack, so a plain back press pops it and
            // empties the content area instead of closing the activity.
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        final Fragment fragmentTop = getSupportFragmentManager().findFragmentById(contentArea.getId());
        // handleBack returns true when the fragment consumed the press. A null top fragment, or
        // one that is not a BackInterceptor, falls through to the default handling.
        boolean intercepted = ((fragmentTop instanceof BackInterceptor) && ((BackInterceptor) fragmentTop).handleBack());
        if (!intercepted) super.onBackPressed();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public interface BackInterceptor {
        boolean handleBack();
    }
}
