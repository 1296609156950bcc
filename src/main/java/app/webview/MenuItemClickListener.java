/*
 * Opens a page for a tapped home menu item, and only items of type 8 react. The trimmed,
 * upper-cased title decides between the QR scanner screen and a web view page loaded with the
 * item's website and title.
 */
package app.webview;

import android.content.Intent;

import my.gov.norlenix.idecs.PAGE_QRScanner;
import my.gov.norlenix.idecs.PAGE_Webview;
import my.gov.norlenix.idecs.R;
import my.gov.norlenix.idecs.lib.tool.ParcelableArrayMap;

public class MenuItemClickListener implements MenuAdapter.ItemClickListener {
    public final HomeFragment fragment;

    public MenuItemClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(ParcelableArrayMap item, int position) {
        if (item.type == 8) {
            // The match ignores case and outer spaces, so a title of " qr Scanner " opens the
            // scanner.
            if (item.data.getOrDefault ("title", null).trim().toUpperCase().equals("QR SCANNER")) {
                Intent intent = new Intent ();
                intent.setClass (this.fragment.getActivity (), PAGE_QRScanner.class);
                intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.fragment.startActivity (intent);
            } else {
                Intent intent = new Intent ();
                intent.setClass (this.fragment.getActivity (), PAGE_Webview.class);
                // Concatenating with an empty string turns a missing value into the text null
                // rather than a null extra.
                intent.putExtra ("paramPageURL", (item.data.getOrDefault ("website", null)) + "");
                intent.putExtra ("paramPageTitle", (item.data.getOrDefault ("title", null)) + "");
                // The booklet entry is matched against the localized menu string, again ignoring
                // case and outer spaces. It gets the swipe-refresh flag as the string false.
                if (item.data.getOrDefault ("title", null)
                        .toUpperCase()
                        .trim()
                        .equals(fragment.getString(R.string.menu_digital_economy_booklet).toUpperCase().trim())) {
                    intent.putExtra("paramIsEnableSwapRefresh", "false");
                }
                this.fragment.startActivity (intent);
                this.fragment.getActivity ().overridePendingTransition (R.anim.slide_left, R.anim.slide_left);
            }
        }
    }
}
