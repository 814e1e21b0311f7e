/*
 * Stores and reads on/off flags under keys the caller chooses. Both methods reach the same private
 * preferences file through AppController's instance, so a flag written by setAlarmOn is what
 * isAlarmOn reads back.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

/**
 * Keeps wake-up alarm flags in a SharedPreferences file named after this class.
 */
public class Alarm {

    public static final String AlarmKey = "AlarmKey";

    public static void setAlarmOn(String key, boolean isOn) {
        SharedPreferences.Editor Editor = AppController.getInstance().getSharedPreferences(Alarm.class.getSimpleName(),
                Context.MODE_PRIVATE).edit();
        Editor.putBoolean(key, isOn);
        // commit writes to disk before returning, so the flag is kept even if the process ends
        // right after.
        Editor.commit();
    }

    public static boolean isAlarmOn(String key) {
        SharedPreferences Sharedpreferences = AppController.getInstance().getSharedPreferences(Alarm.class.getSimpleName(),
                Context.MODE_PRIVATE);
        // A key that was never set reads as off.
        return Sharedpreferences.getBoolean(key, false);
    }
}
