// Stand-in for ExoPlayer r1's ExtractorSampleSource: names the stream to play and how to open it.
// The player hands the Uri to android.media.MediaPlayer, which does the extracting itself.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public final class ExtractorSampleSource {

    private final Uri uri;
    private final DefaultUriDataSource dataSource;

    /**
     * Allocator and buffer size go unused here, unlike ExoPlayer.
     */
    public ExtractorSampleSource(Uri uri, DefaultUriDataSource dataSource, DefaultAllocator allocator,
            int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    public Uri getUri() {
        return uri;
    }

    public DefaultUriDataSource getDataSource() {
        return dataSource;
    }
}
