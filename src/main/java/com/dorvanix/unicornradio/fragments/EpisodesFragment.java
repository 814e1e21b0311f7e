/*
 * Lists the episodes of the season named by the "season_id" argument and opens EpisodeFragment for
 * the tapped row. onRefresh queues a Volley request with this fragment as both listeners.
 * onResponse builds an EpisodesAdapter and keeps it in a field, and onResume reuses that cached
 * adapter instead of fetching again. The refresh spinner and the list's scroll-container flag are
 * set when a load starts and reset in both callbacks. Play buttons in the rows come back through
 * onPlayButtonClicked, which picks YouTube or standard playback and then calls updateEpisodeViews.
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

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonArrayRequest;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.EpisodesAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.assets.VodPlayInterface;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpisodesFragment extends VodFragment implements Response.Listener<JSONArray>, Response.ErrorListener,
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, VodPlayInterface {

    /**
     * Outlives the view, so returning from the back stack can show the last loaded list without a
     * network call.
     */
    EpisodesAdapter episodesAdapter;
    ListView episodesListView;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.refresh_list_layout, container, false);
        initViews(rootView);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Same phone-only menu change as EpisodeFragment; the menu needs at least four items.
        if (Desing.isTabletDevice()) {
            return;
        }

        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);

        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);

        menu.getItem(3).setVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(SeasonsFragment.class.getSimpleName(), "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after creation has no adapter and triggers a load. Later resumes, such
        // as coming back from an episode, reattach the cached list.
        if (episodesAdapter != null) {
            episodesListView.setAdapter(episodesAdapter);
        } else {
            onRefresh();
        }
        Log.d(SeasonsFragment.class.getSimpleName(), "onResume");
    }

    public void initViews(View v) {

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLatout);
        episodesListView = (ListView) v.findViewById(R.id.refershListView);
        if (Desing.isLightMode()) {
            // The divider drawable follows the light or dark theme.
            episodesListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
        } else {
            episodesListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
        }

        if (!Desing.isTabletDevice()) {
            // Phones only. Color.parseColor throws if the stored design value is not a colour
            // string it can read.
            String backgroundColor = Desing.getDesingColor("background_color");
            View refreshLinearLayoutView = v.findViewById(R.id.refreshLinearLayout);
            refreshLinearLayoutView.setBackgroundColor(Color.parseColor(backgroundColor));
        }

        episodesListView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

    }


    @Override
    public void onResponse(JSONArray response) {

        // Each response replaces both the adapter and the cache. The false flag differs from
        // EpisodeFragment's list, which passes true.
        if (episodesListView != null) {
            episodesAdapter = new EpisodesAdapter(getContext(), response, EpisodesFragment.this,false);
            episodesListView.setAdapter(episodesAdapter);
            episodesListView.setScrollContainer(true);
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // On error the current list and cached adapter stay as they are; only the loading state is
        // undone.
        if (episodesListView != null) {
            episodesListView.setScrollContainer(true);
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // If the item is null, toString throws, the catch absorbs it, and nothing opens.
        JSONObject jsonObject = (JSONObject) parent.getItemAtPosition(position);

        Bundle args;
        try {
            EpisodeFragment episodeFragment = new EpisodeFragment();
            args = new Bundle();
            args.putString("json", jsonObject.toString());
            episodeFragment.setArguments(args);
            // Replaces the main frame with slide animations and adds the change to a named back
            // stack entry, so Back returns to this list.
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            if (Desing.isTabletDevice()) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.mainFrameLayout, episodeFragment, EpisodeFragment.class.getSimpleName()).addToBackStack("MOSAIS_RADIO_STACK").commit();
            } else {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.mainFrameLayout, episodeFragment, EpisodeFragment.class.getSimpleName()).addToBackStack("MOSAIS_RADIO_STACK").commit();
            }
        } catch (Exception ex) {
        }

    }

    @Override
    public void onRefresh() {
        // Set back to true in onResponse and onErrorResponse.
        episodesListView.setScrollContainer(false);
        // The current-millis "time" parameter makes each URL unique, so Volley's URL-keyed cache
        // never serves an old list. A missing season_id is sent as an empty value.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(String.format("http://%s.radioplatform.example/account/users.assets/%s/%s/json/episodes.php?season_id=%s&time=" + System.currentTimeMillis(), ServerUtilities.HOST, ServerUtilities.VERSION, getString(R.string.username), getArguments().getString("season_id", "")), this, this);
        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Same dispatch as EpisodeFragment.onPlayButtonClicked; the values come from the tapped row's
     * adapter.
     */
    @Override
    public void onPlayButtonClicked(String episodeId, String episodeType, String episodeUrl, String episodeName, String episodeImageUrl, int youtubeStartTime) {
        if (episodeType.equals("EPISODE_YOUTUBE")) {
            playYouTubeVideo(episodeUrl, youtubeStartTime);
        } else {
            playStandardVideo(episodeUrl, episodeName, episodeImageUrl, (episodeType.contains("MP4")) ? "video/mp4" : "application/x-mpegurl");
        }

        updateEpisodeViews(episodeId, getString(R.string.username));
    }

}
