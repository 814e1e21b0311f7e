/*
 * Caches the feed list as raw text in a private preferences file and parses it on demand.
 * saveInPrefrecenc and getPreference share RssKey in a file named after this class. getJsonObject
 * takes the text as an argument, so it can parse a fresh download with or without storing it.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;

/**
 * Holds the list of RSS feeds: an array of "rss_name", "rss_url" and "rss_top_logo".
 */
public class RSS {

    /**
     * String.format fills the three %s slots in order; passing fewer arguments throws a
     * MissingFormatArgumentException.
     */
    public static final String RssUrl = "https://%s.radioapp.example/account/users.assets/%s/json/%s/rss.json";
    public static final String RssKey = "RssKey";
    /**
     * Keys read from each object of the parsed array.
     */
    public static final String rss_name = "rss_name";
    public static final String rss_url = "rss_url";
    public static final String rss_top_logo = "rss_top_logo";

    public static void saveInPrefrecenc(String data) {
        SharedPreferences.Editor Editor = AppController.getInstance().getSharedPreferences(RSS.class.getSimpleName(),
                Context.MODE_PRIVATE).edit();
        Editor.putString(RssKey, data);
        Editor.commit();
    }

    public static String getPreference() {
        SharedPreferences Sharedpreferences = AppController.getInstance().getSharedPreferences(RSS.class.getSimpleName(),
                Context.MODE_PRIVATE);
        // Returns null before the first save; passing that to getJsonObject yields null rather
        // than an empty array.
        return Sharedpreferences.getString(RssKey, null);
    }

    /**
     * Null when nothing is stored or the text does not parse.
     */
    public static JSONArray getJsonObject(String data) {
        // Every exception is caught, so a cut-off download gives null instead of crashing the
        // caller.
        try {
            return new JSONArray(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
