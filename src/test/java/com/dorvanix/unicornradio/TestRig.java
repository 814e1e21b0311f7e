package com.dorvanix.unicornradio;

import android.os.Looper;

import com.dorvanix.stubserver.StubServer;

import org.robolectric.Shadows;

import java.util.concurrent.Callable;

/**
 * What the tests share: the stub server (started once per JVM) and a wait that keeps the main
 * looper running while the app's requests go out over the network.
 */
public final class TestRig {

    private TestRig() {
    }

    public static void startServer() {
        StubServer.start();
    }

    /** Runs the main looper until the condition holds; false when it still does not after ms. */
    public static boolean idleUntil(Callable<Boolean> condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
            } catch (Exception ignored) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
