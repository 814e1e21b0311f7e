/*
 * Reads the cached design JSON to drive the app's look: theme mode, logo banner and named colors,
 * plus builders for gradient backgrounds. The raw JSON text is saved with saveInPrefrecenc, and
 * each lookup reparses it through getPreference and getJsonObject. isLightMode and logoBanner keep
 * their first result in static fields for the life of the process, so a later save does not change
 * them unless those fields are reset, while getDesingColor reads afresh on each call. The gradient
 * builders take a color string in a form Color.parseColor accepts.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONObject;

public class Desing {

    public static final String API_NAME = "design";
    public static final String DesingUrl = "http://%s.castdeck.example/account/users.assets/%s/json/%s/design.json";
    public static final String DesingKey = "DesingKey";
    public static final String SPLASH_SCREEN = "splash_screen";
    public static final String TABLET_SPLASH_SCREEN = "ipad_splash_screen";
    public static final String LOGO_BANNER = "logobanner";
    public static final String THEME_NAME = "theme_name";
    public static final String MENU_COLOR = "menu_color";
    public static final String TOP_BAR_COLOR = "top_bar_color";
    public static final String BACKGROUND_COLOR = "background_color";
    public static final String BACKGROUND_MENU_COLOR = "menu_background_color";
    /**
     * Null until isLightMode() first runs, and public, so assigning null forces a re-read.
     */
    public static Boolean isLightMode;
    private static String logoBanner;


    /**
     * Answered by the isTablet boolean resource.
     */
    public static boolean isTabletDevice() {
        return AppController.getInstance().getResources().getBoolean(R.bool.isTablet);
    }

    public static void saveInPrefrecenc(String data) {
        SharedPreferences.Editor Editor = AppController.getInstance().getSharedPreferences(Desing.class.getSimpleName(),
                Context.MODE_PRIVATE).edit();
        Editor.putString(DesingKey, data);
        Editor.commit();
    }

    public static String getPreference() {
        SharedPreferences Sharedpreferences = AppController.getInstance().getSharedPreferences(Desing.class.getSimpleName(),Context.MODE_PRIVATE);
        return Sharedpreferences.getString(DesingKey, null);
    }

    /**
     * Catches every exception, so bad or missing text yields null rather than a crash.
     */
    public static JSONObject getJsonObject(String data) {
        JSONObject response = null;
        try {
            response = new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public static boolean isLightMode() {
        if (isLightMode == null) {
            try {
                // If no design is cached, getJsonObject returns null and this call throws, and the
                // catch turns that case or a missing key into false.
                isLightMode = getJsonObject(getPreference()).getString(THEME_NAME).equals("light");
            } catch (Exception e) {
                e.printStackTrace();
                isLightMode = false;
            }
        }
        return isLightMode;
    }

    public static String logoBanner() {
        if (logoBanner == null) {
            try {
                logoBanner = getJsonObject(getPreference()).getString(LOGO_BANNER);
            } catch (Exception e) {
                e.printStackTrace();
                // The empty string marks failure and also stops further lookups, since only null
                // triggers one.
                logoBanner = "";
            }
        }
        return logoBanner;
    }

    /**
     * Looks up the key named by design, e.g. TOP_BAR_COLOR, and returns "#000000" when the design
     * or the key is missing.
     */
    public static String getDesingColor(String design) {
        String color = "#000000";
        try {
            color = getJsonObject(getPreference()).getString(design);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    /**
     * Builds a vertical gradient from the given color at the top to light grey in light themes or
     * dark grey otherwise. An unparsable color string makes Color.parseColor throw
     * IllegalArgumentException.
     */
    public static GradientDrawable getCustomGradient(String color, boolean isLightTheme) {
        int _2ndColor;
        if(isLightTheme)
            _2ndColor = Color.parseColor("#cccccc");
        else
            _2ndColor = Color.parseColor("#333333");
        int _color = Color.parseColor(color);

        GradientDrawable sd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{_color, _2ndColor});
        sd.setCornerRadius(1f);
        sd.setShape(GradientDrawable.RECTANGLE);
        return sd;
    }

    public static GradientDrawable getTapGradient(String color, boolean isLightTheme) {
        int _2ndColor;
        if(isLightTheme)
            _2ndColor = Color.parseColor("#eeeeee");
        else
            _2ndColor = Color.parseColor("#555555");


        int _color = Color.parseColor(color);
        // Lightens each channel by 20 and caps it at 255, e.g. #102030 becomes #243444 and #F0F0F0
        // becomes #FFFFFF. The input alpha is dropped.
        int redValue = 20 + (_color >> 16 & 0xFF);
        int greenValue = 20 + (_color >> 8 & 0xFF);
        int blueValue = 20 + (_color >> 0 & 0xFF);
        if (redValue > 255)
            redValue = 255;
        if (greenValue > 255)
            greenValue = 255;
        if (blueValue > 255)
            blueValue = 255;

        _color = (redValue << 16) + (greenValue << 8) + (blueValue << 0);

        // Each channel is at least 20, so red is never zero and toHexString always yields six
        // digits, and parseColor then makes the color fully opaque.
        _color = Color.parseColor("#" + Integer.toHexString(_color));
        GradientDrawable sd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{_color, _2ndColor});
        sd.setCornerRadius(1f);
        sd.setShape(GradientDrawable.RECTANGLE);
        return sd;
    }

    public static GradientDrawable getFadeGradient(String color, boolean isLightTheme) {
        int _2ndColor;
        if(isLightTheme)
            _2ndColor = Color.WHITE;
        else
            _2ndColor = Color.BLACK;
        // The two leading 0 entries are fully transparent, so the result fades from clear to white
        // in light themes or to black otherwise.
        GradientDrawable sd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, 0 , _2ndColor});
        sd.setCornerRadius(1f);
        sd.setShape(GradientDrawable.RECTANGLE);
        sd.setGradientCenter(0,120);
        return sd;
    }



}
