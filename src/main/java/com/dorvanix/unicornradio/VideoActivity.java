/*
 * Full-screen player that plays one stream URL either locally in an EMVideoView or on a Cast
 * receiver, moving playback between the two when a Cast session starts or ends. The URL comes from
 * the "url" intent extra, or else from the stored contact JSON's "video_address". On resume the
 * local player gets its URI and shows a loading dialog. onPrepared then starts playback and posts
 * everyTimeRunnable, which refreshes the time label and seek bar once a second from whichever
 * player is playing. When the intent carries "position", a Timer polls ScheduleAsyncTask every
 * minute and updates the title and thumbnail overlay from the result.
 */
package com.dorvanix.unicornradio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IntRange;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.dorvanix.unicornradio.assets.Artist;
import com.dorvanix.unicornradio.assets.ScheduleAsyncTask;
import com.dorvanix.unicornradio.dataclass.Contact;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends AppCompatActivity implements View.OnClickListener, OnBufferUpdateListener,
        OnPreparedListener, OnCompletionListener, OnSeekCompletionListener,
        OnErrorListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, RemoteMediaClient.Listener {
    LinearLayout videoDetailsLinearLayout;
    ImageView videoImageView;
    TextView videoTextView;
    EMVideoView emVideoView;
    ImageButton playImageButton;
    ImageButton pauseImageButton;
    SeekBar durationSeekBar;
    String videoUrl;
    String contentType;
    TextView durationTextView;
    ProgressDialog progressDialog;
    AlertDialog dialog;
    MediaRouteButton mediaRouteButton;
    CastContext castContext;
    SessionManager sessionManager;
    /**
     * Set with resumePosition in onSessionEnding and read once in onPrepared, so that local
     * playback picks up where the receiver stopped.
     */
    boolean resumeFromCast = false;
    int resumePosition;
    /**
     * timer and videoTimerTask are non-null only between startTimer and stopTimer.
     */
    Timer timer;
    VideoTimerTask videoTimerTask;
    /**
     * Built when the activity is constructed, so everyTimeRunnable is posted to the main thread,
     * where the views can be touched.
     */
    final Handler contentProgressHandler = new Handler();
    final SessionManagerListenerImplementation sessionManagerListenerImplementation = new SessionManagerListenerImplementation();
    /**
     * Both podcast fields are set only from the "podcast_song_id" extra; playNextVideo also
     * replaces podCastSongID.
     */
    boolean isPodCastType = false;
    private String podCastSongID;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_layout);

        // Stops and resets the shared playlist player before this screen starts its own playback.
        PlaylistPlayerManager.getInstance().stopAllAndReset();

        videoDetailsLinearLayout = findViewById(R.id.videoDetailsLinearLayout);
        videoImageView = findViewById(R.id.videoImageView);
        videoTextView = findViewById(R.id.videoTextView);
        emVideoView = findViewById(R.id.liveStudioVideoView);
        playImageButton = findViewById(R.id.playImageButton);
        pauseImageButton = findViewById(R.id.pauseImageButton);
        durationSeekBar = findViewById(R.id.durationSeekBar);
        durationTextView = findViewById(R.id.durationTextView);

        // Landscape crops the video to fill the screen and portrait fits the whole frame;
        // onConfigurationChanged applies the same rule when the orientation changes later.
        Configuration configuration = getResources().getConfiguration();

        if (configuration != null) {
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                emVideoView.setScaleType(ScaleType.CENTER_CROP);
            } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                emVideoView.setScaleType(ScaleType.FIT_CENTER);
            }
        }
        emVideoView.setOnBufferUpdateListener(this);
        emVideoView.setOnPreparedListener(this);
        emVideoView.setOnCompletionListener(this);
        emVideoView.setOnSeekCompletionListener(this);
        emVideoView.setOnErrorListener(this);
        emVideoView.setOnTouchListener(this);

        // Starts as an empty string so Uri.parse never gets null, even when neither source
        // supplies a URL.
        videoUrl = "";

        if (getIntent() != null) {

            if (getIntent().hasExtra("url")) {
                videoUrl = getIntent().getExtras().getString("url", "");
                // Without a "contentType" extra the stream is treated as an HLS playlist.
                contentType = getIntent().getExtras().getString("contentType", "application/x-mpegurl");

            } else {
                try {
                    // If the stored JSON is null, videoUrl stays "" and contentType stays null. A
                    // missing "video_address" key throws and is only logged.
                    if (Contact.getJsonObject(Contact.getPreference()) != null) {
                        videoUrl = Contact.getJsonObject(Contact.getPreference()).getString("video_address");
                        contentType = "application/x-mpegurl";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Podcast playback hides the title and image overlay. The schedule timer can show them
            // again if a response has is_schedule set.
            if (getIntent().hasExtra("podcast_song_id")) {
                isPodCastType = true;
                podCastSongID = getIntent().getExtras().getString("podcast_song_id", "");
                videoTextView.setVisibility(View.INVISIBLE);
                videoImageView.setVisibility(View.INVISIBLE);
            }
        }

        playImageButton.setOnClickListener(this);
        pauseImageButton.setOnClickListener(this);
        durationSeekBar.setOnSeekBarChangeListener(this);

        // Only "vod" launches take their title and artwork from the extras; live streams get them
        // from the schedule poll.
        if (getIntent().getExtras() != null && getIntent().getBooleanExtra("vod", false)) {
            videoTextView.setText(getIntent().getExtras().getString("name"));
            if (!getIntent().getExtras().getString("image", "").isEmpty()) {
                String imageUrl = getIntent().getExtras().getString("image");
                Picasso.with(this).load(imageUrl).into(videoImageView);
            }
        }

        // The Cast button is wired to the shared CastContext, and its visibility is then driven by
        // castStateListener.
        castContext = CastContext.getSharedInstance(this);
        sessionManager = castContext.getSessionManager();
        mediaRouteButton = findViewById(R.id.mediaRouteButton);
        CastButtonFactory.setUpMediaRouteButton(this, mediaRouteButton);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (emVideoView != null)
                emVideoView.setScaleType(ScaleType.CENTER_CROP);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (emVideoView != null)
                emVideoView.setScaleType(ScaleType.FIT_CENTER);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the progress ticks so the runnable stops re-posting itself once the screen is
        // closing.
        contentProgressHandler.removeCallbacks(everyTimeRunnable);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing both dialogs here keeps them from outliving the activity's window. Releasing
        // the player frees its decoder.
        hidePD();
        hideDialog();
        stopTimer();
        contentProgressHandler.removeCallbacks(everyTimeRunnable);

        if (emVideoView != null) {
            emVideoView.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // startTimer is guarded by timer == null, so repeated resumes never stack timers.
        startTimer();

        // The listeners are registered here and removed in onPause, so Cast callbacks arrive only
        // while the screen is in the foreground.
        castContext.addCastStateListener(castStateListener);

        if (sessionManager != null) {
            sessionManager.addSessionManagerListener(sessionManagerListenerImplementation, CastSession.class);

            // With a connected Cast session nothing plays locally. Otherwise the first resume sets
            // the URI, which leads to onPrepared, and later resumes just restart the paused
            // player.
            if (sessionManager.getCurrentCastSession() != null && sessionManager.getCurrentCastSession().isConnected()) {
                Log.d("CastSession", "cast is connected");
            } else if (!emVideoView.isPlaying()) {
                if (emVideoView.getVideoUri() == null) {
                    emVideoView.setVideoURI(Uri.parse(videoUrl));
                    showPD(getString(R.string.loading));
                } else {
                    emVideoView.start();
                }
            }
        }


    }

    @Override
    protected void onPause() {
        super.onPause();

        stopTimer();

        castContext.removeCastStateListener(castStateListener);

        if (sessionManager != null) {
            sessionManager.removeSessionManagerListener(sessionManagerListenerImplementation, CastSession.class);
        }

        // Only local playback is paused; a Cast receiver keeps playing while the activity is in
        // the background.
        if (emVideoView.isPlaying()) {
            emVideoView.pause();
        }

    }

    /**
     * Creates a dialog only when none is showing, so a second call keeps the first message. For
     * example, "Casting..." after loading still reads as loading until hidePD runs.
     */
    public void showPD(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(msg);
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
    }

    public void hidePD() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Clearing the field lets the next showPD build a fresh dialog.
        progressDialog = null;
    }

    /**
     * At most one alert is shown at a time. Its OK button runs onBackPressed, so every error shown
     * here ends the screen.
     */
    public void showDialog(String message) {
        if (dialog == null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    onBackPressed();
                }
            });
            dialog = alertDialogBuilder.create();
            dialog.show();
        }
    }

    public void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playImageButton:
                play();
                break;

            case R.id.pauseImageButton:
                pause();
                break;
        }
    }

    /**
     * With a Cast remote client, it loads the media from position 0 if the receiver has none, or
     * resumes the receiver's media if it does. Without one, it prepares or resumes the local
     * player.
     */
    private void play() {
        if (castContext.getSessionManager().getCurrentCastSession() != null
                && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
            if (castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaInfo() == null) {

                String imageUrl = "";

                // Artwork comes from the "image" extra, or from Desing.logoBanner() when that
                // extra is absent or empty.
                if (getIntent().getExtras() != null && getIntent().hasExtra("image")) {
                    imageUrl = getIntent().getStringExtra("image");
                }

                if (imageUrl.isEmpty()) {
                    imageUrl = Desing.logoBanner();
                }

                prepareMediaCast(videoUrl, contentType, imageUrl, 0);
            } else {
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().play();
            }
        } else {
            if (emVideoView.getVideoUri() == null) {
                emVideoView.setVideoURI(Uri.parse(videoUrl));
                showPD(getString(R.string.loading));
            } else {
                emVideoView.start();
            }
        }
        playImageButton.setVisibility(View.INVISIBLE);
        pauseImageButton.setVisibility(View.VISIBLE);
        // The progress runnable restarts here because pause removed it.
        contentProgressHandler.post(everyTimeRunnable);
    }

    /**
     * Pauses whichever side play would have used and stops the ticks, so the label freezes at the
     * paused time.
     */
    private void pause() {
        if (castContext.getSessionManager().getCurrentCastSession() != null
                && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().pause();
        } else {
            emVideoView.pause();
        }
        contentProgressHandler.removeCallbacks(everyTimeRunnable);
        playImageButton.setVisibility(View.VISIBLE);
        pauseImageButton.setVisibility(View.INVISIBLE);
    }

    private void startTimer() {
        // The schedule poll runs only for launches that carry a "position" extra. Its first run is
        // after 1 second and it then repeats every 60 seconds.
        if (timer == null && getIntent().getExtras() != null && getIntent().hasExtra("position")) {
            timer = new Timer();
            videoTimerTask = new VideoTimerTask(getIntent().getIntExtra("position", 0));
            timer.schedule(videoTimerTask, 1000, 60000);
        }
    }

    private void stopTimer() {

        if (timer != null) {
            if (videoTimerTask != null) {
                // The task is cancelled before the timer, and both fields are cleared so the next
                // onResume can build a new pair.
                videoTimerTask.cancel();
                videoTimerTask = null;
            }
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onBufferingUpdate(@IntRange(from = 0, to = 100) int percent) {
    }

    /**
     * Called once the URI set by onResume, play, playNextVideo or onSessionEnding has been
     * prepared.
     */
    @Override
    public void onPrepared() {
        hidePD();
        // After a Cast handover, the player seeks to the receiver's last position in milliseconds.
        // For example, 125000 resumes at 02:05. Clearing the flag makes later prepares start from
        // the beginning.
        if (resumeFromCast) {
            emVideoView.start();
            emVideoView.seekTo(resumePosition);
            resumeFromCast = false;
        } else {
            emVideoView.start();
        }

        playImageButton.setVisibility(View.INVISIBLE);
        pauseImageButton.setVisibility(View.VISIBLE);
        contentProgressHandler.post(everyTimeRunnable);
        // A duration of -1 means the length is unknown, as with a live stream, so seeking is
        // disabled. Otherwise the seek bar's max is the duration in milliseconds, so progress
        // values are positions in milliseconds.
        if (emVideoView.getDuration() == -1) {
            durationSeekBar.setEnabled(false);
        } else {
            durationSeekBar.setEnabled(true);
            durationSeekBar.setMax(emVideoView.getDuration());
        }
        Log.d("VideoActivity", "duration: " + emVideoView.getDuration());
    }

    @Override
    public void onCompletion() {
        // Only the ticks stop at the end; the buttons keep their current visibility.
        contentProgressHandler.removeCallbacks(everyTimeRunnable);
    }

    /**
     * Requires a current Cast session with a remote client. The title is whatever videoTextView
     * shows at the time, and loading autoplays from resumePosition in milliseconds.
     */
    public void prepareMediaCast(String url, String contentType, String thumbUrl, int resumePosition) {
        MediaMetadata meta = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        meta.putString(MediaMetadata.KEY_TITLE, videoTextView.getText().toString());
        meta.putString(MediaMetadata.KEY_SUBTITLE, getString(R.string.app_name));
        meta.addImage(new WebImage(Uri.parse(thumbUrl)));

        MediaInfo mediaInfo = new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(meta)
                .setContentType(contentType)
                .build();

        // Registering this activity routes receiver state changes to onStatusUpdated, which drives
        // the loading dialog, the buttons and the seek bar for Cast playback.
        sessionManager.getCurrentCastSession().getRemoteMediaClient().addListener(this);
        sessionManager.getCurrentCastSession().getRemoteMediaClient().load(mediaInfo, true, resumePosition);
    }

    /**
     * Switches the local player to the entry's "mp3" URL. If "mp3" exists but "song_id" is
     * missing, videoUrl has already changed but the player keeps its old URI.
     */
    private void playNextVideo(JSONObject jsonObject) {

        try {
            videoUrl = jsonObject.getString("mp3");
            podCastSongID = jsonObject.getString("song_id");
            emVideoView.setVideoURI(Uri.parse(videoUrl));
            showPD(getString(R.string.loading));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSeekComplete() {
        Log.e(VideoActivity.class.getSimpleName(), "onSeekComplete");

        // A finished seek re-enables the controls and restarts the ticks so the label follows the
        // new position.
        durationSeekBar.setEnabled(true);
        pauseImageButton.setEnabled(true);
        playImageButton.setEnabled(true);
        hidePD();
        contentProgressHandler.post(everyTimeRunnable);
    }

    @Override
    public boolean onError() {
        showDialog("Invalid Stream");
        // Returning true tells the player the error has been handled here; the alert's OK then
        // leaves the screen.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each finger-down toggles the title and artwork overlay. The matching finger-up is
        // forwarded as a click. Returning true consumes every touch on the video.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (videoDetailsLinearLayout.isShown()) {
                videoDetailsLinearLayout.setVisibility(View.INVISIBLE);
            } else {
                videoDetailsLinearLayout.setVisibility(View.VISIBLE);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek; updates from everyTimeRunnable pass fromUser as false and
        // are ignored. A drag while neither player is playing moves the bar but not the playback.
        if (fromUser) {
            if (emVideoView.isPlaying()) {
                emVideoView.seekTo(progress);
            } else if (castContext.getSessionManager().getCurrentCastSession() != null
                    && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null
                    && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().seek(progress);
            }
            Log.e(VideoActivity.class.getSimpleName(), "onProgressChanged");
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.e(VideoActivity.class.getSimpleName(), "onStartTrackingTouch");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.e(VideoActivity.class.getSimpleName(), "onStopTrackingTouch");
    }

    @Override
    public void onMetadataUpdated() {

    }

    /**
     * Each Cast status change reads the receiver state and mirrors it in the loading dialog, the
     * buttons, the seek bar and the ticks. If the session is already gone, the chained calls throw
     * and the catch only logs.
     */
    @Override
    public void onStatusUpdated() {
        try {
            int playerState = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getPlayerState();
            int idleReason = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getIdleReason();

            switch (playerState) {
                case MediaStatus.PLAYER_STATE_PLAYING:
                    hidePD();
                    Log.e("CastSession", "PLAYER_STATE_PLAYING");
                    contentProgressHandler.post(everyTimeRunnable);
                    // The receiver's stream duration in milliseconds becomes the seek bar max,
                    // which matches the units used by seek() in onProgressChanged.
                    durationSeekBar.setMax((int) castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getStreamDuration());
                    playImageButton.setVisibility(View.INVISIBLE);
                    pauseImageButton.setVisibility(View.VISIBLE);
                    break;

                case MediaStatus.PLAYER_STATE_PAUSED:
                    Log.e("CastSession", "PLAYER_STATE_PAUSED");
                    contentProgressHandler.removeCallbacks(everyTimeRunnable);
                    playImageButton.setVisibility(View.VISIBLE);
                    pauseImageButton.setVisibility(View.INVISIBLE);
                    break;

                case MediaStatus.PLAYER_STATE_IDLE:
                    Log.e("CastSession", "PLAYER_STATE_IDLE");
                    switch (idleReason) {

                        case MediaStatus.IDLE_REASON_CANCELED:
                            Log.e("CastSession", "IDLE_REASON_CANCELED");
                            break;

                        case MediaStatus.IDLE_REASON_ERROR:
                            Log.e("CastSession", "IDLE_REASON_ERROR");
                            // A receiver error uses the same alert as local errors, so OK closes
                            // the screen.
                            showDialog("Chromecast unable to cast stream");
                            break;

                        case MediaStatus.IDLE_REASON_FINISHED:
                            Log.e("CastSession", "IDLE_REASON_FINISHED");
                            break;

                        case MediaStatus.IDLE_REASON_INTERRUPTED:
                            Log.e("CastSession", "IDLE_REASON_INTERRUPTED");
                            break;

                        case MediaStatus.IDLE_REASON_NONE:
                            Log.e("CastSession", "IDLE_REASON_NONE");
                            break;
                    }

                    break;

                case MediaStatus.PLAYER_STATE_BUFFERING:
                    // Buffering reuses showPD, so an open loading dialog keeps its own text.
                    showPD("Casting...");
                    break;

                case MediaStatus.PLAYER_STATE_UNKNOWN:
                    Log.e("CastSession", "PLAYER_STATE_UNKNOWN");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdBreakStatusUpdated() {

    }

    @Override
    public void onQueueStatusUpdated() {

    }

    @Override
    public void onPreloadStatusUpdated() {

    }

    @Override
    public void onSendingRemoteMediaRequest() {

    }

    /**
     * Moves playback to the receiver when a session starts, and back to the local player when it
     * ends.
     */
    private class SessionManagerListenerImplementation implements SessionManagerListener<CastSession> {
        @Override
        public void onSessionStarting(CastSession castSession) {
            Log.d("CastSession", "onSessionStarting");
        }

        @Override
        public void onSessionStarted(CastSession castSession, String s) {
            Log.d("CastSession", "onSessionStarted");
            // Playback moves to the receiver only if the local player is playing at that moment.
            // The local position in milliseconds becomes the receiver's start point.
            if (emVideoView.isPlaying()) {
                int position = emVideoView.getCurrentPosition();

                emVideoView.stopPlayback();

                // Ticks stop until onStatusUpdated reports PLAYING from the receiver and posts
                // them again.
                contentProgressHandler.removeCallbacks(everyTimeRunnable);

                String imageUrl = "";

                if (getIntent().getExtras() != null && getIntent().hasExtra("image")) {
                    imageUrl = getIntent().getStringExtra("image");
                }

                if (imageUrl.isEmpty()) {
                    imageUrl = Desing.logoBanner();
                }

                prepareMediaCast(videoUrl, contentType, imageUrl, position);
            }
        }

        @Override
        public void onSessionStartFailed(CastSession castSession, int i) {
            Log.d("CastSession", "onSessionStartFailed");
        }

        @Override
        public void onSessionEnding(CastSession castSession) {
            Log.d("CastSession", "onSessionEnding");
            // Only a playing receiver hands back. Its approximate position is stored, it is
            // stopped and detached, and setting the local URI leads to onPrepared, which seeks to
            // the stored position.
            if (castSession.getRemoteMediaClient() != null && castSession.getRemoteMediaClient().isPlaying()) {
                resumePosition = (int) castSession.getRemoteMediaClient().getApproximateStreamPosition();
                castSession.getRemoteMediaClient().stop();

                castSession.getRemoteMediaClient().removeListener(VideoActivity.this);

                contentProgressHandler.removeCallbacks(everyTimeRunnable);
                resumeFromCast = true;
                emVideoView.setVideoURI(Uri.parse(videoUrl));
            }
        }

        @Override
        public void onSessionEnded(CastSession castSession, int i) {
            Log.d("CastSession", "onSessionEnded");
        }

        @Override
        public void onSessionResuming(CastSession castSession, String s) {
            Log.d("CastSession", "onSessionResuming");
        }

        @Override
        public void onSessionResumed(CastSession castSession, boolean b) {
            Log.d("CastSession", "onSessionResumed");
        }

        @Override
        public void onSessionResumeFailed(CastSession castSession, int i) {
            Log.d("CastSession", "onSessionResumeFailed");
        }

        @Override
        public void onSessionSuspended(CastSession castSession, int i) {
            Log.d("CastSession", "onSessionSuspended");
        }
    }

    private Runnable everyTimeRunnable = new Runnable() {

        @Override
        public void run() {
            // The runnable re-posts itself before doing any work, so it keeps ticking once a
            // second until removeCallbacks is called. Pause, completion, back press, destroy and
            // the Cast handover are the places that stop it.
            contentProgressHandler.postDelayed(everyTimeRunnable, 1 * 1000);
            // The local player is checked first; Cast position is read only when the local player
            // isn't playing.
            if (emVideoView.isPlaying()) {
                // While the position is still 0 the label and bar keep their previous values.
                if (emVideoView.getCurrentPosition() != 0) {

                    // Unknown-length streams show elapsed time over "00:00" and leave the disabled
                    // seek bar alone.
                    if (emVideoView.getDuration() == -1) {
                        durationTextView.setText(String.format("%s/00:00", stringForTime(emVideoView.getCurrentPosition())));
                    } else {
                        durationTextView.setText(String.format("%s/%s", stringForTime(emVideoView.getCurrentPosition())
                                , stringForTime(emVideoView.getDuration())));
                        durationSeekBar.setProgress(emVideoView.getCurrentPosition());
                    }
                }
            } else if (castContext.getSessionManager().getCurrentCastSession() != null
                    && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null
                    && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
                // Cast positions come back as long milliseconds and are narrowed to int for the
                // seek bar and the formatter.
                int position = (int) castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getApproximateStreamPosition();
                int duration = (int) castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getStreamDuration();
                durationTextView.setText(String.format("%s/%s", stringForTime(position), stringForTime(duration)));
                durationSeekBar.setProgress(position);
            }
        }

        @SuppressLint("DefaultLocale")
        private String stringForTime(int timeMs) {
            int totalSeconds = timeMs / 1000;
            int seconds = totalSeconds % 60;
            int minutes = (totalSeconds / 60) % 60;
            int hours = totalSeconds / 3600;

            return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
        }
    };

    /**
     * Runs on the Timer's thread, so it only starts a ScheduleAsyncTask with the launch position;
     * the view updates happen in onPostExecute.
     */
    private class VideoTimerTask extends TimerTask {

        int position;

        VideoTimerTask(int position) {
            this.position = position;
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public void run() {

            new ScheduleAsyncTask() {

                @Override
                protected void onPostExecute(JSONObject jsonObject) {
                    super.onPostExecute(jsonObject);
                    try {

                        if (jsonObject != null) {
                            Log.w("Timer", "scheduleAsyncTask onPostExecute");
                            // Every non-null response is saved through Artist before it is checked
                            // for a schedule entry.
                            Artist.saveCurrentSongInPrefernce(jsonObject.toString());

                            if (jsonObject.getBoolean("is_schedule")) {
                                videoTextView.setText(jsonObject.getString("title"));

                                // Artwork prefers the 150-pixel schedule thumbnail, then the full
                                // schedule image, then the launcher icon. The icon is also shown
                                // while loading and when the download fails.
                                String thumbUrl = jsonObject.getString("sch_thumb_150");
                                if (thumbUrl.isEmpty()) {
                                    thumbUrl = jsonObject.getString("sch_image");
                                }

                                if (!thumbUrl.isEmpty()) {
                                    Picasso.with(VideoActivity.this)
                                            .load(thumbUrl)
                                            .placeholder(R.mipmap.ic_launcher)
                                            .error(R.mipmap.ic_launcher)
                                            .into(videoImageView);
                                } else {
                                    videoImageView.setImageResource(R.mipmap.ic_launcher);
                                }
                                videoImageView.setVisibility(View.VISIBLE);
                                videoTextView.setVisibility(View.VISIBLE);

                                videoDetailsLinearLayout.setVisibility(View.VISIBLE);
                            } else {
                                videoImageView.setVisibility(View.GONE);
                                videoTextView.setVisibility(View.GONE);
                                videoTextView.setVisibility(View.GONE);
                            }
                        } else {
                            // A null result hides the title and artwork.
                            Log.w("Timer", "scheduleAsyncTask onPostExecute null");
                            videoImageView.setVisibility(View.GONE);
                            videoTextView.setVisibility(View.GONE);
                            videoTextView.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.execute(position);
        }
    }

    private CastStateListener castStateListener = new CastStateListener() {

        @Override
        public void onCastStateChanged(int newState) {
            // The Cast button is shown in every Cast state except when no devices are available.
            if (newState != CastState.NO_DEVICES_AVAILABLE) {
                mediaRouteButton.setVisibility(View.VISIBLE);
            } else {
                mediaRouteButton.setVisibility(View.INVISIBLE);
            }
        }
    };
}
