package com.dorvanix.unicornradio.common;

import android.widget.Toast;

import com.dorvanix.unicornradio.assets.AppController;

/**
 * Shows a short toast from anywhere, using the application context.
 */
public class Toasty {

    public static void showToast(String message) {
        // Uses the application context; call it from the main thread.
        Toast.makeText(AppController.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
}
