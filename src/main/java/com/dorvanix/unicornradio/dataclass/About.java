/*
 * Persists the raw about-page JSON text in a private SharedPreferences file named after the class
 * and reads it back. getJsonObject turns that text into a JSONObject for callers. AboutUrl is a
 * format template with three %s slots for building the download address.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;

public class About {
    public static final String AboutUrl = "http://%s.mobilecast.example/account/users.assets/%s/json/%s/about.json";
    public static final String AboutKey = "AboutKey";
    public static final String page_title = "page_title";
    public static final String page_descrp = "page_descrp";

    /**
     * Uses commit, which writes synchronously, so a getPreference call made right after this sees
     * the new text.
     */
    public static void saveInPrefrecenc(String _about) {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(About.class.getSimpleName(), MODE_PRIVATE).edit();
        editor.putString(AboutKey, _about);
        editor.commit();
    }

    public static String getPreference() {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(About.class.getSimpleName(), MODE_PRIVATE);
        return sharedPreferences.getString(AboutKey, null);
    }

    /**
     * Any parse failure, such as malformed text, is swallowed and yields null, so callers must
     * null-check the result.
     */
    public static JSONObject getJsonObject(String _about) {
        JSONObject aboutJsonObject = null;
        try {
            aboutJsonObject = new JSONObject(_about);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aboutJsonObject;
    }
}
