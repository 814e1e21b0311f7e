/*
 * These Robolectric tests cover the media screens: the podcast list and both podcast players,
 * programs with their seasons and episodes, live studio and live video, MixCloud, SoundCloud and
 * the gallery. Feeds come from the server that TestRig starts once for the class. Screens are
 * reached through TestRig.openMenu and their lists are read once loaded reports a non-empty
 * adapter. Audio playback relies on ShadowMediaPlayer, which plays only URLs registered beforehand
 * with media. Robolectric only records the services that the app starts, so deliver hands each
 * recorded RadioService intent to a service built by the test. waitFor advances the looper clock,
 * so that delayed posts such as player preparation and time updates can run.
 */
package com.dorvanix.unicornradio;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.dorvanix.unicornradio.fragments.EpisodeFragment;
import com.dorvanix.unicornradio.fragments.EpisodesFragment;
import com.dorvanix.unicornradio.dataclass.Gallery;
import com.dorvanix.unicornradio.dataclass.MixCloud;
import com.dorvanix.unicornradio.dataclass.Playlist;
import com.dorvanix.unicornradio.fragments.PodcastPlayerFragment;
import com.dorvanix.unicornradio.fragments.PodcastPlayerFragment2;
import com.dorvanix.unicornradio.fragments.PodcastsFragment;
import com.dorvanix.unicornradio.fragments.SeasonsFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Podcasts, programs and their videos, the live studio and live video, MixCloud, SoundCloud and the gallery. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    @BeforeClass
    public static void server() {
        TestRig.startServer();
    }

    /**
     * Idles first so that a fragment committed by the last tap is already in place when it is
     * looked up.
     */
    static Fragment top(PhoneMainActivity main) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    static void media(String url, int duration) {
        // MediaInfo takes the duration and the preparation delay, both in milliseconds. A URL that
        // is not registered here makes the shadow player fail to open it, which the server-down
        // test relies on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 10));
    }

    /** Runs the main looper with its clock moving, so delayed posts (preparing, position ticks) run. */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // At most 300 steps of 100 ms each, or 30 s of looper time. The condition is checked after
        // each step, and the method returns false instead of throwing, so that callers can attach
        // their own assertion message.
        for (int i = 0; i < 300; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }

    /** The list of the screen once its feed has arrived. */
    static <T extends AdapterView<?>> T loaded(Fragment screen, int id) {
        // The result type is chosen by the caller. The method waits up to 15000 ms for the feed to
        // fill the adapter, so an empty feed fails the test here.
        T list = screen.getView().findViewById(id);
        assertTrue(TestRig.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 15000));
        return list;
    }

    static void tap(AdapterView<?> list, int position) {
        // Passes a freshly inflated row as the clicked view and uses the position as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Hands what the app started for RadioService to one running service, as Android would. */
    static void deliver(ServiceController<RadioService> service, Activity from) {
        // Empties the activity's queue of started services. Each RadioService intent is delivered
        // in order to the same service instance through onStartCommand with flags 0 and start id
        // 1, and intents for other services are dropped.
        for (Intent next; (next = Shadows.shadowOf(from).getNextStartedService()) != null; ) {
            if (RadioService.class.getName().equals(next.getComponent().getClassName())) {
                service.withIntent(next).startCommand(0, 1);
            }
        }
    }

    static PodcastPlayerFragment2 openPodcast(PhoneMainActivity main, int row) {
        ListView podcasts = loaded(TestRig.openMenu(main, "Podcast"), R.id.refershListView);
        // The stored feed holds three podcasts. The tests use row 0 for a registered mp3, row 1
        // for audio that has no media info, and row 2 for a video.
        assertEquals(3, podcasts.getAdapter().getCount());
        tap(podcasts, row);
        return (PodcastPlayerFragment2) top(main);
    }

    static Intent nextVideo(Activity main, String url, String contentType) {
        // Takes the next started activity and checks that it is a VideoActivity carrying the
        // expected url and contentType extras.
        Intent video = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(url, video.getStringExtra("url"));
        assertEquals(contentType, video.getStringExtra("contentType"));
        return video;
    }

    @Test
    public void podcastPlaysSeeksAndPausesThroughRadioServiceAndTakesVolumeKeys() throws Exception {
        // 100000 ms is the 01:40 that the time text is expected to show as the total.
        media("http://www.podcast-host.example/media/harbour-stories.mp3", 100000);
        PhoneMainActivity main = TestRig.launchPhone();
        View view = openPodcast(main, 0).getView();
        assertEquals("Harbour Stories", ((TextView) view.findViewById(R.id.podcstTitleTextView)).getText().toString());
        // The service is created but not started; deliver feeds it the play and pause intents as
        // the app sends them.
        ServiceController<RadioService> service = Robolectric.buildService(RadioService.class).create();
        View play = view.findViewById(R.id.mp3playPauseImageButton);
        View pause = view.findViewById(R.id.mp3pauseImageButton);
        play.performClick();
        deliver(service, main);
        // The pause button being visible and enabled is the player's sign that playback has
        // started.
        assertTrue("never played", waitFor(() -> pause.getVisibility() == View.VISIBLE && pause.isEnabled()));

        // the user drags the bar once the service has told its length
        SeekBar time = view.findViewById(R.id.mp3seekBar);
        // The seek bar's maximum becomes the media length in milliseconds once the service has
        // reported it.
        assertTrue(waitFor(() -> time.getMax() == 100000));
        time.setProgress(50000);
        // Setting the progress in code reports fromUser as false, so the listener is called again
        // with fromUser true to act like a drag.
        Shadows.shadowOf(time).getOnSeekBarChangeListener().onProgressChanged(time, 50000, true);
        TextView text = view.findViewById(R.id.mp3TimeTextView);
        // 50000 ms is 00:50. Playback keeps moving while the looper's clock advances, so any
        // second from 00:50 to 00:59 is accepted.
        assertTrue("no seek", waitFor(() -> text.getText().toString().matches("00:5\\d/01:40")));

        pause.performClick();
        deliver(service, main);
        assertTrue("never paused", waitFor(() -> play.getVisibility() == View.VISIBLE));

        // a volume key raises the stream and redraws the bar; the full-volume button sets the stream
        AudioManager audio = (AudioManager) main.getSystemService(AudioManager.class);
        // Starting from volume 3, a single volume-up key is expected to leave the volume bar at 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(4, ((SeekBar) view.findViewById(R.id.mp3volumeSeekBar)).getProgress());
        view.findViewById(R.id.mp3fullVolumeImageView).performClick();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void podcastRefreshKeepsTheStoredListOfflineAndEndsQuietlyAfterTheScreenIsLeft() {
        PhoneMainActivity main = TestRig.launchPhone();
        PodcastsFragment podcasts = (PodcastsFragment) TestRig.openMenu(main, "Podcast");
        ListView list = loaded(podcasts, R.id.refershListView);
        // The stored podcast JSON is kept so that the test can check that a failed refresh leaves
        // it untouched.
        String stored = Playlist.getPreference();
        // no network: every request goes to a port where nothing listens
        ProxySelector network = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
        try {
            podcasts.onRefresh();
            // The test takes the list reporting isScrollContainer as true as the sign that the
            // refresh has finished.
            assertTrue(TestRig.idleUntil(list::isScrollContainer, 10000));
        } finally {
            // Restores the proxy selector so that later tests reach the server again.
            ProxySelector.setDefault(network);
        }
        assertEquals(stored, Playlist.getPreference());
        assertEquals(3, list.getAdapter().getCount());

        // another menu entry is opened while the list downloads
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask background work now waits in this executor until runAll, so the download can
        // finish only after the podcast screen has been replaced by News.
        ShadowPausedAsyncTask.overrideExecutor(background);
        podcasts.onRefresh();
        TestRig.openMenu(main, "News");
        background.runAll();
        // The test passes if the refresh still reaches its end without the podcast screen in
        // front.
        assertTrue(TestRig.idleUntil(list::isScrollContainer, 10000));
    }

    @Test
    public void secondPodcastPlayerPlaysThroughPodcastService() throws Exception {
        // nothing opens PodcastPlayerFragment any more, so it is shown here as the list would
        media("http://www.podcast-host.example/media/harbour-stories.mp3", 100000);
        PhoneMainActivity main = TestRig.launchPhone();
        PodcastPlayerFragment player = new PodcastPlayerFragment();
        Bundle arguments = new Bundle();
        // The first podcast of the stored playlist is passed as JSON text, as the list would pass
        // it.
        arguments.putString("json", Playlist.getJsonObject(Playlist.getPreference()).getJSONObject(0).toString());
        player.setArguments(arguments);
        // commitNow adds the fragment synchronously, so its view exists for the click that
        // follows.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.mainFrameLayout, player).commitNow();
        player.getView().findViewById(R.id.mp3playPauseImageButton).performClick();
        // This player starts PodcastService rather than RadioService, and its play request is
        // expected to be the next started service.
        Intent play = Shadows.shadowOf(main).getNextStartedService();
        assertEquals(PodcastService.ACTION_PLAY, play.getAction());
        Robolectric.buildService(PodcastService.class, play).create().startCommand(0, 1);
        TextView time = player.getView().findViewById(R.id.mp3TimeTextView);
        // This player formats its time with spaces around the slash, unlike the other player.
        assertTrue(waitFor(() -> time.getText().toString().matches("00:0[1-9] / 01:40")));
    }

    @Test
    public void unplayablePodcastShowsPlayAgainWithServerDownToast() throws Exception {
        // no media known for this address, so the player fails to open it
        PhoneMainActivity main = TestRig.launchPhone();
        View view = openPodcast(main, 1).getView();
        ServiceController<RadioService> service = Robolectric.buildService(RadioService.class).create();
        view.findViewById(R.id.mp3playPauseImageButton).performClick();
        deliver(service, main);
        // The failure is expected to show the server_down toast and to put the play button back.
        assertTrue(waitFor(() -> main.getString(R.string.server_down).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, view.findViewById(R.id.mp3playPauseImageButton).getVisibility());
    }

    @Test
    public void videoPodcastPlaysInVideoActivityWithoutStationTitle() {
        PhoneMainActivity main = TestRig.launchPhone();
        View view = openPodcast(main, 2).getView();
        // A video podcast hides the audio seek bar.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.mp3seekBar).getVisibility());
        view.findViewById(R.id.mp3playPauseImageButton).performClick();
        String url = "http://www.podcast-host.example/media/studio-on-camera.mp4";
        Intent video = nextVideo(main, url, "video/mp4");
        // The video activity receives the podcast's id along with its URL.
        assertEquals("p3", video.getStringExtra("podcast_song_id"));
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
        assertEquals(Uri.parse(url), ((EMVideoView) activity.findViewById(R.id.liveStudioVideoView)).getVideoUri());
        // Without a station name, the video activity hides its title text.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.videoTextView).getVisibility());
    }

    @Test
    public void programPromoSeasonTrailerAndEpisodesPlayAndCountViews() throws Exception {
        PhoneMainActivity main = TestRig.launchPhone();
        AdapterView<?> programs = loaded(TestRig.openMenu(main, "Programs"), R.id.programsGridView);
        assertEquals(2, programs.getAdapter().getCount());
        programs.getAdapter().getView(0, null, programs).findViewById(R.id.programPlayImageButton).performClick();
        // The first program's promo opens an intent whose data contains the video id from the
        // feed, instead of opening VideoActivity.
        assertTrue(Shadows.shadowOf(main).getNextStartedActivity().getDataString().contains("M7lc1UVf-VE"));
        programs.getAdapter().getView(1, null, programs).findViewById(R.id.programPlayImageButton).performClick();
        Intent promo = nextVideo(main, "http://www.radioplatform.example/media/sea-voices.mp4", "video/mp4");
        assertEquals("Sea Voices", promo.getStringExtra("name"));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, promo).setup().get();
        assertEquals("Sea Voices", ((TextView) video.findViewById(R.id.videoTextView)).getText().toString());
        // Removing the image extra checks that the title still shows when no picture is given.
        promo.removeExtra("image");
        video = Robolectric.buildActivity(VideoActivity.class, promo).setup().get();
        assertEquals("Sea Voices", ((TextView) video.findViewById(R.id.videoTextView)).getText().toString());

        tap(programs, 0);
        ListView seasons = loaded(top(main), R.id.refershListView);
        assertTrue(top(main) instanceof SeasonsFragment);
        assertEquals(2, seasons.getAdapter().getCount());
        seasons.getAdapter().getView(1, null, seasons).findViewById(R.id.trailerImageButton).performClick();
        // An m3u8 trailer is sent with the application/x-mpegurl content type.
        nextVideo(main, "http://www.radioplatform.example/media/season12.m3u8", "application/x-mpegurl");

        tap(seasons, 0);
        ListView episodes = loaded(top(main), R.id.refershListView);
        assertTrue(top(main) instanceof EpisodesFragment);
        assertEquals(3, episodes.getAdapter().getCount());
        episodes.getAdapter().getView(1, null, episodes).findViewById(R.id.episodePlayImageButton).performClick();
        assertEquals("2. Warehouse", nextVideo(main, "http://www.radioplatform.example/media/warehouse.mp4", "video/mp4").getStringExtra("name"));
        // Reads the server's process_episode page until it contains the quoted id "102", which
        // shows that playing the episode sent its view count.
        assertTrue(TestRig.idleUntil(() -> read("http://www.castdeck.example/account/process_episode.php").contains("\"102\""), 10000));

        tap(episodes, 2);
        EpisodeFragment episode = (EpisodeFragment) top(main);
        assertEquals("Sunrise Set", ((TextView) episode.getView().findViewById(R.id.episodeTextView)).getText().toString());
        ListView others = episode.getView().findViewById(R.id.episodeList);
        // the header row plus the season's two other episodes
        assertTrue(TestRig.idleUntil(() -> others.getAdapter().getCount() == 3, 10000));
        episode.getView().findViewById(R.id.episodeImageButton).performClick();
        nextVideo(main, "http://www.radioplatform.example/media/sunrise.m3u8", "application/x-mpegurl");
    }

    @Test
    public void episodeClosedBeforeTheSeasonsOtherEpisodesArriveLeavesTheAppRunning() {
        // The activity controller is kept so that the test can drive the activity through pause,
        // stop and destroy.
        ActivityController<PhoneMainActivity> phone = Robolectric.buildActivity(PhoneMainActivity.class, TestRig.launch()).setup();
        PhoneMainActivity main = phone.get();
        tap(loaded(TestRig.openMenu(main, "Programs"), R.id.programsGridView), 0);
        tap(loaded(top(main), R.id.refershListView), 0);
        tap(loaded(top(main), R.id.refershListView), 2);
        // The episode opens and asks for the others; the app is closed before they arrive.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout) instanceof EpisodeFragment);
        phone.pause().stop().destroy();
        // The condition is never true, so this only idles for 2000 ms, letting the late response
        // arrive after destruction; the test passes if nothing throws.
        TestRig.idleUntil(() -> false, 2000);
    }

    static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // With the \A delimiter, Scanner returns the whole body as one token. An empty body
            // makes next throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void liveStudioAndLiveVideoPlayTheContactsVideoAddress() {
        PhoneMainActivity main = TestRig.launchPhone();
        Uri address = Uri.parse("http://hls.radiostream.example/studio/playlist.m3u8");
        TestRig.openMenu(main, "Live_Studio");
        Intent studio = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LiveStudioActivity.class.getName(), studio.getComponent().getClassName());
        LiveStudioActivity live = Robolectric.buildActivity(LiveStudioActivity.class, studio).setup().get();
        // The studio plays the video address from the contacts data.
        assertEquals(address.toString(), Shadows.shadowOf((VideoView) live.findViewById(R.id.videoView)).getVideoURIString());
        // the station or podcast stops under the studio's video
        assertEquals(RadioService.class.getName(), Shadows.shadowOf(live).getNextStoppedService().getComponent().getClassName());

        TestRig.openMenu(main, "Video");
        Intent video = Shadows.shadowOf(main).getNextStartedActivity();
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
        // The Video menu entry opens VideoActivity with the same live address.
        assertEquals(address, ((EMVideoView) activity.findViewById(R.id.liveStudioVideoView)).getVideoUri());
        // started with no extras at all, it plays the same address
        activity = Robolectric.buildActivity(VideoActivity.class, new Intent(main, VideoActivity.class)).setup().get();
        assertEquals(address, ((EMVideoView) activity.findViewById(R.id.liveStudioVideoView)).getVideoUri());
    }

    @Test
    public void mixCloudListsMixesWithThumbnailsAndEmbedsTheTappedOneAndSoundCloudItsTrack() {
        PhoneMainActivity main = TestRig.launchPhone();
        ListView mixes = loaded(TestRig.openMenu(main, "MixCloud"), R.id.refershListView);
        assertEquals(2, mixes.getAdapter().getCount());
        // once the MixCloud API gives a row its thumbnail, the row loads it in place of the logo
        assertTrue(TestRig.idleUntil(() -> {
            // Rows exist as children only after measure and layout; a 480 by 2000 layout is large
            // enough to place both rows.
            mixes.measure(0, 0);
            mixes.layout(0, 0, 480, 2000);
            Drawable shown = ((ImageView) mixes.getChildAt(1).findViewById(R.id.soundcloudImageView)).getDrawable();
            // Passes once the second row no longer shows the mixcloud_logo resource, or shows no
            // picture at all.
            return shown == null || Shadows.shadowOf(shown).getCreatedFromResId() != R.drawable.mixcloud_logo;
        }, 15000));
        assertEquals("Sunday Jazz", ((TextView) mixes.getChildAt(1).findViewById(R.id.soundcloudTitleTextView)).getText().toString());
        tap(mixes, 1);
        WebView mix = top(main).getView().findViewById(R.id.webView);
        String html = Shadows.shadowOf(mix).getLastLoadData().data;
        // The embed HTML carries the tapped mix's feed path in URL-encoded form.
        assertTrue(html, html.contains("feed=%2Funicornradio%2Fsunday-jazz%2F"));
        WebView sound = TestRig.openMenu(main, "SoundCloud").getView().findViewById(R.id.webView);
        html = Shadows.shadowOf(sound).getLastLoadData().data;
        assertTrue(html, html.contains("url=https%3A%2F%2Fsoundcloud.com%2Funicornradio%2Flive-at-the-harbour"));
    }

    @Test
    public void galleryAlbumsOpenTheirPicturesAndAPicturePagesFromItself() {
        PhoneMainActivity main = TestRig.launchPhone();
        GridView albums = TestRig.openMenu(main, "Gallery").getView().findViewById(R.id.galleryGridView);
        assertEquals(2, albums.getAdapter().getCount());
        assertEquals("Festival", ((TextView) albums.getAdapter().getView(1, null, albums).findViewById(R.id.galleryGridTextView)).getText().toString());
        tap(albums, 0);
        GridView pictures = top(main).getView().findViewById(R.id.galleryGridView);
        assertEquals(2, pictures.getAdapter().getCount());
        tap(pictures, 1);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.galleryViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens at the picture that was tapped, index 1 of the album's two pictures.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void galleryAndMixCloudWithoutStoredDataShowEmptyScreens() {
        PhoneMainActivity main = TestRig.launchPhone();
        // The stored data is cleared after launch but before the screens open, so each screen
        // builds its list from empty data and shows zero rows.
        Gallery.saveInPrefrecenc(null);
        MixCloud.saveInPrefrecenc(null);
        assertEquals(0, ((GridView) TestRig.openMenu(main, "Gallery").getView().findViewById(R.id.galleryGridView)).getAdapter().getCount());
        assertEquals(0, ((ListView) TestRig.openMenu(main, "MixCloud").getView().findViewById(R.id.refershListView)).getAdapter().getCount());
    }
}
