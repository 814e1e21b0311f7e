/*
 * Drives NewRadioService through one long scenario under Robolectric. It starts a station, stops
 * it from the notification's stop broadcast, resumes it from a media button, lets the stream end,
 * presses play twice during a slow load, and switches stations without a stop. Every MediaPlayer
 * the code creates is recorded by the shadow create listener, and the buffering codes the service
 * broadcasts are collected as strings. Each step waits on a code and then checks the recorded
 * players' states. Service starts requested by the receivers are only queued by Robolectric, so
 * the test pops the last one and hands it to the service controller itself.
 */
package com.dorvanix.unicornradio;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;

import com.dorvanix.unicornradio.assets.MediaControlReciever;
import com.dorvanix.unicornradio.assets.NotificationPlayerReciever;
import com.dorvanix.unicornradio.dataclass.Channel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 30: the second radio path, NewRadioService with assets/RadioPlayer and its receivers. */
@RunWith(RobolectricTestRunner.class)
public class NewRadioServiceTest {

    /**
     * Buffering codes from BROADCAST_BUFFER in arrival order; steps clear it before acting so a
     * wait sees only codes from that step.
     */
    private final List<String> codes = new ArrayList<>();
    /**
     * Filled in creation order by the shadow create listener and never pruned, so a player's
     * shadow state, not its presence here, tells whether it plays.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private Application app;
    private ServiceController<NewRadioService> service;

    /**
     * Pops started-service intents until the queue is empty and delivers only the last one, so
     * earlier queued starts are dropped unseen; the controller then runs onStartCommand with it as
     * start id 1.
     */
    private void deliverLastStartedService() {
        Intent last = null;
        for (Intent next; (next = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            last = next;
        }
        service.withIntent(last).startCommand(0, 1);
    }

    /**
     * True when any recorded player is in the shadow STARTED state; paused, stopped or released
     * players do not count.
     */
    private boolean playing() {
        for (MediaPlayer player : players) {
            if (Shadows.shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as playing, but returns the started players in creation order, so its size counts
     * the streams playing at the same time.
     */
    private List<MediaPlayer> started() {
        List<MediaPlayer> started = new ArrayList<>();
        for (MediaPlayer player : players) {
            if (Shadows.shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                started.add(player);
            }
        }
        return started;
    }

    /**
     * Sends a key-down of the play key straight to the receiver, then delivers the service start
     * it queued, so each call is one whole press.
     */
    private void pressPlay() {
        new MediaControlReciever().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
        deliverLastStartedService();
    }

    @Test
    public void playsStopsFromItsNotificationButtonAndResumesFromAMediaButton() throws Exception {
        TestRig.launch();
        app = RuntimeEnvironment.getApplication();
        // The first saved station as JSON text, which every play intent here carries under "json".
        String station = new JSONArray(Channel.getPreference()).getJSONObject(0).toString();
        // Set before the service is built so all of its players are recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The shadow player only opens sources it has media info for; this one lasts 100 seconds
        // and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://sc1.radiostream.example"), new ShadowMediaPlayer.MediaInfo(100000, 0));
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                codes.add(intent.getStringExtra("buffering"));
            }
        }, new IntentFilter(NewRadioService.BROADCAST_BUFFER));
        // Only created here; the service gets its commands through startCommand below.
        service = Robolectric.buildService(NewRadioService.class).create();

        service.withIntent(new Intent(app, NewRadioService.class).setAction(NewRadioService.ACTION_RADIO_PLAY).putExtra("json", station))
                .startCommand(0, 1);
        // "0" is the code the test waits for once a stream has started, and playing() then
        // confirms a player is in STARTED.
        assertTrue(TestRig.idleUntil(() -> codes.contains("0"), 30000));
        assertTrue(playing());
        // Under Robolectric the media session's callbacks, which draw the notification, are not
        // called, so its stop button's broadcast is sent as a tap would send it.
        codes.clear();
        // The explicit class makes this broadcast reach only the notification receiver.
        app.sendBroadcast(new Intent(NotificationPlayerReciever.ACTION_STOP).setClass(app, NotificationPlayerReciever.class));
        // The condition holds at once, the limit is zero and the result is ignored, so the call is
        // made only for its idling, letting the broadcast be handled before its queued start is
        // delivered.
        TestRig.idleUntil(() -> true, 0);
        deliverLastStartedService();
        assertTrue(TestRig.idleUntil(() -> codes.contains("2"), 30000));
        // Both the shadow players and the service's static flag must report the stop.
        assertTrue(!playing() && !NewRadioService.isPlaying);

        codes.clear();
        // Robolectric hands a media button to every receiver of the action, the support library's
        // too, so the button reaches this one directly.
        new MediaControlReciever().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        deliverLastStartedService();
        assertTrue(TestRig.idleUntil(() -> codes.contains("0"), 30000));
        // The first code after the button is "1", which comes before the "0" waited on above.
        assertEquals("1", codes.get(0));
        assertTrue(playing());

        // the stream ends; play pressed twice while it loads again plays one stream
        codes.clear();
        // Ends the playing stream as if it had finished on its own.
        Shadows.shadowOf(started().get(0)).invokeCompletionListener();
        assertTrue(TestRig.idleUntil(() -> codes.contains("2") && !NewRadioService.isPlaying, 30000));
        // the stream now takes a second to open, so the second press comes while it loads
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://sc1.radiostream.example"), new ShadowMediaPlayer.MediaInfo(100000, 1000));
        // Timer threads alive before the presses, so the threads started from here on can be
        // picked out later.
        Set<Thread> before = TestRig.timerThreads();
        pressPlay();
        pressPlay();
        // Moving the main looper clock one second lets the delayed preparation finish; both
        // presses come before that, while the stream is loading.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(TestRig.idleUntil(() -> codes.contains("0"), 30000));
        // Exactly one player is started although play was pressed twice.
        assertEquals(1, started().size());

        // a switch, with no stop, to a station whose link names its port ends the old title poller
        Set<Thread> poller = TestRig.timerThreads();
        // What remains are the threads started since the presses, taken as the poller of the
        // station now playing.
        poller.removeAll(before);
        String ported = "http://www.radiostream.example:8000/talk.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ported), new ShadowMediaPlayer.MediaInfo(100000, 0));
        codes.clear();
        // A copy of the first station with only its stream type and its link changed, the link
        // carrying an explicit port.
        service.withIntent(new Intent(app, NewRadioService.class).setAction(NewRadioService.ACTION_RADIO_PLAY)
                .putExtra("json", new JSONObject(station).put("stream_type", "other").put("server_link", ported).toString()))
                .startCommand(0, 1);
        assertTrue(TestRig.idleUntil(() -> codes.contains("0"), 30000));
        // Players are in creation order, so the first started one being the ported source also
        // shows the old stream no longer plays.
        assertEquals(DataSource.toDataSource(ported), Shadows.shadowOf(started().get(0)).getDataSource());
        // The set must be non-empty, since noneMatch would hold trivially on an empty one; then
        // each of its threads must end within ten seconds.
        assertTrue(!poller.isEmpty() && TestRig.idleUntil(() -> poller.stream().noneMatch(Thread::isAlive), 10000));
        // Destroyed at the end, as this class has no @After to do it.
        service.destroy();
    }
}
