// Stand-in for ExoMedia 3's OnSeekCompletionListener: told when a seekTo has finished.
package com.devbrackets.android.exomedia.listener;

public interface OnSeekCompletionListener {
    void onSeekComplete();
}
