/*
 * Drawer fragment that shows a vertical RecyclerView menu through FileListAdapter. onCreateView
 * inflates the layout, keeps the RecyclerView and installs an empty list. Each onResume rebuilds a
 * fixed list of one header entry and two link entries and installs a new adapter through
 * setupMenu. The menu callback handed to the adapter does nothing in either of its click methods.
 */
package app.webview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import my.gov.norlenix.idecs.R;
import my.gov.norlenix.idecs.lib.tool.ParcelableArrayMap;

public class DrawerMenuFragment extends Fragment {
    public static String MENU_TAG = "DRAWER_Menu";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the host does not implement DrawerListener; the exception is caught,
        // so attaching still succeeds.
        try {
            DrawerListener mCallback = (DrawerListener) context;
        } catch (ClassCastException e) {

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.page_drawer_recyclerview, container, false);

        // menuView has to be set before setupMenu runs, since setupMenu attaches the adapter to
        // it.
        menuView = (RecyclerView) v.findViewById(R.id.menuView);

        // Starts with an empty list so the view has an adapter before onResume fills it.
        ArrayList<ParcelableArrayMap> items = new ArrayList<>();
        setupMenu(items);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Both are replaced on every setupMenu call, and onResume uses adapter right after calling
     * setupMenu.
     */
    public RecyclerView.Adapter adapter;
    public RecyclerView menuView;

    @Override
    public void onResume() {
        super.onResume();

        // Menus
        ArrayList<ParcelableArrayMap> items = new ArrayList<>();

        // The header entry is built with 5 and the two entries after it with 4; these numbers are
        // passed to FileListAdapter together with the maps.
        ArrayMap<String, String> fileMenuItem = new ArrayMap<>();
        fileMenuItem.put("id", "general");
        fileMenuItem.put("icon", "");
        fileMenuItem.put("title", "GENERAL");
        items.add(new ParcelableArrayMap(5, fileMenuItem));

        ArrayMap<String, String> bookmarkMenuItem = new ArrayMap<>();
        bookmarkMenuItem.put("id", "home");
        bookmarkMenuItem.put("icon", "ic_action_bookmark");
        bookmarkMenuItem.put("title", "Home");
        items.add(new ParcelableArrayMap(4, bookmarkMenuItem));

        bookmarkMenuItem = new ArrayMap<>();
        bookmarkMenuItem.put("id", "news");
        bookmarkMenuItem.put("icon", "ic_action_bookmark");
        bookmarkMenuItem.put("title", "News");
        items.add(new ParcelableArrayMap(4, bookmarkMenuItem));

        setupMenu(items);

        // adapter is assigned at the start of setupMenu, so this notifies the adapter just created
        // there.
        adapter.notifyDataSetChanged();

    }

    /**
     * Creates a fresh adapter for items with a no-op callback, attaches it to menuView with a
     * vertical LinearLayoutManager and returns true. Any exception, such as menuView still being
     * null, makes it return false instead.
     */
    public boolean setupMenu(List<ParcelableArrayMap> items) {

        try {

            adapter = new FileListAdapter(items, new MenuCallback() {

                @Override
                public void onItemClick(View v, int position) {
                }

                @Override
                public void onItemClicked(String id) {
                }

            });

            menuView.setAdapter(adapter);
            menuView.setHasFixedSize(true);
            menuView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Declares no methods; onAttach only checks the host against it.
     */
    public interface DrawerListener {

    }

    /**
     * The drawer's row listener: the row click listeners hand it the tapped entry's id.
     */
    public interface MenuCallback extends FileListAdapter.OnItemClickListener {
        void onItemClicked(String id);
    }
}
