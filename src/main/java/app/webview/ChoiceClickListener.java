/*
 * Click handler for a menu row. It marks the holder's current adapter position as the adapter's
 * selected position and redraws that row. It then reports the item and the position captured at
 * bind time to the callback.
 */
package app.webview;

import android.view.View;

import my.gov.norlenix.idecs.lib.tool.ParcelableArrayMap;

public class ChoiceClickListener implements View.OnClickListener {

    public final int position;
    public final ParcelableArrayMap item;
    public final MenuAdapter.ItemClickListener callback;
    public final MenuAdapter.FileViewHolder holder;

    public ChoiceClickListener(MenuAdapter.FileViewHolder holder, MenuAdapter.ItemClickListener callback, final ParcelableArrayMap item, int position) {
        this.holder = holder;
        this.callback = callback;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        holder.adapter.selectedPosition = holder.getAdapterPosition();
        holder.adapter.notifyItemChanged(holder.adapter.selectedPosition);
        // This passes the position stored at construction, not the live adapter position read
        // above.
        callback.onItemClick(item, position);
    }
}
