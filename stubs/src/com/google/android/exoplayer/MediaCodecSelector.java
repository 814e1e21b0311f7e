// Stand-in for ExoPlayer r1's MediaCodecSelector. Decoding is left to android.media.MediaPlayer, so
// the selector only names the default choice the callers pass in.
package com.google.android.exoplayer;

/**
 * Chooses no decoder here, unlike ExoPlayer's.
 */
public final class MediaCodecSelector {

    public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();

    private MediaCodecSelector() {
    }
}
