// Stand-in for ExoPlayer r1's ExoPlaybackException: the error handed to
// ExoPlayer.Listener.onPlayerError when the stream cannot be loaded or played.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
