/*
 * Lists the stored MixCloud mixes and fetches each one's thumbnail. onCreateView parses the stored
 * JSON and gives it to a MixCloudAdapter with no thumbnails. It then starts one API request per
 * mix, each keeping its row index. As each answer arrives, its thumbnail fills that index in the
 * shared thumbnails list, which is handed back to the adapter before the list redraws. A tap opens
 * FullMixCloudFragment with the mix's track URL.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.MixCloudAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.MixCloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The stored MixCloud mixes; each row's thumbnail comes from the mix's entry in the MixCloud API
 * (its track URL's path under MixCloudAPIJSONUrl), and tapping a row opens the mix's player in
 * FullMixCloudFragment. No stored mixes give an empty list.
 */
public class MixCloudFragment extends Fragment implements AdapterView.OnItemClickListener {

    ListView mixCloudListView;
    JSONArray mixCloudJsonArray;
    MixCloudAdapter mixCloudAdapter;
    /**
     * Kept in step with mixCloudJsonArray: entry i is the thumbnail for mix i, or "" until its
     * request succeeds.
     */
    ArrayList<String> thumbnails = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.refresh_list_layout, container, false);
        // The list is the stored one; it has nothing to refresh.
        view.findViewById(R.id.swipeRefreshLatout).setEnabled(false);
        mixCloudListView = (ListView) view.findViewById(R.id.refershListView);
        String json = MixCloud.getPreference();
        // A null stored string or a failed parse leaves an empty array, so the list shows no rows
        // and no requests are sent.
        mixCloudJsonArray = json != null ? MixCloud.getJsonObject(json) : null;
        if (mixCloudJsonArray == null) {
            mixCloudJsonArray = new JSONArray();
        }
        // No thumbnails are known until the API answers; the rows show the MixCloud logo.
        mixCloudAdapter = new MixCloudAdapter(mixCloudJsonArray, null, getActivity());
        mixCloudListView.setAdapter(mixCloudAdapter);
        mixCloudListView.setOnItemClickListener(this);
        view.setBackgroundColor(Color.parseColor(Desing.getDesingColor(Desing.BACKGROUND_COLOR)));
        // Each index gets its placeholder before its request is queued, so set(position) in the
        // callback always finds a slot. For example, 3 mixes give ["", "", ""], and the answers
        // fill them in any order.
        for (int i = 0; i < mixCloudJsonArray.length(); i++) {
            thumbnails.add("");
            loadThumbnail(i);
        }
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        CommonCode.getInstance().handleOptionMenu(menu);
    }

    private void loadThumbnail(final int position) {
        // optString gives "" when the mix has no track URL; the request then goes to the bare API
        // base.
        String trackUrl = mixCloudJsonArray.optJSONObject(position).optString(MixCloud.mixcloud_track_url);
        // Removing the web prefix leaves the mix's path, which the API serves under its own base;
        // for example MixCloudWebURL + "dj/show/" becomes MixCloudAPIJSONUrl + "dj/show/".
        String url = MixCloud.MixCloudAPIJSONUrl + trackUrl.replace(MixCloud.MixCloudWebURL, "");
        AppController.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Only pictures.thumbnail is used; an answer without "pictures" leaves the row
                // unchanged.
                JSONObject pictures = response.optJSONObject("pictures");
                if (pictures != null) {
                    thumbnails.set(position, pictures.optString("thumbnail"));
                    // Volley delivers answers on the main thread, so the list can be updated here
                    // directly; the whole list is handed over again each time.
                    mixCloudAdapter.setSoundcloundThumbnails(thumbnails);
                    mixCloudAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The row keeps the MixCloud logo.
            }
        }));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FullMixCloudFragment fullMixCloudFragment = new FullMixCloudFragment();
        Bundle bundle = new Bundle();
        // The full track URL is passed as is; the player fragment builds its own widget from it.
        bundle.putString("url", mixCloudJsonArray.optJSONObject(position).optString(MixCloud.mixcloud_track_url));
        fullMixCloudFragment.setArguments(bundle);
        CommonCode.getInstance().openFragmentWith(getFragmentManager(), fullMixCloudFragment);
    }
}
