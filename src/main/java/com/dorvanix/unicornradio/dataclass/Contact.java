/*
 * Holds the contact section's URL template and JSON key names, and caches the raw contact JSON
 * text in private shared preferences. A caller saves the downloaded text with saveInPrefrecenc,
 * later reads it back with getPreference and turns it into a JSONObject with getJsonObject.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact {

    public static final String ContactUrl = "http://%s.castdeck.example/account/users.assets/%s/json/%s/contact.json";
    public static final String ContactKey = "ContactKey";
    public static final String video_address = "video_address";
    public static final String real_address = "real_address";
    public static final String inbox_tab = "inbox-tab";
    public static final String InboxUrl = "http://%s.castdeck.example/account/process-inbox.php";
    public static final String contact_lat = "lat";
    public static final String contact_lng = "lng";
    public static final String website = "website";
    public static final String extra_details = "extra_details";
    public static final String email = "email";
    public static final String sms_number = "sms_number";
    public static final String phone = "phone";

    /**
     * Overwrites any earlier cached text, and commit blocks until it is written.
     */
    public static void saveInPrefrecenc(String data) {
        SharedPreferences.Editor Editor = AppController.getInstance().getSharedPreferences(Contact.class.getSimpleName(),
                Context.MODE_PRIVATE).edit();
        Editor.putString(ContactKey, data);
        Editor.commit();
    }

    public static String getPreference() {
        SharedPreferences Sharedpreferences = AppController.getInstance().getSharedPreferences(Contact.class.getSimpleName(),
                Context.MODE_PRIVATE);
        // Null means nothing has been saved yet.
        return Sharedpreferences.getString(ContactKey, null);
    }

    /**
     * Returns null instead of throwing when the text is not a valid JSON object, so callers must
     * check for null before reading fields.
     */
    public static JSONObject getJsonObject(String data) {
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
