/*
 * Click handler for a captioned row. It passes the item's "id" value, or null, to the listener.
 * The listener must also implement DrawerMenuFragment.MenuCallback, because onClick casts to it.
 */
package app.webview;

import android.view.View;

import my.gov.norlenix.idecs.lib.tool.ParcelableArrayMap;

public class FileItemClickListener implements View.OnClickListener {
    public final ParcelableArrayMap item;
    public final FileListAdapter.OnItemClickListener callback;

    public FileItemClickListener(FileListAdapter.CaptionViewHolder holder, FileListAdapter.OnItemClickListener callback, final ParcelableArrayMap item) {
        this.callback = callback;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        ((DrawerMenuFragment.MenuCallback) callback).onItemClicked(item.data.getOrDefault("id", null));
    }
}
