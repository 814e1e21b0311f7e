/*
 * Caches the links JSON text in shared preferences and parses it into a JSONArray whose entries
 * carry name and url keys. getPreference returns null until saveInPrefrecenc has stored something.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class Links {

    /**
     * Three %s slots filled by the caller, over https.
     */
    public static final String LinkssUrl = "https://%s.castdeck.example/account/users.assets/%s/json/%s/links.json";
    public static final String LinksKey = "LinksKey";
    public static final String name = "name";
    public static final String url = "url";

    public static void saveInPrefrecenc(String data) {
        SharedPreferences.Editor Editor = AppController.getInstance().getSharedPreferences(Links.class.getSimpleName(),
                Context.MODE_PRIVATE).edit();
        Editor.putString(LinksKey, data);
        Editor.commit();
    }

    public static String getPreference() {
        SharedPreferences Sharedpreferences = AppController.getInstance().getSharedPreferences(Links.class.getSimpleName(),
                Context.MODE_PRIVATE);
        return Sharedpreferences.getString(LinksKey, null);
    }

    /**
     * Returns a JSONArray, not an object, or null when the text is not a valid JSON array.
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
