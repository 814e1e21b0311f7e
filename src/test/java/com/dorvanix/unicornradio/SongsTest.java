/*
 * Robolectric tests that start the app through TestRig against the stub server and drive
 * PhoneMainActivity as a user would. They cover liking a recent song and following it to its
 * artist page and share links, reading each station type's song history, switching language across
 * a restart and clearing the cache, and browsing, downloading and playing MediaFire files. Each
 * test launches its own activity. The list helper waits until a fragment's ListView has rows and
 * lays it out so rows can be read and clicked, while idleUntil keeps the main looper turning as
 * answers arrive.
 */
package com.dorvanix.unicornradio;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Language;
import com.dorvanix.unicornradio.fragments.FavoriteSongsFragment;
import com.dorvanix.unicornradio.fragments.PodcastPlayerFragment2;
import com.dorvanix.unicornradio.fragments.RecentSongsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Last songs, liked songs, the artist page, settings and MediaFire. */
@RunWith(RobolectricTestRunner.class)
public class SongsTest {

    /** The list of the screen in the main frame, once it shows rows. */
    private static ListView list(PhoneMainActivity main, int id) {
        // A one-element array lets the lambda store the view it finds, since a lambda may only
        // capture effectively final locals. The fragment is looked up anew on each poll, so a
        // replaced fragment is still found; a missing fragment, view or adapter throws inside the
        // condition, which idleUntil counts as not yet.
        ListView[] list = new ListView[1];
        assertTrue("list never filled", TestRig.idleUntil(() -> (list[0] = (ListView) main.getSupportFragmentManager()
                .findFragmentById(R.id.mainFrameLayout).getView().findViewById(id)).getAdapter().getCount() > 0, 30000));
        // Robolectric lays nothing out by itself, and a ListView creates row views only during
        // layout, so without these two calls getChildAt would return null; the 4000-pixel height
        // leaves room for the rows the tests read.
        list[0].measure(0, 0);
        list[0].layout(0, 0, 480, 4000);
        return list[0];
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void clickDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void likedLastSongIsListedInLikedSongsAndOpensItsArtistPage() {
        PhoneMainActivity main = TestRig.launchPhone();
        // With nothing liked yet, the liked entry answers with a toast instead of a list.
        Shadows.shadowOf(main).clickMenuItem(R.id.action_liked);
        assertTrue(TestRig.idleUntil(() -> main.getString(R.string.favorite_no_like).equals(ShadowToast.getTextOfLatestToast()), 5000));

        assertTrue(TestRig.openMenu(main, "Last_Songs") instanceof RecentSongsFragment);
        ListView songs = list(main, R.id.refershListView);
        assertEquals(3, songs.getAdapter().getCount());
        View row = songs.getChildAt(0);
        assertEquals("Nova Lights", text(row, R.id.songArtistTextView));
        assertEquals("Morning Glow", text(row, R.id.songTitleTextView));
        // Liking stores the song under the key "artist - title"; the test polls for that key for
        // up to 10 seconds, opening the database on each try.
        row.findViewById(R.id.likeImageView).performClick();
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        assertTrue(TestRig.idleUntil(() -> db.openDB() && db.isSongInSongsTable("Nova Lights - Morning Glow"), 10000));

        Shadows.shadowOf(main).clickMenuItem(R.id.action_liked);
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout) instanceof FavoriteSongsFragment);
        ListView liked = list(main, R.id.menulistView);
        assertEquals(1, liked.getAdapter().getCount());
        // A click on the liked row starts the artist page with the song's key as the "song" extra,
        // and that intent is then used to build the page directly.
        liked.performItemClick(liked.getChildAt(0), 0, 0);
        Intent artist = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("Nova Lights - Morning Glow", artist.getStringExtra("song"));

        // The page loads the artist text into its web view with loadDataWithBaseURL, so the
        // shadow's last loaded data holds the bio the stub serves.
        FullScreenImageActivity page = Robolectric.buildActivity(FullScreenImageActivity.class, artist).setup().get();
        assertTrue(Shadows.shadowOf((WebView) page.findViewById(R.id.infoWebView)).getLastLoadDataWithBaseURL().data
                .contains("synth-pop duo"));
        // the sample Amazon keys sign the search; the song's page is its link
        View amazon = page.findViewById(R.id.amazonImageView);
        assertTrue(TestRig.idleUntil(() -> amazon.getVisibility() == View.VISIBLE, 10000));
        amazon.performClick();
        // The link is the DetailPageURL of the item the stub's ItemSearch matched.
        assertEquals("https://www.amazon.com/dp/B0UNICORN1", Shadows.shadowOf(page).getNextStartedActivity().getDataString());
        page.findViewById(R.id.TwitterImageView).performClick();
        assertTrue(Shadows.shadowOf(page).getNextStartedActivity().getDataString()
                .startsWith("https://twitter.com/intent/tweet?text=I%20recommend%20the%20song%20Nova%20Lights%20-%20Morning%20Glow"));
        // No Facebook app id here, so the share goes to the web sharer
        page.findViewById(R.id.facebookImageView).performClick();
        assertTrue(Shadows.shadowOf(page).getNextStartedActivity().getDataString()
                .startsWith("https://www.facebook.com/sharer/sharer.php?u=https%3A%2F%2Fplay.google.com"));

        // Unliking from the liked list drops the row from the adapter at once and deletes the key
        // from the songs table.
        liked.getChildAt(0).findViewById(R.id.likeImageView).performClick();
        assertEquals(0, liked.getAdapter().getCount());
        assertFalse(db.openDB() && db.isSongInSongsTable("Nova Lights - Morning Glow"));
    }

    @Test
    public void lastSongsReadEachStreamTypesHistoryOrSayThereIsNone() {
        PhoneMainActivity main = TestRig.launchPhone();
        // shoutcast2, radio.co, SAM cloud, RadioKing, then icecast2, which keeps no history
        int[] stations = {2, 4, 5, 6, 3};
        // Each artist pairs with the station at the same index. Null marks icecast2, whose list is
        // never read, because list would wait for rows that never come.
        String[] firstArtists = {"Nova Lights", "Copper Harbor", "The Lantern Club", "Mira Vale", null};
        for (int i = 0; i < stations.length; i++) {
            // The station is set through Channel's static setter before the screen is reopened, so
            // the reload requests that station's history.
            Channel.setCurrentStation(stations[i]);
            main.openMenuEntry("Liked_Songs"); // away and back, so the list loads anew
            ShadowLooper.idleMainLooper();
            TestRig.openMenu(main, "Last_Songs");
            if (firstArtists[i] != null) {
                assertEquals(firstArtists[i], text(list(main, R.id.refershListView).getChildAt(0), R.id.songArtistTextView));
            }
        }
        // After the icecast2 station, the app shows a SweetAlertDialog saying there is no history.
        // latestAlert is null until then, and the resulting exception counts as not yet.
        assertTrue(TestRig.idleUntil(() -> main.getString(R.string.last_song_shoutcast).equals(
                TestRig.latestAlert().getContentText()), 10000));
    }

    @Test
    public void settingsLanguageHoldsAtNextStartAndClearCacheKeepsLib() throws Exception {
        PhoneMainActivity main = TestRig.launchPhone();
        TestRig.openMenu(main, "Settings");
        ListView rows = list(main, R.id.menulistView);
        // findViewById on the list returns the first matching view among its rows, so these checks
        // read settings rows without knowing their positions.
        assertEquals("Version 6.4", text(rows, R.id.appVersionTextView));
        assertEquals("Developed by Unicorn Radio team ", text(rows, R.id.mp3DescriptionTextView));

        ListAdapter menu = ((ListView) main.findViewById(R.id.listView)).getAdapter();
        // Row 2 is Español and row 1 English, as the clicks show. Picking a language changes
        // Language's code and the resources' locale at once, and the side menu gets a new adapter.
        rows.performItemClick(rows.getChildAt(2), 2, 0);
        assertEquals("Español", text(rows.getChildAt(2), R.id.languageTextView));
        assertEquals("es", Language.getLanguageCode());
        assertEquals("es", main.getResources().getConfiguration().locale.getLanguage());
        assertNotSame(menu, ((ListView) main.findViewById(R.id.listView)).getAdapter());

        // the next start begins in the device's language and applies the stored choice
        Locale.setDefault(Locale.ENGLISH);
        // A copy of the current configuration with only the locale set back to English plays the
        // device's own language, so the second launch has to restore Spanish from the stored
        // choice.
        Configuration device = new Configuration(main.getResources().getConfiguration());
        device.locale = Locale.ENGLISH;
        main.getApplicationContext().getResources().updateConfiguration(device, null);
        main = TestRig.launchPhone();
        assertEquals("es", Locale.getDefault().getLanguage());
        assertEquals("es", main.getResources().getConfiguration().locale.getLanguage());
        TestRig.openMenu(main, "Settings");
        rows = list(main, R.id.menulistView);
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        assertEquals("en", main.getResources().getConfiguration().locale.getLanguage());

        // The parent of cacheDir is the app's data directory, so lib, shared_prefs and the
        // databases sit beside the cache, not inside it.
        File cached = new File(main.getCacheDir(), "cover.jpg");
        File lib = new File(main.getCacheDir().getParentFile(), "lib");
        // the liked songs' database and the stored settings are no cache
        File db = main.getDatabasePath(DatabaseHelper.DATABASE_NAME);
        File prefs = new File(main.getCacheDir().getParentFile(), "shared_prefs");
        // The files are made and checked before clearing, so the checks afterwards show they
        // survived rather than never existed.
        assertTrue(cached.createNewFile() && lib.mkdir());
        main.openOrCreateDatabase(DatabaseHelper.DATABASE_NAME, Context.MODE_PRIVATE, null).close();
        assertTrue(db.exists() && prefs.isDirectory());
        rows.findViewById(R.id.lyClearCache).performClick();
        // Clearing starts only on the alert's confirm button; the test then polls for the deletion
        // for up to 10 seconds.
        TestRig.latestAlert().findViewById(R.id.confirm_button).performClick();
        assertTrue(TestRig.idleUntil(() -> !cached.exists(), 10000));
        assertTrue(lib.exists() && db.exists() && prefs.isDirectory());
    }

    @Test
    public void mediaFireListsFoldersDownloadsAndPlaysAFile() {
        PhoneMainActivity main = TestRig.launchPhone();
        main.openMenuEntry("MediaFire");
        ListView root = list(main, R.id.meidafireRecycleView);
        assertEquals("Sunday", text(root.getChildAt(0), R.id.mediafireNameTextView));
        assertEquals("Welcome.mp3", text(root.getChildAt(1), R.id.mediafireNameTextView));
        root.performItemClick(root.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        ListView sunday = list(main, R.id.meidafireRecycleView);
        // Each adapter item is the JSONObject of one file from the folder's content, read here by
        // its filename field.
        assertEquals("Hymn.mp3", ((JSONObject) sunday.getAdapter().getItem(0)).optString("filename"));

        sunday.performItemClick(sunday.getChildAt(0), 0, 0);
        // A tap on a file opens a dialog of choices. Picking item 1 and then the neutral button
        // hands the file's link to DownloadManager, whose first queued request the shadow exposes.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        clickDialog(AlertDialog.BUTTON_NEUTRAL);
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("https://download.mediafire.com/q3/Hymn.mp3",
                Shadows.shadowOf(Shadows.shadowOf(downloads).getRequest(0)).getUri().toString());

        // Pressing the neutral button without picking item 1 this time opens the podcast player in
        // the main frame.
        sunday.performItemClick(sunday.getChildAt(0), 0, 0);
        clickDialog(AlertDialog.BUTTON_NEUTRAL);
        Fragment player = main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
        assertTrue(player instanceof PodcastPlayerFragment2);
        player.getView().findViewById(R.id.mp3playPauseImageButton).performClick();
        // Started services are drained down to the last one, since others may have been started
        // earlier; the last is the play request from the play/pause button.
        Intent play = null;
        for (Intent next; (next = Shadows.shadowOf(main).getNextStartedService()) != null; ) {
            play = next;
        }
        assertEquals("com.dorvanix.dorvanix.RadioService.SERVICE_PODCAST_PLAY", play.getAction());
        assertTrue(play.getStringExtra("PODCAST_JSON").contains("Hymn.mp3"));
    }
}
