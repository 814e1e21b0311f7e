/*
 * Shows the stored stations in a list whose adapter lays them out in a grid of two per row.
 * onCreateView parses the stored channel JSON, falls back to an empty array, and hands it to
 * MosaicAdapter, which also handles taps. The fragment adds the theme background and the shared
 * options menu.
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
import android.widget.ListView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.MosaicAdapter;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONArray;

/**
 * The station grid, two stations a row; tapping one opens it in the player (see MosaicAdapter).
 */
public class MosaicFragment extends Fragment {

    ListView mosaicListView;
    MosaicAdapter mosaicAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mosaic_layout, container, false);
        mosaicListView = (ListView) view.findViewById(R.id.mosaicListView);

        // A missing or unparsable channel list comes back null and is replaced below by an empty
        // array, giving an empty grid.
        JSONArray stationJsonArray = Channel.getJsonObject(Channel.getPreference());
        // MosaicAdapter casts its context to the main screen, so it gets the activity.
        mosaicAdapter = new MosaicAdapter(getActivity(), stationJsonArray != null ? stationJsonArray : new JSONArray());
        mosaicListView.setAdapter(mosaicAdapter);
        mosaicListView.setBackgroundColor(Color.parseColor(Desing.getDesingColor(Desing.BACKGROUND_COLOR)));

        // Without this, onCreateOptionsMenu is never called and the shared menu handling would not
        // run for this screen.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        CommonCode.getInstance().handleOptionMenu(menu);
    }
}
