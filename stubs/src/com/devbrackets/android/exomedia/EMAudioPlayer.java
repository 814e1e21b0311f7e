// Stand-in for ExoMedia 3's EMAudioPlayer: an audio player with ExoMedia's listener API that plays
// through android.media.MediaPlayer. Callbacks arrive on the looper of the thread that built it.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;

import java.io.IOException;

public class EMAudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener {

    private final MediaPlayer mediaPlayer;
    private final Handler handler;
    private int audioStreamType = -1;
    private boolean hasSource;
    private boolean prepared;
    private boolean released;

    private OnBufferUpdateListener onBufferUpdateListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnPreparedListener onPreparedListener;
    private OnSeekCompletionListener onSeekCompletionListener;

    public EMAudioPlayer(Context context) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        handler = new Handler(looper);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
    }

    public void setAudioStreamType(int streamType) {
        audioStreamType = streamType;
        mediaPlayer.setAudioStreamType(streamType);
    }

    public void setOnBufferUpdateListener(OnBufferUpdateListener listener) {
        onBufferUpdateListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnSeekCompletionListener(OnSeekCompletionListener listener) {
        onSeekCompletionListener = listener;
    }

    /**
     * Replaces whatever was loaded before. A source that cannot be opened is reported through
     * OnErrorListener, as the real player does, instead of throwing.
     */
    public void setDataSource(Context context, Uri uri) {
        if (released) {
            return;
        }
        mediaPlayer.reset();
        prepared = false;
        hasSource = false;
        if (audioStreamType != -1) {
            mediaPlayer.setAudioStreamType(audioStreamType);
        }
        try {
            mediaPlayer.setDataSource(context, uri);
            hasSource = true;
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            postError();
        }
    }

    public void prepareAsync() {
        if (released || !hasSource) {
            return;
        }
        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            postError();
        }
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void seekTo(int milliseconds) {
        if (prepared) {
            mediaPlayer.seekTo(milliseconds);
        }
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void setVolume(float left, float right) {
        if (!released) {
            mediaPlayer.setVolume(left, right);
        }
    }

    /** Stops and unloads the media; a new setDataSource is needed to play again. */
    public void stopPlayback() {
        if (!released) {
            mediaPlayer.reset();
            prepared = false;
            hasSource = false;
        }
    }

    public void release() {
        if (!released) {
            released = true;
            prepared = false;
            handler.removeCallbacksAndMessages(null);
            mediaPlayer.release();
        }
    }

    private void postError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && onErrorListener != null) {
                    onErrorListener.onError();
                }
            }
        });
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        return onErrorListener != null && onErrorListener.onError();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (onBufferUpdateListener != null) {
            onBufferUpdateListener.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (onSeekCompletionListener != null) {
            onSeekCompletionListener.onSeekComplete();
        }
    }
}
