/*
 * Shows one program's seasons in a pull-to-refresh list filled by a Volley JSON array request, and
 * sends taps on to the episode screen or to a trailer player. onCreateView builds and wires the
 * views. onResume then either reattaches the adapter kept from an earlier visit or calls
 * onRefresh, which queues the request. onResponse or onErrorResponse ends the loading state. The
 * adapter is built with this fragment as its VodPlayInterface, so row play buttons come back to
 * onPlayButtonClicked, which picks one of VodFragment's two players.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonArrayRequest;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.adapters.SeasonsAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.assets.VodPlayInterface;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the seasons of one program, taken from the "program_id" argument. Tapping a season opens
 * its episodes; a season's trailer button plays its promo.
 */
public class SeasonsFragment extends VodFragment implements Response.Listener<JSONArray>, Response.ErrorListener,
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, VodPlayInterface {

    /**
     * The slots are filled in order with the host, the version, the username string resource and
     * the program id, and onRefresh appends a time parameter.
     */
    public static final String SeasonsUrl = "http://%s.radioplatform.example/account/users.assets/%s/%s/json/seasons.php?program_id=%s";

    /**
     * The fragment instance outlives its view while it sits on the back stack, so this field lets
     * onResume show the last list again without a new load.
     */
    SeasonsAdapter seasonsAdapter;
    ListView seasonsListView;
    SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.refresh_list_layout, container, false);
        // The views are found and wired here, before onResume, which calls setAdapter or onRefresh
        // on them.
        initViews(rootView);
        // Without this call, Android never calls this fragment's onCreateOptionsMenu.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Same menu as the programs and episodes screens: only the fourth item is shown.
        CommonCode.getInstance().handleOptionMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A retained adapter is reattached when coming back from the episodes.
        if (seasonsAdapter != null) {
            seasonsListView.setAdapter(seasonsAdapter);
        } else {
            // This runs on the first visit, or when no answer has arrived yet, for example after
            // an error left the adapter null.
            onRefresh();
        }
        Log.d(SeasonsFragment.class.getSimpleName(), "onResume");
    }

    public void initViews(View v) {

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLatout);
        seasonsListView = (ListView) v.findViewById(R.id.refershListView);
        if (Desing.isLightMode()) {
            seasonsListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
        } else {
            seasonsListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
        }

        // Tablets keep the layout's own background. Phones take background_color, and
        // Color.parseColor throws IllegalArgumentException on text it cannot read as a colour.
        if (!Desing.isTabletDevice()) {
            String backgroundColor = Desing.getDesingColor("background_color");
            v.findViewById(R.id.refreshLinearLayout).setBackgroundColor(Color.parseColor(backgroundColor));
        }

        seasonsListView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // Scrolling as a container is switched off during the load and switched back on by both
        // callbacks.
        seasonsListView.setScrollContainer(false);
        // The arguments bundle must be set before this runs. A missing program_id becomes an empty
        // value in the query.
        String url = String.format(SeasonsUrl, ServerUtilities.HOST, ServerUtilities.VERSION,
                getString(R.string.username), getArguments().getString("program_id", ""));
        // The time makes each URL unique, so no cache answers with an older list.
        url += "&time=" + System.currentTimeMillis();
        // This fragment is both the listener and the error listener, so the answer returns to
        // onResponse or onErrorResponse below.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, this, this);
        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    @Override
    public void onResponse(JSONArray response) {
        // The answer can arrive after the fragment is detached, when getContext() would be null,
        // so it is dropped.
        if (!isAdded()) {
            return;
        }

        // An empty array still builds an empty adapter, so the old rows are cleared and the toast
        // is shown as well.
        if (response.length() == 0) {
            Toast.makeText(getContext(), R.string.text_no_seasons_to_display, Toast.LENGTH_LONG).show();
        }

        if (seasonsListView != null) {
            seasonsAdapter = new SeasonsAdapter(getContext(), response, this);
            seasonsListView.setAdapter(seasonsAdapter);
            seasonsListView.setScrollContainer(true);
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // On failure the previous adapter, if there is one, stays on screen. Only scrolling and
        // the spinner are reset.
        if (seasonsListView != null) {
            seasonsListView.setScrollContainer(true);
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Opens the episodes of the tapped season, passing its season_id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast relies on the adapter's items being JSONObjects.
        JSONObject seasonJsonObject = (JSONObject) parent.getItemAtPosition(position);
        if (seasonJsonObject == null) {
            return;
        }

        // getString throws JSONException when season_id is absent, and the catch then leaves this
        // screen in place.
        try {
            EpisodesFragment episodesFragment = new EpisodesFragment();
            Bundle bundle = new Bundle();
            bundle.putString("season_id", seasonJsonObject.getString("season_id"));
            episodesFragment.setArguments(bundle);

            // replace puts the episodes into mainFrameLayout, and addToBackStack lets Back return
            // here, where onResume finds seasonsAdapter already set.
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .replace(R.id.mainFrameLayout, episodesFragment, EpisodesFragment.class.getSimpleName())
                    .addToBackStack("MOSAIS_RADIO_STACK")
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The trailer of a season: a YouTube type goes to YouTube, any other to VideoActivity, as mp4
     * when the type names MP4 and as HLS otherwise.
     */
    @Override
    public void onPlayButtonClicked(String seasonId, String seasonType, String promoUrl, String seasonName,
                                    String seasonImageUrl, int youtubeStartTime) {
        // Matching uses contains and is case-sensitive. For example, a type containing YOUTUBE
        // goes to YouTube, one containing MP4 plays as video/mp4, and any other plays as
        // application/x-mpegurl.
        if (seasonType.contains("YOUTUBE")) {
            playYouTubeVideo(promoUrl, youtubeStartTime);
        } else {
            playStandardVideo(promoUrl, seasonName, seasonImageUrl,
                    seasonType.contains("MP4") ? "video/mp4" : "application/x-mpegurl");
        }
    }
}
