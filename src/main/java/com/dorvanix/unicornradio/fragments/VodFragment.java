package com.dorvanix.unicornradio.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.dorvanix.unicornradio.VideoActivity;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Episode;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the program, season and episode screens: plays a video on YouTube or in VideoActivity,
 * and counts an episode view on the backend.
 */
public class VodFragment extends Fragment {

    /**
     * Opens the YouTube video; startTime is in seconds, as the feeds give youtube_start_time.
     */
    public void playYouTubeVideo(String url, int startTime) {
        // A fragment detached from its activity plays nothing.
        if (getActivity() == null) {
            return;
        }
        // Seconds become milliseconds: 90 becomes 90000.
        CommonCode.getInstance().openYouTubeURL(getActivity(), url, startTime * 1000);
    }

    /**
     * Opens VideoActivity on the stream. contentType is "video/mp4" or "application/x-mpegurl";
     * name and image are shown over the video because "vod" is set.
     */
    public void playStandardVideo(String url, String name, String imageUrl, String contentType) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("contentType", contentType);
        intent.putExtra("vod", true);
        // A null name is sent as an empty string.
        intent.putExtra("name", name == null ? "" : name);
        // VideoActivity calls isEmpty() on the image, so it is never sent as null.
        intent.putExtra("image", imageUrl == null ? "" : imageUrl);
        startActivity(intent);
    }

    /**
     * Counts one view of the episode; the reply (SUCCESS or UPDATED) is only logged.
     */
    public void updateEpisodeViews(String episodeId, String userName) {
        // Final so that getParams in the anonymous request can return it. Volley sends these pairs
        // as the POST form body.
        final HashMap<String, String> post = new HashMap<>();
        post.put("episode_id", episodeId);
        post.put("username", userName);

        StringRequest postRequest = new StringRequest(Request.Method.POST,
                String.format(Episode.EpisodeProcessUrl, ServerUtilities.HOST),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(VodFragment.class.getSimpleName(), response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getMessage() may be null. String.valueOf turns that into "null", because
                        // Log.d does not take a null message.
                        Log.d(VodFragment.class.getSimpleName(), String.valueOf(error.getMessage()));
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                return post;
            }

        };
        // Returns at once. The count is sent in the background, and its result is only logged.
        AppController.getInstance().addToRequestQueue(postRequest);
    }
}
