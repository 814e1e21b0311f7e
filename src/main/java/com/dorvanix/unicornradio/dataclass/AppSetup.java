/*
 * Keeps the app-setup JSON text in a private SharedPreferences file named after the class and
 * reads typed settings out of it on demand. The stored text is a JSON array whose first element
 * holds every setting, so each getter goes through getPreference and then getJsonObject. The
 * mosaic, ad and slider flags and the status title are cached in static fields after their first
 * read and are not reloaded afterwards, so saveInPrefrecenc must run before the first read to take
 * effect. saveMenuInPreferences derives four index-aligned menu arrays from the setup object and
 * stores them in the same preferences file under separate keys, which getStringArray returns.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;

public class AppSetup {
    /**
     * Format template with three %s slots that are filled in to build the setup download address.
     */
    public static final String AppSetupUrl = "http://%s.mobilecast.example/account/users.assets/%s/json/%s/app-setup.json";
    public static final String AppSetupKey = "AppSetupKey";

    public static final String AppSplashLoaded = "app_splash_loaded";
    /**
     * The menu builder does not use these constants; it composes the same "location" + index names
     * itself and stops at the first missing index.
     */
    public static final String location0 = "location0";
    public static final String location1 = "location1";
    public static final String location2 = "location2";
    public static final String location3 = "location3";
    public static final String location4 = "location4";
    public static final String location5 = "location5";
    public static final String location6 = "location6";
    public static final String location7 = "location7";
    public static final String location8 = "location8";
    public static final String location9 = "location9";
    public static final String location10 = "location10";
    public static final String location11 = "location11";
    public static final String location12 = "location12";
    public static final String location13 = "location13";
    public static final String location14 = "location14";
    public static final String location15 = "location15";
    public static final String location16 = "location16";

    public static final String app_name = "app_name";
    public static final String app_icon = "app_icon";
    public static final String user_package = "user_package";
    public static final String minimum_app_version = "minimum_app_version";
    public static final String live_studio = "live_studio";
    public static final String chat = "chat";
    public static final String auto_play = "auto_play";
    public static final String right_top_icon = "right_top_icon";
    public static final String chat_request_rate = "chat_request_rate";
    public static final String song_request = "song_request";
    public static final String google_analytics = "google_analytics";
    public static final String admob_banner_android = "admob_banner_android";
    public static final String admob_interstial_android = "admob_interstial_android";
    public static final String liked_song = "liked_song";
    public static final String mosiac = "mosiac";
    public static final String channel_slider = "channel_slider";

    public static final String radio_tags = "radio_tags";
    public static final String last_songs = "last_songs";
    public static final String contact = "contact";
    public static final String about = "about";
    public static final String schedule = "schedule";
    public static final String news = "news";
    public static final String polls = "polls";
    public static final String rank_app = "rank_app";
    public static final String multi_channel = "multi_channel";
    public static final String links = "links";
    public static final String alarm = "alarm";
    public static final String geo_channel = "geo_channel";
    public static final String podcast = "podcast";
    public static final String social = "social";

    public static final String youtube = "youtube";
    public static final String youtube_channel_id = "youtube_channel_id";
    public static final String soundcloud = "soundcloud";

    public static final String status_title = "status_title";
    public static final String status_title_color = "status_title_color";


    /**
     * The Java name and the JSON key differ: the setup key actually read is "ad_android".
     */
    public static final String app_adds = "ad_android";

    /**
     * Cache for getStatusText. It stays null while the setup has no status title, so the lookup
     * repeats on each call until a title is found.
     */
    private static String customTitle = null;

    /**
     * True only when the "mosiac" value is exactly "Active". With no saved setup, json is null and
     * getString throws NullPointerException; a missing key throws JSONException. Both are caught
     * and cache false for the life of the process.
     */
    public static boolean isMosaic() {
        if(isMosaic==null){
            JSONObject json = getJsonObject(getPreference());
            try {
                isMosaic = json.getString(mosiac).equals("Active");
            } catch (Exception e) {
                e.printStackTrace();
                isMosaic = false;
            }
        }
        return isMosaic;
    }

    private static Boolean isMosaic = null;

    /**
     * Reads the "ad_android" key. Only the exact value "Show" enables ads, and any read failure is
     * cached as false.
     */
    public static boolean isAdMode() {
        if(isAdMode==null){
            JSONObject json = getJsonObject(getPreference());
            try {
                isAdMode = json.getString(app_adds).equals("Show");
            } catch (Exception e) {
                e.printStackTrace();
                isAdMode = false;
            }
        }
        return  isAdMode;
    }

    private static Boolean isAdMode = null;

    /**
     * Same lazy, cached pattern as isMosaic, keyed on "channel_slider" matching "Active".
     */
    public static boolean isSlider() {
        if(isSlider==null){
            JSONObject json = getJsonObject(getPreference());
            try {
                isSlider = json.getString(channel_slider).equals("Active");
            } catch (Exception e) {
                e.printStackTrace();
                isSlider = false;
            }
        }
        return  isSlider;
    }

    private static Boolean isSlider = null;

    /**
     * Held only in memory, so the flag resets to off when the process restarts.
     */
    public static void setIsAlarmOn(boolean _isAlarmOn) {
        isAlarmOn = _isAlarmOn;
    }

    /**
     * The null check lets the flag read as false before any setIsAlarmOn call, without unboxing a
     * null Boolean.
     */
    public static boolean isAlarmOn() {
        if (isAlarmOn == null)
            return false;
        else return isAlarmOn;
    }

    private static Boolean isAlarmOn = null;

    /**
     * The commit is synchronous. Values already cached by the flag getters are not refreshed by a
     * new save.
     */
    public static void saveInPrefrecenc(String _appsetup) {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(AppSetup.class.getSimpleName(), MODE_PRIVATE).edit();
        editor.putString(AppSetupKey, _appsetup);
        editor.commit();
    }

    public static String getPreference() {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(AppSetup.class.getSimpleName(), MODE_PRIVATE);
        return sharedPreferences.getString(AppSetupKey, null);
    }

    /**
     * Expects array text and returns its first element. For example, "[{\"mosiac\":\"Active\"}]"
     * gives the inner object. A bare object or an empty array throws inside the try, and the
     * method returns null.
     */
    public static JSONObject getJsonObject(String _appsetup) {
        JSONObject appSetupJsonObject = null;
        try {
            appSetupJsonObject = new JSONArray(_appsetup).getJSONObject(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appSetupJsonObject;
    }

    /**
     * Parses the "chat_request_rate" string as an int, so "10" gives 10. A missing setup, a
     * missing key or non-numeric text all fall back to 5.
     */
    public static int getChatRequestRate() {
        JSONObject appSetupJsonObject = getJsonObject(getPreference());
        try {
            return Integer.parseInt(appSetupJsonObject.getString(chat_request_rate));
        } catch (Exception e) {
            e.printStackTrace();
            return 5;
        }
    }

    /**
     * Builds four parallel arrays whose entries share an index: menu id or title, light icon name,
     * dark icon name, and a custom-tab flag. On non-tablet devices a fixed player entry comes
     * first. Any JSONException aborts before the editor is touched, so no partial menu is written.
     */
    public static void saveMenuInPreferences(JSONObject json) {
        try {
            JSONArray appMenu = new JSONArray();
            JSONArray appMenuImageLight = new JSONArray();
            JSONArray appMenuImageDark = new JSONArray();
            JSONArray appMenuCustom = new JSONArray();
            if (!Desing.isTabletDevice()) {
                appMenu.put("Radio_Player");
                appMenuImageLight.put("light_menu_play");
                appMenuImageDark.put("dark_menu_play");
                appMenuCustom.put(false);
            }

            int p = 0;
            // Scans location0, location1 and so on, and stops at the first missing index, so a gap
            // in the numbering ends the menu there.
            while (json.has("location" + p)) {
                // A value containing "custom_tab" is also the key of a nested object that carries
                // "title" and "icon". For example, icon "Star Icon" becomes "light_star_icon" and
                // "dark_star_icon", while the title is stored unchanged.
                if (json.getString("location" + p).contains("custom_tab")) {
                    JSONObject customtabJsonObject = json.getJSONObject(json.getString("location" + p));
                    appMenu.put(customtabJsonObject.getString("title"));
                    appMenuImageLight.put("light_" + customtabJsonObject.getString("icon").replace(" ", "_").toLowerCase());
                    appMenuImageDark.put("dark_" + customtabJsonObject.getString("icon").replace(" ", "_").toLowerCase());
                    appMenuCustom.put(true);
                } else {
                    // For a plain value, spaces become underscores to form the id, and lower case
                    // is added for icon names. For example, "Last Songs" gives "Last_Songs",
                    // "light_last_songs" and "dark_last_songs".
                    appMenu.put(json.getString("location" + p).replace(" ", "_"));
                    appMenuImageLight.put("light_" + json.getString("location" + p).replace(" ", "_").toLowerCase());
                    appMenuImageDark.put("dark_" + json.getString("location" + p).replace(" ", "_").toLowerCase());
                    appMenuCustom.put(false);
                }
                p++;
            }
            // Appends one extra fixed entry only when the username string resource equals "41".
            if (AppController.getInstance().getString(R.string.username).equals("41")) {
                appMenu.put("MediaFire");
                appMenuImageLight.put("light_mediafire");
                appMenuImageDark.put("dark_mediafire");
                appMenuCustom.put(false);
            }

            // Shares the setup preferences file but uses distinct keys, so the stored setup text
            // is left intact.
            SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(AppSetup.class.getSimpleName(), MODE_PRIVATE).edit();
            editor.putString("Menu", appMenu.toString());
            editor.putString("Light", appMenuImageLight.toString());
            editor.putString("Dark", appMenuImageDark.toString());
            editor.putString("Custom", appMenuCustom.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored JSON array text for a key such as "Menu" or "Light", or null if the menu
     * was never saved.
     */
    public static String getStringArray(String _name) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(AppSetup.class.getSimpleName(), MODE_PRIVATE);
        return sharedPreferences.getString(_name, null);
    }

    /**
     * An empty string still counts as having status text; only null does not.
     */
    public static boolean haveStatusText() {
        return getStatusText() != null;
    }

    /**
     * Returns the cached title first. Otherwise it reads "status_title" and returns null when the
     * setup or the key is absent. On a read error it returns "", which is then cached and reused.
     */
    public static String getStatusText() {
        String _statusTittle = null;

        if (customTitle != null)
            return customTitle;

        JSONObject appSetupJsonObject = getJsonObject(getPreference());
        if (appSetupJsonObject != null)
            try {
                if (appSetupJsonObject.has(AppSetup.status_title))
                    _statusTittle = appSetupJsonObject.getString(AppSetup.status_title);
            } catch (Exception e) {
                e.printStackTrace();
                _statusTittle = "";
            }
        customTitle = _statusTittle;
        return _statusTittle;
    }

    /**
     * Not cached, so the setup is re-read on each call. Color.parseColor accepts forms such as
     * "#FF0000". Unparsable text throws IllegalArgumentException, is caught, and leaves the
     * default black.
     */
    public static int getStatusColor() {
        int _statusTittleColor = Color.BLACK;

        JSONObject appSetupJsonObject = getJsonObject(getPreference());
        if (appSetupJsonObject != null)
            try {
                if (appSetupJsonObject.has(AppSetup.status_title_color))
                    _statusTittleColor = Color.parseColor(appSetupJsonObject.getString(AppSetup.status_title_color));
            } catch (Exception e) {
                e.printStackTrace();
            }

        return _statusTittleColor;
    }
}
