/*
 * Exercises RadioService under Robolectric with the stations saved in Channel's preference and a
 * podcast read from the stub server data. It covers playing with a notification and now-playing
 * metadata, the notification's stop, play and close buttons, switching stations, network loss and
 * change, audio focus, phone calls, a device without Cast, and podcasts that finish. setUp
 * registers media info for every stream, records each MediaPlayer created and collects the
 * buffering codes and metadata the service broadcasts. Tests send commands through the service
 * controller and idle until a code appears. Service starts and stops the app asks for on its own
 * are only queued, so tests pop the last one and send it back by hand.
 */
package com.dorvanix.unicornradio;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvanix.unicornradio.dataclass.Channel;
import com.google.android.gms.cast.framework.CastContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4 (RadioService) and job 5 (AppController's calls), with the stations the app downloaded. */
@RunWith(RobolectricTestRunner.class)
public class RadioServiceTest {

    /**
     * The stream the first saved station plays; the station at index 2 plays SC2, as the switch
     * test shows.
     */
    private static final String SC1 = "http://sc1.radiostream.example/;stream.mp3";
    private static final String SC2 = "http://sc2.radiostream.example/stream/1/";
    /**
     * Buffering codes in arrival order, -1 where a broadcast lacks the extra.
     */
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Only broadcasts that carry a metadata extra add to this list.
     */
    private final List<String> metadata = new ArrayList<>();
    private final List<MediaPlayer> players = new ArrayList<>();
    private Application app;
    private JSONArray stations;
    private ServiceController<RadioService> service;

    @Before
    public void setUp() throws Exception {
        TestRig.launch();
        app = RuntimeEnvironment.getApplication();
        stations = new JSONArray(Channel.getPreference());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Each stream, the first podcast's mp3 included, gets 100 seconds and no preparation
        // delay; the shadow player cannot open a source without media info.
        for (String url : new String[]{SC1, SC2, podcast().getString("mp3")}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(100000, 0));
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                codes.add(intent.getIntExtra("buffering", -1));
                if (intent.hasExtra("metadata")) {
                    metadata.add(intent.getStringExtra("metadata"));
                }
            }
        }, new IntentFilter(RadioService.BROADCAST_BUFFER));
        // Created but not started; each test sends its own first command.
        service = Robolectric.buildService(RadioService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        // These static fields survive from test to test in the same JVM, so they are put back to
        // the values the other tests start from.
        RadioPlayer.lastSaveIndex = -1;
        RadioPlayer.isRadioStopDueToNetworkError = false;
    }

    private static JSONObject podcast() throws Exception {
        // The path is relative to the working directory; only the first podcast entry is returned.
        return new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/podcast.json")), "UTF-8")).getJSONObject(0);
    }

    private void send(Intent intent) {
        service.withIntent(intent).startCommand(0, 1);
        // The condition holds at once, the limit is zero and the result is ignored, so the call is
        // made only for its idling.
        TestRig.idleUntil(() -> true, 0);
    }

    private void send(String action, JSONObject station) {
        // String.valueOf turns a null station into the text "null", which is what commands sent
        // without a station receive.
        send(new Intent(app, RadioService.class).setAction(action).putExtra(RadioService.STATION_JSON, String.valueOf(station)));
    }

    /** What a tap on the pending intent hands the service. */
    private void tap(PendingIntent button) {
        // The saved intent is what the pending intent would deliver, so sending it stands in for
        // the system routing the tap.
        send(Shadows.shadowOf(button).getSavedIntent());
    }

    /** The last of the service intents the app started (or stopped) on its own. */
    private static Intent last(Callable<Intent> next) throws Exception {
        Intent last = null;
        // Each call pops one intent, so the loop empties the queue and returns null if it was
        // already empty.
        for (Intent intent; (intent = next.call()) != null; ) {
            last = intent;
        }
        return last;
    }

    private Intent lastStarted() throws Exception {
        return last(Shadows.shadowOf(app)::getNextStartedService);
    }

    private void play(JSONObject station) {
        send(RadioService.SERVICE_PLAY, station);
        // Every play here waits for code 2 before checking players.
        assertTrue(TestRig.idleUntil(() -> codes.contains(2), 30000));
    }

    /** The data sources of the MediaPlayers now playing. */
    private List<DataSource> playing() {
        List<DataSource> sources = new ArrayList<>();
        for (MediaPlayer player : players) {
            if (Shadows.shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                sources.add(Shadows.shadowOf(player).getDataSource());
            }
        }
        return sources;
    }

    /**
     * The first started player in creation order, or null when none plays.
     */
    private MediaPlayer started() {
        for (MediaPlayer player : players) {
            if (Shadows.shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                return player;
            }
        }
        return null;
    }

    private Notification notification() {
        return Shadows.shadowOf(service.get()).getLastForegroundNotification();
    }

    private String text(int id) {
        // Inflates the notification's RemoteViews into a new FrameLayout so its text views can be
        // read as they would show.
        View view = notification().contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void playShowsNotificationAndBroadcastsNowPlayingWithArtistCover() throws Exception {
        play(stations.getJSONObject(0));
        // The first code of a play is 1, which comes before the 2 waited on.
        assertEquals(1, (int) codes.get(0));
        assertEquals(Collections.singletonList(DataSource.toDataSource(SC1)), playing());
        // While playing, the notification's first action sends SERVICE_STOP.
        assertEquals(RadioService.SERVICE_STOP, Shadows.shadowOf(notification().actions[0].actionIntent).getSavedIntent().getAction());

        assertTrue(TestRig.idleUntil(() -> !metadata.isEmpty(), 30000));
        JSONObject now = new JSONObject(metadata.get(0));
        assertEquals("Nova Lights", now.getString("artist_name"));
        assertEquals("Morning Glow", now.getString("song_name"));
        assertEquals("http://www.castdeck.example/images/artist-nova-lights.jpg",
                now.getJSONObject("artist_json").getJSONObject("artist").getJSONArray("image").getJSONObject(3).getString("#text"));
        // The notification's text changes only after metadata arrives, so it is waited on rather
        // than read at once.
        assertTrue(TestRig.idleUntil(() -> "Morning Glow".equals(text(R.id.status_bar_track_name)), 30000));
        assertEquals("Nova Lights", text(R.id.status_bar_artist_name));
    }

    @Test
    public void notificationButtonsStopAndReplayAndCloseAndTheServiceAnswersWhetherItPlays() throws Exception {
        play(stations.getJSONObject(0));
        codes.clear();
        send(RadioService.SERVICE_IS_PLAY, null);
        // While a station plays, the status request is answered with 2.
        assertEquals(2, (int) codes.get(0));

        tap(notification().actions[0].actionIntent);
        // The stop tap has taken effect once the first action's intent has become SERVICE_PLAY.
        assertTrue(TestRig.idleUntil(() -> RadioService.SERVICE_PLAY.equals(
                Shadows.shadowOf(notification().actions[0].actionIntent).getSavedIntent().getAction()), 30000));
        assertTrue(playing().isEmpty());
        codes.clear();
        send(RadioService.SERVICE_IS_PLAY, null);
        // After stop the same request is answered with 3 alone.
        assertEquals(Collections.singletonList(3), codes);

        tap(notification().actions[0].actionIntent);
        assertTrue(TestRig.idleUntil(() -> codes.contains(2), 30000));
        assertEquals(Collections.singletonList(DataSource.toDataSource(SC1)), playing());

        View close = notification().contentView.apply(app, new FrameLayout(app)).findViewById(R.id.status_bar_collapse);
        // Clicking a RemoteViews view fires its pending intent, which only queues a service start,
        // delivered next.
        assertTrue(close.performClick());
        send(lastStarted());
        assertTrue(playing().isEmpty());
        // Close ends playback and the service stops itself.
        assertTrue(Shadows.shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void stopAndPlaySwitchesToTheOtherStation() throws Exception {
        play(stations.getJSONObject(0));
        send(RadioService.SERVICE_STOP_AND_PLAY, stations.getJSONObject(2));
        assertTrue(TestRig.idleUntil(() -> playing().equals(Collections.singletonList(DataSource.toDataSource(SC2))), 30000));
    }

    @Test
    public void networkLossStopsReturnReplaysLastStationAndNewNetworkTypeRestartsIt() throws Exception {
        // The saved index matches the station played, and the replay after reconnection is checked
        // to carry that station.
        RadioPlayer.lastSaveIndex = 2;
        play(stations.getJSONObject(2));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same mobile network can be restored later.
        NetworkInfo mobile = connectivity.getActiveNetworkInfo();
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        // The active network is cleared first so anything querying it during the broadcast sees
        // none.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        assertTrue(TestRig.idleUntil(() -> codes.contains(3), 30000));
        assertTrue(playing().isEmpty());

        Shadows.shadowOf(connectivity).setActiveNetworkInfo(mobile);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        TestRig.idleUntil(() -> true, 0);
        // Reconnecting only queues a play of the saved station, which is sent back by hand.
        Intent replay = lastStarted();
        assertEquals(RadioService.SERVICE_PLAY, replay.getAction());
        assertEquals(stations.getJSONObject(2).toString(), replay.getStringExtra(RadioService.STATION_JSON));
        codes.clear();
        send(replay);
        assertTrue(TestRig.idleUntil(() -> codes.contains(2), 30000));

        MediaPlayer onMobile = started();
        codes.clear();
        // A connected Wi-Fi network replaces the mobile one, a change of type with no loss in
        // between.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        assertTrue(TestRig.idleUntil(() -> codes.contains(2), 30000));
        // A different MediaPlayer plays, so the stream was restarted rather than kept.
        assertTrue(started() != onMobile);
        assertEquals(Collections.singletonList(DataSource.toDataSource(SC2)), playing());
    }

    @Test
    public void audioFocusDucksRestoresAndStopsOnLoss() throws Exception {
        play(stations.getJSONObject(0));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener the service handed over with its last focus request.
        AudioManager.OnAudioFocusChangeListener focus = Shadows.shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking sets the left volume to 0.1; regaining focus puts it back to 0.8.
        assertEquals(0.1f, Shadows.shadowOf(started()).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(0.8f, Shadows.shadowOf(started()).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        TestRig.idleUntil(() -> true, 0);
        assertTrue(playing().isEmpty());
        // On a full loss the same listener is given back to the AudioManager.
        assertEquals(focus, Shadows.shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void callStopsTheRadioOrPausesThePodcastAndResumesItAfter() throws Exception {
        // Index 0 is saved so the replay after the call is checked against station 0.
        RadioPlayer.lastSaveIndex = 0;
        play(stations.getJSONObject(0));
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Ringing makes the app ask for RadioService to stop; Robolectric only records that, so
        // the controller destroys the service by hand next.
        assertEquals(RadioService.class.getName(), last(Shadows.shadowOf(app)::getNextStoppedService).getComponent().getClassName());
        service.destroy();
        assertTrue(playing().isEmpty());
        Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Intent replay = lastStarted();
        assertEquals(RadioService.SERVICE_PLAY, replay.getAction());
        assertEquals(stations.getJSONObject(0).toString(), replay.getStringExtra(RadioService.STATION_JSON));

        // A new controller is needed because the old service was destroyed; tearDown destroys this
        // one.
        service = Robolectric.buildService(RadioService.class).create();
        RadioPlayer.podcastJsonObject = podcast();
        send(new Intent(app, RadioService.class).setAction(RadioService.SERVICE_PODCAST_PLAY)
                .putExtra(RadioService.PODCAST_JSON, podcast().toString()));
        assertTrue(TestRig.idleUntil(() -> !playing().isEmpty(), 30000));
        Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Intent pause = lastStarted();
        // Off-hook during a podcast asks for a pause, not a stop.
        assertEquals(RadioService.SERVICE_PODCAST_PAUSE, pause.getAction());
        send(pause);
        assertTrue(playing().isEmpty());
        Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Going back to idle asks for the podcast to play again, which is then sent.
        Intent resume = lastStarted();
        assertEquals(RadioService.SERVICE_PODCAST_PLAY, resume.getAction());
        send(resume);
        assertEquals(Collections.singletonList(DataSource.toDataSource(podcast().getString("mp3"))), playing());
    }

    /** A device without Cast, where the Cast framework cannot be had. */
    @Implements(value = CastContext.class, isInAndroidSdk = false)
    public static class NoCast {
        @Implementation
        protected static CastContext getSharedInstance(Context context) {
            throw new IllegalStateException("Cast is not available");
        }
    }

    @Test
    @Config(shadows = NoCast.class)
    public void withoutCastTheRadioPlaysAndStops() throws Exception {
        play(stations.getJSONObject(0));
        // Sent with a null station, so the extra holds the text "null".
        send(RadioService.SERVICE_STOP, null);
        assertTrue(playing().isEmpty());
    }

    @Test
    public void aFinishedPodcastGivesWayToTheNextWhichPlaysAgainWithoutItsJson() throws Exception {
        // The second podcast entry, registered below with the same 100 seconds as the others.
        JSONObject next = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/podcast.json")), "UTF-8")).getJSONObject(1);
        List<DataSource> nextPlaying = Collections.singletonList(DataSource.toDataSource(next.getString("mp3")));
        ShadowMediaPlayer.addMediaInfo(nextPlaying.get(0), new ShadowMediaPlayer.MediaInfo(100000, 0));
        send(new Intent(app, RadioService.class).setAction(RadioService.SERVICE_PODCAST_PLAY)
                .putExtra(RadioService.PODCAST_JSON, podcast().toString()));
        assertTrue(TestRig.idleUntil(() -> !playing().isEmpty(), 30000));
        // When the first podcast completes, nothing plays until the next one is asked for.
        Shadows.shadowOf(started()).invokeCompletionListener();
        assertTrue(playing().isEmpty());

        send(new Intent(app, RadioService.class).setAction(RadioService.SERVICE_PODCAST_PLAY)
                .putExtra(RadioService.PODCAST_JSON, next.toString()));
        assertTrue(TestRig.idleUntil(() -> playing().equals(nextPlaying), 30000));
        Shadows.shadowOf(started()).invokeCompletionListener();
        // No PODCAST_JSON this time; the wait below expects the last podcast given to play again.
        send(new Intent(app, RadioService.class).setAction(RadioService.SERVICE_PODCAST_PLAY));
        assertTrue(TestRig.idleUntil(() -> playing().equals(nextPlaying), 30000));
    }
}
