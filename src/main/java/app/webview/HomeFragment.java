/*
 * Home screen fragment that shows a grid of link tiles and a logout action. onResume rebuilds six
 * tiles and hands them to a new MenuAdapter whose clicks go to MenuItemClickListener. Each tile is
 * a map whose website is a UrlConfig address with a passcode query added by buildUrl.
 * onActivityCreated sets up the host's toolbar. The options menu sends logout through
 * showLogoutDialog, which clears stored credentials and opens PAGE_Login.
 */
package app.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import app.dialog.PopupDialogFragment;
import app.webview.base.ui.support.util.PrefStore;
import my.gov.norlenix.idecs.PAGE_Home;
import my.gov.norlenix.idecs.PAGE_Login;
import my.gov.norlenix.idecs.R;
import my.gov.norlenix.idecs.SYSTEM_Global;
import my.gov.norlenix.idecs.lib.tool.ParcelableArrayMap;

public class HomeFragment extends Fragment implements PAGE_Home.BackInterceptor {

    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, and the logout item never appears.
        setHasOptionsMenu(true);
    }

    public Toolbar toolbar;
    public RecyclerView.Adapter adapter;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Field initializers run when the fragment is constructed, so both queries hold the encrypted
     * passcode read at that moment. For a passcode X, userQuery is code=X&passcode=X and
     * passcodeQuery is passcode=X.
     */
    public String userQuery = "code=" + SYSTEM_Global.getEncryptedPasscode() + "&" + "passcode=" + SYSTEM_Global.getEncryptedPasscode();
    public String passcodeQuery = "passcode=" + SYSTEM_Global.getEncryptedPasscode();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.page_home, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);

        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        // Swipe-to-refresh is disabled. If a refresh starts anyway, the listener just stops the
        // spinner without reloading anything.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clears the title text so it does not show next to the logo set below.
        getActivity().setTitle("");

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setLogo(R.drawable.toolbar_logo_n);
        // No navigation icon is shown, and the listener set next ignores clicks.
        toolbar.setNavigationIcon(null);
        toolbar.setNavigationOnClickListener(new EmptyClickListener(this));
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);

        // Getting view object of the MenuItems
        MenuItem logoutItem = menu.findItem(R.id.action_logout);

        // The logout item must declare a TextView action view in menu_main. Taps on an action view
        // do not reach onOptionsItemSelected, so this listener is what opens the dialog for those
        // taps.
        TextView logoutView = (TextView)logoutItem.getActionView();

        logoutView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                showLogoutDialog();
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    // This Function is triggered when an option menu item is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the logout id is handled here; any other item falls through to the default
        // handling.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_logout:
                showLogoutDialog();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a dialog where the negative button, labelled with SYSTEM_OK, logs out and the
     * positive one, labelled SYSTEM_CANCEL, only dismisses it. Because it is not cancelable, the
     * user has to pick one of the two.
     */
    public void showLogoutDialog() {
        PopupDialogFragment logoutDialog = new PopupDialogFragment();
        logoutDialog.setCancelable(false);
        logoutDialog.bodyText = getString(R.string.SYSTEM_LOGOUT_MESSAGE);
        logoutDialog.negativeText = getString(R.string.SYSTEM_OK);

        logoutDialog.negativeListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Overwrites the stored passcode, encrypted passcode, user id and both mobile
                // version values with empty strings.
                SYSTEM_Global.savePasscode("");
                SYSTEM_Global.saveEncryptedPasscode("");
                SYSTEM_Global.saveUserId("");

                SYSTEM_Global.saveMobileVersion("");
                SYSTEM_Global.saveMobileVersionAndroid("");

                // The exit flag is written as the encoded string false using commit. commit writes
                // synchronously, so the flag is saved before the activity finishes below.
                PrefStore store = SYSTEM_Global.prefs;
                SharedPreferences.Editor editor = store.preferences.edit();
                editor.putString("home_page_exit", store.encode(Boolean.toString(false)));
                editor.commit();

                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing PAGE_Login in the task and closes the
                // activities above it. Finishing the host then takes the home screen off the back
                // stack.
                final Intent myIntent = new Intent();
                myIntent.setClass(getActivity(), PAGE_Login.class);

                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                HomeFragment.this.startActivity(myIntent);
                getActivity().finish();
            }
        };

        logoutDialog.positiveText = getString(R.string.SYSTEM_CANCEL);
        logoutDialog.positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the captured dialog variable, which is effectively final, so the inner
                // class can reach it.
                logoutDialog.dismiss();
            }

        };

        logoutDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the tiles and a new adapter on every resume. Each map has the same seven keys
        // and is built with 8, the type MenuAdapter binds to its link layout. The image key names
        // a drawable, and website holds the page address.
        ArrayList<ParcelableArrayMap> items = new ArrayList<>();

        ArrayMap<String, String> programmeMenuItem = new ArrayMap<>();
        programmeMenuItem.put("menu_type", "link");
        programmeMenuItem.put("image", "icon_programme");
        programmeMenuItem.put("title", getString(R.string.menu_programme));
        programmeMenuItem.put("company", "");
        // buildUrl and getString run before the try below, so that try does not catch an exception
        // thrown by them.
        programmeMenuItem.put("website", "" + buildUrl(UrlConfig.getUrl("GET_PROGRAMME"), passcodeQuery));
        programmeMenuItem.put("package_name", "");
        programmeMenuItem.put("download_url", "");
        items.add(new ParcelableArrayMap(8, programmeMenuItem));

        ArrayMap<String, String> speakersMenuItem = new ArrayMap<>();
        speakersMenuItem.put("menu_type", "link");
        speakersMenuItem.put("image", "icon_speakers");
        speakersMenuItem.put("title", getString(R.string.menu_speakers));
        speakersMenuItem.put("company", "");
        speakersMenuItem.put("website", "" + buildUrl(UrlConfig.getUrl("GET_SPEAKERS"), passcodeQuery));
        speakersMenuItem.put("package_name", "");
        speakersMenuItem.put("download_url", "");
        items.add(new ParcelableArrayMap(8, speakersMenuItem));

        ArrayMap<String, String> venueMenuItem = new ArrayMap<>();
        venueMenuItem.put("menu_type", "link");
        venueMenuItem.put("image", "icon_venue");
        venueMenuItem.put("title", getString(R.string.menu_venue));
        venueMenuItem.put("company", "");
        venueMenuItem.put("website", "" + buildUrl(UrlConfig.getUrl("GET_VENUE"), passcodeQuery));
        venueMenuItem.put("package_name", "");
        venueMenuItem.put("download_url", "");
        items.add(new ParcelableArrayMap(8, venueMenuItem));

        ArrayMap<String, String> qrMenuItem = new ArrayMap<>();
        qrMenuItem.put("menu_type", "link");
        qrMenuItem.put("image", "icon_qr_scanner");
        qrMenuItem.put("title", getString(R.string.menu_qr_scanner));
        qrMenuItem.put("company", "");
        // The QR scanner tile is the only one with an empty website.
        qrMenuItem.put("website", "");
        qrMenuItem.put("package_name", "");
        qrMenuItem.put("download_url", "");
        items.add(new ParcelableArrayMap(8, qrMenuItem));

        ArrayMap<String, String> my_detailMenuItem = new ArrayMap<>();
        my_detailMenuItem.put("menu_type", "link");
        my_detailMenuItem.put("image", "icon_my_profile");
        my_detailMenuItem.put("title", getString(R.string.menu_my_detail));
        my_detailMenuItem.put("company", "");
        // My details is the only tile that uses userQuery, which carries both code and passcode;
        // the others use passcodeQuery.
        my_detailMenuItem.put("website", "" + buildUrl(UrlConfig.getUrl("GET_MY_DETAIL"), userQuery));
        my_detailMenuItem.put("package_name", "");
        my_detailMenuItem.put("download_url", "");
        items.add(new ParcelableArrayMap(8, my_detailMenuItem));

        ArrayMap<String, String> contactMenuItem = new ArrayMap<>();
        contactMenuItem.put("menu_type", "link");
        contactMenuItem.put("image", "icon_contact");
        contactMenuItem.put("title", getString(R.string.menu_contact_organiser));
        contactMenuItem.put("company", "");
        contactMenuItem.put("website", "" + buildUrl(UrlConfig.getUrl("GET_CONTACT_ORGANISER"), passcodeQuery));
        contactMenuItem.put("package_name", "");
        contactMenuItem.put("download_url", "");
        items.add(new ParcelableArrayMap(8, contactMenuItem));

        // Any exception while creating or installing the adapter is swallowed, and the grid keeps
        // whatever adapter it had before.
        try {

            adapter = new MenuAdapter(items, new MenuItemClickListener(HomeFragment.this));

            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);

            // Three columns when isTablet is false, two when it is true.
            if (!AuthUtil.isTablet) {
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            }
            items.size();

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Trims both parts, then joins them with & if the URL already has a ? and with ? otherwise.
     * For example, buildUrl(" a/b ", "k=v") gives a/b?k=v, and buildUrl("a/b?x=1", "k=v") gives
     * a/b?x=1&k=v. A null argument throws.
     */
    public String buildUrl(String url, String queryParams) {

        String inputURL = url.trim();
        String params = queryParams.trim();

        // Append with "&" when the URL already has a query string
        if (inputURL.contains("?")) {
            return inputURL + "&" + params;
        }

        return inputURL + "?" + params;
    }

    @Override
    public void onPrepareOptionsMenu( Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
