/*
 * Caches the podcast playlist JSON text in shared preferences and parses it into a JSONArray of
 * tracks read through the key constants. Callers save with saveInPreference, load with
 * getPreference, which returns null until a save, and parse with getJsonObject.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;

public class Playlist {

    /**
     * Three %s slots filled by the caller, pointing at podcast.json.
     */
    public static final String PlaylistUrl = "http://%s.castdeck.example/account/users.assets/%s/json/%s/podcast.json";
    public static final String PlaylistKey = "PlaylistKey";
    public static final String podcast_image = "podcast_image";
    public static final String name = "name";
    public static final String mp3 = "mp3";
    public static final String description = "description";
    public static final String song_id = "song_id";
    public static final String podcast_thumbnail = "podcast_thumbnail";

    public static void saveInPreference(String data) {
        SharedPreferences.Editor Editor = AppController.getInstance().getSharedPreferences(Playlist.class.getSimpleName(),
                Context.MODE_PRIVATE).edit();
        Editor.putString(PlaylistKey, data);
        Editor.commit();
    }

    public static String getPreference() {
        SharedPreferences Sharedpreferences = AppController.getInstance().getSharedPreferences(Playlist.class.getSimpleName(),
                Context.MODE_PRIVATE);
        return Sharedpreferences.getString(PlaylistKey, null);
    }

    /**
     * Catches every exception, not just JSONException, so any failure while parsing returns null.
     */
    public static JSONArray getJsonObject(String data) {
        JSONArray response = null;
        try {
            response = new JSONArray(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
