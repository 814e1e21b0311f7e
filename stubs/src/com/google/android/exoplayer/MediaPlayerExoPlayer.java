// Part of the ExoPlayer r1 stand-in: the ExoPlayer that ExoPlayer.Factory builds. It plays the
// renderer's source through android.media.MediaPlayer and turns MediaPlayer's callbacks into
// ExoPlayer states and errors, delivered to the listeners on the looper it was built on.
package com.google.android.exoplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

class MediaPlayerExoPlayer implements ExoPlayer, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    private final Handler handler;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private MediaCodecAudioTrackRenderer renderer;
    private boolean prepared;
    private boolean playWhenReady;
    private boolean released;
    // The state listeners have been told about; it changes only when the posted report runs.
    private int playbackState = STATE_IDLE;

    MediaPlayerExoPlayer() {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        handler = new Handler(looper);
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(MediaCodecAudioTrackRenderer... renderers) {
        if (released || renderers.length == 0) {
            return;
        }
        releaseMediaPlayer();
        // Only the first renderer is played and any others passed in are ignored, whereas
        // ExoPlayer prepares and plays every renderer it is given.
        renderer = renderers[0];
        ExtractorSampleSource source = renderer.getSource();
        DefaultUriDataSource dataSource = source.getDataSource();

        // Decoding and buffering are left to android.media.MediaPlayer instead of to ExoPlayer's
        // own codecs and buffers, so the codec selector and allocator the caller built have no
        // effect.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        renderer.attach(mediaPlayer);
        reportState(STATE_PREPARING);

        // SHOUTcast's "icy://" form is plain HTTP to MediaPlayer.
        Uri uri = source.getUri();
        if ("icy".equals(uri.getScheme())) {
            uri = Uri.parse("http" + uri.toString().substring(3));
        }
        try {
            if (dataSource != null && dataSource.getContext() != null) {
                Map<String, String> headers = new HashMap<>();
                if (dataSource.getUserAgent() != null) {
                    headers.put("User-Agent", dataSource.getUserAgent());
                }
                mediaPlayer.setDataSource(dataSource.getContext(), uri, headers);
            } else {
                mediaPlayer.setDataSource(uri.toString());
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            reportError(new ExoPlaybackException(e));
        }
    }

    /**
     * As in ExoPlayer, a change is told to the listeners at once with the state they last heard,
     * and onPlayWhenReadyCommitted follows once the player has acted on it.
     */
    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayWhenReadyCommitted();
                }
            }
        });
    }

    @Override
    public void sendMessage(final ExoPlayerComponent component, final int messageType, final Object message) {
        // The message is handled later, on the looper this player was built on, the same one its
        // listeners hear on, and not on a separate playback thread as in ExoPlayer.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    component.handleMessage(messageType, message);
                } catch (ExoPlaybackException e) {
                    reportError(e);
                }
            }
        });
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            prepared = false;
        }
        reportState(STATE_IDLE);
    }

    /** Frees the MediaPlayer; no callbacks arrive after this. */
    @Override
    public void release() {
        released = true;
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
        if (renderer != null) {
            renderer.attach(null);
        }
    }

    private void reportState(final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playbackState = state;
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }

    private void reportError(final ExoPlaybackException error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
        reportState(STATE_IDLE);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        if (playWhenReady) {
            mp.start();
        }
        reportState(STATE_READY);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                reportState(STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                reportState(STATE_READY);
            }
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == mediaPlayer) {
            reportState(STATE_ENDED);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer) {
            prepared = false;
            reportError(new ExoPlaybackException("MediaPlayer error " + what + ", " + extra));
        }
        // Handled here, so MediaPlayer does not also report completion.
        return true;
    }
}
