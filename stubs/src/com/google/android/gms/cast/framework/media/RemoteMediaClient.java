// Stand-in for the Cast framework's RemoteMediaClient: the media controls of a connected receiver.
// No Cast device is ever found here, so none is handed out; the class only keeps the state that
// its calls set (loaded media, player state, position) and tells its listeners when it changes.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    private final List<Listener> listeners = new ArrayList<Listener>();
    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long position;

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void load(MediaInfo mediaInfo) {
        load(mediaInfo, true, 0);
    }

    /**
     * Takes effect at once here; the Cast SDK asks the receiver and reports its status later.
     */
    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        this.mediaInfo = mediaInfo;
        this.position = playPosition;
        setState(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
    }

    public void play() {
        if (mediaInfo != null)
            setState(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);
    }

    public void pause() {
        if (mediaInfo != null)
            setState(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
    }

    public void stop() {
        setState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED);
    }

    public void seek(long position) {
        this.position = position;
        notifyStatus();
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public boolean isPaused() {
        return playerState == MediaStatus.PLAYER_STATE_PAUSED;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /**
     * Stays fixed here until load or seek; the Cast SDK's estimate moves on while playing.
     */
    public long getApproximateStreamPosition() {
        return position;
    }

    /**
     * The length is not known without a receiver to report it.
     */
    public long getStreamDuration() {
        return 0;
    }

    private void setState(int playerState, int idleReason) {
        this.playerState = playerState;
        this.idleReason = idleReason;
        notifyStatus();
    }

    private void notifyStatus() {
        for (Listener listener : new ArrayList<Listener>(listeners))
            listener.onStatusUpdated();
    }
}
