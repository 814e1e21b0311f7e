package com.dorvanix.unicornradio.dataclass;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends song events to the backend: a like from the last songs list, and a play of a podcast.
 * Liked songs themselves are kept locally in DatabaseHelper's Songs table by the caller.
 */
public class Song {

    /**
     * The slot takes ServerUtilities.HOST in both URLs.
     */
    public static final String LikeSongUrl = "http://%s.castdeck.example/account/process_song_like.php";
    public static final String PodcastPlayUrl = "http://%s.castdeck.example/account/process_podcast.php";
    public static final String username = "username";
    public static final String song_title = "song_title";
    public static final String artist_name = "artist_name";
    public static final String artist_json = "artist_json";
    public static final String song_id = "song_id";

    /**
     * Answers the server's reply text, "SUCCESS" or "UPDATED" when the like was counted, or
     * "error" when the request failed.
     */
    public void likeSong(String songTitle, String artistName, String artistJson, final SongInterface songInterface) {
        // Field names match the constants above; these are the form fields sent by sendPost.
        HashMap<String, String> post = new HashMap<>();
        post.put(username, AppController.getInstance().getString(R.string.username));
        post.put(song_title, songTitle);
        post.put(artist_name, artistName);
        // The artist JSON can be null when no artist data was found.
        post.put(artist_json, artistJson == null ? "" : artistJson);
        sendPost(String.format(LikeSongUrl, ServerUtilities.HOST), post, songInterface);
    }

    /**
     * Counts one play of the podcast with this song_id; the reply is only logged.
     */
    public void podcastPost(String songId) {
        // Passes no callback, so the outcome is only logged.
        HashMap<String, String> post = new HashMap<>();
        post.put(username, AppController.getInstance().getString(R.string.username));
        post.put(song_id, songId);
        sendPost(String.format(PodcastPlayUrl, ServerUtilities.HOST), post, null);
    }

    /**
     * songInterface may be null; both listeners check it before calling.
     */
    private void sendPost(String url, final HashMap<String, String> post, final SongInterface songInterface) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(Song.class.getSimpleName(), response);
                        if (songInterface != null)
                            songInterface.postResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getMessage can be null, hence valueOf.
                        Log.d(Song.class.getSimpleName(), String.valueOf(error.getMessage()));
                        if (songInterface != null)
                            songInterface.postResponse("error");
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body.
                return post;
            }

        };
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Called at most once per request, with the reply text or "error".
     */
    public interface SongInterface {
        public void postResponse(String response);
    }
}
