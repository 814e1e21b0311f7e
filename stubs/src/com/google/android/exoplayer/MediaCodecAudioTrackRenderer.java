// Stand-in for ExoPlayer r1's MediaCodecAudioTrackRenderer: the audio output of a player. It names
// the source to play and takes MSG_SET_VOLUME (a Float from 0 to 1) through ExoPlayer.sendMessage,
// which it applies to the MediaPlayer the player plays it on.
package com.google.android.exoplayer;

import android.media.MediaPlayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public class MediaCodecAudioTrackRenderer implements ExoPlayer.ExoPlayerComponent {

    public static final int MSG_SET_VOLUME = 1;

    private final ExtractorSampleSource source;
    private MediaPlayer mediaPlayer;
    private float volume = 1f;

    /**
     * The selector is ignored here; ExoPlayer picks a decoder with it.
     */
    public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, MediaCodecSelector mediaCodecSelector) {
        this.source = source;
    }

    ExtractorSampleSource getSource() {
        return source;
    }

    /** Called by the player with the MediaPlayer this renderer now plays on, or null when released. */
    void attach(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_VOLUME) {
            volume = (Float) message;
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(volume, volume);
            }
        }
    }
}
