/*
 * RecyclerView adapter that renders a list of ParcelableArrayMap rows, using each row's type both
 * as its view type and to choose how it is bound. Types 1 and 2 share the adapter_type1 layout and
 * FileViewHolder; type 8 uses adapter_type8 and LinkViewHolder. onCreateViewHolder caches the
 * context, package name and resources that onBindViewHolder needs to turn drawable names into ids
 * and to load images with Glide. Clicks on types 1 and 2 go through ChoiceClickListener and clicks
 * on type 8 through ItemClickHandler, both wrapping the same listener.
 */
package app.webview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import my.gov.norlenix.idecs.R;
import my.gov.norlenix.idecs.lib.tool.ParcelableArrayMap;

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept as the caller's list, not copied, so the item count and binding follow that list.
     */
    public List<ParcelableArrayMap> items;
    public ItemClickListener listener;
    public Context context;
    public String package_name;
    public Resources resources;
    /**
     * The type 2 row at this position gets a green background; the value starts at 0, the first
     * row.
     */
    public int selectedPosition = 0;

    public MenuAdapter(List<ParcelableArrayMap> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Receives the tapped row's map and its position at bind time.
     */
    public interface ItemClickListener {
        void onItemClick(ParcelableArrayMap item, int position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's own type is used as the view type, so onCreateViewHolder receives 1, 2 or 8
        // for the rows it supports.
        ParcelableArrayMap item = items.get(position);
        return item.type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A holder is always created before it is bound, so these fields are set before
        // onBindViewHolder reads them.
        context = parent.getContext();
        package_name = context.getPackageName();
        resources = context.getResources();
        View v;

        // Only 1, 2 and 8 have a layout here, so rows of any other type must not be given to this
        // adapter.
        switch (viewType) {
            case 1:
                v = ((LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_type1, parent, false);
                return new FileViewHolder(v);
            case 2:
                v = ((LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_type1, parent, false);
                return new FileViewHolder(v);
            case 8:
                v = ((LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_type8, parent, false);
                return new LinkViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ParcelableArrayMap item = items.get(position);
        int image;

        // Each holder was created for this same type, so the cast in each branch matches.
        switch (item.type) {
            case 1:
                FileViewHolder fileHolder = (FileViewHolder) holder;
                fileHolder.item = items.get(position);

                fileHolder.txtFileName.setText(item.data.getOrDefault("file_name", null));
                fileHolder.txtFileName.setVisibility(View.GONE);

                // Without a file_url the empty placeholder drawable is used. Otherwise file_url is
                // taken as a drawable name, so icon_x becomes the id of R.drawable.icon_x. An
                // unknown name gives 0, which Glide cannot load, so the error drawable shows
                // instead.
                image = R.drawable.empty;
                if(item.data.getOrDefault("file_url", null) != null && !item.data.getOrDefault("file_url", null).equals("")){
                    image = resources.getIdentifier("" + item.data.getOrDefault("file_url", null), "drawable", package_name);
                }

                fileHolder.imgFile.setVisibility(View.VISIBLE);

                Glide.with(context)
                        .load(image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.empty)
                        .into(fileHolder.imgFile);

                fileHolder.cv.setOnClickListener(new ChoiceClickListener(fileHolder, listener, item, position));
                break;
            case 2:
                // Set on every bind because holders are recycled; otherwise a reused view could
                // keep the green background of an earlier selected row.
                holder.itemView.setBackgroundColor(selectedPosition == position ? Color.GREEN : Color.TRANSPARENT);
                fileHolder = (FileViewHolder) holder;
                fileHolder.item = items.get(position);

                fileHolder.txtFileName.setText(item.data.getOrDefault("file_name", null));
                fileHolder.txtFileName.setVisibility(View.GONE);

                // The resolved id is not used here; the image is loaded from the URL below
                if(item.data.getOrDefault("file_url", null) != null && !item.data.getOrDefault("file_url", null).equals("")){
                    resources.getIdentifier("" + item.data.getOrDefault("file_url", null), "drawable", package_name);
                }

                fileHolder.imgFile.setVisibility(View.VISIBLE);

                // Unlike type 1, file_url is handed to Glide as it is, as a URL or path string,
                // not as a drawable name.
                Glide.with(context)
                        .load(item.data.getOrDefault("file_url", null))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.empty)
                        .into(fileHolder.imgFile);

                fileHolder.cv.setOnClickListener(new ChoiceClickListener(fileHolder, listener, item, position));
                break;
            case 8:
                LinkViewHolder linkHolder = (LinkViewHolder) holder;
                linkHolder.item = items.get(position);

                linkHolder.txtTitle.setText(item.data.getOrDefault("title", null));

                // Same drawable lookup as type 1 but keyed on image; the HomeFragment tiles set
                // names such as icon_programme here.
                image = R.drawable.empty;
                if(item.data.getOrDefault("image", null) != null && !item.data.getOrDefault("image", null).equals("")){
                    image = resources.getIdentifier("" + item.data.getOrDefault("image", null), "drawable", package_name);
                }

                linkHolder.imgIcon.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.empty)
                        .into(linkHolder.imgIcon);

                // The handler captures this position and map, so a click reports the row as it was
                // when bound.
                linkHolder.cv.setOnClickListener(new ItemClickHandler(linkHolder, listener, item, position));
                break;
        }
    }

    /**
     * Holder for types 1 and 2. adapter_type1 must contain a LinearLayout cv, an ImageView imgFile
     * and a TextView txtFileName.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout cv;
        public ImageView imgFile;
        public TextView txtFileName;
        public ParcelableArrayMap item;
        /**
         * Reference back to the adapter that created this holder.
         */
        public MenuAdapter adapter = MenuAdapter.this;

        public FileViewHolder(View itemView) {
            super(itemView);
            cv = (LinearLayout) itemView.findViewById(R.id.cv);
            imgFile = (ImageView) itemView.findViewById(R.id.imgFile);
            txtFileName = (TextView) itemView.findViewById(R.id.txtFileName);
            TextView txtFileCaption = (TextView) itemView.findViewById(R.id.txtFileCaption);
        }
    }

    /**
     * Holder for type 8. adapter_type8 must contain a LinearLayout cv, an ImageView imageView and
     * a TextView txtTitle.
     */
    public class LinkViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout cv;
        public ImageView imgIcon;
        public TextView txtTitle;
        public ParcelableArrayMap item;

        public LinkViewHolder(View itemView) {
            super(itemView);
            cv = (LinearLayout) itemView.findViewById(R.id.cv);
            imgIcon = (ImageView) itemView.findViewById(R.id.imageView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
        }
    }
}
