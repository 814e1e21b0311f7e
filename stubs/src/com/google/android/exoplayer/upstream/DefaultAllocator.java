// Stand-in for ExoPlayer r1's DefaultAllocator. android.media.MediaPlayer manages its own buffers,
// so the requested allocation size is not used.
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator {

    public DefaultAllocator(int individualAllocationSize) {
    }
}
