// Stand-in for ExoMedia 3's OnPreparedListener: told when the media is ready to start.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
