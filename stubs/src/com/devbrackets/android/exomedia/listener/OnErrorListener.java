// Stand-in for ExoMedia 3's OnErrorListener: told when the media cannot be loaded or played.
// Returning true marks the error as handled; false lets the player also report completion.
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError();
}
