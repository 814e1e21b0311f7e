/*
 * Caches the MixCloud section's JSON text in shared preferences and parses it into a JSONArray of
 * tracks keyed by the mixcloud-* constants. It also holds the base addresses of the public
 * Mixcloud API and website.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class MixCloud {

    /**
     * Three %s slots filled by the caller.
     */
    public static final String MixCloudUrl = "http://%s.castdeck.example/account/users.assets/%s/json/%s/mixcloud.json";
    public static final String MixCloudKey = "MixCloudKey";
    public static final String mixcloud_title = "mixcloud-title";
    public static final String mixcloud_description = "mixcloud-description";
    public static final String mixcloud_track_url = "mixcloud-track_url";
    /**
     * Base addresses only, with no trailing slash.
     */
    public static final String MixCloudAPIJSONUrl = "https://api.mixcloud.com";
    public static final String MixCloudWebURL = "https://www.mixcloud.com";

    public static void saveInPrefrecenc(String data) {
        SharedPreferences.Editor Editor = AppController.getInstance().getSharedPreferences(MixCloud.class.getSimpleName(),
                Context.MODE_PRIVATE).edit();
        Editor.putString(MixCloudKey, data);
        Editor.commit();
    }

    public static String getPreference() {
        SharedPreferences Sharedpreferences = AppController.getInstance().getSharedPreferences(MixCloud.class.getSimpleName(),
                Context.MODE_PRIVATE);
        // Null until saveInPrefrecenc has stored data.
        return Sharedpreferences.getString(MixCloudKey, null);
    }

    /**
     * Parses an array and returns null on malformed text, catching only JSONException.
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
