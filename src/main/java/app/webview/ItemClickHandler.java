/*
 * Click listener for one link tile that, on click, passes the tile's map and its bound position to
 * MenuAdapter's listener.
 */
package app.webview;

import android.view.View;

import my.gov.norlenix.idecs.lib.tool.ParcelableArrayMap;

public class ItemClickHandler implements View.OnClickListener {

    public final MenuAdapter.ItemClickListener listener;
    public final ParcelableArrayMap item;
    /**
     * Set when the row is bound, so it is the position at that bind.
     */
    public final int position;

    public ItemClickHandler(MenuAdapter.LinkViewHolder holder, MenuAdapter.ItemClickListener listener,
                     ParcelableArrayMap item, int position) {
        this.listener = listener;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        listener.onItemClick(item, position);
    }
}
