/*
 * These Robolectric tests cover the splash screen's alarm and push handling, the phone and tablet
 * main screens, the station player and the mosaic grid. Each test works through real views: it
 * taps rows and buttons, then idles the main looper so that committed fragment transactions and
 * sent broadcasts run before it reads the screen. Outgoing RadioService requests are read from the
 * application's queue of started services. Because radioIntent empties that queue, a test calls it
 * once before an action so that the next call sees only what the action started. Channel and
 * AppSetup keep static state such as the current station, which carries from one step to the next.
 */
package com.dorvanix.unicornradio;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.fragments.FavoriteSongsFragment;
import com.dorvanix.unicornradio.fragments.LinksFragment;
import com.dorvanix.unicornradio.fragments.MosaicFragment;
import com.dorvanix.unicornradio.fragments.NewsFragment;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;
import com.dorvanix.unicornradio.fragments.WebFragment;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start's alarm and push, the phone and tablet main screens, the station player and the mosaic. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    /**
     * Runs once before any test of this class, so every test shares whatever TestRig.startServer
     * prepares.
     */
    @BeforeClass
    public static void server() {
        TestRig.startServer();
    }

    private static void idle() {
        // Runs every task already queued on the main looper. Without this, fragment changes
        // committed by a click and broadcast receivers would not have run when the next assertion
        // reads the views.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last RadioService intent the app started since the previous call (others dropped). */
    private static Intent radioIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent found = null;
        // Each call to getNextStartedService removes one intent from the shadow's queue, so the
        // loop empties the queue. A later match overwrites an earlier one, so the method returns
        // the last RadioService intent, or null if none was started.
        for (Intent i; (i = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            // Intents for other services are consumed by the loop but otherwise ignored.
            if (RadioService.class.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }

    private static String stationOf(Intent radio) throws Exception {
        // The service intent carries its station as JSON text, and the station's name is read
        // under the key held in Channel.channel_name.
        return new JSONObject(radio.getStringExtra(RadioService.STATION_JSON)).getString(Channel.channel_name);
    }

    private static void broadcast(int buffering, String metadata) {
        // The tests use these buffering codes: 2 makes the player show radio_playing, 4 shows
        // radio_error, and 5 with a metadata JSON fills in the song, artist and cover.
        Intent intent = new Intent(RadioService.BROADCAST_BUFFER).putExtra("buffering", buffering);
        if (metadata != null) {
            intent.putExtra("metadata", metadata);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // sendBroadcast only queues delivery, so the looper must run before the player's text
        // reflects the code.
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Fragment current(android.support.v4.app.FragmentActivity main) {
        // The fragment in mainFrameLayout is the screen the user currently sees.
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    /** The title that the main screen's top bar shows. */
    private static String title(Activity main) {
        return text(main.findViewById(R.id.topBarLayout), R.id.titleTextView);
    }

    /** Taps the menu row of the nth custom tab (its item is the tab's JSON), counting from 0. */
    private static void tapCustomTab(ListView menu, int nth) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Rows whose item is not a JSONObject are plain menu entries and are skipped without
            // counting. The comparison reads nth before decrementing it, so with nth 1 the first
            // JSON row gives 1 == 0 and leaves nth at 0, and the second JSON row is the one
            // tapped.
            if (menu.getAdapter().getItem(i) instanceof JSONObject && nth-- == 0) {
                menu.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        // Reached when the menu holds fewer than nth + 1 custom tab rows.
        throw new AssertionError("no such custom tab in the menu");
    }

    /** Taps the station's picture in the mosaic grid (two stations a row). */
    private static void tapMosaicStation(Fragment mosaic, int station) {
        ListView grid = (ListView) mosaic.getView().findViewById(R.id.mosaicListView);
        // A station's row is station / 2 and its side is station % 2. For example, station 2 is in
        // row 1 on the left (channelImageView1), and station 1 is in row 0 on the right
        // (channelImageView2).
        View row = grid.getAdapter().getView(station / 2, null, grid);
        row.findViewById(station % 2 == 0 ? R.id.channelImageView1 : R.id.channelImageView2).performClick();
        idle();
    }

    @Test
    public void alarmStartPlaysCurrentStationAndPushIsShown() throws Exception {
        // Station 1 is the one the alarm is expected to start playing.
        Channel.setCurrentStation(1);
        AppSetup.setIsAlarmOn(true);
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("title", "Tonight").putExtra("body", "Live from the studio");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        // Idles for up to 30000 ms until the splash has started its next activity; by then it must
        // also have sent its RadioService request.
        assertTrue(TestRig.idleUntil(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null, 30000));

        Intent radio = radioIntent();
        assertEquals(RadioService.SERVICE_PLAY, radio.getAction());
        assertEquals("Unicorn Talk", stationOf(radio));
        // Starting play from the alarm is expected to switch the alarm flag off.
        assertFalse(AppSetup.isAlarmOn());

        // The main screen receives the station set above through the "position" extra.
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("position", -1));
        // The push's title and body extras are passed on to the main screen, which is expected to
        // show them in a SweetAlertDialog.
        Robolectric.buildActivity(PhoneMainActivity.class, next).setup();
        SweetAlertDialog alert = TestRig.latestAlert();
        assertEquals("Tonight", alert.getTitleText());
        assertEquals("Live from the studio", alert.getContentText());
    }

    @Test
    public void phoneMenuEntryOpensItsScreenAndMosaicButtonReturnsToGrid() {
        PhoneMainActivity main = TestRig.launchPhone();
        // The setup turns the mosaic on: it is the start page, without its own button.
        assertTrue(current(main) instanceof MosaicFragment);
        assertEquals(View.GONE, main.findViewById(R.id.mosaicImageButton).getVisibility());
        // every entry shows its icon
        ListView menu = (ListView) main.findViewById(R.id.listView);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for each position, so every
            // menu entry's icon is checked.
            assertNotNull(((ImageView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.menuImageView)).getDrawable());
        }

        // openMenu returns the fragment that the named menu entry opened.
        assertTrue(TestRig.openMenu(main, "Links") instanceof LinksFragment);
        assertEquals("Links", title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mosaicImageButton).getVisibility());

        main.findViewById(R.id.mosaicImageButton).performClick();
        idle();
        assertTrue(current(main) instanceof MosaicFragment);
        assertEquals(View.GONE, main.findViewById(R.id.mosaicImageButton).getVisibility());
    }

    @Test
    public void customTabOpensWebFragmentWithItsTitleAndUrlAndAnotherTabReplacesIt() {
        PhoneMainActivity main = TestRig.launchPhone();
        tapCustomTab((ListView) main.findViewById(R.id.listView), 0);
        Fragment web = current(main);
        assertTrue(web instanceof WebFragment);
        assertEquals("http://www.radioapp.example/custom.html", web.getArguments().getString("url"));
        assertEquals("Our Website", title(main));

        // A second custom tab reuses the WebFragment mechanism with its own URL and title.
        tapCustomTab((ListView) main.findViewById(R.id.listView), 1);
        assertEquals("http://www.radioapp.example/custom.html#requests", current(main).getArguments().getString("url"));
        assertEquals("Song Requests", title(main));
        // One back press lands on the mosaic, so the second tab did not leave the first one on the
        // back stack.
        main.onBackPressed();
        idle();
        assertTrue(current(main) instanceof MosaicFragment);
    }

    @Test
    public void optionsMenuHasFourItemsAndPlayerShowsShareAndLiked() {
        PhoneMainActivity main = TestRig.launchPhone();
        TestRig.openMenu(main, "Radio_Player");
        // The options menu as the action bar builds it: the screen's items, then its fragments'.
        Menu menu = new RoboMenu(main);
        // Fills the RoboMenu the same way the framework fills the action bar's options panel.
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertEquals(4, menu.size());
        // While the player is shown, the right bar item is hidden but share and liked are visible.
        assertFalse(menu.findItem(R.id.action_right_bar).isVisible());
        assertTrue(menu.findItem(R.id.action_share).isVisible());
        assertTrue(menu.findItem(R.id.action_liked).isVisible());

        Shadows.shadowOf(main).clickMenuItem(R.id.action_share);
        // Sharing starts a chooser, and the chooser's EXTRA_INTENT holds the share intent, whose
        // text names the current station.
        Intent share = Shadows.shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Listening to Unicorn Hits on " + main.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_TEXT));
        // clickMenuItem returns true when the screen handled the item; here it opens the side menu
        // list.
        assertTrue(Shadows.shadowOf(main).clickMenuItem(R.id.action_menu));
        assertTrue(main.findViewById(R.id.listView).isShown());
        Shadows.shadowOf(main).clickMenuItem(R.id.action_liked);
        idle();
        assertTrue(current(main) instanceof FavoriteSongsFragment);
        assertEquals(main.getString(R.string.Liked_Songs), title(main));
        // Opening the liked songs screen from the options menu closes the side menu.
        assertFalse(main.findViewById(R.id.listView).isShown());
    }

    @Test
    public void playButtonPlaysAndStopsStationThroughRadioServiceAndFollowsBroadcasts() throws Exception {
        PhoneMainActivity main = TestRig.launchPhone();
        View player = TestRig.openMenu(main, "Radio_Player").getView();
        assertEquals("Unicorn Hits", text(player, R.id.stationNameTextView));
        // Drops any service intents left over from the launch, so that the next call sees only
        // what the play button starts.
        radioIntent();

        player.findViewById(R.id.radioPlayImageButton).performClick();
        Intent radio = radioIntent();
        assertEquals(RadioService.SERVICE_PLAY, radio.getAction());
        assertEquals("Unicorn Hits", stationOf(radio));

        broadcast(2, null);
        assertEquals(main.getString(R.string.radio_playing), text(player, R.id.radioStatusTextView));
        // The cover is taken from artist_json.results[0].artworkUrl100, and a cover being present
        // makes coverImageView visible.
        broadcast(5, "{\"is_song\":true,\"song_name\":\"Blue Sky\",\"artist_name\":\"The Horns\","
                + "\"artist_json\":{\"results\":[{\"artworkUrl100\":\"http://www.castdeck.example/images/cover.jpg\"}]}}");
        assertEquals("Blue Sky", text(player, R.id.songNameTextView));
        assertEquals("The Horns", text(player, R.id.artistNameTextView));
        assertEquals(View.VISIBLE, player.findViewById(R.id.coverImageView).getVisibility());

        // A second click on the same button while the station plays sends a stop request instead.
        player.findViewById(R.id.radioPlayImageButton).performClick();
        assertEquals(RadioService.SERVICE_STOP, radioIntent().getAction());
        broadcast(4, null);
        assertEquals(main.getString(R.string.radio_error), text(player, R.id.radioStatusTextView));
    }

    @Test
    public void sliderStationSwitchesThePlayingRadio() throws Exception {
        PhoneMainActivity main = TestRig.launchPhone();
        RadioPlayerFragment player = (RadioPlayerFragment) TestRig.openMenu(main, "Radio_Player");
        RecyclerView slider = (RecyclerView) player.getView().findViewById(R.id.stationRecyclerView);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // Marks the radio as playing, which is why switching stations is expected to send
        // SERVICE_STOP_AND_PLAY instead of a plain play request.
        broadcast(2, null);
        radioIntent();

        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // the slider is scrolled to position 2 and idled first.
        slider.scrollToPosition(2);
        idle();
        slider.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertEquals("Unicorn Chill", text(player.getView(), R.id.stationNameTextView));
        // Tapping a slider station also updates the static current station index.
        assertEquals(2, Channel.getCurrentStation());
        Intent radio = radioIntent();
        assertEquals(RadioService.SERVICE_STOP_AND_PLAY, radio.getAction());
        assertEquals("Unicorn Chill", stationOf(radio));
    }

    @Test
    public void mosaicStationOpensPlayerOnItAndBackReturnsToGrid() {
        PhoneMainActivity main = TestRig.launchPhone();
        // Station 2 is the left picture of the second grid row.
        tapMosaicStation(current(main), 2);
        assertTrue(current(main) instanceof RadioPlayerFragment);
        assertEquals("Unicorn Chill", text(current(main).getView(), R.id.stationNameTextView));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mosaicImageButton).getVisibility());

        main.onBackPressed();
        idle();
        assertTrue(current(main) instanceof MosaicFragment);
        // The player now exists off screen: the grid moves it to the tapped station.
        tapMosaicStation(current(main), 1);
        assertEquals("Unicorn Talk", text(current(main).getView(), R.id.stationNameTextView));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsFixedMenuPermanentPlayerAndMosaicPanel() {
        // TestRig.launch returns the activity intent the splash started. With the sw600dp
        // qualifier, that intent names the tablet screen.
        Intent next = TestRig.launch();
        assertEquals(TabletMainActivity.class.getName(), next.getComponent().getClassName());
        TabletMainActivity main = Robolectric.buildActivity(TabletMainActivity.class, next).setup().get();
        idle();
        ListView menu = (ListView) main.findViewById(R.id.tabletMenuListView);
        // Plain entries in the tablet menu are strings; on this screen News is the first entry and
        // also the starting content.
        assertEquals("News", menu.getAdapter().getItem(0));
        assertTrue(current(main) instanceof NewsFragment);
        RadioPlayerFragment player = (RadioPlayerFragment) main.getSupportFragmentManager().findFragmentById(R.id.radioFrameLayout);
        assertNotNull(player);
        assertTrue(main.isMosaicShowing());

        Fragment mosaic = main.getSupportFragmentManager().findFragmentById(R.id.mosaicFrameLayout);
        // On a tablet, tapping a mosaic station loads it into the permanent player and hides the
        // mosaic panel.
        tapMosaicStation(mosaic, 1);
        assertEquals("Unicorn Talk", text(player.getView(), R.id.stationNameTextView));
        assertFalse(main.isMosaicShowing());

        tapCustomTab(menu, 0);
        assertEquals("http://www.radioapp.example/custom.html", current(main).getArguments().getString("url"));
        assertEquals("Our Website", title(main));
    }

    /** Clears a dataclass's cached answers, so the next call reads the preferences again. */
    private static void forget(Class<?> type, String... caches) throws Exception {
        for (String name : caches) {
            // getDeclaredField throws NoSuchFieldException if a name does not match a field of the
            // class.
            Field cache = type.getDeclaredField(name);
            cache.setAccessible(true);
            // A null receiver works only for static fields. Setting the value to null requires a
            // reference type such as Boolean or String; a primitive field would throw
            // IllegalArgumentException.
            cache.set(null, null);
        }
    }

    @Test
    public void setupAndDesignFallBackWhileNothingOrNoPlainRateIsSaved() throws Exception {
        // Saving null leaves no stored setup or design, and the caches are cleared so that the
        // getters read the preferences again instead of returning earlier answers.
        AppSetup.saveInPrefrecenc(null);
        Desing.saveInPrefrecenc(null);
        forget(AppSetup.class, "isMosaic", "isAdMode", "isSlider");
        forget(Desing.class, "logoBanner");
        try {
            assertFalse(AppSetup.isMosaic());
            assertFalse(AppSetup.isAdMode());
            assertFalse(AppSetup.isSlider());
            // With nothing saved, the chat request rate falls back to 5.
            assertEquals(5, AppSetup.getChatRequestRate());
            assertEquals("", Desing.logoBanner());
            AppSetup.saveInPrefrecenc("[{\"chat_request_rate\": \"2.5\"}]");
            // "2.5" is not a whole number, so the rate still falls back to 5.
            assertEquals(5, AppSetup.getChatRequestRate());
        } finally {
            // Clears the caches again so that later tests read the preferences themselves instead
            // of reusing the fallbacks cached here.
            forget(AppSetup.class, "isMosaic", "isAdMode", "isSlider");
            forget(Desing.class, "logoBanner");
        }
    }
}
