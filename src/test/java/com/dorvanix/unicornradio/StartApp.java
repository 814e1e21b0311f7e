package com.dorvanix.unicornradio;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The start: `mvn -q test -Dtest=StartApp` (kept out of the normal run by surefire's exclude).
 * Launches the app against the stub server, opens the main screen the splash chooses and prints
 * what it shows: title, menu entries and the player's station.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent next = TestRig.launch();
        // The splash names the next screen by class; asSubclass throws ClassCastException if it is
        // not an Activity.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(screen, next).setup().get();
        // Runs what setup posted to the main thread before the views are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + screen.getSimpleName());
        System.out.println("Title:  " + ((TextView) main.findViewById(R.id.titleTextView)).getText());

        // The phone and tablet screens keep the menu in lists with different ids.
        ListView menu = (ListView) main.findViewById(main instanceof PhoneMainActivity ? R.id.listView : R.id.tabletMenuListView);
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // getView with no recycled row builds each entry, so rows are read even where the list
            // was never laid out.
            TextView row = (TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.menuTextView);
            entries.append(i == 0 ? "" : ", ").append(row.getText());
        }
        System.out.println("Menu:   " + entries);

        if (main instanceof PhoneMainActivity) {
            // The phone shows the player through its first menu entry.
            ((PhoneMainActivity) main).openMenuEntry("Radio_Player");
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Player: " + ((TextView) main.findViewById(R.id.stationNameTextView)).getText());
    }
}
