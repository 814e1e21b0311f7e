package com.dorvanix.unicornradio.assets;

import android.os.Build;

/**
 * Device checks shared by the players and the web views.
 */
public class DeviceUtils {

    /**
     * True when the running Android release is older than the given API level, so
     * isOSUnderSDK(21) is true up to KitKat and false from Lollipop on.
     */
    public static boolean isOSUnderSDK(int sdk) {
        // SDK_INT is the API level of the device the app runs on, not the level it was built
        // against.
        return Build.VERSION.SDK_INT < sdk;
    }
}
