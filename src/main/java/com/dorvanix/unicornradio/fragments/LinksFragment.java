/*
 * Shows a list of link names read from a JSON array cached in preferences, and opens a WebFragment
 * with the chosen entry's name and url when a row is tapped. onCreateView inflates the layout and
 * hands it to initView, which builds the list from the cache or shows an alert when the cache is
 * absent or empty. Pulling to refresh runs LinksAsyncTask, which downloads the JSON off the main
 * thread, saves it, then rereads the cache and rebuilds the adapter. The linksArray field is
 * shared by the rows and the click handler, which both index it by position, so it is replaced
 * together with the adapter.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Links;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinksFragment extends Fragment {

    ListView linksListView;
    SwipeRefreshLayout swipeRefreshLayout;
    JSONArray linksArray;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.refresh_list_layout, null);
        initView(view);
        // Needed so that onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Tablets keep the menu unchanged; phones hide and disable the first three items and show
        // the fourth, so the menu must already hold at least four items or getItem throws.
        if (Desing.isTabletDevice())
            return;

        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);
        menu.getItem(3).setVisible(true);

    }

    public void initView(View view) {
        linksListView = (ListView) view.findViewById(R.id.refershListView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLatout);

        // May be null when nothing has been cached yet, which the check further down turns into
        // the alert.
        linksArray = Links.getJsonObject(Links.getPreference());

        List<String> names = new ArrayList<String>();

        // Only JSONException is caught: an entry without "name" stops the loop, leaving the list
        // with no adapter.
        try {
            if (!Desing.isTabletDevice())
                view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));

            if (linksArray != null && linksArray.length() > 0) {
                for (int i = 0; i < linksArray.length(); ++i) {
                    JSONObject jsonObject = linksArray.getJSONObject(i);
                    names.add(jsonObject.getString("name"));
                }

                // The row layout and divider follow light or dark mode; the same choice is
                // repeated after a refresh.
                ArrayAdapter<String> adapter;
                if (Desing.isLightMode()) {
                    adapter = new ArrayAdapter<String>(getActivity(), R.layout.light_textview, names);
                    linksListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
                } else {
                    adapter = new ArrayAdapter<String>(getActivity(), R.layout.dark_textview, names);
                    linksListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
                }

                linksListView.setAdapter(adapter);
            } else {
                // The message is the no_links string formatted with the app name.
                new SweetAlertDialog(getActivity())
                        .setTitleText(getString(R.string.Links))
                        .setContentText(String.format(getString(R.string.no_links), getString(R.string.app_name)))
                        .show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The listener is attached even when no adapter was set; a row's position is its index in
        // linksArray because names are added in array order.
        linksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    JSONObject jsonObject = linksArray.getJSONObject(position);

                    WebFragment webFragment = new WebFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("title", jsonObject.getString("name"));
                    bundle.putString("url", jsonObject.getString("url"));
                    webFragment.setArguments(bundle);

                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

                    // Tablets replace the current content while phones add the page on top; both
                    // go on the back stack so Back returns to the list.
                    if (Desing.isTabletDevice()) {
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                                .replace(R.id.mainFrameLayout, webFragment)
                                .addToBackStack("MENU_STACK")
                                .commit();
                    } else {
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                                .add(R.id.mainFrameLayout, webFragment)
                                .addToBackStack("MENU_STACK")
                                .commit();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Turned off for the length of the refresh and turned back on in onPostExecute.
                linksListView.setScrollContainer(false);
                new LinksAsyncTask().execute();
            }
        });

    }

    private class LinksAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            // The time query parameter makes every request URL different, so an HTTP cache cannot
            // answer with an old copy.
            String json = ServerUtilities.getJsonParsing
                    (String.format("https://%s.radio-host.example/account/users.assets/%s/json/%s/links.json", ServerUtilities.HOST, getString(R.string.username), ServerUtilities.VERSION) + "?time=" + System.currentTimeMillis());
            // A failed download keeps the copy saved earlier.
            if (json != null)
                Links.saveInPrefrecenc(json);
            // True only when a download arrived and was saved; false leaves the list as it was.
            return (json != null);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // The task can finish after the fragment is detached, when getActivity and
            // getResources are no longer usable.
            if (!isAdded())
                return;

            if (aBoolean) {
                linksArray = Links.getJsonObject(Links.getPreference());
                List<String> names = new ArrayList<String>();

                // Each entry is read in its own try, so an entry without "name" drops only that
                // row.
                for (int i = 0; i < linksArray.length(); ++i) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = linksArray.getJSONObject(i);
                        names.add(jsonObject.getString("name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                ArrayAdapter<String> adapter;
                if (Desing.isLightMode()) {
                    adapter = new ArrayAdapter<String>(getActivity(), R.layout.light_textview, names);
                    linksListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
                }
                else {
                    adapter = new ArrayAdapter<String>(getActivity(), R.layout.dark_textview, names);
                    linksListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
                }

                linksListView.setAdapter(adapter);
            }

            // Runs on success and on failure alike, so the refresh spinner always stops.
            linksListView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);
        }

    }

}
