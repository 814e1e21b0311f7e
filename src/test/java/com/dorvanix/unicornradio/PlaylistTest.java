/*
 * Runs the playlist screens and the shared PlaylistPlayerManager under Robolectric with shadow
 * media players. It covers listing playlists, playing and advancing tracks, pausing, the detail
 * screen's shuffle, download and buy buttons, a player error after leaving the screen, and
 * resuming after casting. Track changes are seen through the service intents the activity queues
 * for TrackNotification: trackNotification drains that queue, runs the last such intent through a
 * new TrackNotification service and reads its foreground notification. Draining consumes the
 * queue, so each call sees only requests made since the previous one, and null means none came.
 */
package com.dorvanix.unicornradio;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.fragments.WebFragment;
import com.dorvanix.unicornradio.playlist.PlaylistFragment;
import com.dorvanix.unicornradio.playlist.PlaylistModel;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;
import com.dorvanix.unicornradio.playlist.player.TrackNotification;
import com.dorvanix.unicornradio.playlist.tracks.PlaylistDetailFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    @BeforeClass
    public static void server() {
        TestRig.startServer();
    }

    /** The player lives as long as the JVM, so each test starts with it stopped. */
    @Before
    public void stopPlayer() {
        PlaylistPlayerManager.getInstance().stopAllAndReset();
    }

    /** The last track notification the player asked for, shown by the TrackNotification service. */
    private static Notification trackNotification(PhoneMainActivity main) {
        Intent last = null;
        // Pops every started-service intent of the activity and keeps the last one aimed at
        // TrackNotification; the others are dropped, so later reads of the queue no longer see
        // them.
        for (Intent next; (next = Shadows.shadowOf(main).getNextStartedService()) != null; ) {
            if (TrackNotification.class.getName().equals(next.getComponent().getClassName())) {
                last = next;
            }
        }
        // No track notification was requested since the previous drain.
        if (last == null) {
            return null;
        }
        // A new service is built from that intent on each call, created and started once, so its
        // foreground notification reflects only that intent.
        TrackNotification service = Robolectric.buildService(TrackNotification.class, last).create().startCommand(0, 1).get();
        return Shadows.shadowOf(service).getLastForegroundNotification();
    }

    private static String title(Notification notification) {
        // The notification's "title" extra, or null without a notification, so waits and
        // assertNull can compare it directly.
        return notification == null ? null : notification.extras.getString("title");
    }

    @Test
    public void playlistPlaysMovesOnPausesAndShowsTrackNotification() throws Exception {
        // the first track ends after a second
        MediaScreensTest.media("http://www.streamhost.example/media/s1.mp3", 1000);
        // The second track lasts 100 seconds, long enough to stay current through the pause below.
        MediaScreensTest.media("http://www.streamhost.example/media/s2.mp3", 100000);
        PhoneMainActivity main = TestRig.launchPhone();
        PlaylistFragment playlists = (PlaylistFragment) TestRig.openMenu(main, "Playlist");
        ListView list = playlists.getView().findViewById(R.id.lvPlaylist);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Morning Mix", ((TextView) row.findViewById(R.id.tvPlTitle)).getText().toString());
        // The same playlist's detail header reads "3 songs, 9 mins" in the next test.
        assertEquals("9", ((TextView) row.findViewById(R.id.tvAllTime)).getText().toString());

        row.findViewById(R.id.imgPlayPause).performClick();
        Notification[] shown = new Notification[1];
        // Each poll drains the queue, so the second wait sees only requests made after "Morning
        // Glow" was found; its title changes once the one-second first track completes.
        assertTrue(MediaScreensTest.waitFor(() -> "Morning Glow".equals(title(shown[0] = trackNotification(main)))));
        assertTrue("no next track", MediaScreensTest.waitFor(() -> "Tidewater".equals(title(shown[0] = trackNotification(main)))));

        // a second tap on the playing playlist pauses it; the notification then offers play
        row.findViewById(R.id.imgPlayPause).performClick();
        // Earlier drains emptied the queue, so the next started service is the one the pause asked
        // for.
        Intent pausedNotice = Shadows.shadowOf(main).getNextStartedService();
        assertEquals(PlaylistPlayerManager.DISPLAY_SERVICE_TRACK_PLAY, pausedNotice.getAction());
        assertEquals("Tidewater", pausedNotice.getStringExtra("song_name"));
    }

    @Test
    public void playlistDetailShufflesBuysAndDownloadsTracks() {
        PhoneMainActivity main = TestRig.launchPhone();
        ListView list = TestRig.openMenu(main, "Playlist").getView().findViewById(R.id.lvPlaylist);
        // Tapping row 0 opens that playlist's detail on top of the stack.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        PlaylistDetailFragment detail = (PlaylistDetailFragment) MediaScreensTest.top(main);
        View view = detail.getView();
        assertEquals("3 songs, 9 mins", ((TextView) view.findViewById(R.id.tvPlHeaderDesc)).getText().toString());

        view.findViewById(R.id.imgShuffle).performClick();
        // Shuffle state is kept by the manager per playlist model, so the click must set it on the
        // current model.
        assertTrue(PlaylistPlayerManager.getInstance().isShuffleOnInCurrent(PlaylistPlayerManager.getInstance().currentPlaylistModel));

        // track rows sit under the header: list row 2 is the second track
        ListView tracks = view.findViewById(R.id.lvPlaylistDetail);
        // A ListView creates row views only during layout; a measure spec of 0 is unspecified, and
        // a 4000-pixel-tall layout makes every row a child.
        tracks.measure(0, 0);
        tracks.layout(0, 0, 480, 4000);
        View second = tracks.getChildAt(2);
        // the third track may be downloaded but not bought
        assertEquals(View.GONE, tracks.getChildAt(3).findViewById(R.id.imgShuffleBuy).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.imgDownload).getVisibility());
        // Granted before the click so the download runs with write permission already held.
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        second.findViewById(R.id.imgDownload).performClick();
        // The click first asks, in a dialog naming the song, whether to download it.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Tidewater" + main.getString(R.string.song_not_downloaded),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the positive button's work run before the download requests are read.
        ShadowLooper.idleMainLooper();
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first request the shadow DownloadManager recorded is for the second track's file.
        assertEquals("http://www.streamhost.example/media/s2.mp3",
                Shadows.shadowOf(Shadows.shadowOf(downloads).getRequest(0)).getUri().toString());

        // The buy button opens a WebFragment whose "url" argument holds the store link for that
        // song.
        second.findViewById(R.id.imgShuffleBuy).performClick();
        WebFragment shop = (WebFragment) MediaScreensTest.top(main);
        assertEquals("https://www.amazon.com/dp/B0UNICORNs2", shop.getArguments().getString("url"));
    }

    @Test
    public void playlistDetailOpensWithoutPictureAndOutlivesPlayerError() throws Exception {
        // the second track errors two seconds in
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(100000, 10);
        // The error is raised 2000 ms into playback of that source.
        failing.scheduleErrorAtOffset(2000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://www.streamhost.example/media/s4.mp3"), failing);
        PhoneMainActivity main = TestRig.launchPhone();
        // a setup without an app icon, for a playlist without a picture
        JSONArray setup = new JSONArray(AppSetup.getPreference());
        // Only the first setup entry loses its icon, and it is saved before the Playlist screen
        // opens.
        setup.getJSONObject(0).remove("app_icon");
        AppSetup.saveInPrefrecenc(setup.toString());
        ListView list = TestRig.openMenu(main, "Playlist").getView().findViewById(R.id.lvPlaylist);
        // Row 1 is the second playlist.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        PlaylistDetailFragment detail = (PlaylistDetailFragment) MediaScreensTest.top(main);
        assertEquals("Night Drive", ((TextView) detail.getView().findViewById(R.id.tvPlHeaderTitle)).getText().toString());

        // the error comes after the user has gone to another screen
        detail.getView().findViewById(R.id.imgPlayPause).performClick();
        assertTrue(MediaScreensTest.waitFor(() -> "Night Ferry".equals(title(trackNotification(main)))));
        TestRig.openMenu(main, "News");
        // A null activity shows the detail fragment is no longer attached when the error comes.
        assertNull(detail.getActivity());
        // Five seconds of looper time is more than the 2000 ms error offset; nothing is asserted
        // afterwards, so the test fails only if handling the error throws.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void playbackAfterCastResumesSpacedUrlsAndNewSongsStartAtZero() throws Exception {
        // Registered under the escaped %20 form while the playlist's song_url holds a literal
        // space, so the shadow player finds it only if the space is escaped before use.
        MediaScreensTest.media("http://www.streamhost.example/media/open%20air.mp3", 100000);
        MediaScreensTest.media("http://www.streamhost.example/media/low-tide.mp3", 60000);
        PhoneMainActivity main = TestRig.launchPhone();
        TestRig.openMenu(main, "Playlist");
        // A two-track playlist built in code, not taken from the app's data.
        PlaylistModel playlist = new PlaylistModel(new JSONObject("{\"playlist_name\": \"Coast\", \"tracks\": ["
                + "{\"song_id\": \"c1\", \"song_name\": \"Open Air\", \"song_url\": \"http://www.streamhost.example/media/open air.mp3\"},"
                + "{\"song_id\": \"c2\", \"song_name\": \"Low Tide\", \"song_url\": \"http://www.streamhost.example/media/low-tide.mp3\"}]}"));
        PlaylistPlayerManager.getInstance().playPlaylistWith(playlist, false);
        assertTrue(MediaScreensTest.waitFor(() -> "Open Air".equals(title(trackNotification(main)))));

        // casting ends: the song goes on here, its spaces escaped as when it started
        PlaylistPlayerManager.getInstance().serviceCastPlayStoped(5000);
        // The same title being requested again shows playback went on on this device.
        assertTrue("no resume after cast", MediaScreensTest.waitFor(() -> "Open Air".equals(title(trackNotification(main)))));

        // casting ends while offline, then the next song plays from its start, not 55 s in
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The network is missing only during the cast-stop call and is restored before the next
        // song is asked for.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        PlaylistPlayerManager.getInstance().serviceCastPlayStoped(55000);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);
        PlaylistPlayerManager.getInstance().playNextSong();
        assertTrue(MediaScreensTest.waitFor(() -> "Low Tide".equals(title(trackNotification(main)))));
        // Low Tide is registered as 60 seconds; had it started at 55000 ms it would end inside
        // these ten seconds.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Null means no TrackNotification request came after the one for Low Tide.
        assertNull("the song ended early", title(trackNotification(main)));
    }
}
