package com.dorvanix.unicornradio;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvanix.unicornradio.dataclass.Channel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RadioServiceTest {

    private final List<Integer> codes = new ArrayList<>();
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
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://sc1.radiostream.example/;stream.mp3"),
                new ShadowMediaPlayer.MediaInfo(100000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://sc2.radiostream.example/stream/1/"),
                new ShadowMediaPlayer.MediaInfo(100000, 0));
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                codes.add(intent.getIntExtra("buffering", -1));
                if (intent.hasExtra("metadata")) {
                    metadata.add(intent.getStringExtra("metadata"));
                }
            }
        }, new IntentFilter(RadioService.BROADCAST_BUFFER));
        service = Robolectric.buildService(RadioService.class).create();
    }

    private void send(String action, JSONObject station) {
        Intent intent = new Intent(app, RadioService.class).setAction(action);
        if (station != null) {
            intent.putExtra(RadioService.STATION_JSON, station.toString());
        }
        service.withIntent(intent).startCommand(0, 1);
        TestRig.idleUntil(() -> true, 0);
    }

    private Notification notification() {
        return Shadows.shadowOf(service.get()).getLastForegroundNotification();
    }

    private static String text(Notification n, int id) {
        View view = n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void playShowsNotificationAndBroadcastsNowPlayingWithArtistCover() throws Exception {
        send(RadioService.SERVICE_PLAY, stations.getJSONObject(0));
        assertEquals(1, (int) codes.get(0));
        assertTrue(TestRig.idleUntil(() -> codes.contains(2), 5000));
        assertTrue(players.get(players.size() - 1).isPlaying());
        assertEquals(RadioService.SERVICE_STOP, Shadows.shadowOf(notification().actions[0].actionIntent).getSavedIntent().getAction());

        assertTrue(TestRig.idleUntil(() -> !metadata.isEmpty(), 15000));
        JSONObject now = new JSONObject(metadata.get(0));
        assertEquals("Nova Lights", now.getString("artist_name"));
        assertEquals("Morning Glow", now.getString("song_name"));
        assertEquals("http://www.castdeck.example/images/artist-nova-lights.jpg",
                now.getJSONObject("artist_json").getJSONObject("artist").getJSONArray("image").getJSONObject(3).getString("#text"));
        assertTrue(TestRig.idleUntil(() -> "Morning Glow".equals(text(notification(), R.id.status_bar_track_name)), 5000));
        assertEquals("Nova Lights", text(notification(), R.id.status_bar_artist_name));
    }
}
