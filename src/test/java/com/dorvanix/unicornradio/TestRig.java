package com.dorvanix.unicornradio;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.dorvanix.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;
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

    /**
     * Starts the app from its launcher against the stub server, as a user does, and returns the
     * screen the splash opens once it has downloaded everything.
     */
    public static Intent launch() {
        startServer();
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // peek leaves the intent in place so that the next line can take it. The 30 s allow for
        // the splash's downloads.
        if (!idleUntil(() -> Shadows.shadowOf(splash.get()).peekNextStartedActivity() != null, 30000)) {
            throw new AssertionError("the splash opened no screen");
        }
        return Shadows.shadowOf(splash.get()).getNextStartedActivity();
    }

    /** The phone main screen that the launcher opens. */
    public static PhoneMainActivity launchPhone() {
        return Robolectric.buildActivity(PhoneMainActivity.class, launch()).setup().get();
    }

    /** Taps the menu entry of that name and returns the screen that then stands in the main frame. */
    public static Fragment openMenu(PhoneMainActivity main, String name) {
        ListView menu = (ListView) main.findViewById(R.id.listView);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Entries are matched by the string form of their item, so the name must equal that
            // item's toString.
            if (name.equals(String.valueOf(menu.getAdapter().getItem(i)))) {
                // getChildAt(i) stands for position i only while the first laid-out row is
                // position 0.
                menu.performItemClick(menu.getChildAt(i), i, 0);
                // Idles so that the fragment transaction started by the click is committed before
                // the frame is read.
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
            }
        }
        throw new AssertionError("no menu entry " + name);
    }

    /** Runs the main looper until the condition holds; false when it still does not after ms. */
    public static boolean idleUntil(Callable<Boolean> condition, long ms) {
        // Wall-clock time, since the network requests run on real threads.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                // The condition is checked after each idle and before the deadline test, so it is
                // tried at least once even with ms 0. A condition that keeps throwing just runs
                // out the time.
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
                // The pause lets background threads post their results to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
    }

    /** The app's latest alert, or null when the latest dialog is none or of another kind. */
    public static SweetAlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof SweetAlertDialog ? (SweetAlertDialog) dialog : null;
    }

    /** The live threads of java.util.Timer, which the app polls chat and song titles on. */
    public static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" plus a number by default, so a Timer
            // given its own name is not found.
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                timers.add(thread);
            }
        }
        return timers;
    }
}
