/*
 * Loads the recently played songs of the currently selected station on a background thread and
 * lists them. Each song carries artist info and a flag saying whether it is in the local songs
 * table. Loading starts as soon as the views are built and again on every swipe refresh.
 * RecentSongsAsyncTask picks a history source from the station's stream_type and parses it into
 * LastSongItem objects; its onPostExecute either installs a new adapter or shows a dialog when no
 * list was produced. The artistThumbStatus field is written by the background task and read on the
 * main thread by the adapter and by onItemClick, which opens the full-screen image screen for a
 * song.
 */
package com.dorvanix.unicornradio.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.dorvanix.unicornradio.FullScreenImageActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.RecentSongAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.Artist;
import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.LastSongItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Users can swipe down to refresh the screen.
 */
public class RecentSongsFragment extends Fragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout swipeRefreshLayout;
    ListView recentsSongListView;
    /**
     * Replaced by a new instance after each successful load; it is null until the first list
     * arrives, and only then can taps reach onItemClick.
     */
    RecentSongAdapter recentSongAdapter;
    ProgressBar progressBar;
    /**
     * Starts as Show and is overwritten only when the station entry has an artist_thumb_status
     * key, so a station without the key keeps the value left by an earlier load.
     */
    Channel.ArtistThumbStatus artistThumbStatus = Channel.ArtistThumbStatus.Show;

    // Fragment Impl
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.refresh_list_layout, container, false);
        initViews(v);
        /* Added for Actionbar menu settings */
        setHasOptionsMenu(true);
        return v;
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

    // Helper
    public void initViews(View v) {

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLatout);
        recentsSongListView = (ListView) v.findViewById(R.id.refershListView);
        progressBar = (ProgressBar) v.findViewById(R.id.refreshProgressBar);

        // Color.parseColor throws IllegalArgumentException if the stored design value is not a
        // colour string.
        if (!Desing.isTabletDevice()) {
            String desingBackgroundColor =
                    Desing.getDesingColor("background_color");
            v.setBackgroundColor(Color.parseColor(desingBackgroundColor));
        }

        // Light mode uses the light divider image, any other mode the dark one.
        if (Desing.isLightMode()) {
            recentsSongListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
        } else {
            recentsSongListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
        }

        // The progress bar stays visible until onPostExecute hides it; the first load starts here,
        // so every newly created view triggers a fetch.
        progressBar.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setOnRefreshListener(this);
        recentsSongListView.setOnItemClickListener(this);

        new RecentSongsAsyncTask().execute();
    }
    public static String updateRadioCOURL(String previousURl) {

        String newURl = previousURl.replace("http://streaming", "http://public");
        newURl = newURl.replace("http://streamer", "http://public");
        newURl = newURl.replace("http://stream", "http://public");
        // An https streamer link is also turned into an http public link.
        newURl = newURl.replace("https://streamer", "http://public");
        newURl = newURl.replace("radio.co/", "radio.co/stations/");

        newURl = newURl.replace("low", "status");
        newURl = newURl.replace("listen", "status");

        return newURl;
    }


    // ListViewOnItemClickAction
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The song name is sent as "artist - title", the same key format used for the songs-table
        // lookup; the thumb status is sent as its enum ordinal, so reordering the enum constants
        // changes the number sent.
        LastSongItem lastSongItem = recentSongAdapter.getItem(position);

        String songInfo = lastSongItem.getArtistJson();
        String songName = lastSongItem.getArtistName() + " - " + lastSongItem.getSongTitle();

        Intent intent = new Intent(getActivity(), FullScreenImageActivity.class);
        intent.putExtra("song", songName);
        intent.putExtra("json", songInfo);
        intent.putExtra("artist_thumb_status", artistThumbStatus.ordinal());
        startActivity(intent);
    }

    // SwipeLatoutOnRefreshAction
    @Override
    public void onRefresh() {

        // Scrolling as a container stays off until onPostExecute turns it back on; each swipe
        // starts a new task.
        recentsSongListView.setScrollContainer(false);
        new RecentSongsAsyncTask().execute();
    }

    // Async tasks
    @SuppressLint("StaticFieldLeak")
    private class RecentSongsAsyncTask extends AsyncTask<Void, Void, List<LastSongItem>> {

        @Override
        protected List<LastSongItem> doInBackground(Void... params) {

            // The station entry is picked by the current station index from the stored channel
            // list; an index outside the array throws JSONException, which the outer catch turns
            // into a null result and so into the Last Songs dialog.
            int index = Channel.getCurrentStation();
            JSONArray jsonArray = null;

            try {
                jsonArray = Channel.getJsonObject(Channel.getPreference());
                JSONObject jsonObject = jsonArray.getJSONObject(index);

                if (jsonObject.has("artist_thumb_status")) {
                    artistThumbStatus = CommonCode.getInstance().getArtistThumbStatus(
                            jsonObject.getString("artist_thumb_status"));
                }

                // Only these five stream types have a history source; any other type returns null.
                if (!jsonObject.getString("stream_type").equals("shoutcast2") &&
                        !jsonObject.getString("stream_type").equals("shoutcast1") &&
                        !jsonObject.getString("stream_type").equals("samcloud") &&
                        !jsonObject.getString("stream_type").equals("radioking") &&
                        !jsonObject.getString("stream_type").equals("radio.co")) {

                    return null;
                }
                String json;
                // For radio.co the status endpoint's "history" array gives the list directly;
                // entries without a "title" are skipped, so the list can be shorter than the
                // history.
                if (jsonObject.getString("stream_type").equals("radio.co")) {

                    String link = updateRadioCOURL(jsonObject.getString("server_link"));

                    // The station's channel_encoding, or an empty string when the key is absent,
                    // is passed through as the second argument of getArtistJsonFromUrl.
                    String Post_Data = "";
                    if (jsonObject.has("channel_encoding"))
                        Post_Data = jsonObject.getString("channel_encoding");
                    json = Artist.getArtistJsonFromUrl(link, Post_Data);

                    if (json == null) {
                        return null;
                    }

                    JSONObject jsonInfo = new JSONObject(json);
                    if (!jsonInfo.has("history")) {
                        return null;
                    }

                    JSONArray songItemsArray = jsonInfo.getJSONArray("history");
                    if (songItemsArray == null) {
                        return null;
                    }

                    List<LastSongItem> recentsSongList = new ArrayList<>();
                    for (int i = 0; i < songItemsArray.length(); i++) {

                        LastSongItem lastSongItem = new LastSongItem();
                        JSONObject songTitleObject = songItemsArray.getJSONObject(i);
                        if (songTitleObject.has("title")) {

                            String songInfo = songTitleObject.getString("title");
                            String[] songInfoArray = Artist.splitFullSongTitle(songInfo);
                            lastSongItem.setArtistName(!songInfoArray[0].isEmpty() ? songInfoArray[0] : songInfoArray[1]);
                            lastSongItem.setSongTitle(songInfoArray[0].isEmpty() ? songInfoArray[0] : songInfoArray[1]);

                            Artist artist = new Artist();
                            String artistInfoJson = artist.getArtistJson(lastSongItem.getArtistName(), "");
                            lastSongItem.setArtistJson(artistInfoJson);

                            // The database is opened and closed around each lookup; when openDB
                            // fails the like flag keeps the value a new LastSongItem starts with.
                            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(AppController.getInstance());
                            if (databaseHelper.openDB()) {
                                lastSongItem.setIsSongLike(
                                        databaseHelper.isSongInSongsTable(
                                                lastSongItem.getArtistName() + " - " + lastSongItem.getSongTitle()));
                                databaseHelper.closeDB();
                            }
                            recentsSongList.add(lastSongItem);
                        }
                    }

                    return recentsSongList;

                } else if (getString(R.string.username).equals("112")) {

                    json = Artist.getArtistJsonFromUrl(
                            jsonObject.getString("json_url")
                                    .replace("/rpc/", "/recentfeed/")
                                    .replace("streaminfo.get", "json/"),
                            jsonObject.has("channel_encoding") ? jsonObject.getString("channel_encoding") : "");

                    // Every item must have a "title"; one missing title throws, and the outer
                    // catch returns null for the whole list.
                    JSONArray songItemsArray = new JSONObject(json).getJSONArray("items");

                    List<LastSongItem> recentsSongList = new ArrayList<>();
                    for (int i = 0; i < songItemsArray.length(); i++) {

                        LastSongItem lastSongItem = new LastSongItem();

                        String[] songInfoArray = Artist.splitFullSongTitle(songItemsArray.getJSONObject(i).getString("title"));
                        lastSongItem.setArtistName(!songInfoArray[0].isEmpty() ? songInfoArray[0] : songInfoArray[1]);
                        lastSongItem.setSongTitle(songInfoArray[0].isEmpty() ? songInfoArray[0] : songInfoArray[1]);

                        // The feed item itself is passed on as the artist info
                        lastSongItem.setArtistJson(songItemsArray.getJSONObject(i).toString());

                        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(AppController.getInstance());
                        if (databaseHelper.openDB()) {
                            lastSongItem.setIsSongLike(
                                    databaseHelper.isSongInSongsTable(
                                            lastSongItem.getArtistName() + " - " + lastSongItem.getSongTitle()));
                            databaseHelper.closeDB();
                        }
                        recentsSongList.add(lastSongItem);
                    }

                    return recentsSongList;

                } else {

                    // Getting last 10 songs
                    String Url = jsonObject.getString("server_link") + "/played.html";
                    // For shoutcast1 the URL stays the server's played.html page; samcloud and
                    // radioking replace it with their history API URLs, and shoutcast2 appends its
                    // stream id as sid.
                    if (jsonObject.getString("stream_type").equals("samcloud")) {

                        Url = String.format("http://samweb.spacialaudio.com/webapi/station/%s/history?token=%s&top=10&format=json&callback=cb",
                                jsonObject.getString("streamid"),
                                jsonObject.getString("token"));
                    }

                    if (jsonObject.getString("stream_type").equals("shoutcast2")) {
                        Url = Url + "?sid=" + jsonObject.getString("streamid");
                    }
                    if (jsonObject.getString("stream_type").equals("radioking")) {

                        Url = String.format("https://www.radioking.com/widgets/api/v1/radio/%s/track/history",
                                jsonObject.getString("account_id"));
                    }

                    String Post_Data = "";
                    if (jsonObject.has("channel_encoding"))
                        Post_Data = jsonObject.getString("channel_encoding");

                    json = Artist.getArtistJsonFromUrl(Url, Post_Data);
                }

                // Only the fetch in the last branch can leave json null here, since the radio.co
                // and "112" branches return before this point.
                if (json == null) {

                    return null;
                }

                Artist artist = new Artist();
                ArrayList<String> tenLastSong;

                // Only shoutcast1, shoutcast2, samcloud and radioking reach this switch, so the
                // default case parses shoutcast1 pages.
                switch (jsonObject.getString("stream_type")) {

                    case "shoutcast2":
                        tenLastSong = artist.getTenLastSongFromShoutCastWith(json, Artist.ShoutCastType.v2);
                        break;
                    case "radioking":
                        tenLastSong = artist.getTenLastSongRadioKing(json);
                        break;
                    case "samcloud":
                        tenLastSong = artist.getTenLastSongSamCloud(json);
                        break;
                    default:
                        tenLastSong = artist.getTenLastSongFromShoutCastWith(json, Artist.ShoutCastType.v1);
                        break;
                }

                // A null parse result is returned as null, which onPostExecute shows as the Last
                // Songs dialog.
                if (tenLastSong == null) {
                    return null;
                }

                List<LastSongItem> tenLastSongItems = new ArrayList<>();
                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(AppController.getInstance());

                // A failure part way through closes the database and still returns the items built
                // so far, so a partial list is shown instead of the dialog.
                try {

                    for (int i = 0; i < tenLastSong.size(); i++) {

                        LastSongItem lastSongItem = new LastSongItem();

                        String[] songInfoArray = Artist.splitFullSongTitle(tenLastSong.get(i));
                        lastSongItem.setArtistName(!songInfoArray[0].isEmpty() ? songInfoArray[0] : songInfoArray[1]);
                        lastSongItem.setSongTitle(songInfoArray[0].isEmpty() ? songInfoArray[0] : songInfoArray[1]);

                        String artistInfoJson = artist.getArtistJson(lastSongItem.getArtistName(), "");
                        lastSongItem.setArtistJson(artistInfoJson);

                        if (databaseHelper.openDB()) {
                            lastSongItem.setIsSongLike(
                                    databaseHelper.isSongInSongsTable(
                                            lastSongItem.getArtistName() + " - " + lastSongItem.getSongTitle()));
                            databaseHelper.closeDB();
                        }

                        tenLastSongItems.add(lastSongItem);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    if (databaseHelper != null) {
                        databaseHelper.closeDB();
                    }
                }
                return tenLastSongItems;

            } catch (Exception e) {

                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<LastSongItem> recentsSongList) {

            super.onPostExecute(recentsSongList);

            // The task can finish after the fragment has left its activity; then the views are
            // left alone.
            if (!isAdded()) {
                return;
            }

            progressBar.setVisibility(View.INVISIBLE);

            // Any non-null list, even an empty one, replaces the adapter; only null shows the Last
            // Songs dialog with the shoutcast message.
            if (recentsSongList != null) {

                recentSongAdapter = new RecentSongAdapter(recentsSongList, artistThumbStatus);
                recentsSongListView.setAdapter(recentSongAdapter);
            } else {
                new SweetAlertDialog(getActivity())
                        .setTitleText(
                                getString(R.string.Last_Songs))
                        .setContentText(
                                getString(R.string.last_song_shoutcast))
                        .show();
            }
            // Both outcomes restore scrolling and stop the refresh spinner.
            recentsSongListView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
