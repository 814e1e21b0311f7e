// Stand-in for ExoMedia 3's OnBufferUpdateListener: told how much of the media is buffered, in
// percent (0 to 100).
package com.devbrackets.android.exomedia.listener;

public interface OnBufferUpdateListener {
    void onBufferingUpdate(int percent);
}
