/*
 * Runs internet-radio playback as a started service. Intents carrying the play, stop or resume
 * actions drive a RadioPlayer, and the player's listener callbacks become "buffering" broadcasts:
 * 1 while preparing, 0 when started, 2 to reset the play button, 3 on error, and 4 with song data.
 * After playback starts, a Timer task polls the station's server every minute for the current
 * title, looks up artist data, saves and broadcasts it, and posts the JSON to a main-thread
 * Handler that updates media metadata and the notification. Where
 * DeviceUtils.isOSUnderSDK(LOLLIPOP) is true, lock-screen controls use RemoteControlClient and a
 * RemoteViews notification; otherwise a MediaSession's callbacks rebuild a MediaStyle
 * notification. Audio-focus and call-state listeners pause or stop playback, and removePlayerUtils
 * tears everything down on error or destroy.
 */
package com.dorvanix.unicornradio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dorvanix.unicornradio.assets.Artist;
import com.dorvanix.unicornradio.assets.DeviceUtils;
import com.dorvanix.unicornradio.assets.IcyURLStreamHandler;
import com.dorvanix.unicornradio.assets.MediaControlReciever;
import com.dorvanix.unicornradio.assets.NotificationPlayerReciever;
import com.dorvanix.unicornradio.assets.RSSParser;
import com.dorvanix.unicornradio.assets.RadioPlayer;
import com.dorvanix.unicornradio.assets.ScheduleAsyncTask;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.fragments.RecentSongsFragment;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Implements RadioPlayer.Listeners so the player reports preparing, started, error and
 * interruption back to this service, which turns each into a status broadcast. onBind returns
 * null, so callers reach it only through startService intents.
 */
public class NewRadioService extends Service implements RadioPlayer.Listeners {

    public NewRadioService() {
    }

    private static final String TAG = "TELSERVICE";

    /**
     * onStartCommand compares these action strings with equals, so senders must use them exactly.
     */
    public static final String ACTION_CAST_PLAY = "com.unicornradio.almasaaradio.NewRadioService.action.CAST_PLAY";
    public static final String ACTION_CAST_STOP = "com.unicornradio.almasaaradio.NewRadioService.action.CAST_STOP";
    public static final String ACTION_RADIO_PLAY = "com.unicornradio.almasaaradio.NewRadioService.action.PLAY_RADIO";
    public static final String ACTION_RADIO_STOP = "com.unicornradio.almasaaradio.NewRadioService.action.STOP_RADIO";
    public static final String ACTION_RADIO_RESUME = "com.unicornradio.almasaaradio.NewRadioService.action.RESUME_RADIO";
    public static final String NOTIFICATION_TAG = "NOTIFICATION_TAG";
    public static final String BROADCAST_SONG = "com.unicornradio.almasaaradio.NewRadioService.broadcastsong";
    /**
     * The single broadcast action for every status update; the "buffering" extra carries the code
     * and tells receivers which update it is.
     */
    public static final String BROADCAST_BUFFER = "com.unicornradio.almasaaradio.NewRadioService.broadcastbuffer";

    /**
     * One id is shared by both notification styles and by startForeground, so each new build
     * replaces the previous notification.
     */
    public static final int NOTIFICATION_ID = 2;
    /**
     * Static, so other classes can read it without binding. It becomes true only when the player
     * reports it has started or on resume, and false on teardown or an incoming call. Audio-focus
     * gain reads it to choose between raising the volume and restarting playback.
     */
    public static boolean isPlaying;
    /**
     * One Intent is reused for every status broadcast, so extras accumulate: after a code-4
     * broadcast, the ArtistJson extra is still attached to later 0–3 broadcasts.
     */
    Intent bufferIntent;
    private TelephonyManager telephonyManager;
    private AudioManager audioManager;
    private RadioPlayer radioPlayer;
    /**
     * Poller state. stopRadio and the call listener cancel these but leave the fields set;
     * removePlayerUtils cancels them and nulls both.
     */
    private Timer timer;
    private MyTimerTask myTimerTask;

    /**
     * Stays false until the first title after a (re)start has been looked up. stopRadio resets it,
     * so the next session always looks up its first title, even if it matches the last one.
     */
    private boolean isSongPrevIn = false;
    /**
     * nowPLay is the latest polled title and prevPLay the last one looked up; after the first
     * poll, a lookup runs only when the two differ.
     */
    private String nowPLay;
    private String prevPLay;

    /**
     * Lock-screen control objects for the isOSUnderSDK(LOLLIPOP) branch; onCreate fills these or
     * the session fields, never both.
     */
    RemoteControlClient remoteControlClient;
    ComponentName mediaControlReciever;
    Intent mediaButtonIntent;
    MediaSessionManager mediaSessionManager;
    MediaSession mediaSession;

    // for remove notification button
    boolean clearNotification;

    MediaController mediaController;

    /**
     * Null until initPlayerNotification first runs; until then, playRadio, resumeRadio and
     * stopRadio skip rebuilding the RemoteViews notification.
     */
    private RemoteViews remoteViews;
    /**
     * A single Builder is reused across builds, so settings such as the large icon carry over to
     * later notifications; buildNotification empties its action list by reflection before each
     * build.
     */
    Notification.Builder builder;
    /**
     * The most recently built MediaStyle notification; picassTarget rebuilds it with the artwork
     * and reposts it.
     */
    private Notification notification;

    /**
     * Created in onCreate; onDestroy releases it only if it is held.
     */
    private WifiManager.WifiLock mWifiLock;
    private boolean isStopInCall = false;
    /**
     * JSON text of the current station, taken from the intent's "json" extra or from the stored
     * channel list in resumeRadio.
     */
    private String stationJson;

    /**
     * Tied to the main looper, so metadata and notification updates requested from the Timer
     * thread run on the main thread. A message without a "json" string yields "", which makes the
     * JSONObject constructor throw; the exception is printed and the message is dropped.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message inputMessage) {
            String jsonString = inputMessage.getData().getString("json", "");
            try {
                JSONObject responseJson = new JSONObject(jsonString);
                updateNewMetaData(responseJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ;
    };

    /**
     * Returns null, so the service cannot be bound.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // URL.setURLStreamHandlerFactory may be called only once per process, and a second
            // call throws an Error, which is why Throwable is caught. Returning null for every
            // protocol other than icy leaves the default handlers in place.
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    Log.d("TabletMainActivity", "Asking for stream handler for protocol: '" + protocol + "'");
                    if ("icy".equals(protocol))
                        return new IcyURLStreamHandler();
                    return null;
                }
            });
        } catch (Throwable t) {
            Log.w("TabletMainActivity", "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
        }

        // The lock is created here; releasing it in onDestroy depends on isHeld.
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");

        // bufferIntent and the player are created before anything can start playback, because the
        // listener callbacks broadcast through bufferIntent.
        bufferIntent = new Intent(BROADCAST_BUFFER);
        radioPlayer = new RadioPlayer(this);
        radioPlayer.setRadioListeners(this);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Picks exactly one lock-screen mechanism. The RemoteControlClient path also requests
        // audio focus now, before any station is played.
        if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
            initRemoteControlClient();
        } else {
            initMediaSession();
        }
        Toast.makeText(this,"ONONONONONONONAOJSASKAJKSJKAJKSJA",Toast.LENGTH_SHORT).show();

    }

    /**
     * Null intents are ignored. Each recognized action maps to one handler, and unrecognized
     * actions do nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getAction().equals(ACTION_RADIO_PLAY)) {
                // Any playlist playback is stopped and reset first, so the two players do not
                // sound at once.
                PlaylistPlayerManager.getInstance().stopAllAndReset();
                playRadio(intent);
            } else if (intent.getAction().equals(ACTION_RADIO_STOP)) {
                stopRadio(intent);
            } else if (intent.getAction().equals(ACTION_RADIO_RESUME)) {
                resumeRadio(intent);
            } else if (intent.getAction().equals(ACTION_CAST_PLAY)) {
                playCast();
            } else if (intent.getAction().equals(ACTION_CAST_STOP)) {
                stopCast();
            }
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until another intent arrives.
        return START_NOT_STICKY;
    }

    /**
     * Teardown order: stop the player (ignoring any exception), leave the foreground, release
     * listeners, focus and session through removePlayerUtils, broadcast code 2 so the UI shows
     * stopped, then release the Wi-Fi lock and clear the notifications.
     */
    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            radioPlayer.stopRadio();
        } catch (Exception ex) {

        }

        stopForeground(true);
        removePlayerUtils();
        resetButtonPlayStopBroadcast();
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

    }

    /**
     * When the app's task is removed, this unregisters the media-button receiver and remote
     * control client, or releases the session, and clears notifications. It does not stop the
     * player itself.
     */
    @SuppressLint("NewApi")
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
                    if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
                if (mediaControlReciever != null) {
                    audioManager.unregisterMediaButtonEventReceiver(mediaControlReciever);
                }
                audioManager.unregisterRemoteControlClient(remoteControlClient);

            } else {
                if (mediaSession != null) {
                    mediaSession.release();
                }
            }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }


    /**
     * Expects extras with "json" (the station) and optionally "currentSong", "radioSubdomain" and
     * "imageUrl". It refreshes the notification, takes audio focus, starts listening for calls,
     * then restarts the player on the new station.
     */
    public void playRadio(Intent intent) {
        if (remoteViews != null && DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
            initPlayerNotification(intent.getExtras().getString("currentSong", ""),
                    intent.getExtras().getString("radioSubdomain", ""),
                    NotificationPlayerReciever.ACTION_STOP,
                    android.R.drawable.ic_media_pause,
                    intent.getExtras().getString("imageUrl", ""));
        } else {
            if (!DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
                // mediaController is set in initMediaSession, which onCreate runs on API 21+.
                mediaController.getTransportControls().play();
            }
        }

        // Focus is requested and call-state listening starts before playback, so the listeners can
        // pause the stream from its first moment.
        audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        try {

            stationJson = intent.getExtras().getString("json");
            createMediaPlayerIfNeeded();
            if (radioPlayer.isBuffering()) {

                // While the player is still buffering, a request whose station JSON text differs
                // from the current station stops it first.
                if (!stationJson.equals(radioPlayer.getStation().toString())) {
                    radioPlayer.stopRadio();

                }
            }
            // setStation throws JSONException on invalid JSON. The exception is caught and
            // printed, and the player stays stopped after createMediaPlayerIfNeeded.
            radioPlayer.setStation(stationJson);
            radioPlayer.playRadio();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Like playRadio, but it keeps the player's current station when there is one. Otherwise it
     * rebuilds the station from the saved channel list. It sets isPlaying at once, without waiting
     * for the player's start callback.
     */
    @SuppressLint("NewApi")
    public void resumeRadio(Intent intent) {
        if (remoteViews != null && DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
            initPlayerNotification(intent.getExtras().getString("currentSong", ""),
                    intent.getExtras().getString("radioSubdomain", ""),
                    NotificationPlayerReciever.ACTION_STOP,
                    android.R.drawable.ic_media_pause,
                    intent.getExtras().getString("imageUrl", ""));
        } else {
            if (!DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
                mediaController.getTransportControls().play();
            }
        }

        audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        isPlaying = true;

        // Shows the lock-screen state as playing; on the session branch a play command goes
        // through the controller.
        if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                    | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                    | RemoteControlClient.FLAG_KEY_MEDIA_STOP);

        } else {
            mediaController.getTransportControls().play();
        }

        // Reuses the station already loaded into the player, so resume needs no "json" extra.
        if (radioPlayer != null && radioPlayer.getStation() != null) {
            radioPlayer.playRadio();
        } else {

            // Fallback: the station is taken from the JSON array stored under the saved
            // preference, at the saved index. For example, index 2 picks the third channel. An
            // index outside the array throws JSONException, which is caught, and nothing plays.
            int position = Channel.getCurrentStation();
            JSONArray channelReference = Channel.getJsonObject(Channel.getPreference());
            try {
                stationJson = channelReference.getJSONObject(position).toString();
                createMediaPlayerIfNeeded();
                radioPlayer.setStation(stationJson);
                radioPlayer.playRadio();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * The reverse of playRadio. The notification shows a play button, focus is abandoned, call
     * listening stops, the player stops, the lock screen shows paused, the poller is cancelled,
     * the first-title flag is reset, and code 2 is broadcast. The extras are read only on the
     * RemoteViews path.
     */
    @SuppressLint("NewApi")
    public void stopRadio(Intent intent) {
        if (remoteViews != null && DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
            initPlayerNotification(intent.getExtras().getString("currentSong", ""),
                    intent.getExtras().getString("radioSubdomain", ""),
                    NotificationPlayerReciever.ACTION_PLAY,
                    android.R.drawable.ic_media_play,
                    intent.getExtras().getString("imageUrl", ""));
        } else {
            if (!DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
                mediaController.getTransportControls().stop();
            }
        }

        audioManager.abandonAudioFocus(audioFocusChangeListener);

        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        if (radioPlayer != null)
            radioPlayer.stopRadio();
        if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
            remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                    | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                    | RemoteControlClient.FLAG_KEY_MEDIA_STOP);
        } else {
            mediaController.getTransportControls().stop();
        }

        // A cancelled Timer can never schedule again. The fields stay set here, which is why
        // sendBufferCompleteBroadcast cancels any old Timer and always creates a new one.
        if (timer != null) {
            if (myTimerTask != null) {
                myTimerTask.cancel();
                timer.cancel();
            }
        }

        isSongPrevIn = false;

        resetButtonPlayStopBroadcast();
    }

    //flag buffering 1
    private void sendBufferingBroadcast() {
        bufferIntent.putExtra("buffering", "1");
        sendBroadcast(bufferIntent);
    }

    //flag buffering O
    private void sendBufferCompleteBroadcast() {
        bufferIntent.putExtra("buffering", "0");
        sendBroadcast(bufferIntent);
        // isPlaying becomes true here, when the player reports that playback has started, not when
        // play was requested.
        isPlaying = true;

        // Each call creates a new Timer thread; the previous Timer is cancelled first, so two
        // successive starts without a stop leave one poller running.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer(); // At this line a new Thread will be created
        // Timer.schedule with a period uses fixed-delay timing: each run is timed from when the
        // previous run actually began. A slow network lookup inside run therefore pushes later
        // polls back rather than bunching them.
        myTimerTask = new MyTimerTask();
        // delay 1000ms, repeat in 60000ms

        timer.schedule(myTimerTask, 1000, 60000);
    }

    //flag buffering 2
    private void resetButtonPlayStopBroadcast() {
        bufferIntent.putExtra("buffering", "2");
        sendBroadcast(bufferIntent);
    }

    //flag buffering 3
    private void sendErrorBroadcast() {
        // Code 3 is followed by a full teardown, so after an error a new play intent must rebuild
        // the session state through onCreate-like setup that only happens on a new service
        // instance.
        bufferIntent.putExtra("buffering", "3");
        sendBroadcast(bufferIntent);
        removePlayerUtils();
    }

    /**
     * Full teardown shared by the error path and onDestroy. It stops the player only if it is
     * playing, stops call listening, abandons focus, cancels and clears the poller, marks not
     * playing, unregisters or releases the lock-screen controls, and removes the notification.
     */
    private void removePlayerUtils() {
        if (radioPlayer != null && radioPlayer.isPlaying()) {
            radioPlayer.stopRadio();
        }

        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        if (audioFocusChangeListener != null) {
            audioManager.abandonAudioFocus(audioFocusChangeListener);
        }

        // Unlike stopRadio, this clears both fields, so later cancel paths find them null and
        // skip.
        if (timer != null) {
            myTimerTask.cancel();
            timer.cancel();
            myTimerTask = null;
            timer = null;
        }

        isPlaying = false;

        // After this, the remote control client or media session is gone. The lock-screen calls in
        // resumeRadio and stopRadio still use the old objects.
        if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
            if (mediaControlReciever != null) {
                audioManager.unregisterMediaButtonEventReceiver(mediaControlReciever);
            }
            audioManager.unregisterRemoteControlClient(remoteControlClient);

        } else {
            if (mediaSession != null) {
                mediaSession.release();
            }
        }
        stopForeground(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Registers MediaControlReciever for media buttons and wraps a broadcast PendingIntent to it
     * in a RemoteControlClient. The client starts in the playing state with play, pause and stop
     * buttons enabled.
     */
    public void initRemoteControlClient() {

        audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        mediaControlReciever = new ComponentName(this.getPackageName(), MediaControlReciever.class.getName());
        audioManager.registerMediaButtonEventReceiver(mediaControlReciever);
        mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(mediaControlReciever);
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);
        remoteControlClient = new RemoteControlClient(mPendingIntent);
        audioManager.registerRemoteControlClient(remoteControlClient);
        remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_STOP);
    }

    /**
     * The controller is built from this session's own token, so the service drives its own
     * callbacks through transport controls: play() leads to onPlay and stop() to onStop, and each
     * rebuilds the notification.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void initMediaSession() {
        mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
        mediaSession = new MediaSession(this, "SimplePlayer");
        mediaController = new MediaController(this, mediaSession.getSessionToken());
        mediaSession.setActive(true);
        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // Both callbacks read image, song and station from the session extras, which
        // updateNewMetaData replaces before it calls play(). The "Stop" or "Play" title tells
        // buildNotification whether to go foreground.
        mediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();
                buildNotification(
                        android.R.drawable.ic_media_pause,
                        "Stop",
                        NotificationPlayerReciever.ACTION_STOP,
                    /*img*/ mediaController.getExtras().getString("imageUrl", ""),
                    /*singer*/ mediaController.getExtras().getString("currentSong", ""),
                    /*station*/ mediaController.getExtras().getString("radioSubdomain", ""));
            }

            @Override
            public void onStop() {
                super.onStop();
                buildNotification(
                        android.R.drawable.ic_media_play,
                        "Play",
                        NotificationPlayerReciever.ACTION_PLAY,
                    /*img*/ mediaController.getExtras().getString("imageUrl", ""),
                    /*singer*/ mediaController.getExtras().getString("currentSong", ""),
                    /*station*/ mediaController.getExtras().getString("radioSubdomain", ""));
            }
        });

        // Empty extras are set before the first stop(), so the first onStop sees empty strings and
        // a getExtras bundle rather than nothing.
        mediaSession.setExtras(new Bundle());
        mediaController.getTransportControls().stop();
    }

    /**
     * The player is preparing: broadcast code 1.
     */
    @Override
    public void onPrepeard() {
        sendBufferingBroadcast();

    }

    /**
     * The player has started: broadcast code 0, which also starts the title poller.
     */
    @Override
    public void onStartPlayed() {
        sendBufferCompleteBroadcast();

    }

    /**
     * Code 2 resets the play button, then code 3 reports the error and tears down all playback
     * state.
     */
    @Override
    public void onPlayerError(RadioPlayer.MessageType messageType) {
        resetButtonPlayStopBroadcast();
        sendErrorBroadcast();

    }

    /**
     * Pause and stop only reset the button. A timeout is handled like an error, with teardown. Any
     * other value takes no action.
     */
    @Override
    public void onPrepeardInterrupted(RadioPlayer.InterupType interuptType) {
        switch (interuptType) {
            case MEDIA_PAUSE:
                resetButtonPlayStopBroadcast();

                break;

            case MEDIA_STOP:
                resetButtonPlayStopBroadcast();
                break;

            case TIME_OUT:
                resetButtonPlayStopBroadcast();
                sendErrorBroadcast();
                break;
        }

    }

    /**
     * Creates the player and attaches this listener on first use; otherwise stops the existing
     * player, so every caller starts from a stopped player.
     */
    private void createMediaPlayerIfNeeded() {
        if (radioPlayer == null) {
            radioPlayer = new RadioPlayer(this);
            radioPlayer.setRadioListeners(this);
        } else {
            radioPlayer.stopRadio();
        }
    }

    @SuppressLint("NewApi")
    private void updateNewMetaData(JSONObject responseJson) throws JSONException {

        String albumArt = "";
        String songName = "";

        Bundle bundle = new Bundle();
        // The station must have channel_name; it is read again below for the album field and
        // notification title.
        bundle.putString("radioSubdomain", radioPlayer.getStation().getString("channel_name"));

        // When is_song is false, is_schedule must also be present, or getBoolean throws and the
        // update is abandoned.
        if (responseJson.getBoolean("is_song")) {
            if (responseJson.getJSONObject("artist_json").has("data")) {
                albumArt = responseJson.getJSONObject("artist_json").
                        getJSONArray("data").getJSONObject(0).
                        getJSONObject("track").getString("imageurl");
            } else if (responseJson.getJSONObject("artist_json").has("thumb_image_360")) {
                albumArt = responseJson.getJSONObject("artist_json").getString("thumb_image_360");
            } else if (responseJson.getJSONObject("artist_json").has("artist")) {
                albumArt = responseJson.getJSONObject("artist_json").
                        getJSONObject("artist")
                        .getJSONArray("image")
                        .getJSONObject(3)
                        .getString("#text");
            } else if (responseJson.getJSONObject("artist_json").has("results")) {
                albumArt = responseJson.getJSONObject("artist_json").getJSONArray("results")
                        .getJSONObject(0).getString("artworkUrl100");
            }
            songName = String.format("%s - %s", responseJson.getString("artist_name"), responseJson.getString("song_name"));
            bundle.putString("imageUrl", albumArt);
            bundle.putString("currentSong", songName);
        } else if (responseJson.getBoolean("is_schedule")) {
            // Uses the schedule thumbnail, falling back to the full schedule image when the
            // thumbnail string is empty.
            albumArt = responseJson.getString("sch_thumb_150");
            if (albumArt.isEmpty()) {
                albumArt = responseJson.getString("sch_image");
            }

            songName = responseJson.getString("title");
            bundle.putString("imageUrl", albumArt);
            bundle.putString("currentSong", songName);
        } else {
            bundle.putString("imageUrl", "");
            bundle.putString("currentSong", "");
        }

        // RemoteViews branch: lock-screen text is written directly and the notification is rebuilt
        // with the pause button.
        if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
            mediaButtonIntent.putExtras(bundle);
            remoteControlClient.editMetadata(true)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, radioPlayer.getStation().getString("channel_name"))
                    .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, songName)
                    .apply();

            initPlayerNotification(songName, radioPlayer.getStation().getString("channel_name"),
                    NotificationPlayerReciever.ACTION_STOP,
                    android.R.drawable.ic_media_pause, albumArt);

        } else {
            // Session branch: the values travel through the session extras, and play() triggers
            // onPlay, which rebuilds the notification and loads the artwork from them.
            Bundle bundleForPicassoTarget = new Bundle();
            bundleForPicassoTarget.putString("imageUrl", albumArt);
            bundleForPicassoTarget.putString("currentSong", songName);
            bundleForPicassoTarget.putString("radioSubdomain", radioPlayer.getStation().getString("channel_name"));
            mediaSession.setExtras(bundleForPicassoTarget);
            mediaController.getTransportControls().play();
        }

    }

    /**
     * Builds the RemoteViews notification. The action decides what the button sends: ACTION_STOP
     * while playing (pause icon), ACTION_PLAY while stopped. The same action decides whether the
     * service stays in the foreground. The song, station and image ride in the button's intent so
     * the receiver can show them again.
     */
    public void initPlayerNotification(String currentSong, String radioSubdomain, String action, int playStop, String imageUrl) {
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);

        Intent playerIntent = new Intent(NewRadioService.this, NotificationPlayerReciever.class);
        playerIntent.setAction(action);
        playerIntent.putExtra("imageUrl", imageUrl);
        playerIntent.putExtra("currentSong", currentSong);
        playerIntent.putExtra("radioSubdomain", radioSubdomain);

        Intent notificationIntent;
        // Tapping the notification opens the tablet or phone main activity, as
        // Desing.isTabletDevice decides.
        if (Desing.isTabletDevice()) {
            notificationIntent = new Intent(this, TabletMainActivity.class);
        } else {
            notificationIntent = new Intent(this, PhoneMainActivity.class);
        }

        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the activity forward instead of
        // stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (builder == null) {
            builder = new Notification.Builder(this);
        }
        builder.setContentTitle(radioSubdomain)
                .setContentText(currentSong)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(PendingIntent.getActivity(NewRadioService.this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setContent(remoteViews);

        Notification notification;
        // Builder.getNotification is the pre-API-16 way to build; build() is used from then on.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.getNotification();
        } else {
            notification = builder.build();
        }
        remoteViews.setTextViewText(R.id.subdomainTextView, radioSubdomain);
        remoteViews.setTextViewText(R.id.currentSongTextView, currentSong);
        remoteViews.setImageViewResource(R.id.playImageButton, playStop);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous button PendingIntent, so
        // only the latest action and extras stay live.
        remoteViews.setOnClickPendingIntent(R.id.playImageButton, PendingIntent.getBroadcast(NewRadioService.this, 0, playerIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The old notification is cancelled before the new one is posted.
        notificationManager.cancel(NOTIFICATION_ID);
        // While playing (the button sends STOP), the notification cannot be swiped away and the
        // service runs in the foreground under it.
        if (action.equals(NotificationPlayerReciever.ACTION_STOP)) {
            notification.flags |= Notification.FLAG_NO_CLEAR;
            startForeground(NOTIFICATION_ID, notification);
        } else {
            stopForeground(false);
        }
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notificationManager.notify(NOTIFICATION_ID, notification);

        // With an artwork URL, Picasso loads it twice: once into the notification's icon view,
        // reposting notification NOTIFICATION_ID, and once into picassTarget for lock-screen
        // artwork. An empty URL skips both loads.
        if (!imageUrl.isEmpty()) {
            Picasso.with(NewRadioService.this).load(imageUrl).into(remoteViews, R.id.iconImageView, NOTIFICATION_ID, notification);
            Picasso.with(NewRadioService.this)
                    .load(imageUrl)
                    .placeholder(R.mipmap.icon)
                    .error(R.mipmap.icon)
                    .into(picassTarget);
        }

    }

    /**
     * values must hold, in order, imageUrl, currentSong and radioSubdomain; fewer than three
     * throws ArrayIndexOutOfBoundsException. Request code 0 with FLAG_CANCEL_CURRENT makes each
     * new action cancel the previous one's PendingIntent.
     */
    private Notification.Action generateAction(int icon, String title, String intentAction, String... values) {
        Intent intent = new Intent(getApplicationContext(), NotificationPlayerReciever.class);
        intent.setAction(intentAction);
        intent.putExtra("imageUrl", values[0]);
        intent.putExtra("currentSong", values[1]);
        intent.putExtra("radioSubdomain", values[2]);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return new Notification.Action.Builder(icon, title, pendingIntent).build();
    }

    /**
     * Builds the MediaStyle notification for the session branch. values uses the same order as
     * generateAction, and the title "Stop" means playing, which gives high priority, non-clearable
     * flags and foreground mode.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void buildNotification(int buttonState, String title, String intentAction, String... values) {
        Intent notificationIntent;
        if (Desing.isTabletDevice()) {
            notificationIntent = new Intent(this, TabletMainActivity.class);
        } else {
            notificationIntent = new Intent(this, PhoneMainActivity.class);
        }

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Notification.MediaStyle style = new Notification.MediaStyle();
        // The session token links the notification to the session, so the system can show it as
        // that session's media controls.
        style.setMediaSession(mediaSession.getSessionToken());

        if (builder == null) {
            builder = new Notification.Builder(this);
        }

        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(values[2])
                .setContentText(values[1])
                .setContentIntent(PendingIntent.getActivity(this.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setStyle(style)
                .setColor(getResources().getColor(android.R.color.transparent));
        if (title.equals("Stop")) {
            builder.setPriority(Notification.PRIORITY_HIGH);
        } else {
            builder.setPriority(Notification.PRIORITY_LOW);
        }

        // clear the actions of the reused builder so only the new button is shown
        try {
            // If the field cannot be found or set, the exception is ignored and the builder keeps
            // whatever actions it already had.
            Field f = builder.getClass().getDeclaredField("mActions");
            f.setAccessible(true);
            f.set(builder, new ArrayList<Notification.Action>());
        } catch (NoSuchFieldException | IllegalAccessException ex) {
        }

        builder.addAction(generateAction(buttonState, title, intentAction, values[0], values[1], values[2]));

        // Index 0 is the one action added above, shown in the collapsed view.
        style.setShowActionsInCompactView(0);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Kept in the field so picassTarget can rebuild and repost it once the artwork arrives.
        notification = builder.build();
        // While playing, the service runs in the foreground under this notification.
        if (title.equals("Stop")) {
            clearNotification = false;
            notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
            startForeground(NOTIFICATION_ID, notification);
        } else {
            // Records that the notification may be swiped away, so picassTarget leaves the ongoing
            // and no-clear flags off when it reposts.
            clearNotification = true;
            stopForeground(false);
        }
        notificationManager.notify(NOTIFICATION_ID, notification);

        // Only the artwork load into picassTarget happens here; the notification's large icon is
        // set when the bitmap arrives.
        if (!values[0].isEmpty()) {
            Picasso.with(this).load(values[0])
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(picassTarget);
        }
    }

    /**
     * Kept in a field because Picasso holds targets only weakly; a target held only by a local
     * variable could be collected before the load finishes.
     */
    private Target picassTarget = new Target() {

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // While loading, the lock screen or notification shows the app icon as the artwork. On
            // the session branch, the metadata holds only the album art, so it replaces any
            // earlier metadata.
            if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
                remoteControlClient.editMetadata(false)
                        .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
                                BitmapFactory.decodeResource(getResources(), R.mipmap.icon))
                        .apply();
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                MediaMetadata.Builder metadata = new MediaMetadata.Builder();
                metadata.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, bitmap);

                builder.setLargeIcon(bitmap);
                notification = builder.build();
                if (!clearNotification) {
                    notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                }
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(NOTIFICATION_ID, notification);
                mediaSession.setMetadata(metadata.build());
            }
        }

        // Nothing happens on failure, so the placeholder set in onPrepareLoad stays.
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            // The same updates as onPrepareLoad, but with the loaded bitmap.
            if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
                remoteControlClient.editMetadata(false)
                        .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
                                bitmap)
                        .apply();
            } else {
                MediaMetadata.Builder metadata = new MediaMetadata.Builder();
                metadata.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, bitmap);

                builder.setLargeIcon(bitmap);
                notification = builder.build();
                if (!clearNotification) {
                    notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                }

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(NOTIFICATION_ID, notification);
                mediaSession.setMetadata(metadata.build());
            }

        }
    };

    /**
     * Runs on the Timer's background thread, so network calls are allowed. UI-facing updates go
     * through uiHandler or through the AsyncTask's onPostExecute.
     */
    private class MyTimerTask extends TimerTask {
        /**
         * One instance per task, used for artist lookups by title.
         */
        Artist artist = new Artist();

        /**
         * Fetches an XML document from the station's json_url with channel_encoding and reads
         * artist and title from the first audio element, joined as "artist - title". Any failure,
         * including a missing field or element, returns "".
         */
        private String tahuFmXml() {
            String currentSong = "";
            try {
                String xmlString = Artist.getArtistJsonFromUrl(radioPlayer.getStation().getString("json_url"), radioPlayer.getStation().getString("channel_encoding"));
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                try {
                    // Documents that declare a DOCTYPE fail to parse, so they cannot define
                    // entities. If the platform parser lacks the feature, the exception is ignored
                    // and parsing goes on without it.
                    documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    // the platform parser may not support this feature
                }
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                InputSource inputSource = new InputSource();
                inputSource.setCharacterStream(new StringReader(xmlString));

                Document xmlDoc = documentBuilder.parse(inputSource);
                Element rootElement = (Element) xmlDoc.getElementsByTagName("audio").item(0);
                RSSParser rssParser = new RSSParser();
                currentSong = rssParser.getValue(rootElement, "artist") + " - " + rssParser.getValue(rootElement, "title");

            } catch (Exception e) {

            }

            return currentSong;
        }

        /**
         * Builds the now-playing URL from the station's server_link S according to stream_type: S
         * + "/7.html" for shoutcast1, S + "/currentsong?sid=" + streamid for shoutcast2, S + "/" +
         * mountpoint + ".xspf" for icecast2, and a URL derived by RecentSongsFragment for
         * radio.co. Encoding is "" when channel_encoding is absent. An unknown type or a
         * JSONException returns "".
         */
        public String getSongTitle() {
            String currentSong = "";

            try {
                if (radioPlayer.getStation().getString("stream_type").equals("shoutcast1")) {
                    String url = radioPlayer.getStation().getString("server_link") + "/7.html";
                    String encoding = radioPlayer.getStation().has("channel_encoding") ? radioPlayer.getStation().getString("channel_encoding") : "";
                    currentSong = Artist.getCurrentSongShoutcast1(url, encoding);
                } else if (radioPlayer.getStation().getString("stream_type").equals("shoutcast2")) {

                    String url = radioPlayer.getStation().getString("server_link") + "/currentsong?sid=" + radioPlayer.getStation().getString("streamid");
                    String encoding = radioPlayer.getStation().has("channel_encoding") ? radioPlayer.getStation().getString("channel_encoding") : "";
                    currentSong = Artist.getCurrentSongShoutcast2(url, encoding);

                } else if (radioPlayer.getStation().getString("stream_type").equals("icecast2")) {
                    // When the username string resource equals "99", the icecast2 title comes from
                    // the XML parser instead of the xspf URL.
                    if (getString(R.string.username).equals("99")) {
                        currentSong = tahuFmXml();
                    } else {
                        String urlString = radioPlayer.getStation().getString("server_link") + "/" + radioPlayer.getStation().getString("mountpoint") + ".xspf";
                        String encoding = radioPlayer.getStation().has("channel_encoding") ? radioPlayer.getStation().getString("channel_encoding") : "";
                        currentSong = Artist.getCurrentSongIcecast(urlString, encoding);
                    }
                } else if (radioPlayer.getStation().getString("stream_type").equals("radio.co")) {
                    String url = RecentSongsFragment.updateRadioCOURL(radioPlayer.getStation().getString("server_link"));
                    String encoding = radioPlayer.getStation().has("channel_encoding") ? radioPlayer.getStation().getString("channel_encoding") : "";
                    currentSong = Artist.getCurrentRadioCo(url, encoding);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return currentSong;
        }


        /**
         * Polls only while the player reports it is playing. Stations whose now_playing is
         * "channel_schedule" get schedule data from ScheduleAsyncTask. Other stations get a title
         * from getSongTitle and an artist lookup only when the title is new. Every result is
         * saved, broadcast as code 4 and passed on to updateNewMetaData. Any exception ends the
         * run quietly; the next run comes a minute later.
         */
        @Override
        public void run() {
            try {
                Log.w("Timer", "newTask");
                if (radioPlayer != null && radioPlayer.isPlaying()) {
                    String currentSong = getSongTitle();

                    Log.w("Timer", "currentSong: " + currentSong);

                    if (radioPlayer.getStation().getString("now_playing").equals("channel_schedule")) {
                        Log.w("Timer", "scheduleAsyncTask onPreExecute");
                        // The task is given the station's server_id minus one. Its result, if not
                        // null, is saved, broadcast and applied to metadata in onPostExecute.
                        new ScheduleAsyncTask() {
                            @Override
                            protected void onPostExecute(JSONObject responseJson) {
                                super.onPostExecute(responseJson);
                                if (null != responseJson) {
                                    Log.w("Timer", "scheduleAsyncTask onPostExecute");

                                    Artist.saveCurrentSongInPrefernce(responseJson.toString());
                                    bufferIntent.putExtra("buffering", "4");
                                    bufferIntent.putExtra("ArtistJson", responseJson.toString());
                                    sendBroadcast(bufferIntent);

                                    try {
                                        updateNewMetaData(responseJson);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    Log.w("Timer", "scheduleAsyncTask onPostExecute null");
                                }
                            }
                        }.execute(radioPlayer.getStation().getInt("server_id") - 1);
                    } else {
                        // An empty title still publishes blank song data on every poll, so the UI
                        // clears. It returns before touching nowPLay or prevPLay.
                        if (currentSong.isEmpty()) {
                            JSONObject responseJson = new JSONObject();
                            responseJson.put("is_song", true);
                            responseJson.put("artist_json", new JSONObject("{}"));
                            responseJson.put("artist_name", "");
                            responseJson.put("song_name", "");
                            Artist.saveCurrentSongInPrefernce(responseJson.toString());
                            bufferIntent.putExtra("buffering", "4");
                            bufferIntent.putExtra("ArtistJson", responseJson.toString());
                            sendBroadcast(bufferIntent);

                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("json", responseJson.toString());
                            msg.setData(bundle);
                            uiHandler.sendMessage(msg);
                            return;
                        }
                        String[] parts = Artist.splitFullSongTitle(currentSong);

                        // First title of the session: it is recorded as both current and previous
                        // and always looked up.
                        if (!isSongPrevIn) {
                            nowPLay = currentSong;
                            prevPLay = currentSong;
                            isSongPrevIn = true;
                            // When the split title has an empty first part, the second part
                            // becomes the singer and the song is "". Example: parts ["", "Title"]
                            // gives singer "Title" and song "". Otherwise parts[0] is the singer
                            // and parts[1] the song.
                            String singer = parts[0].isEmpty() ? parts[1] : parts[0];
                            String song = parts[0].isEmpty() ? parts[0] : parts[1];
                            // When the username resource equals "112", the lookup gets "singer -
                            // song" and the station's json_url; otherwise it gets the singer alone
                            // and an empty string.
                            String tempTitle = (getResources().getString(R.string.username).equals("112")) ? (singer + " - " + song) : singer;

                            String responseJsonString = artist.getArtistJson(
                                    tempTitle,
                                    getString(R.string.username).equals("112") ? radioPlayer.getStation().getString("json_url") : "");
                            Log.w("ArtistJson", responseJsonString);
                            JSONObject responseJson = new JSONObject();
                            responseJson.put("is_song", true);
                            // The lookup result must be JSON text, or the constructor throws and
                            // this run ends without a broadcast. prevPLay has already been
                            // updated, so the same title is not looked up again until it changes.
                            responseJson.put("artist_json", new JSONObject(responseJsonString));
                            responseJson.put("artist_name", singer);
                            responseJson.put("song_name", song);
                            Artist.saveCurrentSongInPrefernce(responseJson.toString());
                            bufferIntent.putExtra("buffering", "4");
                            bufferIntent.putExtra("ArtistJson", responseJson.toString());
                            sendBroadcast(bufferIntent);

                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("json", responseJson.toString());
                            msg.setData(bundle);
                            // The JSON goes to the main thread, where updateNewMetaData refreshes
                            // the lock screen and the notification.
                            uiHandler.sendMessage(msg);

                        } else {
                            nowPLay = currentSong;
                            // Example: if two polls both return "A - B", the second one changes
                            // nothing; a lookup happens only when the polled text differs from the
                            // last one looked up.
                            if (!nowPLay.equals(prevPLay)) {
                                prevPLay = currentSong;
                                String singer = parts[0].isEmpty() ? parts[1] : parts[0];
                                String song = parts[0].isEmpty() ? parts[0] : parts[1];
                                String tempTitle = (getResources().getString(R.string.username).equals("112")) ? (singer + " - " + song) : singer;

                                String responseJsonString = artist.getArtistJson(
                                        tempTitle,
                                        getString(R.string.username).equals("112") ? radioPlayer.getStation().getString("json_url") : "");
                                Log.w("ArtistJson", responseJsonString);
                                JSONObject responseJson = new JSONObject();
                                responseJson.put("is_song", true);
                                responseJson.put("artist_json", new JSONObject(responseJsonString));
                                responseJson.put("artist_name", singer);
                                responseJson.put("song_name", song);
                                Artist.saveCurrentSongInPrefernce(responseJson.toString());
                                bufferIntent.putExtra("buffering", "4");
                                bufferIntent.putExtra("ArtistJson", responseJson.toString());
                                sendBroadcast(bufferIntent);

                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("json", responseJson.toString());
                                msg.setData(bundle);
                                uiHandler.sendMessage(msg);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }


    /**
     * Ringing and off-hook are handled alike. If playing, it stops the player, marks not playing,
     * shows paused on the lock screen and cancels the poller. No status broadcast is sent. Other
     * states, including idle, fall to default and take no action.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @SuppressLint("NewApi")
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.v(TAG, "Starting CallStateChange");
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (isPlaying) {
                        // Unlike stopRadio, audio focus is kept, call listening continues and
                        // isSongPrevIn is left unchanged.
                        radioPlayer.stopRadio();
                        isPlaying = false;
                        if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
                            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                            remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                                    | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                                    | RemoteControlClient.FLAG_KEY_MEDIA_STOP);
                        } else {
                            mediaController.getTransportControls().stop();
                        }

                        if (timer != null) {
                            if (myTimerTask != null) {
                                myTimerTask.cancel();
                                timer.cancel();
                            }
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (isPlaying) {
                        radioPlayer.stopRadio();
                        isPlaying = false;
                        if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)) {
                            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                            remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                                    | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                                    | RemoteControlClient.FLAG_KEY_MEDIA_STOP);
                        } else {
                            mediaController.getTransportControls().stop();
                        }

                        if (timer != null) {
                            if (myTimerTask != null) {
                                myTimerTask.cancel();
                                timer.cancel();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

    private void playCast() {

    }

    private void stopCast() {

    }

    /**
     * Reacts to audio focus changes from other apps. Permanent loss calls stopSelf, which reaches
     * onDestroy and its full teardown. Transient loss stops the player, ducking lowers the volume,
     * and regaining focus raises the volume or restarts playback depending on isPlaying.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {

                case AudioManager.AUDIOFOCUS_GAIN:
                    // resume playback
                    if (radioPlayer != null && isPlaying) {
                        // Taken after a duck, since isPlaying is still true; raises the volume
                        // that lowerVolume reduced.
                        radioPlayer.raiseVolume();
                    } else if (radioPlayer != null && !isPlaying) {
                        radioPlayer.playRadio();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    // Lost focus for an unbounded amount of time: stop playback and release media player
                    audioManager.abandonAudioFocus(audioFocusChangeListener);
                    stopSelf();
                    break;

                // isPlaying is not changed here, so a later AUDIOFOCUS_GAIN takes the raiseVolume
                // branch.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Lost focus for a short time, but we have to stop
                    // playback. We don't release the media player because playback
                    // is likely to resume
                    radioPlayer.stopRadio();

                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Lost focus for a short time, but it's ok to keep playing
                    // at an attenuated level
                    radioPlayer.lowerVolume();
                    break;
            }


        }
    };

}
