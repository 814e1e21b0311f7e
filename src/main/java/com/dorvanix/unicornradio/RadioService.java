/*
 * Plays a live radio stream or a podcast, either on the local RadioPlayer or on a connected Cast
 * device, and keeps the app's UI, media session and foreground notification in step with it.
 * Callers start the service with an action and a JSON extra. onStartCommand routes each action to
 * a helper that uses the Cast session when one is connected and the local player otherwise. State
 * changes come back through the RadioPlayerInterface callbacks and, for Cast, through
 * onStatusUpdated; both broadcast small integer buffering codes to the UI and rebuild the
 * notification through DisplayNotification on the main looper. The station JSON held by
 * radioPlayer and its playback type are the state every path reads.
 */
package com.dorvanix.unicornradio;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.NotificationTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.dorvanix.unicornradio.assets.IcyURLStreamHandler;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.helper.MyNotificationHelper;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the local player's callback target, the audio focus listener and the Cast
 * RemoteMediaClient listener, so the same methods react to local and remote playback changes.
 */
public class RadioService extends Service implements
        RadioPlayer.RadioPlayerInterface, AudioManager.OnAudioFocusChangeListener, RemoteMediaClient.Listener {
    private static final String TAG = "RadioService";
    /**
     * Broadcast Action
     */
    public static final String BROADCAST_BUFFER = "com.dorvanix.dorvanix.RadioService.broadcastbuffer";
    /**
     * Broadcast Action
     */
    public static final String PODCAST_BUFFER = "com.dorvanix.dorvanix.RadioService.PODCAST_BUFFER";
    /**
     * Broadcast Action
     */
    public static final String PODCAST_SEEKBAR = "com.dorvanix.dorvanix.RadioService.PODCAST_SEEKBAR";
    /**
     * Action the seek receiver listens for; the sender puts the target position in the int extra
     * "seek", and 0 is used when that extra is absent.
     */
    public static final String PODCAST_RECIEVER = "com.dorvanix.dorvanix.RadioService.PODCAST_RECIEVER";

    /**
     * The system identifies a notification by the tag and id together, so the tagged notify in the
     * Picasso target and the untagged startForeground refer to two separate entries even though
     * both use the same id.
     */
    public static final String NOTIFICATION_TAG = "NOTIFICATION_TAG";
    public static final int NOTIFICATION_ID = 2;
    /**
     * Sent by the notification's collapse button; onStartCommand handles it by tearing the service
     * down.
     */
    public static final String STOP_SELF = "com.dorvanix.dorvanix.RadioService.STOP_SELF";
    /**
     * Extra keys carrying a JSON object as a string: STATION_JSON goes with SERVICE_PLAY and
     * SERVICE_STOP_AND_PLAY, PODCAST_JSON with SERVICE_PODCAST_PLAY, and TRACK_JSON with
     * SERVICE_TRACK_PLAY.
     */
    public static final String STATION_JSON = "STATION_JSON";
    public static final String PODCAST_JSON = "PODCAST_JSON";
    public static final String TRACK_JSON = "TRACK_JSON";
    public static final String SERVICE_STOP_AND_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_STOP_AND_PLAY";
    public static final String SERVICE_IS_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_IS_PLAY";
    public static final String SERVICE_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_PLAY";
    public static final String SERVICE_STOP = "com.dorvanix.dorvanix.RadioService.SERVICE_STOP";

    public static final String SERVICE_CAST_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_CAST_PLAY";
    public static final String SERVICE_CAST_STOP = "com.dorvanix.dorvanix.RadioService.SERVICE_CAST_STOP";
    public static final String SERVICE_IS_PODCAST_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_IS_PODCAST_PLAY";
    public static final String SERVICE_PODCAST_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_PODCAST_PLAY";
    public static final String SERVICE_PODCAST_PAUSE = "com.dorvanix.dorvanix.RadioService.SERVICE_PODCAST_PAUSE";

    public static final String SERVICE_TRACK_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_TRACK_PLAY";
    public static final String SERVICE_TRACK_PAUSE = "com.dorvanix.dorvanix.RadioService.SERVICE_TRACK_PAUSE";

    /**
     * Built on the thread that constructs the service, which is the main thread, so
     * updateSeekBarRunnable and its one-second reposts run there.
     */
    private final Handler seekPositionHandler = new Handler();
    private WifiManager.WifiLock mWifiLock;        //Wifi lock that will be acquired when we starting playing audio.
    /**
     * Created once by buildNotification and reused for every later rebuild; its action list is
     * cleared each time so that it holds a single button.
     */
    private NotificationCompat.Builder builder;
    /**
     * Collapsed and expanded notification layouts; they are both null until the first
     * buildNotification call, and setTitleAndTextInNotification checks for that.
     */
    private RemoteViews customView;
    private RemoteViews bigViews;
    private DisplayNotification displayNotification = new DisplayNotification();
    private TransportControl transportControl = new TransportControl();
    /**
     * Written by buildNotification and read later by its Glide artwork callback, so that callback
     * publishes whatever the most recent rebuild stored.
     */
    private String songTitle, songArtist;
    /**
     * Last stream metadata, replayed when the UI asks with SERVICE_IS_PLAY; onStopPlayed and
     * onPlayerError clear it so that a stopped station's track is never replayed.
     */
    private JSONObject lastMetadata;
    private RadioPlayer radioPlayer;
    private AudioManager audioManager;
    /**
     * Registration flags for the connectivity and seek receivers. The register and unregister
     * helpers check them because unregistering a receiver that is not registered throws
     * IllegalArgumentException, and registering twice would deliver each broadcast twice.
     */
    private boolean isBroadcastRegister;
    private boolean isSeekRegister;
    private MediaSessionCompat mSession;
    private MediaControllerCompat mController;
    /**
     * True only while the volume is lowered for a duckable focus loss, so that AUDIOFOCUS_GAIN
     * restores the volume only when it was actually lowered.
     */
    private boolean isVolumeDown;
    /**
     * Built once in onCreate and sent again and again. Extras pile up on them, so a key put once,
     * such as errorType or metadata, stays on later broadcasts until it is overwritten. Receivers
     * should branch on the "buffering" or "podcastBuffer" code.
     */
    private Intent bufferIntent;
    private Intent podcastBufferIntent;
    private Intent podcastSeekbarIntent;
    private CastContext castContext;

    /**
     * Picasso callback that puts a loaded bitmap into the large icon, rebuilds the notification
     * and posts it under the tag and id pair.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            switch (from) {
                case DISK:
                    Log.e(TAG, "onBitmapLoaded from DISK");
                    break;
                case MEMORY:
                    Log.e(TAG, "onBitmapLoaded from MEMORY");
                    break;
                case NETWORK:
                    Log.e(TAG, "onBitmapLoaded from NETWORK");
                    break;
                default:
                    break;
            }
            builder.setLargeIcon(bitmap);
            Notification notification = builder.build();
            // buildNotification stores the button title in the builder extras, and "Pause" means
            // playback is running; only then does the reposted notification become ongoing and
            // impossible to clear by swiping.
            if (builder.getExtras().getString("title", "").equals("Pause")) {
                notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            }
            NotificationManagerCompat.from(RadioService.this).notify(NOTIFICATION_TAG, NOTIFICATION_ID, notification);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.e(TAG, "onBitmapFailed");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.e(TAG, "onPrepareLoad");
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service works only as a started service; returning null refuses any binding.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // URL.setURLStreamHandlerFactory may be called only once per process and throws an Error
        // on a second call, such as when the service is created again. That is why the catch takes
        // Throwable, not just Exception.
        try {
            // register URLStreamHandlerFactory to handle ICY protocol
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    Log.d(TAG, "Asking for stream handler for protocol: '" + protocol + "'");
                    // Returning null for any other protocol leaves that protocol to the platform's
                    // default handler, so http and https URLs are not affected.
                    if ("icy".equals(protocol)) return new IcyURLStreamHandler();
                    return null;
                }
            });
        } catch (Throwable t) {
            Log.w(TAG, "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
        }

        //Create the Wifi lock (this does not acquire the lock, this just creates it)
        mWifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "myLock");

        // The three broadcast intents are created once here and reused by every later status
        // broadcast.
        bufferIntent = new Intent(BROADCAST_BUFFER);
        podcastBufferIntent = new Intent(PODCAST_BUFFER);
        podcastSeekbarIntent = new Intent(PODCAST_SEEKBAR);

        // Registering the service as the player's interface is what routes onPrepeard,
        // onStartPlayed, onStopPlayed, onPlayerError, onMetaDataAvaliable and onSeekComplete back
        // into this class.
        radioPlayer = new RadioPlayer(this);
        radioPlayer.setRadioPlayerInterface(this);
        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // getSharedInstance can throw when Cast is not available on the device; castContext then
        // stays null, and every later cast check takes the local player.
        try {
            castContext = CastContext.getSharedInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command. The session object is built only the first time, or again
        // after onDestroy has set it to null, but it is marked active again on each call.
        initMediaSession();
        // Under START_STICKY the system can restart the service with a null intent; the guard then
        // skips dispatch, and only the media session is set up.
        if (intent != null && intent.getAction() != null)
            switch (intent.getAction()) {
                case STOP_SELF:
                    // onDestroy releases everything and calls stopSelf itself.
                    onDestroy();
                    break;
                case SERVICE_PLAY: {
                    // The JSON is parsed inside playRadioServiceCall's try block, so a missing or
                    // malformed STATION_JSON extra is only logged.
                    playRadioServiceCall(intent.getStringExtra(STATION_JSON));
                }
                break;
                case SERVICE_IS_PLAY: {
                    // Answers a UI status query: code 2 plus a replay of the last metadata when
                    // radio is playing, and code 3 otherwise, including while a podcast plays.
                    if (radioPlayer.isPlaying() && radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
                        resetPlayButtonToPause();
                        // When lastMetadata is null, the replay sends no metadata broadcast and
                        // fails at the first getBoolean inside its own try, so the UI receives
                        // only code 2.
                        onMetaDataAvaliable(lastMetadata);
                    } else {
                        bufferIntent.putExtra("buffering", 3);
                        sendBroadcast(bufferIntent);
                    }
                }
                break;
                case SERVICE_STOP: {
                    stopRadioServiceCall();
                }
                break;
                case SERVICE_PODCAST_PAUSE: {
                    pausePodCastServiceCall();
                }
                break;
                case SERVICE_STOP_AND_PLAY: {
                    // Any playlist playback is stopped and reset before the station is switched.
                    PlaylistPlayerManager.getInstance().stopAllAndReset();

                    // The switch happens only while radio is audibly playing; when it is stopped
                    // or still buffering, the whole action does nothing.
                    if (radioPlayer.isPlaying() && !radioPlayer.isBuffering()) {
                        if (castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {
                            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();
                        } else {
                            radioPlayer.stopRadio();
                        }

                        try {
                            // Blocks the calling thread for one second between stopping the old
                            // stream and starting the new one.
                            Thread.sleep(1000);

                            if (castContext != null && castContext.getSessionManager().getCurrentCastSession()!= null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {
                                // On Cast, STATION_JSON must be present. The local branch instead
                                // falls back to the station already held by radioPlayer when the
                                // extra is absent.
                                prepareCast(new JSONObject(intent.getStringExtra(STATION_JSON)));
                            } else {
                                if (intent.hasExtra(STATION_JSON)) {
                                    radioPlayer.setStationJsonObject(new JSONObject(intent.getStringExtra(STATION_JSON)));
                                }
                                radioPlayer.playRadio();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                case SERVICE_CAST_PLAY:
                    try {
                        playCast();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SERVICE_CAST_STOP:
                    // Position at which the Cast device stopped, handed back so a podcast can
                    // resume locally from the same point; it defaults to 0 when the extra is
                    // missing.
                    stopCast(intent.getLongExtra("cast_position", 0));
                    break;
                case SERVICE_IS_PODCAST_PLAY:
                    isPodcastPlaying(intent.getStringExtra("song_id"));
                    break;
                case SERVICE_PODCAST_PLAY: {
                    try {
                        // A missing PODCAST_JSON is passed on as null, which playPodcastOnCast
                        // reads as a request to resume the current podcast.
                        playPodcastServiceCall(intent.hasExtra(PODCAST_JSON) ? new JSONObject(intent.getStringExtra(PODCAST_JSON)) : null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                default:
                    break;

            }
        return START_STICKY;
    }

    /**
     * Pauses on Cast only when the remote player is connected and actually playing. In every other
     * case, including a connected but idle Cast session, the local podcast is paused instead.
     */
    private void pausePodCastServiceCall() {
        if (castContext != null && castContext.getSessionManager().getCurrentCastSession()!= null && castContext.getSessionManager().getCurrentCastSession().isConnected()
                && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().pause();
        } else {
            radioPlayer.pausePocast();
        }

    }

    /**
     * The connectivity receiver is dropped only on the local path, because it exists to restart
     * the local stream when the network type changes.
     */
    private void stopRadioServiceCall() {
        if (castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();
        } else {
            unregisterBroadcastReciever();
            radioPlayer.stopRadio();
        }
    }

    /**
     * Starts a station from its JSON text, on Cast when a session is connected and on the local
     * player otherwise; any parse or playback exception is logged.
     */
    private void playRadioServiceCall(String stationJsonString) {
        PlaylistPlayerManager.getInstance().stopAllAndReset();
        try {
            if (castContext != null && castContext.getSessionManager().getCurrentCastSession()!= null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {
                prepareCast(new JSONObject(stationJsonString));
            } else {
                // Registered before playRadio so that a network change while the stream starts can
                // still trigger a restart.
                registerBroadcastReciever();
                radioPlayer.playRadio(new JSONObject(stationJsonString));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts or resumes a podcast. Null JSON is only meaningful on Cast, where it resumes the
     * current item; a failure on either path is logged.
     */
    private void playPodcastServiceCall(JSONObject jsonObject) {
        PlaylistPlayerManager.getInstance().stopAllAndReset();
        try {
            if (castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {
                playPodcastOnCast(jsonObject);
            } else {
                radioPlayer.playPodcast(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task from recents tears the service down completely instead of
        // leaving playback running.
        super.onTaskRemoved(rootIntent);
        onDestroy();
    }

    @Override
    public void onDestroy() {
        // Teardown order matters: the session metadata is blanked before the session is released,
        // and mSession is set to null so that later metadata updates return early and
        // initMediaSession builds a new session. The player stop, audio focus release and listener
        // cleanup each sit in their own try, so one failure does not skip the rest.
        super.onDestroy();
        unregisterBroadcastReciever();
        pauseMediaSessionWithMetaData();
        if (mSession != null) {
            mSession.release();
        }
        // A null session also stops updateMediaSessionWithMetaData and
        // pauseMediaSessionWithMetaData from touching a released session.
        mSession = null;
        stopSelf();
        try {
            radioPlayer.stopRadio();
            transportControl.stop();
            displayNotification.stopPlayNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Always release the Wifi lock when we have finished with it
        if (mWifiLock.isHeld()) mWifiLock.release();

        try {
            cancelAudioFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            cancelPhoneListener();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Removes every notification this app has posted, including the tagged one posted by the
        // Picasso target.
        NotificationManagerCompat.from(this).cancelAll();
    }

    /**
     * Tells the UI playback has stopped (code 3). For a podcast it also ends the one-second
     * position loop and the seek receiver, because there is nothing to seek while it is stopped.
     */
    private void resetPlayButtonToPlay() {
        if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
            bufferIntent.putExtra("buffering", 3);
            sendBroadcast(bufferIntent);
        } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
            podcastBufferIntent.putExtra("podcastBuffer", 3);
            sendBroadcast(podcastBufferIntent);

            stopSeekHandler();
            unregisterSeekBroadcastReceiver();
        } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_TRACK) {

        }
    }

    /**
     * Tells the UI playback is running (code 2). For a podcast it also starts the position loop
     * and accepts seek requests from the UI.
     */
    private void resetPlayButtonToPause() {
        if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
            bufferIntent.putExtra("buffering", 2);
            sendBroadcast(bufferIntent);
        } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {

            podcastBufferIntent.putExtra("podcastBuffer", 2);
            sendBroadcast(podcastBufferIntent);

            startSeekHandler();
            registerSeekBroadcastReciever();
        } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_TRACK) {

        }
    }


    /**
     * Hands local playback over to a newly connected Cast device, and only when something is
     * playing locally. Radio is stopped here; a podcast is stopped inside prepareCast once its
     * position has been read. Audio focus is given up because the phone no longer outputs sound.
     */
    private void playCast() throws Exception {
        if (radioPlayer.isPlaying()) {
            if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
                radioPlayer.stopRadioForCast();
                cancelPhoneListener();
                unregisterBroadcastReciever();
            } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
                unregisterSeekBroadcastReceiver();
                stopSeekHandler();
            }

            cancelAudioFocus();
            prepareCast(radioPlayer.getStationJsonObject());

        }
    }

    /**
     * Requires castContext and a current Cast session to be non-null; callers check that first, or
     * the first line here throws.
     */
    private void prepareCast(JSONObject stationJsonObject) throws Exception {

        if (castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();
            // Gives the receiver one second after stopping before the new media is loaded.
            Thread.sleep(1000);
        }

        radioPlayer.setStationJsonObject(stationJsonObject);

        if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
            MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
            mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, "Live Stream");
            // channel_name and bg_image are required keys; when either is missing, getString
            // throws JSONException, which reaches the caller's catch before anything is loaded.
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, radioPlayer.getStationJsonObject().getString("channel_name"));
            mediaMetadata.addImage(new WebImage(Uri.parse(radioPlayer.getStationJsonObject().getString("bg_image"))));

            // Defaults to audio/mpeg unless the station JSON supplies content_type.
            String contentType = "audio/mpeg";
            if (radioPlayer.getStationJsonObject() != null && radioPlayer.getStationJsonObject().has("content_type")) {
                contentType = radioPlayer.getStationJsonObject().getString("content_type");
            }

            MediaInfo mediaInfo = new MediaInfo.Builder(radioPlayer.getStreamUrl().replace("icy://", "http://"))
                    .setMetadata(mediaMetadata)
                    .setContentType(contentType)
                    .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                    .build();

            try {
                // Removing before adding keeps this service registered once as a listener even
                // when media is loaded again and again on the same client.
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().removeListener(this);
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().addListener(this);
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().load(mediaInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
            // Read before stopPocast so the Cast load resumes from where local playback actually
            // was.
            int currentPosition = radioPlayer.getPoscastPosition();

            radioPlayer.stopPocast();
            MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, radioPlayer.getStationJsonObject().getString("name"));
            mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, "Podcast");
            mediaMetadata.addImage(new WebImage(Uri.parse(radioPlayer.getStationJsonObject().getString("podcast_thumbnail"))));

            MediaInfo mediaInfo = new MediaInfo.Builder(radioPlayer.getStationJsonObject().getString("mp3"))
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)//It will always be buffered content(VOD)
                    .setMetadata(mediaMetadata)
                    .setContentType("audio/mpeg")
                    .build();
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().removeListener(this);
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().addListener(this);
            // autoplay from the position reached on the local player
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().load(mediaInfo, true, currentPosition);
        }
    }

    /**
     * Returns playback from a finished Cast session to the local player, but only when radioPlayer
     * is still marked as playing. Radio restarts its stream and connectivity watch; a podcast
     * resumes at the position the caller passed. Audio focus is requested again because the phone
     * is the output once more.
     */
    private void stopCast(long currentPosition) {
        try {
            if (radioPlayer.isPlaying()) {

                if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
                    radioPlayer.playRadioAfterCast();
                    requestPhoneListener();
                    registerBroadcastReciever();
                } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
                    radioPlayer.playPodcastAfterCast(currentPosition);
                }

                requestAudioFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies with podcast code 0 when the given id is the podcast now playing and code 3
     * otherwise. A station JSON without song_id throws JSONException, which is logged, and then
     * nothing is sent.
     */
    private void isPodcastPlaying(String song_id) {
        try {
            if (radioPlayer.isPlaying() && radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST && song_id.equals(radioPlayer.getStationJsonObject().getString("song_id"))) {
                podcastBufferIntent.putExtra("podcastBuffer", 0);
                sendBroadcast(podcastBufferIntent);
            } else {
                podcastBufferIntent.putExtra("podcastBuffer", 3);
                sendBroadcast(podcastBufferIntent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides between resume, replace and fresh load on the Cast device. If remote radio is
     * playing, it stops and the UI is reset. If a remote podcast is playing, the same id or null
     * JSON resumes it and returns, and a different id stops it. If the remote player is paused,
     * the same id or null resumes, and anything else stops. In every case that falls through, the
     * podcast is loaded after a one-second pause.
     */
    private void playPodcastOnCast(JSONObject jsonObject) throws Exception {

        if (castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
            if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();

                resetPlayButtonToPlay();
            } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
                // a different podcast stops the current one
                if (jsonObject != null && !jsonObject.getString("song_id").equals(radioPlayer.getStationJsonObject().getString("song_id"))) {
                    castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();
                } else if (jsonObject == null || jsonObject.getString("song_id").equals(radioPlayer.getStationJsonObject().getString("song_id"))) {// same song want to play again then resume it

                    castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().play();
                    return;
                }
            }
        }

        // Checked even after the branch above, because the remote player may be paused instead of
        // playing.
        if (castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPaused()) { //not playing then check any player is paused reassign it
            if (jsonObject == null || jsonObject.getString("song_id").equals(radioPlayer.getStationJsonObject().getString("song_id"))) {// same song want to play again then resume it
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().play();
                return;
            } else {
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();
            }
        }

        // Null JSON reaches this point only when the remote player was neither playing nor paused;
        // the getString calls below then throw, and the caller logs the failure.
        Thread.sleep(1000);

        // Stored before the load so that the seek loop, the notification and later comparisons by
        // song_id all see the new podcast.
        radioPlayer.setStationJsonObject(jsonObject);
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, jsonObject.getString("name"));
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, "Podcast");
        mediaMetadata.addImage(new WebImage(Uri.parse(jsonObject.getString("podcast_thumbnail"))));

        MediaInfo mediaInfo = new MediaInfo.Builder(jsonObject.getString("mp3"))
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)//It will always be buffered content(VOD)
                .setMetadata(mediaMetadata)
                .setContentType("audio/mpeg")
                .build();

        castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().removeListener(this);
        castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().addListener(this);
        castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().load(mediaInfo);
    }

    /**
     * Posts the loop at once; the runnable then reposts itself every second for as long as a
     * podcast plays.
     */
    private void startSeekHandler() {
        seekPositionHandler.post(updateSeekBarRunnable);
    }

    /**
     * Removes any pending run, which ends the loop until startSeekHandler is called again.
     */
    private void stopSeekHandler() {
        seekPositionHandler.removeCallbacks(updateSeekBarRunnable);
    }

    /*
    Radio player interface implementation
    */

    @Override
    public void onPrepeard() {
        // Prepared means buffering is done but sound has not started, so code 1 is sent. This is
        // also the point where audio focus is taken.
        if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
            bufferIntent.putExtra("buffering", 1);
            sendBroadcast(bufferIntent);
        } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
            podcastBufferIntent.putExtra("podcastBuffer", 1);
            sendBroadcast(podcastBufferIntent);
        }

        requestPhoneListener();
        requestAudioFocus();
    }

    @Override
    public void onStartPlayed() {
        // Code 2 to the UI; the notification is then rebuilt with a pause button whose action
        // depends on the playback type.
        resetPlayButtonToPause();
        transportControl.play();
        displayNotification.showPlayNotification();
    }

    @Override
    public void onStopPlayed() {
        // Undoes everything that starting playback set up: UI code 3, audio focus, the
        // connectivity receiver, the seek loop and receiver, and the notification, which changes
        // to a play button.
        resetPlayButtonToPlay();
        cancelAudioFocus();
        cancelPhoneListener();

        unregisterBroadcastReciever();

        stopSeekHandler();
        unregisterSeekBroadcastReceiver();

        transportControl.stop();
        displayNotification.stopPlayNotification();
        lastMetadata = null;
    }

    @Override
    public void onPlayerError(int errorType) {
        // Error code 4 goes on the radio intent for radio. Every other type, including tracks,
        // uses the podcast intent; errorType carries the player's own error value.
        if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
            bufferIntent.putExtra("buffering", 4);//buffer erorr
            bufferIntent.putExtra("errorType", errorType);//buffer erorr
            sendBroadcast(bufferIntent);
        } else {
            podcastBufferIntent.putExtra("podcastBuffer", 4);//buffer erorr
            podcastBufferIntent.putExtra("errorType", errorType);//buffer erorr
            sendBroadcast(podcastBufferIntent);
        }

        cancelAudioFocus();
        cancelPhoneListener();
        unregisterBroadcastReciever();
        lastMetadata = null;
    }

    @Override
    public void onMetaDataAvaliable(JSONObject object) {
        try {

            if (object != null) {
                // Code 5 tells the UI the extra carries the raw metadata JSON.
                bufferIntent.putExtra("buffering", 5);//metadata
                bufferIntent.putExtra("metadata", object.toString());//metadata
                sendBroadcast(bufferIntent);
            }
            this.lastMetadata = object;

            Bundle bundle = new Bundle();

            // A missing is_song or is_schedule key throws JSONException here, so the notification
            // is not updated for that metadata.
            if (lastMetadata.getBoolean("is_song")) {

                // Cover priority for songs is artist_json data[0].track.imageurl, then
                // thumb_image_360, then the fourth entry of artist.image, then
                // results[0].artworkUrl100. When none matches, the bundle has no cover and
                // buildNotification keeps the default artwork.
                if (lastMetadata.getJSONObject("artist_json").has("data")) {

                    bundle.putString("cover", lastMetadata.getJSONObject("artist_json").getJSONArray("data").getJSONObject(0).getJSONObject("track").getString("imageurl"));

                } else if (lastMetadata.getJSONObject("artist_json").has("thumb_image_360")) {

                    bundle.putString("cover", lastMetadata.getJSONObject("artist_json").getString("thumb_image_360"));

                } else if (lastMetadata.getJSONObject("artist_json").has("artist")) {

                    // Takes the fourth entry of the image array; a shorter array throws, and this
                    // metadata update is then skipped entirely.
                    bundle.putString("cover", lastMetadata.getJSONObject("artist_json").getJSONObject("artist").getJSONArray("image").getJSONObject(3).getString("#text"));

                } else if (lastMetadata.getJSONObject("artist_json").has("results")) {

                    bundle.putString("cover", lastMetadata.getJSONObject("artist_json").getJSONArray("results").getJSONObject(0).getString("artworkUrl100"));
                }

                bundle.putString("artist", object.getString("artist_name"));
                bundle.putString("title", object.getString("song_name"));
            } else if (lastMetadata.getBoolean("is_schedule")) {
                /*
                Scheduler metadata: prefer the small schedule thumbnail, fall back to the full schedule image.
                 */
                if (lastMetadata.getString("sch_thumb_150").isEmpty()) {
                    bundle.putString("cover", lastMetadata.getString("sch_image"));
                } else {
                    bundle.putString("cover", lastMetadata.getString("sch_thumb_150"));
                }

                bundle.putString("artist", getString(R.string.app_name));
                bundle.putString("title", lastMetadata.getString("title"));
            } else {
                // An empty cover is treated by buildNotification as no artwork, so the launcher
                // icon is shown instead of a download.
                bundle.putString("cover", "");
                bundle.putString("artist", getString(R.string.app_name));
                bundle.putString("title", "");
            }

            // Sent only when the transport controls are enabled, which nothing turns on; the
            // notification update below does not depend on it.
            transportControl.customAction("metadata", bundle);
            // Always rebuilds as a playing radio notification, with a pause image and the
            // SERVICE_STOP action, carrying the cover, artist and title bundle.
            displayNotification.customActionUpdateNotification("metadata", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSeekComplete(int seek) {
        // The seek receiver stopped the position loop before seeking; restarting it here keeps a
        // single loop running once the seek finishes.
        startSeekHandler();
    }

    /**
     * Asks for lasting focus on the music stream; changes arrive in onAudioFocusChange because
     * this service is the listener.
     */
    private void requestAudioFocus() {
        // Request audio focus for playback
        audioManager.requestAudioFocus(this,
                // Use the Music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

    }

    private void cancelAudioFocus() {
        // Dropping focus also stops further onAudioFocusChange calls for this listener.
        audioManager.abandonAudioFocus(this);
    }

    private void requestPhoneListener() {
    }

    private void cancelPhoneListener() {
    }

    private void pausePodcastOnCast() {
    }

    /**
     * Each register or unregister helper checks its flag first, so calling it twice in a row is
     * harmless.
     */
    private void unregisterBroadcastReciever() {
        if (isBroadcastRegister) {
            unregisterReceiver(connectionBroadcastReceiver);
            isBroadcastRegister = false;
        }
    }

    private void registerBroadcastReciever() {
        if (!isBroadcastRegister) {
            // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current
            // network state at once, and the receiver compares its type right away.
            registerReceiver(this.connectionBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            isBroadcastRegister = true;
        }
    }

    private void registerSeekBroadcastReciever() {
        if (!isSeekRegister) {
            // Registered only while a podcast is playing, through resetPlayButtonToPause and
            // onStatusUpdated, so seek requests arrive only when there is something to seek.
            registerReceiver(this.seekBroadcastReceiver, new IntentFilter(PODCAST_RECIEVER));
            isSeekRegister = true;
        }
    }

    private void unregisterSeekBroadcastReceiver() {
        if (isSeekRegister) {
            unregisterReceiver(seekBroadcastReceiver);
            isSeekRegister = false;
        }
    }

    private void initMediaSession() {
        if (mSession == null) {
            ComponentName mediaButtonReceiver = new ComponentName(getPackageName(),
                    MediaButtonReceiver.class.getName());

            //Build the media button pending intent and create a new MediaSessionCompat
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mediaButtonReceiver);
            PendingIntent.getBroadcast(this, 0, mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            mSession = new MediaSessionCompat(this, "RadioService");
            // A controller on the service's own session; TransportControl uses it, and
            // buildNotification reads the session extras through it when no metadata bundle is
            // passed in.
            mController = new MediaControllerCompat(this, mSession);
            mSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onPlay() {
                    super.onPlay();
                    Log.e(TAG, "onPlay from remote");
                    // Media buttons and system controls replay the station currently held through
                    // the normal start paths, so Cast and local routing works the same way as for
                    // an intent.
                    switch (radioPlayer.getPlaybackType()) {
                        case PLAYBACK_PODCAST:
                            if (radioPlayer.getStationJsonObject() != null) {
                                try {
                                    // Round-tripping through toString gives playPodcastServiceCall
                                    // its own copy instead of the object radioPlayer already
                                    // holds.
                                    RadioService.this.playPodcastServiceCall(new JSONObject(radioPlayer.getStationJsonObject().toString()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case PLAYBACK_RADIO:
                            if (radioPlayer.getStationJsonObject() != null) {
                                RadioService.this.playRadioServiceCall(radioPlayer.getStationJsonObject().toString());
                            }

                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onPause() {
                    super.onPause();
                    Log.e(TAG, "onPause from remote");
                    // Both pause and stop map to a podcast pause or a full radio stop, because a
                    // live stream is never paused.
                    pauseStop();
                }

                private void pauseStop() {
                    switch (radioPlayer.getPlaybackType()) {
                        case PLAYBACK_PODCAST:
                            RadioService.this.pausePodCastServiceCall();
                            break;
                        case PLAYBACK_RADIO:
                            RadioService.this.stopRadioServiceCall();
                            break;
                        default:
                            break;
                    }
                }


                @Override
                public void onStop() {
                    super.onStop();
                    Log.e(TAG, "onStop from remote");
                    pauseStop();
                }

                @Override
                public void onCustomAction(String action, Bundle extras) {
                    super.onCustomAction(action, extras);
                    Log.e(TAG, "onCustomAction");
                }
            });
        }
        // Marking the session active and taking both media-button and transport-control handling
        // is repeated on every start command.
        mSession.setActive(true);
        //Inform the system for media session
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
    }

    /**
     * @param icon
     * @param title icon title
     * @param action action of the intent to send
     * @return icon item
     */
    private NotificationCompat.Action generateAction(int icon, String title, String action) {
        // Uses the same component, action and request code 1 as the play button intent built in
        // buildNotification. Extras do not count toward PendingIntent identity, so with
        // FLAG_UPDATE_CURRENT both refer to one PendingIntent carrying the newest extras.
        Intent intent = new Intent(getApplicationContext(), RadioService.class);
        intent.setAction(action);

        // Play actions carry the current JSON so that pressing play from the notification restarts
        // the same item; pause and stop actions carry nothing.
        if (action.equals(SERVICE_PLAY)) {
            intent.putExtra(STATION_JSON, radioPlayer.getStationJsonObject().toString());
        } else if (action.equals(SERVICE_PODCAST_PLAY)) {
            intent.putExtra(PODCAST_JSON, radioPlayer.getStationJsonObject().toString());
        } else if (action.equals(SERVICE_TRACK_PLAY)) {
            intent.putExtra(TRACK_JSON, radioPlayer.getStationJsonObject().toString());
        }

        PendingIntent pendingIntent = PendingIntent
                .getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
    }

    /**
     * @param resId
     * @param title
     * @param action
     * @param info   radio info
     */
    private void buildNotification(int resId, String title, String action, Bundle... info) throws JSONException {

        // Tapping the notification opens the tablet or phone main activity, reusing an existing
        // instance instead of stacking a new one.
        Intent intent = new Intent(this, Desing.isTabletDevice() ? TabletMainActivity.class : PhoneMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // First-call setup: both layouts, a channel id on Android O and later, where a channel is
        // required, a small icon, the launcher large icon, the content intent and the brand
        // colour.
        if (builder == null) {
            customView = new RemoteViews(getPackageName(), R.layout.notification_layout_normal);
            bigViews = new RemoteViews(getPackageName(), R.layout.notification_layout_expanded);

            String channelID = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelID = MyNotificationHelper.getInstance().getChannelID(MyNotificationHelper.ChannelType.RadioPodcast, RadioService.this);
            }
            builder = new NotificationCompat.Builder(this, channelID);
            builder.setSmallIcon(MyNotificationHelper.getInstance().getSmallIconImageNotification())
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .setColor(Color.parseColor(Desing.getDesingColor("top_bar_color")));

            builder.setCustomContentView(customView);
            builder.setCustomBigContentView(bigViews);
        }

        // Both lines default to the app name, which stays for any playback type the switch does
        // not handle.
        songTitle = getString(R.string.app_name);
        songArtist = getString(R.string.app_name);

        switch (radioPlayer.getPlaybackType()) {
            case PLAYBACK_PODCAST:
                songTitle = getString(R.string.app_name);
                songArtist = radioPlayer.getStationJsonObject().getString("name");

                setTitleAndTextInNotification(getString(R.string.app_name), radioPlayer.getStationJsonObject().getString("name"));
                break;
            case PLAYBACK_RADIO:
                // Radio text comes from the passed metadata bundle when there is one, and
                // otherwise from the session extras stored by customActionUpdateNotification.
                if (info != null && info.length >= 1) {
                    songTitle = info[0].getString("title", "");
                    songArtist = info[0].getString("artist", "");

                    setTitleAndTextInNotification(songTitle, songArtist);
                } else {
                    try {
                        // Null session extras throw here; the exception is logged and the
                        // notification keeps the app-name text.
                        songTitle = mController.getExtras().getString("title", "");
                        songArtist = mController.getExtras().getString("artist", "");

                        setTitleAndTextInNotification(songTitle, songArtist);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case PLAYBACK_TRACK:
                songTitle = radioPlayer.getStationJsonObject().getString("artist_name");
                songArtist = radioPlayer.getStationJsonObject().getString("song_name");

                setTitleAndTextInNotification(radioPlayer.getStationJsonObject().getString("artist_name"), radioPlayer.getStationJsonObject().getString("song_name"));
                break;
            default:
                break;
        }
        // The button title carries the state: "Pause" means playing, so the session gets full
        // metadata and the notification high priority, and any other title blanks the metadata at
        // low priority.
        if (title.equals("Pause")) {
            updateMediaSessionWithMetaData(songTitle, songArtist, null);
            builder.setPriority(Notification.PRIORITY_HIGH);
        } else {
            pauseMediaSessionWithMetaData();
            builder.setPriority(Notification.PRIORITY_LOW);
        }

        // The same icon resource is set on the button in both layouts and used for the
        // notification action.
        customView.setImageViewResource(R.id.status_bar_play, resId);
        bigViews.setImageViewResource(R.id.status_bar_play, resId);

        Intent playIntent = new Intent(getApplicationContext(), RadioService.class);
        playIntent.setAction(action);

        if (action.equals(SERVICE_PLAY)) {
            playIntent.putExtra(STATION_JSON, radioPlayer.getStationJsonObject().toString());
        } else if (action.equals(SERVICE_PODCAST_PLAY)) {
            playIntent.putExtra(PODCAST_JSON, radioPlayer.getStationJsonObject().toString());
        } else if (action.equals(SERVICE_TRACK_PLAY)) {
            playIntent.putExtra(TRACK_JSON, radioPlayer.getStationJsonObject().toString());
        }

        PendingIntent playPendingIntent = PendingIntent
                .getService(getApplicationContext(), 1, playIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        customView.setOnClickPendingIntent(R.id.status_bar_play, playPendingIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play, playPendingIntent);

        // mActions is the compat builder's public action list; it is cleared before adding so that
        // repeated rebuilds do not pile up buttons.
        if (builder.mActions == null || builder.mActions.isEmpty()) {
            builder.addAction(generateAction(resId, title, action));
        } else {
            //Remove any previous actions to make sure only one is displayed
            builder.mActions.clear();
            builder.addAction(generateAction(resId, title, action));
        }

        Bundle bundle = new Bundle();
        // Read back by the Picasso target to decide whether its reposted notification should be
        // ongoing.
        bundle.putString("title", title);

        builder.setExtras(bundle);

        //Create Stop self intent
        Intent stopIntent = new Intent(this, RadioService.class);
        stopIntent.setAction(STOP_SELF);
        // The collapse button in both layouts sends STOP_SELF, which tears the service down.
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
        customView.setOnClickPendingIntent(R.id.status_bar_collapse, stopPendingIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, stopPendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        Notification notification = builder.build();

        // Clears earlier notifications, including the tagged one, before startForeground posts
        // this one.
        notificationManager.cancelAll();

        // Artwork downloads are allowed for podcasts and tracks, and for radio only when the
        // station's artist_thumb_status maps to Show.
        boolean downloadIconFromWeb = true;
        if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
            if (willShowThumbnailArtist() != Channel.ArtistThumbStatus.Show) {
                downloadIconFromWeb = false;
            }
        }

        if (info != null && info.length >= 1 && downloadIconFromWeb) {
            if (!info[0].getString("cover", "").equals("")) {

                //For Notification Expanded/collapsed view use Notification target for glide.
                NotificationTarget notificationTarget = new NotificationTarget(
                        RadioService.this,
                        customView,
                        R.id.status_bar_album_art,
                        notification,
                        RadioService.NOTIFICATION_ID);

                Glide.with(RadioService.this)
                        .load(info[0].getString("cover", ""))
                        .asBitmap()
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .into(notificationTarget);

                NotificationTarget expandedTarget = new NotificationTarget(
                        RadioService.this,
                        bigViews,
                        R.id.status_bar_album_art,
                        notification,
                        RadioService.NOTIFICATION_ID);

                Glide.with(RadioService.this)
                        .load(info[0].getString("cover", ""))
                        .asBitmap()
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .into(expandedTarget);

                //Glide target for the media session artwork.
                Glide.with(RadioService.this)
                        .load(info[0].getString("cover", ""))
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                // The title parameter decides the session state when the bitmap
                                // arrives, but the text comes from the songTitle and songArtist
                                // fields as they are at that time.
                                if (title.equals("Pause")) {
                                    updateMediaSessionWithMetaData(songTitle, songArtist, bitmap);
                                } else {
                                    pauseMediaSessionWithMetaData();
                                }
                            }
                        });
            } else {
                customView.setImageViewResource(R.id.status_bar_album_art, R.mipmap.ic_launcher);
                bigViews.setImageViewResource(R.id.status_bar_album_art, R.mipmap.ic_launcher);
            }
        }
        // Called on every rebuild, the play state included, so the service stays in the foreground
        // for as long as it runs.
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Sets the Metadata in the MediaSession
     *
     * @param title      Track title
     * @param artist     Artist name
     * @param albumCover Album cover
     */
    private void updateMediaSessionWithMetaData(String title, String artist, Bitmap albumCover) {
        // The duration of 100, track 1 of 1 and genre RADIO are fixed values, not derived from the
        // stream; the art is attached only once the Glide callback supplies a bitmap.
        if (mSession == null) return;

        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, title)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 100)
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1)
                .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1)
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, "RADIO");

        if (albumCover != null) {
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumCover);
        }
        mSession.setMetadata(metadataBuilder.build());

        setPlayBackState(PlaybackStateCompat.STATE_PLAYING);
    }


    /**
     * Advertises play/pause, play, pause and skip actions whatever is playing; the session
     * callback overrides only play, pause, stop and custom actions.
     */
    private void setPlayBackState(int state) {
        // The position argument is a fixed 1 with normal speed.
        mSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(state, 1, 1.0f)
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE).build());
    }

    /**
     * Sets the blank Metadata in the MediaSession
     */
    private void pauseMediaSessionWithMetaData() {
        // Empty metadata with a paused state clears the title and art shown by system media
        // controls.
        if (mSession == null) return;

        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        mSession.setMetadata(metadataBuilder.build());

        setPlayBackState(PlaybackStateCompat.STATE_PAUSED);
    }

    /**
     * @return Artist thumb show or hide status
     */
    private Channel.ArtistThumbStatus willShowThumbnailArtist() {
        // Defaults to Show, and a missing key or a parse failure also leaves Show, so artwork is
        // downloaded unless the station says otherwise.
        Channel.ArtistThumbStatus artistThumbStatus = Channel.ArtistThumbStatus.Show;
        try {
            if (radioPlayer.getStationJsonObject() != null) {
                JSONObject jsonObject = radioPlayer.getStationJsonObject();
                if (jsonObject.has("artist_thumb_status")) {
                    artistThumbStatus = CommonCode.getInstance().getArtistThumbStatus(jsonObject.getString("artist_thumb_status"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return artistThumbStatus;
    }

    /**
     * @param title
     * @param text
     */
    private void setTitleAndTextInNotification(String title, String text) {
        // Does nothing before the first buildNotification call, because the layouts do not exist
        // yet.
        if (customView != null && bigViews != null) {
            customView.setTextViewText(R.id.status_bar_track_name, title);
            bigViews.setTextViewText(R.id.status_bar_track_name, title);

            customView.setTextViewText(R.id.status_bar_artist_name, text);
            bigViews.setTextViewText(R.id.status_bar_artist_name, text);
        }
    }

    /**
     * AUDIOFOCUS_GAIN restores the volume if it was lowered,
     * AUDIOFOCUS_LOSS stops playback,
     * AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK lowers the volume;
     * the other states are only logged.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.i(TAG, "AUDIOFOCUS_GAIN");

                if (isVolumeDown) {
                    // lowVolume's result is remembered, so the volume is raised only if ducking
                    // actually lowered it.
                    radioPlayer.highVolume();
                }
                isVolumeDown = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // A lasting focus loss stops playback for good, and the notification switches to
                // its play button.
                radioPlayer.stopPlayback();
                transportControl.stop();
                displayNotification.stopPlayNotification();

                Log.i(TAG, "AUDIOFOCUS_LOSS");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                isVolumeDown = radioPlayer.lowVolume();
                Log.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE");
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                break;
            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                Log.i(TAG, "AUDIOFOCUS_REQUEST_FAILED");
                break;
        }
    }

    // Broadcasts the podcast position and duration every second while a podcast plays
    private Runnable updateSeekBarRunnable = new Runnable() {
        // Ends the loop without reposting once playback stops or is no longer a podcast, so a
        // stale loop stops by itself.
        public void run() {

            if (!radioPlayer.isPlaying() || radioPlayer.getPlaybackType() != RadioPlayer.Playback.PLAYBACK_PODCAST) {
                return;
            }

            try {
                if (castContext != null && castContext.getSessionManager().getCurrentCastSession()!=null && castContext.getSessionManager().getCurrentCastSession().isConnected()
                        && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
                    // Cast positions are milliseconds as long; the int cast holds up to 2147483647
                    // ms, about 24.8 days.
                    long castCurrentPosition = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getApproximateStreamPosition();
                    long castDuration = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getStreamDuration();

                    podcastSeekbarIntent.putExtra("position", (int) castCurrentPosition);
                    podcastSeekbarIntent.putExtra("duration", (int) castDuration);
                } else if (!radioPlayer.isMediaPlayer()) {
                    // When neither a Cast client nor the local media player is active, the loop
                    // ends without broadcasting.
                    return;
                } else {
                    podcastSeekbarIntent.putExtra("position", radioPlayer.getPoscastPosition());
                    podcastSeekbarIntent.putExtra("duration", radioPlayer.getPodcastDuration());
                }

                // The song_id lets the UI ignore positions that belong to a podcast other than the
                // one it shows.
                podcastSeekbarIntent.putExtra("song_id", radioPlayer.getStationJsonObject().getString("song_id"));

                sendBroadcast(podcastSeekbarIntent);

                // Reposts itself every 1000 ms; the JSONException path skips this, which also ends
                // the loop.
                seekPositionHandler.postDelayed(this, 1000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onStatusUpdated() {

        try {

            int playerState = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getPlayerState();
            int idleReason = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getIdleReason();

            switch (playerState) {
                case MediaStatus.PLAYER_STATE_IDLE:
                    switch (idleReason) {
                        case MediaStatus.IDLE_REASON_NONE:
                            Log.d("", "");
                            break;
                        case MediaStatus.IDLE_REASON_FINISHED:
                            // A podcast that finished remotely clears the playing, paused and
                            // buffering flags, so isPodcastPlaying and the seek loop treat it as
                            // stopped.
                            if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {

                                transportControl.stop();
                                displayNotification.stopPlayNotification();
                                resetPlayButtonToPlay();

                                radioPlayer.setIsPlaying(false);
                                radioPlayer.setIsPause(false);
                                radioPlayer.setIsBuffering(false);

                                stopSeekHandler();
                            }
                            Log.d("", "");
                            break;
                        case MediaStatus.IDLE_REASON_CANCELED:
                            // A cancelled remote load marks playback stopped; for radio, the timer
                            // started on the PLAYING state is stopped as well.
                            transportControl.stop();
                            displayNotification.stopPlayNotification();

                            radioPlayer.setIsPlaying(false);
                            radioPlayer.setIsPause(false);

                            if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
                                radioPlayer.stopTimer();
                            }

                            resetPlayButtonToPlay();
                            Log.d("", "");
                            break;
                        case MediaStatus.IDLE_REASON_ERROR:
                            Log.d("", "");
                            break;
                        case MediaStatus.IDLE_REASON_INTERRUPTED:
                            Log.d("", "");
                            break;
                    }
                    break;
                case MediaStatus.PLAYER_STATE_PLAYING:
                    transportControl.play();
                    displayNotification.showPlayNotification();

                    radioPlayer.setIsBuffering(false);
                    // Setting isPlaying before the radio or podcast branch matters, because the
                    // seek loop exits at once unless the player reports playing.
                    radioPlayer.setIsPlaying(true);

                    if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
                        radioPlayer.startTimer();
                    } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {

                        registerSeekBroadcastReciever();
                        startSeekHandler();
                    }

                    resetPlayButtonToPause();
                    break;
                case MediaStatus.PLAYER_STATE_PAUSED:

                    transportControl.stop();
                    displayNotification.stopPlayNotification();

                    radioPlayer.setIsPlaying(false);

                    resetPlayButtonToPlay();
                    if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
                        // A remote podcast pause marks the player as paused, not stopped, so that
                        // playPodcastOnCast can resume it.
                        radioPlayer.setIsPause(true);
                        stopSeekHandler();
                    }

                    break;
                case MediaStatus.PLAYER_STATE_BUFFERING:
                    // Remote buffering sends the same code 1 the local player sends when it is
                    // prepared.
                    radioPlayer.setIsBuffering(true);

                    if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
                        bufferIntent.putExtra("buffering", 1);
                        sendBroadcast(bufferIntent);
                    } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {

                        podcastBufferIntent.putExtra("podcastBuffer", 1);
                        sendBroadcast(podcastBufferIntent);
                    }

                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onSendingRemoteMediaRequest() {

    }

    @Override
    public void onQueueStatusUpdated() {

    }

    @Override
    public void onMetadataUpdated() {

    }

    @Override
    public void onPreloadStatusUpdated() {

    }

    @Override
    public void onAdBreakStatusUpdated() {

    }

    /**
     * Every call does nothing unless isEnabled is set, and nothing sets it.
     */
    private class TransportControl {

        /**
         * Starts false and is never set in this class, so none of these calls reach the
         * controller.
         */
        boolean isEnabled = false;

        void play() {
            if (isEnabled) {
                mController.getTransportControls().play();
            }
        }

        void stop() {
            if (isEnabled) {
                mController.getTransportControls().stop();
            }
        }

        void customAction(String action, Bundle extra) {
            if (isEnabled) {
                mController.getTransportControls().sendCustomAction(action, extra);
            }
        }
    }

    /**
     * Every notification rebuild is posted to the main looper, so the builder and RemoteViews are
     * used on one thread, the same one that runs the Glide and Picasso callbacks.
     */
    private class DisplayNotification {
        //Used to set the statusbar
        Handler mainHandler = new Handler(Looper.getMainLooper());

        void showPlayNotification() {
            Log.e(TAG, "showPlayNotification");
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    //update song data in the layout

                    String action = null;
                    try {
                        // With no playback type, action stays null and buildNotification throws at
                        // action.equals; the catch logs it, and no notification is built.
                        switch (radioPlayer.getPlaybackType()) {
                            case PLAYBACK_PODCAST:
                                action = SERVICE_PODCAST_PAUSE;
                                break;
                            case PLAYBACK_RADIO:
                                action = SERVICE_STOP;
                                break;
                            case PLAYBACK_TRACK:
                                action = SERVICE_TRACK_PAUSE;
                                break;
                            default:
                                break;
                        }
                        // Playing shows a pause image whose action pauses a podcast or track, or
                        // stops radio.
                        buildNotification(android.R.drawable.ic_media_pause, "Pause", action);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            mainHandler.post(runnable);
        }

        void stopPlayNotification() {
            Log.e(TAG, "stopPlayNotification");
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    //update song data in the layout
                    String action = null;
                    try {
                        switch (radioPlayer.getPlaybackType()) {
                            case PLAYBACK_PODCAST:
                                action = SERVICE_PODCAST_PLAY;
                                break;
                            case PLAYBACK_RADIO:
                                action = SERVICE_PLAY;
                                break;
                            case PLAYBACK_TRACK:
                                action = SERVICE_TRACK_PLAY;
                                break;
                            default:
                                break;
                        }
                        // Stopped shows a play image whose action carries the current JSON, so it
                        // restarts the same station, podcast or track.
                        buildNotification(android.R.drawable.ic_media_play, "Play", action);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            mainHandler.post(runnable);
        }

        void customActionUpdateNotification(String action, final Bundle extra) {
            Log.e(TAG, "customActionUpdateNotification");
            // The extras are stored on the session before the rebuild is posted, so later rebuilds
            // without a bundle can still read title and artist through mController. After
            // onDestroy, mSession is null and this throws into onMetaDataAvaliable's catch.
            mSession.setExtras(extra);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    //update song data and album image in the layout
                    try {
                        buildNotification(android.R.drawable.ic_media_pause, "Pause", SERVICE_STOP, extra);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            mainHandler.post(runnable);
        }
    }

    /*
      When the connection changes while the radio plays:
      1> If the active connection type differs from the current one, restart the radio
      2> If it is the same type, nothing changes
      3> If there is no connectivity, stop the radio
     */

    private BroadcastReceiver connectionBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only live radio reacts; podcasts and tracks ignore network changes.
            if (intent == null || intent.getExtras() == null || radioPlayer.getPlaybackType() != RadioPlayer.Playback.PLAYBACK_RADIO)
                return;

            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

            // Are we connected to WIFI/3G
            if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {

                Log.d(TAG, "connected to " + (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "3G"));

                // new stream url
                if (radioPlayer.getCurrentConnectionType() == activeNetwork.getType()) {
                    Log.d(TAG, "no need to change quality");
                } else {

                    Log.d(TAG, "need to change quality");
                    radioPlayer.stopRadio();

                    try {
                        radioPlayer.playRadio();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                Log.d(TAG, "disconnected");
                // Resetting the type to -1 makes the next connected event differ from it, whether
                // Wi-Fi or mobile, so that event restarts the stream.
                radioPlayer.setCurrentConnectionType(-1);
                radioPlayer.stopRadio();
                // Static flag on RadioPlayer that records a stop caused by losing the network.
                RadioPlayer.isRadioStopDueToNetworkError = true;
            }
        }
    };

    private BroadcastReceiver seekBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Stops the position loop so no old position is broadcast mid-seek; onSeekComplete
            // restarts it for local playback. The seek goes to the Cast client when connected,
            // otherwise to the local player, and 0 is used when the extra is missing.
            stopSeekHandler();
            if (castContext != null && castContext.getSessionManager().getCurrentCastSession()!= null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().seek(intent.getIntExtra("seek", 0));
            } else {
                radioPlayer.seekToPosition(intent.getIntExtra("seek", 0));
            }
        }
    };
}
