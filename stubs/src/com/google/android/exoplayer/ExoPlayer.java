// Stand-in for ExoPlayer r1's ExoPlayer: the player interface, its listener, its states and its
// Factory. The player the Factory builds plays through android.media.MediaPlayer (see
// MediaPlayerExoPlayer) and reports states as ExoPlayer does: PREPARING after prepare, READY once
// playable, BUFFERING while the stream stalls, ENDED at its end, IDLE after stop or an error.
package com.google.android.exoplayer;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    /** Something that takes messages sent through sendMessage, such as a renderer. */
    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    final class Factory {

        private Factory() {
        }

        /**
         * Listener callbacks arrive on the looper of the calling thread (the main looper when the
         * thread has none). The buffer durations are left to MediaPlayer.
         */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new MediaPlayerExoPlayer();
        }
    }

    void addListener(Listener listener);

    void prepare(MediaCodecAudioTrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    /** Delivers the message to the component on the player's thread. */
    void sendMessage(ExoPlayerComponent component, int messageType, Object message);

    void stop();

    void release();
}
