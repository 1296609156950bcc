/*
 * Click handler for a file row. It sends the bound item's "id" value, or null when absent, to the
 * adapter's listener. That listener must also implement DrawerMenuFragment.MenuCallback, because
 * onClick casts to it.
 */
package app.webview;

import android.view.View;

import my.gov.norlenix.idecs.lib.tool.ParcelableArrayMap;

public class FileHolderClickListener implements View.OnClickListener {

    public final ParcelableArrayMap item;
    public final FileListAdapter.OnItemClickListener callback;

    public FileHolderClickListener(FileListAdapter.FileViewHolder holder, FileListAdapter.OnItemClickListener callback, final ParcelableArrayMap item) {
        this.callback = callback;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        ((DrawerMenuFragment.MenuCallback) this.callback).onItemClicked(this.item.data.getOrDefault("id", null));
    }
}
