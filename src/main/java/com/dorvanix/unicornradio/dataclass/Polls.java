/*
 * Caches the polls feed in a private preferences file and posts a vote to the backend with Volley.
 * The feed is stored as raw text by saveInPrefrecenc and read back by getPreference. It becomes an
 * array only when getJsonObject is called, so a bad download is stored as is and shows up later as
 * null. answerPoll builds the form fields, queues a POST through AppController's request queue,
 * and hands the reply to PollInterface.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the polls JSON (an array of "poll_id", "question", "answerN"/"idN") and sends votes.
 */
public class Polls {

    /**
     * String.format fills the %s slots in order, so callers must pass three arguments here; too
     * few throws a MissingFormatArgumentException.
     */
    public static final String PollsUrl = "http://%s.radiohost.example/account/users.assets/%s/json/%s/polls.json";
    public static final String PollsResultsUrl = "http://%s.radiohost.example/account/users.assets/%s/%s/json/polls-results.php";
    /**
     * Its single %s takes ServerUtilities.HOST in answerPoll.
     */
    public static final String PollProcessUrl = "http://%s.radiohost.example/account/process_poll.php";
    public static final String PollsKey = "PollsKey";
    /**
     * answerPoll sends username, poll_id and answer_id as form field names, so each constant's
     * value is the name itself.
     */
    public static final String username = "username";
    public static final String poll_id = "poll_id";
    public static final String answer_id = "answer_id";
    public static final String question = "question";

    public static void saveInPrefrecenc(String data) {
        SharedPreferences.Editor Editor = AppController.getInstance().getSharedPreferences(Polls.class.getSimpleName(),
                Context.MODE_PRIVATE).edit();
        Editor.putString(PollsKey, data);
        Editor.commit();
    }

    public static String getPreference() {
        SharedPreferences Sharedpreferences = AppController.getInstance().getSharedPreferences(Polls.class.getSimpleName(),
                Context.MODE_PRIVATE);
        return Sharedpreferences.getString(PollsKey, null);
    }

    /**
     * Null when nothing is stored or the text does not parse.
     */
    public static JSONArray getJsonObject(String data) {
        try {
            // Any exception is caught, not just JSONException, so callers only need a null check.
            return new JSONArray(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts one vote: the poll and the id of the chosen answer. The interface gets the server's
     * reply text ("SUCCESS" when the vote was counted), or "error" when the request failed.
     */
    public void answerPoll(String pollId, String answerId, final PollInterface pollInterface) {
        // Declared final because the anonymous request subclass below returns it from getParams.
        final HashMap<String, String> post = new HashMap<>();
        // The username comes from the app's string resources, not from anything the user types.
        post.put(username, AppController.getInstance().getString(R.string.username));
        post.put(poll_id, pollId);
        post.put(answer_id, answerId);

        StringRequest postRequest = new StringRequest(Request.Method.POST, String.format(PollProcessUrl, ServerUtilities.HOST),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        pollInterface.pollResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", String.valueOf(error.getMessage()));
                        // The literal "error" is the only failure signal passed on; the
                        // VolleyError is only logged, and String.valueOf keeps a null message from
                        // breaking the log call.
                        pollInterface.pollResponse("error");
                    }
                }
        ) {

            // Volley reads the form body through getParams, so every field must be in the map
            // before the request is queued.
            @Override
            protected Map<String, String> getParams() {
                return post;
            }

        };
        // The result arrives only through pollInterface, which must not be null, since both
        // callbacks call it without a check.
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    public interface PollInterface {
        public void pollResponse(String response);
    }
}
