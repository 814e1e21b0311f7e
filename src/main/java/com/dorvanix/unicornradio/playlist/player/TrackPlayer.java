/*
 * Plays one playlist song at a time through ExoMedia's EMAudioPlayer and reports each state change
 * to the PlaylistPlayerManager singleton. playTracks first checks connectivity, then sets the data
 * source and prepares asynchronously. onPrepared starts playback, seeking first if a cast position
 * was saved, and the completion and error callbacks also report to the manager. The isPlaying,
 * isBuffering and isPause flags are kept by these methods and read by callers. The player is
 * created lazily, and after closeAll or stopPocast release it the next play call builds a new one.
 */
package com.dorvanix.unicornradio.playlist.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.IntRange;
import android.util.Log;

import com.devbrackets.android.exomedia.EMAudioPlayer;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;
import com.dorvanix.unicornradio.playlist.SongModel;

public class TrackPlayer implements OnBufferUpdateListener,
                                    OnCompletionListener,
                                    OnPreparedListener,
                                    OnErrorListener,
                                    OnSeekCompletionListener {
    public static final String TAG = "TrackPlayer";
    private Context context;
    /**
     * Null after release; initMediaPlayer recreates it before the next load.
     */
    private EMAudioPlayer exoMediaPlayer;
    /**
     * The current song; playPodcastAfterCast reloads its songURL.
     */
    public SongModel stationJsonObject;

    // Playback flags
    private boolean isPlaying;
    private boolean isBuffering;
    private boolean isPause;
    /**
     * Network type of the last connectivity check, or -1 when no network was active.
     */
    private int currentConnectionType;

    /**
     * Milliseconds to seek to after the next prepare; 0 means start at the beginning.
     */
    private long castPosition = 0;

    public TrackPlayer(Context context) {
        this.context = context;
        initMediaPlayer();
    }

    public void closeAll() {
        if (exoMediaPlayer != null) {
            exoMediaPlayer.release();
        }
        exoMediaPlayer = null;
    }

    /**
     * The listeners are registered once, when the player is created, with this object handling
     * every callback.
     */
    private void initMediaPlayer() {
        if (exoMediaPlayer == null) {
            exoMediaPlayer = new EMAudioPlayer(context);
            exoMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            exoMediaPlayer.setOnBufferUpdateListener(this);
            exoMediaPlayer.setOnCompletionListener(this);
            exoMediaPlayer.setOnPreparedListener(this);
            exoMediaPlayer.setOnErrorListener(this);
            exoMediaPlayer.setOnSeekCompletionListener(this);
        }
    }

    /**
     * Returns the ConnectivityManager type constant of the active network, or -1 when there is
     * none.
     */
    private int checkInternetConnection() {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null) {
            return networkInfo.getType();
        }
        return -1;
    }

    public void playTracks(SongModel playlistItem) {
        stationJsonObject = playlistItem;
        // A new song starts from the beginning, even if a resume after casting never prepared.
        castPosition = 0;
        isBuffering = true;
        // The manager hears about buffering before the network check, so the error path below
        // always follows a buffering report.
        PlaylistPlayerManager.getInstance().onPlayerBuffering();

        currentConnectionType = checkInternetConnection();
        // Only Wi-Fi and mobile count as connected; any other type, including -1, is reported as
        // no internet.
        if (currentConnectionType != ConnectivityManager.TYPE_WIFI &&
                currentConnectionType != ConnectivityManager.TYPE_MOBILE) {
            //error no internet
            PlaylistPlayerManager.getInstance().onPlayingSongError(CommonCode.getString(R.string.internet_connection));
            isBuffering = false;
            Log.d(TAG, "not playing radio");
        } else {


            initMediaPlayer();
            // Only spaces are percent-encoded: "my song.mp3" becomes "my%20song.mp3", and other
            // characters pass through unchanged.
            String useThisUrl = stationJsonObject.songURL.replace(" ", "%20");

            exoMediaPlayer.setDataSource(context, Uri.parse(useThisUrl));
            // Playback starts later, in onPrepared.
            exoMediaPlayer.prepareAsync();
            Log.d(TAG, "play high quality radio");
        }

    }

    public void resumeTrack() {
        // Both this class's flag and the player must show it stopped; otherwise resume does
        // nothing.
        if (!isPlaying && exoMediaPlayer != null && !exoMediaPlayer.isPlaying()) {
            exoMediaPlayer.start();
            isPlaying = true;
            isPause = false;

        }
    }

    public void pauseTrack() {
        if (isPlaying && exoMediaPlayer != null && exoMediaPlayer.isPlaying()) {
            exoMediaPlayer.pause();
            isPlaying = false;
            isPause = true;
        }
    }

    public void dummySeek() {
        // Seeks to 15 seconds before the end, for example a 200000 ms track to 185000 ms. The
        // player must not be null.
        exoMediaPlayer.seekTo((int)(exoMediaPlayer.getDuration()-15000));
    }

    public void stopPocast() {
        if (exoMediaPlayer != null) {

            isPlaying = false;
            isPause = true;

            exoMediaPlayer.stopPlayback();
            exoMediaPlayer.release();
            exoMediaPlayer = null;

            // Once the player is released, both isPlaying and isPause end up false.
            isPause = false;

        }
    }

    public int getPoscastPosition() {
        if (exoMediaPlayer != null) {
            // Position in milliseconds, or 0 once the player has been released.
            return exoMediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    public void playPodcastAfterCast(long position) {
        // Acts only while the isPlaying flag is set; otherwise the call does nothing.
        if (isPlaying) {
            // Saved so that onPrepared seeks here before starting.
            castPosition = position;
            isBuffering = true;
            PlaylistPlayerManager.getInstance().onPlayerBuffering();

            currentConnectionType = checkInternetConnection();
            if (currentConnectionType != ConnectivityManager.TYPE_WIFI &&
                    currentConnectionType != ConnectivityManager.TYPE_MOBILE) {
                //error no internet
                PlaylistPlayerManager.getInstance().onPlayingSongError(CommonCode.getString(R.string.internet_connection));
                isBuffering = false;
                isPlaying = false;
                Log.d(TAG, "not playing song");
            } else {

                initMediaPlayer();
                // Reloads the current song with the same space encoding as playTracks;
                // stationJsonObject must already be set.
                exoMediaPlayer.setDataSource(context, Uri.parse(stationJsonObject.songURL.replace(" ", "%20")));
                exoMediaPlayer.prepareAsync();
                Log.d(TAG, "play high quality song");
            }


        }
    }

    public void stopPlayback() {
        pauseTrack();
    }

    public void startPlayback() {
        resumeTrack();
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isBuffering() {
        return isBuffering;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setIsPause(boolean isPause) {
        this.isPause = isPause;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    // ================ Exo play listeners
    @Override
    public void onBufferingUpdate(@IntRange(from = 0, to = 100) int percent) {
        // Below Android 4.1 the flags are derived from buffer updates; on newer versions this
        // callback changes nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {//lower than 4.1
            if (exoMediaPlayer.isPlaying()) {
                isPlaying = true;
                isBuffering = false;
            } else {
                isBuffering = true;
                isPlaying = false;
            }
        }
    }

    @Override
    public void onCompletion() {
        // Completed playing file, stop play back
        isPlaying = false;
        isBuffering = false;
        isPause = false;

        // All three flags are cleared before the manager is told the song finished.
        PlaylistPlayerManager.getInstance().onSongCompleted();
    }

    @Override
    public void onPrepared() {
        if (castPosition > 0) {
            // Seeks to the saved cast position before starting; it is cleared afterwards so that
            // the next prepare starts from 0.
            exoMediaPlayer.seekTo((int) castPosition);
        }
        exoMediaPlayer.start();
        isBuffering = false;
        isPlaying = true;
        isPause = false;

        PlaylistPlayerManager.getInstance().onStartPlayingSong();
        castPosition = 0;
    }

    @Override
    public boolean onError() {
        isPlaying = false;
        isBuffering = false;
        PlaylistPlayerManager.getInstance().onPlayingSongError(CommonCode.getString(R.string.server_down));
        Log.i(TAG, "onError");
        // Returning true reports the error to the player as handled.
        return true;
    }

    @Override
    public void onSeekComplete() {
    }
}
