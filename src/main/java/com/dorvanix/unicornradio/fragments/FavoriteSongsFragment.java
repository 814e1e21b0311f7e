/*
 * Lists the user's favourite songs, read from the local database in a background task while a
 * progress bar shows. Once the songs arrive, the current station's "artist_thumb_status" is read
 * from the saved channel JSON. That value goes to the adapter and, as an ordinal, to
 * FullScreenImageActivity when a row is tapped, along with the song name and the song's JSON. The
 * adapter is set only when at least one favourite exists, so rows and clicks appear only in that
 * case.
 */
package com.dorvanix.unicornradio.fragments;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorvanix.unicornradio.FullScreenImageActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.FavoriteSongsAdapter;
import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteSongsFragment extends Fragment implements AdapterView.OnItemClickListener {

    ListView favoritesListView;
    ProgressBar progressBar;
    FavoriteSongsAdapter favoriteSongsAdapter;
    /**
     * Defaults to Show and changes only when the current station's JSON has an
     * "artist_thumb_status" entry.
     */
    Channel.ArtistThumbStatus artistThumbStatus = Channel.ArtistThumbStatus.Show;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.menu_listview_layout, container, false);
        initViews(view);
        setHasOptionsMenu(true);
        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // On tablets the menu is left as inflated. On phones the first three items are hidden and
        // disabled and the fourth is shown, so the menu must hold at least four items.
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


    public void initViews(View view) {

        favoritesListView = (ListView) view.findViewById(R.id.menulistView);
        progressBar = (ProgressBar) view.findViewById(R.id.menulistViewProgressBar);

        favoritesListView.setOnItemClickListener(this);
        if (Desing.isLightMode()) {
            favoritesListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
        } else {
            favoritesListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
        }
        if (!Desing.isTabletDevice()) {
            String desingColor = Desing.getDesingColor("background_color");
            view.setBackgroundColor(Color.parseColor(desingColor));
        }
        // Stays visible until the task's onPostExecute runs.
        progressBar.setVisibility(View.VISIBLE);
        new FavoriteAsyncTask().execute();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Each row is a database record; "song_name" and "song_json" are the column keys read
        // here.
        ContentValues contentValues = favoriteSongsAdapter.getItem(position);
        String song = contentValues.getAsString("song_name");
        String songJson = contentValues.getAsString("song_json");
        Intent fullScreenImageActivity = new Intent(getActivity(), FullScreenImageActivity.class);
        fullScreenImageActivity.putExtra("song", song);
        fullScreenImageActivity.putExtra("json", songJson);
        // The enum is sent as its ordinal, so the receiving activity must map it back using the
        // same declaration order of ArtistThumbStatus.
        fullScreenImageActivity.putExtra("artist_thumb_status", artistThumbStatus.ordinal());
        startActivity(fullScreenImageActivity);

    }


    @SuppressLint("StaticFieldLeak")
    private class FavoriteAsyncTask extends AsyncTask<Void, Void, List<ContentValues>> {
        @Override
        protected List<ContentValues> doInBackground(Void... params) {
            // Once the fragment is detached, getActivity can return null, so the database is not
            // opened then.
            if (!isAdded()) {
                return null;
            }
            DatabaseHelper mDbHelper = DatabaseHelper.getInstance(getActivity());
            // If the database can't be opened the result is null, and neither a list nor the
            // empty-list toast is shown.
            if (mDbHelper.openDB()) {
                List<ContentValues> favoriteSongs = mDbHelper.getAllSongsFromTable();
                // Closed right after the read; the returned list is all that is used afterwards.
                mDbHelper.closeDB();
                return favoriteSongs;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<ContentValues> songsList) {
            super.onPostExecute(songsList);
            // If the screen was left while the query ran, the views are not touched.
            if (!isAdded()) {
                return;
            }
            // Hidden on both paths, whether or not the query returned songs.
            progressBar.setVisibility(View.INVISIBLE);
            if (songsList != null) {
                // The current station number indexes the saved channel array. Any failure here,
                // such as a bad index or unreadable JSON, is printed, and artistThumbStatus keeps
                // its previous value.
                int currentStation = Channel.getCurrentStation();
                try {
                    JSONArray jsonArray = Channel.getJsonObject(Channel.getPreference());
                    JSONObject stationJsonObject = jsonArray.getJSONObject(currentStation);
                    if (stationJsonObject.has("artist_thumb_status")) {
                        artistThumbStatus = CommonCode.getInstance().getArtistThumbStatus(stationJsonObject.getString("artist_thumb_status"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With no favourites only a toast is shown and no adapter is set, so the list
                // stays empty.
                if (songsList.size() == 0) {
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.favorite_no_like), Toast.LENGTH_LONG).show();
                } else {

                    favoriteSongsAdapter = new FavoriteSongsAdapter(songsList, getActivity(), artistThumbStatus);
                    favoritesListView.setAdapter(favoriteSongsAdapter);
                }
            }
        }
    }
}
