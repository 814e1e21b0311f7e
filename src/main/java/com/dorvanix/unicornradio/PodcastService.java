package com.dorvanix.unicornradio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.devbrackets.android.exomedia.EMAudioPlayer;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;

/**
 * Plays one podcast mp3 for PodcastPlayerFragment. Driven by start intents: PLAY_MP3 with the
 * "mp3" extra starts an episode, PAUSE_MP3 toggles pause and resume. It reports to the UI through
 * BROADCAST_BUFFER with a "buffering" string extra: "1" buffering, "0" playing, "2" paused or
 * stopped, "3" error; and every second through BROADCAST_ACTION with "counter", "mediamax" and
 * "song_ended" as strings. Seek requests arrive as BROADCAST_SEEKBAR with the "seekpos" extra.
 */
public class PodcastService extends Service implements OnPreparedListener, OnCompletionListener,
        OnErrorListener, OnSeekCompletionListener {
    private static final String TAG = "PodcastService";

    public static final String ACTION_PLAY = "PLAY_MP3";
    public static final String ACTION_PAUSE = "PAUSE_MP3";
    /**
     * Broadcast Action
     */
    public static final String BROADCAST_BUFFER = "com.unicornradio.almasaaradio.PodcastService.broadcastbuffer";
    /**
     * Broadcast Action
     */
    public static final String BROADCAST_ACTION = "com.unicornradio.almasaaradio.seekprogress";
    public static final String BROADCAST_SEEKBAR = "com.unicornradio.almasaaradio.PodcastService.broadcastseekbar";

    /**
     * True from PLAY_MP3 until the episode ends, fails or the service stops; a paused episode
     * still counts as playing, with isPause set.
     */
    public static boolean isPlaying;
    public static boolean isPause;
    /**
     * The mp3 the service is playing; the fragment compares it with its own episode.
     */
    public static String mp3Url;

    private final Handler seekPositionHandler = new Handler();
    private EMAudioPlayer mediaPlayer;
    private Intent bufferIntent;
    private Intent seekIntent;
    private boolean isSeekRegister;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bufferIntent = new Intent(BROADCAST_BUFFER);
        seekIntent = new Intent(BROADCAST_ACTION);

        if (!isSeekRegister) {
            registerReceiver(seekBroadcastReceiver, new IntentFilter(BROADCAST_SEEKBAR));
            isSeekRegister = true;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_PLAY:
                    playMp3(intent.getStringExtra("mp3"));
                    break;
                case ACTION_PAUSE:
                    pauseMp3();
                    break;
                default:
                    break;
            }
        }
        // A restart after the process is killed would have no episode to play.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayer();
        if (isSeekRegister) {
            unregisterReceiver(seekBroadcastReceiver);
            isSeekRegister = false;
        }
        sendBufferBroadcast("2");
    }

    private void playMp3(String url) {
        if (url == null) {
            return;
        }
        // Any playlist playback is stopped first so two players never play at the same time.
        PlaylistPlayerManager.getInstance().stopAllAndReset();
        stopPlayer();

        mp3Url = url;
        isPlaying = true;
        isPause = false;
        sendBufferBroadcast("1");

        mediaPlayer = new EMAudioPlayer(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompletionListener(this);
        mediaPlayer.setDataSource(this, Uri.parse(url.replace(" ", "%20")));
        mediaPlayer.prepareAsync();
    }

    /**
     * Pauses a playing episode or resumes a paused one; does nothing while buffering.
     */
    private void pauseMp3() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPause = true;
            stopSeekHandler();
            sendBufferBroadcast("2");
        } else if (isPause) {
            mediaPlayer.start();
            isPause = false;
            sendBufferBroadcast("0");
            startSeekHandler();
        }
    }

    private void stopPlayer() {
        stopSeekHandler();
        if (mediaPlayer != null) {
            mediaPlayer.stopPlayback();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlaying = false;
        isPause = false;
    }

    private void sendBufferBroadcast(String value) {
        bufferIntent.putExtra("buffering", value);
        sendBroadcast(bufferIntent);
    }

    private void sendSeekProgress(int position, int duration, int songEnded) {
        seekIntent.putExtra("counter", String.valueOf(position));
        seekIntent.putExtra("mediamax", String.valueOf(duration));
        seekIntent.putExtra("song_ended", String.valueOf(songEnded));
        sendBroadcast(seekIntent);
    }

    private void startSeekHandler() {
        // post runs the first tick right away; the runnable then reschedules itself every 1000 ms.
        seekPositionHandler.removeCallbacks(updateSeekBarRunnable);
        seekPositionHandler.post(updateSeekBarRunnable);
    }

    private void stopSeekHandler() {
        seekPositionHandler.removeCallbacks(updateSeekBarRunnable);
    }

    // Broadcasts the position and duration every second while the episode plays
    private Runnable updateSeekBarRunnable = new Runnable() {
        public void run() {
            if (mediaPlayer == null || isPause) {
                return;
            }
            sendSeekProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration(), 0);
            seekPositionHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onPrepared() {
        mediaPlayer.start();
        isPause = false;
        sendBufferBroadcast("0");
        startSeekHandler();
    }

    @Override
    public void onCompletion() {
        // The last report carries song_ended 1, so the fragment shows the play button again.
        int duration = mediaPlayer != null ? mediaPlayer.getDuration() : 0;
        sendSeekProgress(duration, duration, 1);
        stopPlayer();
        sendBufferBroadcast("2");
    }

    @Override
    public boolean onError() {
        Log.i(TAG, "onError");
        stopPlayer();
        sendBufferBroadcast("3");
        return true;
    }

    @Override
    public void onSeekComplete() {
        // Position broadcasts stopped for the seek start again once it is done, unless paused.
        if (mediaPlayer != null && !isPause) {
            startSeekHandler();
        }
    }

    private BroadcastReceiver seekBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mediaPlayer == null) {
                return;
            }
            // Position broadcasts stop before seeking, so an old position does not reach the UI
            // during the seek; onSeekComplete restarts them.
            stopSeekHandler();
            mediaPlayer.seekTo(intent.getIntExtra("seekpos", 0));
        }
    };
}
