package com.dorvanix.unicornradio.playlist;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.helper.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One playlist of playlist.json (ServerUtilities.getJsonWithAPI("playlist")): "playlist_name",
 * "playlist_image", "playlist_order_url" and its "tracks". A blank instance only reads and
 * writes the cached JSON, kept in a SharedPreferences file named after this class.
 */
public class PlaylistModel {

    /**
     * Key of the cached JSON text inside the preferences file.
     */
    public static final String PlaylistKey = "PlaylistKey";

    public String playlistName = "", playlistImage = "", playlistOrderURL = "";
    /**
     * Whole minutes of all tracks together, as text.
     */
    public String playlistTotalDuration = "0";
    public ArrayList<SongModel> arrayTracks = new ArrayList<>();
    public boolean isPlaying = false;

    public PlaylistModel() {
    }

    public PlaylistModel(JSONObject object) throws JSONException {
        playlistName = JsonParser.getStringWithNotNull(object, "playlist_name");
        playlistImage = JsonParser.getStringWithNotNull(object, "playlist_image");
        playlistOrderURL = JsonParser.getStringWithNotNull(object, "playlist_order_url");
        int totalSeconds = 0;
        // Without tracks the list stays empty and the duration is "0".
        JSONArray tracks = object.optJSONArray("tracks");
        if (tracks != null) {
            for (int i = 0; i < tracks.length(); i++) {
                // A track that is not a JSON object throws JSONException, which leaves the
                // constructor.
                SongModel songModel = new SongModel(tracks.getJSONObject(i));
                totalSeconds += songModel.songDurationSeconds;
                arrayTracks.add(songModel);
            }
        }
        // Integer division drops the remainder: tracks of 150 and 100 seconds give "4".
        playlistTotalDuration = Integer.toString(totalSeconds / 60);
    }

    public void saveInPreference(String data) {
        SharedPreferences.Editor Editor = AppController.getInstance().getSharedPreferences(PlaylistModel.class.getSimpleName(),
                Context.MODE_PRIVATE).edit();
        Editor.putString(PlaylistKey, data);
        // commit writes synchronously. Its result is not checked.
        Editor.commit();
    }

    public String getPreference() {
        SharedPreferences Sharedpreferences = AppController.getInstance().getSharedPreferences(PlaylistModel.class.getSimpleName(),
                Context.MODE_PRIVATE);
        // null when nothing has been saved yet.
        return Sharedpreferences.getString(PlaylistKey, null);
    }

    /**
     * The cached playlists, or null when nothing is stored or the text does not parse.
     */
    public JSONArray getJsonObject() {
        try {
            // Nothing stored and text that is not an array both end in the catch.
            return new JSONArray(getPreference());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
