// Stand-in for ExoMedia 3's EMVideoView: a FrameLayout holding an android.widget.VideoView that
// plays the video, with ExoMedia's listener API and scale types on top of it.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;

public class EMVideoView extends FrameLayout {

    private VideoView videoView;
    private Uri videoUri;
    private ScaleType scaleType = ScaleType.FIT_CENTER;

    private OnBufferUpdateListener onBufferUpdateListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnPreparedListener onPreparedListener;
    private OnSeekCompletionListener onSeekCompletionListener;

    public EMVideoView(Context context) {
        super(context);
        init(context);
    }

    public EMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EMVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        videoView = new VideoView(context);
        // VideoView keeps the video's aspect ratio inside the space it is given, so wrapping it
        // and centering it gives FIT_CENTER; CENTER_CROP scales it up in onLayout.
        addView(videoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != null) {
                    mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                            if (onBufferUpdateListener != null) {
                                onBufferUpdateListener.onBufferingUpdate(percent);
                            }
                        }
                    });
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            if (onSeekCompletionListener != null) {
                                onSeekCompletionListener.onSeekComplete();
                            }
                        }
                    });
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return onErrorListener != null && onErrorListener.onError();
            }
        });
    }

    public void setOnBufferUpdateListener(OnBufferUpdateListener listener) {
        onBufferUpdateListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnSeekCompletionListener(OnSeekCompletionListener listener) {
        onSeekCompletionListener = listener;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        requestLayout();
    }

    /** Starts loading the video; OnPreparedListener is told when it can start. */
    public void setVideoURI(Uri uri) {
        videoUri = uri;
        videoView.setVideoURI(uri);
    }

    /** The loaded video, or null when nothing is loaded (also after stopPlayback and release). */
    public Uri getVideoUri() {
        return videoUri;
    }

    public void start() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void seekTo(int milliseconds) {
        videoView.seekTo(milliseconds);
    }

    /** The length in milliseconds, or -1 while it is not known. */
    public int getDuration() {
        return videoView.getDuration();
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public void stopPlayback() {
        videoView.stopPlayback();
        videoUri = null;
    }

    public void release() {
        stopPlayback();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        float scale = 1f;
        int width = videoView.getWidth();
        int height = videoView.getHeight();
        if (scaleType == ScaleType.CENTER_CROP && width > 0 && height > 0) {
            scale = Math.max((float) getWidth() / width, (float) getHeight() / height);
        }
        videoView.setScaleX(scale);
        videoView.setScaleY(scale);
    }
}
