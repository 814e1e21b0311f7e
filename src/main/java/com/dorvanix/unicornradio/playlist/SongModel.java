/*
 * Builds one playlist track from a JSON object. Missing or null text fields become empty strings,
 * the duration becomes seconds plus m:ss text, and the download and buy flags become booleans.
 * songViewPost is used on its own: it queues a Volley form POST that reports one play of a song id
 * with the app's username, and its reply or error only goes to the log.
 */
package com.dorvanix.unicornradio.playlist;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.helper.JsonParser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One track of a playlist, read from an element of the playlist's "tracks" array.
 */
public class SongModel {

    /**
     * Only the host slot is filled, from ServerUtilities.HOST.
     */
    public static final String SongViewUrl = "http://%s.castdeck.example/account/process_playlist_song.php";

    public String songID, songName, artistName, songURL, songDuration, orderURL;
    /**
     * Length in seconds, 0 when the feed gives none; songDuration is the same as "m:ss".
     */
    public int songDurationSeconds = 0;
    public boolean isAllowDownload, isAllowOrder;
    public boolean isPlaying = false;

    public SongModel(JSONObject object) {
        songID = JsonParser.getStringWithNotNull(object, "song_id");
        songName = JsonParser.getStringWithNotNull(object, "song_name");
        artistName = JsonParser.getStringWithNotNull(object, "artist_name");
        songURL = JsonParser.getStringWithNotNull(object, "song_url");
        orderURL = JsonParser.getStringWithNotNull(object, "order_url");
        // A duration that is not a whole number, such as 3:25, makes parseInt throw. The track
        // then keeps 0 seconds instead of failing to build.
        try {
            String seconds = JsonParser.getStringWithNotNull(object, "song_duration");
            if (!seconds.isEmpty())
                songDurationSeconds = Integer.parseInt(seconds);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // For example, 205 seconds gives 205 / 60 = 3 and 205 % 60 = 25, shown as 3:25, and 0
        // seconds is shown as 0:00.
        songDuration = String.format("%d:%02d", songDurationSeconds / 60, songDurationSeconds % 60);
        // optBoolean gives false when the key is missing or holds no boolean value.
        isAllowDownload = object.optBoolean("allow_download");
        // The buy button opens orderURL, so it is offered only when allowed and there is one.
        isAllowOrder = object.optBoolean("allow_order") && !orderURL.isEmpty();
    }

    /**
     * Counts one play of this track on the backend; the reply is only logged.
     */
    public void songViewPost(String songId) {
        final HashMap<String, String> post = new HashMap<>();
        // The username comes from a string resource, so every install of this build reports the
        // same name.
        post.put("username", AppController.getInstance().getString(R.string.username));
        post.put("song_id", songId);
        StringRequest postRequest = new StringRequest(Request.Method.POST, String.format(SongViewUrl, ServerUtilities.HOST),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(SongModel.class.getSimpleName(), response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(SongModel.class.getSimpleName(), String.valueOf(error.getMessage()));
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body. The map is final so that the
                // anonymous request can capture it.
                return post;
            }

        };
        AppController.getInstance().addToRequestQueue(postRequest);
    }
}
