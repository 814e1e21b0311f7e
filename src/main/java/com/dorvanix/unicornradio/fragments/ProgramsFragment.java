/*
 * Shows the station's programs in a grid loaded as a JSON array from the radio app server, and
 * leads from a program to its seasons. onResume either reattaches an adapter kept from an earlier
 * load or calls onRefresh, which queues a Volley request whose onResponse or onErrorResponse
 * callback, both on this fragment, stops the swipe-refresh spinner. A tap replaces the main frame
 * with a SeasonsFragment for the tapped program_id. A long press shows the program's name and
 * description in a dialog. Play presses from the adapter are routed by promo type to the inherited
 * video players.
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
import android.widget.GridView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonArrayRequest;
import com.dorvanix.unicornradio.PhoneMainActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.ProgramAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.assets.VodPlayInterface;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for Volley results, grid taps, long presses, pull-to-refresh
 * and the adapter's play buttons, so all of them share the three fields below.
 */
public class ProgramsFragment extends VodFragment implements Response.Listener<JSONArray>, Response.ErrorListener,
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemLongClickListener, VodPlayInterface {

    GridView programsGridView;
    /**
     * Lives as long as the fragment instance, not its view, and stays null until a non-empty
     * response arrives; onResume sets it on each newly created grid.
     */
    ProgramAdapter programAdapter;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.programs_layout, null);
        initViews(v);
        /* Added for Actionbar menu settings */
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onResume() {

        super.onResume();
        Log.d(ProgramsFragment.class.getSimpleName(), "onResume");

        // When an earlier load left an adapter, the grid is filled without a request; otherwise,
        // as on the first resume or after empty or failed loads, the list is fetched.
        if (programAdapter != null) {
            programsGridView.setAdapter(programAdapter);
        } else {
            onRefresh();
        }
        if (!Desing.isTabletDevice()) {
            ((PhoneMainActivity) getActivity()).setActionBarTitle(getString(R.string.Programs));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(ProgramsFragment.class.getSimpleName(), "onPause");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (Desing.isTabletDevice()) {
            return;
        }
        // On phones the first three action bar items are hidden and disabled and the fourth is
        // shown; the menu needs at least four items or getItem throws.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);

        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);

        menu.getItem(3).setVisible(true);
    }

    public void initViews(View v) {

        programsGridView = (GridView) v.findViewById(R.id.programsGridView);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.programsSwipeRefreshLayout);

        // Color.parseColor throws IllegalArgumentException if the stored design value is not a
        // colour string.
        if (!Desing.isTabletDevice()) {
            String backgroundColor = Desing.getDesingColor("background_color");
            View frameLayout = v.findViewById(R.id.programFrameLayout);
            frameLayout.setBackgroundColor(Color.parseColor(backgroundColor));
        }

        programsGridView.setOnItemClickListener(this);
        programsGridView.setOnItemLongClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        JSONObject programJsonObject;
        // Grid items are the program JSON objects themselves. A missing program_id throws before
        // anything opens, while a missing program_name throws only after the seasons screen is
        // committed, leaving the old title.
        programJsonObject = (JSONObject) parent.getItemAtPosition(position);

        try {
            SeasonsFragment seasonsFragment = new SeasonsFragment();

            Bundle bundle = new Bundle();
            bundle.putString("program_id", programJsonObject.getString("program_id"));
            seasonsFragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // Both branches commit the same animated replace onto the "MOSAIS_RADIO_STACK" back
            // stack, so Back returns to this grid; only phones also set the action bar title.
            if (Desing.isTabletDevice()) {
                fragmentTransaction
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                        .replace(R.id.mainFrameLayout, seasonsFragment,
                                SeasonsFragment.class.getSimpleName())
                        .addToBackStack("MOSAIS_RADIO_STACK")
                        .commit();
            } else {
                fragmentTransaction
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                        .replace(R.id.mainFrameLayout, seasonsFragment,
                                SeasonsFragment.class.getSimpleName())
                        .addToBackStack("MOSAIS_RADIO_STACK")
                        .commit();
                ((PhoneMainActivity)getActivity()).setActionBarTitle(programJsonObject.getString("program_name"));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRefresh() {

        // Scrolling as a container stays off while the request runs and is turned back on by a
        // non-empty onResponse or by onErrorResponse.
        programsGridView.setScrollContainer(false);

        String postUrl = String.format("http://%s.radioapp.example/account/users.assets/%s/json/%s/programs.json",
                ServerUtilities.HOST, getString(R.string.username), ServerUtilities.VERSION);

        // The current time in milliseconds makes every request URL different, so a response cached
        // for an earlier URL is not returned.
        postUrl += "?time=" + System.currentTimeMillis();

        JsonArrayRequest postRequest = new JsonArrayRequest(
                postUrl,
                this,
                this);

        AppController.getInstance().addToRequestQueue(postRequest);
    }

    @Override
    public void onResponse(JSONArray response) {

        // The response may arrive after the fragment was detached, when getContext returns null;
        // such a late result is dropped.
        if (!isAdded()) {
            return;
        }

        if (response.length() == 0) {
            Toast.makeText(getContext(), R.string.text_no_shows_to_display, Toast.LENGTH_LONG).show();
        } else if (programsGridView != null) {

            // The adapter gets the whole array and the grid's current pixel width and height, and
            // is kept for later resumes.
            programAdapter = new ProgramAdapter(getContext(), response, this,
                    programsGridView.getWidth(), programsGridView.getHeight());
            programsGridView.setAdapter(programAdapter);

            programsGridView.setScrollContainer(true);
        }

        // The spinner is stopped for empty and non-empty results alike.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        if (programsGridView != null) {
            programsGridView.setScrollContainer(true);
        }

        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        JSONObject programJsonObject;
        programJsonObject = (JSONObject) parent.getItemAtPosition(position);
        try {

            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE);

            sweetAlertDialog.setCustomImage(R.mipmap.light_programs)
                    .setTitleText(programJsonObject.getString("program_name"))
                    .setContentText(programJsonObject.getString("program_description"))
                    .show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    /**
     * The promo type picks the player: PROMO_YOUTUBE goes to the YouTube player, PROMO_MP4 and
     * PROMO_M3U8 go to the standard player with mp4 or HLS MIME type, and any other type is
     * ignored.
     */
    @Override
    public void onPlayButtonClicked(String programId, String promoType, String promoUrl, String programName,
                                    String programImageUrl, int youtubeStartTime) {
        // promoType must not be null, since equals is called on it.
        if (promoType.equals("PROMO_YOUTUBE")) {
            playYouTubeVideo(promoUrl, youtubeStartTime);
        } else if (promoType.equals("PROMO_MP4") || promoType.equals("PROMO_M3U8")) {
            String mimeType = promoType.equals("PROMO_MP4") ? "video/mp4"
                    : "application/x-mpegurl";
            playStandardVideo(promoUrl, programName, programImageUrl, mimeType);
        }
    }
}
