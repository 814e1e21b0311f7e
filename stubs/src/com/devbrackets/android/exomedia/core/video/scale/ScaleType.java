// Stand-in for ExoMedia 3's ScaleType: how EMVideoView fits the video into its bounds. FIT_CENTER
// shows the whole picture centered; CENTER_CROP fills the view and crops what overflows.
package com.devbrackets.android.exomedia.core.video.scale;

public enum ScaleType {
    CENTER_CROP,
    FIT_CENTER
}
