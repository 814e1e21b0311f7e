package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;

/**
 * Holds the events JSON (fetched with ServerUtilities.getJsonWithAPI("events")), an array of
 * objects each read by EventData.
 */
public class Events {

    public static final String EventsKey = "EventsKey";
    /**
     * Bundle key of the EventData passed from the list to the detail screen.
     */
    public static final String EventModel = "EventModel";

    /**
     * commit writes synchronously, and the whole text replaces any earlier value.
     */
    public void saveInPreference(String data) {
        SharedPreferences.Editor Editor = AppController.getInstance().getSharedPreferences(Events.class.getSimpleName(),
                Context.MODE_PRIVATE).edit();
        Editor.putString(EventsKey, data);
        Editor.commit();
    }

    public String getPreference() {
        SharedPreferences Sharedpreferences = AppController.getInstance().getSharedPreferences(Events.class.getSimpleName(),
                Context.MODE_PRIVATE);
        // Null until something has been saved.
        return Sharedpreferences.getString(EventsKey, null);
    }

    /**
     * The stored events as an array, or null when nothing is stored or the text does not parse.
     */
    public JSONArray getJsonObject() {
        try {
            // Null or malformed text throws here and is caught below.
            return new JSONArray(getPreference());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
