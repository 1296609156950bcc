/*
 * Click listener that takes a HomeFragment but ignores it, and does nothing on click.
 */
package app.webview;

import android.view.View;

public class EmptyClickListener implements View.OnClickListener {

    public EmptyClickListener(HomeFragment homeFragment) {
    }

    @Override
    public void onClick(View view) {

    }
}
