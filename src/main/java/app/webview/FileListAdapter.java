/*
 * RecyclerView adapter that shows ParcelableArrayMap entries in one of two row layouts, chosen by
 * each entry's type field. Type 4 gives a titled row with an icon and an optional caption; type 5
 * gives a title-only row. onCreateViewHolder caches the context, package name and resources, which
 * onBindViewHolder later uses to look up icon drawables by name. Each bind attaches a fresh click
 * listener that forwards the entry's id to the listener given to the constructor.
 */
package app.webview;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import my.gov.norlenix.idecs.R;
import my.gov.norlenix.idecs.lib.tool.ParcelableArrayMap;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept by reference and read at each bind, so changes to it appear only
     * after a notify call.
     */
    public List<ParcelableArrayMap> items;

    public OnItemClickListener listener;
    public Context context;
    public String packageName;
    public Resources resources;

    public FileListAdapter(List<ParcelableArrayMap> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's own type number is the view type, so it must be 4 or 5 for holder creation
        // and binding to handle it.
        return items.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These are refreshed on every holder creation. Binding relies on them, which holds
        // because RecyclerView creates a holder before it binds one.
        context = parent.getContext();
        packageName = context.getPackageName();
        resources = context.getResources();
        LayoutInflater layoutInflater;
        switch (viewType) {
            case 4:
                View typeFourCard = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_type4, parent, false);
                return new CaptionViewHolder(typeFourCard);
            case 5:
                layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View typeFiveCard = layoutInflater.inflate(R.layout.adapter_type5, parent, false);
                return new FileViewHolder(typeFiveCard);
        }
        // Any type other than 4 or 5 produces no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int listPosition) {

        int iconDrawable;
        switch (items.get(listPosition).type) {
            case 4:
                final CaptionViewHolder captionViewHolder = (CaptionViewHolder) holder;
                ParcelableArrayMap docItem = items.get(listPosition);

                // A non-empty "icon" value is taken as a drawable name in this app's package.
                // getIdentifier returns 0 for an unknown name, which leaves the row without a left
                // icon.
                if (docItem.data.getOrDefault("icon", null) != null && !docItem.data.getOrDefault("icon", null).equals(""))
                    iconDrawable = this.resources.getIdentifier(new StringBuilder().append("").append(docItem.data.getOrDefault("icon", null)).toString(), "drawable", packageName);
                else
                    iconDrawable = this.resources.getIdentifier("ic_desktop_windows_black_18dp", "drawable", packageName);
                captionViewHolder.item = items.get(listPosition);
                captionViewHolder.nameView.setText(captionViewHolder.item.data.getOrDefault("title", null));
                captionViewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, 0, 0, 0);
                // The caption starts hidden so a recycled holder does not keep the previous
                // entry's caption. It becomes visible only for a non-null, non-empty "desc".
                captionViewHolder.captionView.setVisibility(View.GONE);
                if (captionViewHolder.item.data.getOrDefault("desc", null) != null) {
                    if (!captionViewHolder.item.data.getOrDefault("desc", null).equals("")) {
                        captionViewHolder.captionView.setVisibility(View.VISIBLE);
                        captionViewHolder.captionView.setText(captionViewHolder.item.data.getOrDefault("desc", null));
                    } else {
                        captionViewHolder.captionView.setVisibility(View.GONE);
                    }
                }
                // A new listener on each bind ties the click to the entry this recycled holder now
                // shows.
                captionViewHolder.itemView.setOnClickListener(new FileItemClickListener(captionViewHolder, this.listener, captionViewHolder.item));
                break;
            case 5:
                final FileViewHolder fileViewHolder = (FileViewHolder) holder;
                ParcelableArrayMap fileItem = items.get(listPosition);
                fileViewHolder.item = fileItem;
                fileViewHolder.nameView.setText(fileViewHolder.item.data.getOrDefault("title", null));
                fileViewHolder.itemView.setOnClickListener(new FileHolderClickListener(fileViewHolder, this.listener, fileViewHolder.item));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Both row click listeners cast implementations to DrawerMenuFragment.MenuCallback, so an
     * implementation must implement that interface too.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Holder for type 5 rows; item is the entry most recently bound to it.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public ParcelableArrayMap item;

        public FileViewHolder(View layoutView) {
            super(layoutView);
            this.nameView = layoutView.findViewById(R.id.txtFileName);
        }
    }

    /**
     * Holder for type 4 rows. It shares the txtFileName id with the type 5 layout and adds
     * txtFileCaption.
     */
    public class CaptionViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView captionView;
        public ParcelableArrayMap item;

        public CaptionViewHolder(View layoutView) {
            super(layoutView);
            this.nameView = layoutView.findViewById(R.id.txtFileName);
            this.captionView = layoutView.findViewById(R.id.txtFileCaption);
        }
    }
}
