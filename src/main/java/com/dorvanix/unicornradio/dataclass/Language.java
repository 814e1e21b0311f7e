/*
 * Saves and reads the language choice as two separate entries in one private preferences file. The
 * index and the code are written by separate calls, each committed on its own. Nothing here ties
 * them together, so a caller that sets only one leaves the other at its old value or its default.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

/**
 * Keeps the chosen language in a SharedPreferences file named after this class: its index in
 * R.array.language_array and its locale code ("en", "es", ...).
 */
public class Language {

    /**
     * Both keys live in the same file, so their texts must stay different or one entry would
     * overwrite the other.
     */
    public static final String LanguageIndexKey = "LanguageIndexKey";
    public static final String LanguageCodeKey = "LanguageCodeKey";

    public static void setLanguageIndex(int index) {
        SharedPreferences.Editor Editor = AppController.getInstance().getSharedPreferences(Language.class.getSimpleName(),
                Context.MODE_PRIVATE).edit();
        Editor.putInt(LanguageIndexKey, index);
        // commit writes synchronously, so the index is stored even if the app is closed right
        // after.
        Editor.commit();
    }

    /**
     * Defaults to 0, the first language (English).
     */
    public static int getLanguageIndex() {
        SharedPreferences Sharedpreferences = AppController.getInstance().getSharedPreferences(Language.class.getSimpleName(),
                Context.MODE_PRIVATE);
        return Sharedpreferences.getInt(LanguageIndexKey, 0);
    }

    public static void setLanguageCode(String code) {
        SharedPreferences.Editor Editor = AppController.getInstance().getSharedPreferences(Language.class.getSimpleName(),
                Context.MODE_PRIVATE).edit();
        Editor.putString(LanguageCodeKey, code);
        // Stored as given; no check is made that the code matches the saved index.
        Editor.commit();
    }

    /**
     * Defaults to "en".
     */
    public static String getLanguageCode() {
        SharedPreferences Sharedpreferences = AppController.getInstance().getSharedPreferences(Language.class.getSimpleName(),
                Context.MODE_PRIVATE);
        return Sharedpreferences.getString(LanguageCodeKey, "en");
    }
}
