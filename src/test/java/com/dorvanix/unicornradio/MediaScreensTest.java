package com.dorvanix.unicornradio;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvanix.unicornradio.fragments.PodcastPlayerFragment2;
import com.dorvanix.unicornradio.fragments.PodcastsFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    @BeforeClass
    public static void server() {
        TestRig.startServer();
    }

    private static Fragment top(PhoneMainActivity main) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    private static void media(String url) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(100000, 10));
    }

    /** Runs the main looper with its clock moving, so delayed posts (player preparation, seek ticks) run. */
    private static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Hands the services the app started to one running RadioService, as Android would. */
    private static void deliver(ServiceController<RadioService> service, PhoneMainActivity main) {
        for (Intent next; (next = Shadows.shadowOf(main).getNextStartedService()) != null; ) {
            if (next.getComponent() != null && RadioService.class.getName().equals(next.getComponent().getClassName())) {
                service.withIntent(next).startCommand(0, 1);
            }
        }
    }

    @Test
    public void podcastPlayerPlaysSeeksPausesThroughRadioServiceAndTakesVolumeKeys() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        media("http://www.podcast-host.example/media/harbour-stories.mp3");
        PhoneMainActivity main = TestRig.launchPhone();
        PodcastsFragment podcasts = (PodcastsFragment) TestRig.openMenu(main, "Podcast");
        ListView list = (ListView) podcasts.getView().findViewById(R.id.refershListView);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        PodcastPlayerFragment2 player = (PodcastPlayerFragment2) top(main);
        View view = player.getView();
        ServiceController<RadioService> service = Robolectric.buildService(RadioService.class).create();
        view.findViewById(R.id.mp3playPauseImageButton).performClick();
        deliver(service, main);
        View pause = view.findViewById(R.id.mp3pauseImageButton);
        assertTrue("never played", waitFor(() -> pause.getVisibility() == View.VISIBLE && pause.isEnabled()));

        SeekBar time = (SeekBar) view.findViewById(R.id.mp3seekBar);
        Shadows.shadowOf(time).getOnSeekBarChangeListener().onProgressChanged(time, 50000, true);
        TextView text = (TextView) view.findViewById(R.id.mp3TimeTextView);
        assertTrue(text.getText().toString(), waitFor(() -> text.getText().toString().startsWith("00:5")));
        assertTrue(text.getText().toString().endsWith("/01:40"));

        pause.performClick();
        deliver(service, main);
        assertTrue("never paused", waitFor(() -> view.findViewById(R.id.mp3playPauseImageButton).getVisibility() == View.VISIBLE));

        AudioManager audio = (AudioManager) main.getSystemService(android.content.Context.AUDIO_SERVICE);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(before + 1, ((SeekBar) view.findViewById(R.id.mp3volumeSeekBar)).getProgress());
    }
}
