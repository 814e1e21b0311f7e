package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the week's schedule JSON: an object keyed by day name ("Monday".."Sunday"), each an array
 * of channels with their "channel_schedule".
 */
public class Schedule {

    /**
     * Three slots, filled by callers.
     */
    public static final String ScheduleUrl = "https://%s.radioapp.example/account/users.assets/%s/%s/json/schedule.php";
    public static final String ScheduleKey = "ScheduleKey";
    /**
     * Keys inside each channel_schedule entry. FullScheduleFragment reads the same names as
     * literals, so rename both together.
     */
    public static final String channel_schedule = "channel_schedule";
    public static final String title = "title";
    public static final String desc = "desc";
    public static final String start_time = "start_time";
    public static final String end_time = "end_time";
    public static final String sch_image = "sch_image";
    public static final String sch_thumb_150 = "sch_thumb_150";

    public static void saveInPrefrecenc(String data) {
        SharedPreferences.Editor Editor = AppController.getInstance().getSharedPreferences(Schedule.class.getSimpleName(),
                Context.MODE_PRIVATE).edit();
        Editor.putString(ScheduleKey, data);
        Editor.commit();
    }

    public static String getPreference() {
        SharedPreferences Sharedpreferences = AppController.getInstance().getSharedPreferences(Schedule.class.getSimpleName(),
                Context.MODE_PRIVATE);
        return Sharedpreferences.getString(ScheduleKey, null);
    }

    /**
     * Returns the channels array of the given day, or null when the data is missing or has no
     * such day.
     */
    public static JSONArray getJsonObject(String data, String day) {
        try {
            // Day keys are case-sensitive: "monday" finds nothing, throws JSONException and
            // returns null.
            return new JSONObject(data).getJSONArray(day);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
