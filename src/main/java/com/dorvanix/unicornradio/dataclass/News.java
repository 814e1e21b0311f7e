/*
 * Caches the news JSON text in shared preferences and parses it into a JSONArray of items read
 * with the key constants. The flow is to save with saveInPrefrecenc, load with getPreference and
 * parse with getJsonObject. A null from either of the last two means there is no usable cache.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class News {

    /**
     * Three %s slots, and the address points at a PHP script rather than a static json file.
     */
    public static final String NewsUrl = "http://%s.castdeck.example/account/users.assets/%s/%s/json/news.php";
    public static final String NewsKey = "NewsKey";
    public static final String news_id = "news_id";
    public static final String news_image = "news_image";
    public static final String news_thumb = "news_thumb";
    public static final String news_date_time = "news_date_time";
    public static final String news_body = "news_body";
    public static final String news_summary = "news_summary";
    public static final String news_url = "news_url";
    public static final String title = "title";
    public static final String news_author = "author";

    public static void saveInPrefrecenc(String data) {
        SharedPreferences.Editor Editor = AppController.getInstance().getSharedPreferences(News.class.getSimpleName(),
                Context.MODE_PRIVATE).edit();
        Editor.putString(NewsKey, data);
        Editor.commit();
    }

    public static String getPreference() {
        SharedPreferences Sharedpreferences = AppController.getInstance().getSharedPreferences(News.class.getSimpleName(),
                Context.MODE_PRIVATE);
        return Sharedpreferences.getString(NewsKey, null);
    }

    /**
     * Returns a JSONArray, or null when the text is not a valid array, catching only
     * JSONException.
     */
    public static JSONArray getJsonObject(String data) {
        try {
            return new JSONArray(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
