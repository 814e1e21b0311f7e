/*
 * Groups the chat feature's shared constants with static helpers: two Volley POST calls that go
 * through the app-wide request queue, a small preferences store for the chat user, and two date
 * helpers. The URL constants are format templates whose %s slots callers fill, and the other
 * strings name keys used with chat data and preferences. Both POST helpers return at once and
 * their results arrive later, but only sendChatMessage reports them, through ChatInterface. The
 * user's name, image and id are written together and read back as one array in that same order.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.dorvanix.unicornradio.assets.AppController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class Chat {

    /**
     * Template with two %s slots that callers fill with String.format before requesting.
     */
    public static final String ChatUrl = "http://%s.castdeck.example/account/users.assets/%s/json/chat.json";
    public static final String message = "message";
    public static final String profile_id = "profile_id";
    public static final String profile_type = "profile_type";
    public static final String profile_img = "profile_img";
    public static final String date_time = "date_time";
    public static final String name = "name";
    public static final String PREFERENCE_GOOGLE_IS_LOGGED_IN = "GOOGLE_IS_LOGGED_IN";
    public static final String PREFERENCE_FACEBOOK_IS_LOGGED_IN = "FACEBOOK_IS_LOGGED_IN";
    public static final String PREFERENCE_USER_ID = "PREFERENCE_USER_ID";
    public static final String CHAT_USERNAME = "CHAT_USERNAME";
    public static final String CHAT_USERNAME_IMG = "CHAT_USERNAME_IMG";
    /**
     * Takes three %s slots, one more than the other chat templates.
     */
    public static final String RecentChatMessagesUrl = "http://%s.castdeck.example/account/users.assets/%s/%s/json/next_chat_message.php";
    public static final String LastChantUrl = "http://%s.castdeck.example/account/users.assets/%s/json/last_chat_time.json";
    public static final String message_id = "message_id";
    public static final String limit = "limit";


    /**
     * Sends the map as form fields and ignores both the reply and any failure, so callers get no
     * signal either way.
     */
    public static void postUserToServer(final HashMap<String, String> post) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.castdeck.example/account/process_chat_user.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {

            // Returns the caller's map itself rather than a copy, so edits made to it before
            // Volley builds the body are sent too.
            @Override
            protected Map<String, String> getParams() {
                return post;
            }

        };
        // add it to the RequestQueue
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Posts the message fields and reports the outcome once through chatInterface: the raw reply
     * body on success, or the literal string "error" on any Volley failure.
     */
    public static void sendChatMessage(final HashMap<String, String> post, final ChatInterface chatInterface) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.castdeck.example/account/process_chat.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        chatInterface.postResponse(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error handling
                        Log.d("Error.Response", String.valueOf(error.getMessage()));
                        // Failures collapse to this fixed string, so a caller cannot tell a failed
                        // request from a server reply whose body is exactly "error".
                        chatInterface.postResponse("error");
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                return post;
            }

        };
        // add it to the RequestQueue
        AppController.getInstance().addToRequestQueue(postRequest);


    }


    /**
     * Stores all three values in one edit, and commit writes synchronously, so a read right after
     * this call sees the new values.
     */
    public static void saveUserInPreference(String userName, String userImg, String userId) {
        SharedPreferences.Editor Editor = AppController.getInstance().getSharedPreferences(Chat.class.getSimpleName(),
                Context.MODE_PRIVATE).edit();
        Editor.putString(CHAT_USERNAME, userName);
        Editor.putString(CHAT_USERNAME_IMG, userImg);
        Editor.putString(PREFERENCE_USER_ID, userId);
        Editor.commit();
    }


    /**
     * Returns {userName, userImg, userId} in that index order, and any value never saved comes
     * back as an empty string, not null.
     */
    public static String[] getUserFromPreference() {
        SharedPreferences Sharedpreferences = AppController.getInstance().getSharedPreferences(Chat.class.getSimpleName(),
                Context.MODE_PRIVATE);
        String userName = Sharedpreferences.getString(CHAT_USERNAME, "");
        String userImg = Sharedpreferences.getString(CHAT_USERNAME_IMG, "");
        String userId = Sharedpreferences.getString(PREFERENCE_USER_ID, "");
        return new String[]{userName, userImg, userId};
    }

    /**
     * Parses dateStr as a UTC timestamp in yyyy-MM-dd HH:mm:ss form and reprints it in the
     * device's default zone, e.g. 10:00:00 UTC becomes 12:00:00 on a device at UTC+2. Returns null
     * when the text does not match the pattern.
     */
    public static String convertFromGmtDateToLocale(String dateStr) {
        // parse the input as UTC
        SimpleDateFormat utcTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utcTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date myDate = null;
        try {
            myDate = utcTime.parse(dateStr);
            SimpleDateFormat pstFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            pstFormat.setTimeZone(TimeZone.getDefault());
            return pstFormat.format(myDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Truncates both the current time and the given date to local midnight, then returns false
     * only if the given day is earlier, so any later date also returns true.
     */
    public static boolean isDateIsToday(Date dateToComp) {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY,0);
        now.set(Calendar.MILLISECOND,0);
        now.set(Calendar.SECOND,0);
        now.set(Calendar.MINUTE,0);
        Date dateToNewDate = now.getTime();

        Calendar dateToCom = Calendar.getInstance();
        dateToCom.setTime(dateToComp);

        // reset hour, minutes, seconds and millis
        dateToCom.set(Calendar.HOUR_OF_DAY,0);
        dateToCom.set(Calendar.MILLISECOND,0);
        dateToCom.set(Calendar.SECOND,0);
        dateToCom.set(Calendar.MINUTE,0);

        if(dateToCom.getTime().before(dateToNewDate)){
            return false;
        }
        return true;
    }

    /**
     * Callback for sendChatMessage, where postResponse receives either the server body or "error".
     */
    public interface ChatInterface {
        public void postResponse(String response);
    }
}
