/*
 * Caches the gallery JSON text in shared preferences and parses it into a JSONArray of entries
 * whose keys are given by the constants. Callers save with saveInPrefrecenc, read with
 * getPreference, which returns null until something is saved, and then parse with getJsonObject.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class Gallery {

    /**
     * Three %s slots filled by the caller.
     */
    public static final String GalleyUrl = "http://%s.castdeck.example/account/users.assets/%s/json/%s/gallery.json";
    public static final String GalleyKey = "GalleyKey";
    public static final String gallery_image = "image";
    public static final String gallery_title = "title";
    public static final String gallery_description = "description";
    public static final String gallery_image_300 = "image_thumb_300";
    public static final String gallery_image_150 = "image_thumb_150";
    public static final String gallery_images = "images";


    public static void saveInPrefrecenc(String data) {
        SharedPreferences.Editor Editor = AppController.getInstance().getSharedPreferences(YouTube.class.getSimpleName(),
                Context.MODE_PRIVATE).edit();
        Editor.putString(GalleyKey, data);
        Editor.commit();
    }

    public static String getPreference() {
        SharedPreferences Sharedpreferences = AppController.getInstance().getSharedPreferences(YouTube.class.getSimpleName(),
                Context.MODE_PRIVATE);
        return Sharedpreferences.getString(GalleyKey, null);
    }

    /**
     * Despite the name, parses a JSON array, and returns null when the text is not a valid array
     * so callers must check before iterating.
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
