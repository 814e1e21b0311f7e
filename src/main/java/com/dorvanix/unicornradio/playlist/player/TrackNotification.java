/*
 * Runs the playlist player's foreground notification as a started service and keeps a
 * MediaSessionCompat in step with it. onStartCommand creates the session if needed and then
 * dispatches on the intent action. Play, pause and stop actions are forwarded to the
 * PlaylistPlayerManager singleton, and the session callbacks route media-button commands there
 * too. The two display actions rebuild the notification so its play button sends the action for
 * the opposite state. When that button sends pause, meaning the track is playing, the session gets
 * the song's metadata and a playing state; otherwise it gets empty metadata and a paused state.
 */
package com.dorvanix.unicornradio.playlist.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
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
import com.dorvanix.unicornradio.PhoneMainActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.TabletMainActivity;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.helper.MyNotificationHelper;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;

public class TrackNotification extends Service {

    private static final String TAG = "TrackNotification";
    /**
     * One id is shared by startForeground and the Glide NotificationTargets, so late-arriving
     * album art reposts over the same notification instead of adding a second one.
     */
    public static final int NOTIFICATION_ID = 2;
    /**
     * The views and the builder stay null until the first buildNotification call and are then
     * reused by every later rebuild.
     */
    private RemoteViews customView;
    private RemoteViews bigViews;
    private NotificationCompat.Builder builder;

    /**
     * Created by initMediaSession and released and cleared in onDestroy; the metadata helpers
     * return early while it is null.
     */
    private MediaSessionCompat mSession;
    private MediaControllerCompat mController;

    public TrackNotification() {
    }

    @Override
    public void onDestroy() {
        // Teardown order: stop the player, remove the foreground notification, publish an empty,
        // paused session state, then release the session. Clearing mSession makes the next start
        // build a new session.
        PlaylistPlayerManager.getInstance().stopAllAndReset();
        stopForeground(true);
        pauseMediaSessionWithMetaData();
        if (mSession != null)
            mSession.release();
        mSession = null;
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // When the app's task is swiped away, this runs the full teardown at once: the player
        // stops and the notification is removed.
        onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The session is created before dispatch so that buildNotification below can publish
        // metadata to it; on later starts this does nothing.
        initMediaSession();
        if (intent != null) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.dorvanix.dorvanix.RadioService.STOP_SELF":
                        PlaylistPlayerManager.getInstance().stopAllAndReset();
                        break;
                    case "com.dorvanix.dorvanix.RadioService.SERVICE_TRACK_PAUSE":
                        PlaylistPlayerManager.getInstance().pauseFromNotification();
                        break;
                    case "com.dorvanix.dorvanix.RadioService.SERVICE_TRACK_PLAY":
                        PlaylistPlayerManager.getInstance().resumeFromNotification();
                        break;
                    case "com.dorvanix.dorvanix.RadioService.SERVICE_PLAYLIST_DISPLAY":
                        // The button sends play, so this is the notification for paused playback.
                        buildNotification(intent, "com.dorvanix.dorvanix.RadioService.SERVICE_TRACK_PLAY");
                        break;
                    case "com.dorvanix.dorvanix.RadioService.SERVICE_PLAYLIST_DISPLAY_PAUSE":
                        // The button sends pause, so this is the notification for a track that is
                        // playing.
                        buildNotification(intent, "com.dorvanix.dorvanix.RadioService.SERVICE_TRACK_PAUSE");
                        break;
                }
            }
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    private void initMediaSession() {
        if (mSession == null) {
            ComponentName mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());

            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mediaButtonReceiver);
            mSession = new MediaSessionCompat(this, TAG);
            mController = new MediaControllerCompat(this, mSession);

            // Remote transport commands map onto the manager. Pause and stop both only pause
            // playback and do not tear the service down.
            mSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onPlay() {
                    super.onPlay();
                    Log.e(TAG, "onPlay from remote playlist");

                    PlaylistPlayerManager.getInstance().resumeFromNotification();
                }

                @Override
                public void onPause() {
                    super.onPause();
                    pauseStop();
                }

                private void pauseStop() {
                    Log.e(TAG, "pauseStop from remote playlist");
                    PlaylistPlayerManager.getInstance().pauseFromNotification();
                }

                @Override
                public void onStop() {
                    super.onStop();
                    pauseStop();
                }

                // Custom actions are only logged.
                @Override
                public void onCustomAction(String action, Bundle extras) {
                    super.onCustomAction(action, extras);
                    Log.e(TAG, "onCustomAction playlist ");
                }
            });
            mSession.setActive(true);
            // Without these flags the session would not receive hardware media buttons or
            // transport controls.
            mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        }
    }

    private void buildNotification(Intent intent, String intentAction) {
        final String title = intent.getStringExtra("song_name");
        final String artist = intent.getStringExtra("artist_name");
        String songFileUrl = intent.getStringExtra("song_file_url");

        // If the caller sends no icon extra, the button shows the platform play icon.
        int icon = intent.getIntExtra("icon", android.R.drawable.ic_media_play);

        // The tap target depends on the device type. CLEAR_TOP with SINGLE_TOP brings an existing
        // main activity to the front instead of stacking a new one.
        Intent notificationIntent = new Intent(AppController.getInstance(), Desing.isTabletDevice() ? TabletMainActivity.class : PhoneMainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Only the first call sets the small and large icons, the tap intent and the colour. Later
        // calls reuse the builder, so the notificationIntent built above has no effect on them.
        if (builder == null) {
            customView = new RemoteViews(AppController.getInstance().getPackageName(), R.layout.notification_layout_normal);
            bigViews = new RemoteViews(AppController.getInstance().getPackageName(), R.layout.notification_layout_expanded);


            String channelID = "";
            // Notification channels exist only from Android O, so the channel id is looked up only
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelID = MyNotificationHelper.getInstance()
                        .getChannelID(MyNotificationHelper.ChannelType.Playlist, this);
            }
            builder = new NotificationCompat.Builder(this, channelID);
            builder.setSmallIcon(MyNotificationHelper.getInstance().getSmallIconImageNotification())
                    .setLargeIcon(
                            BitmapFactory.decodeResource(AppController.getInstance()
                                            .getResources(),
                                    R.mipmap.ic_launcher))
                    .setContentIntent(
                            PendingIntent.getActivity(AppController.getInstance(), 0,
                                    notificationIntent,
                                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .setColor(Color.parseColor(Desing.getDesingColor("top_bar_color")));

            builder.setCustomContentView(customView);
            builder.setCustomBigContentView(bigViews);
        }
        // Title and artist are refreshed on every rebuild, unlike the one-time setup above.
        setTitleAndTextInNotification(title, artist);

        builder.setPriority(Notification.PRIORITY_LOW);

        Intent firstIntent = new Intent(AppController.getInstance(), TrackNotification.class);
        firstIntent.setAction(intentAction);
        // Request code 1 keeps this apart from the stop intent's code 0. Because the action
        // differs between states, each state resolves to its own PendingIntent.
        PendingIntent pendingFirstIntent = PendingIntent.getService(AppController.getInstance(), 1, firstIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        customView.setOnClickPendingIntent(R.id.status_bar_play, pendingFirstIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play, pendingFirstIntent);

        Bundle extras = new Bundle();
        extras.putString("title", title);
        // Each rebuild replaces the extras with a bundle holding only the title.
        builder.setExtras(extras);


        // Built at this point because the NotificationTargets below need this Notification
        // instance to repost it when the artwork arrives.
        final Notification notification = builder.build();

        // A pause button means the track is playing: publish title and artist, with no art yet,
        // plus the playing state. Otherwise clear the metadata and publish the paused state.
        if (intentAction.equalsIgnoreCase("com.dorvanix.dorvanix.RadioService.SERVICE_TRACK_PAUSE")) {
            updateMediaSessionWithMetaData(title, artist, null);
        } else {
            pauseMediaSessionWithMetaData();
        }
        Intent secondIntent = new Intent(AppController.getInstance(), TrackNotification.class);
        secondIntent.setAction("com.dorvanix.dorvanix.RadioService.STOP_SELF");
        // Tapping the collapse control sends the STOP_SELF action back to this service, which
        // stops and resets the player.
        PendingIntent pendingSecondIntent = PendingIntent.getService(AppController.getInstance(), 0, secondIntent, PendingIntent.FLAG_IMMUTABLE);
        customView.setOnClickPendingIntent(R.id.status_bar_collapse, pendingSecondIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, pendingSecondIntent);

        // The play button shows the icon passed in the intent, on both the compact and the
        // expanded layout.
        customView.setImageViewResource(R.id.status_bar_play, icon);
        bigViews.setImageViewResource(R.id.status_bar_play, icon);

        // Three Glide loads of the same URL run here. Two fill the album art of each layout and
        // repost the notification, using the launcher icon while loading or on failure. The third
        // fetches a bitmap for the session's album art.
        if (songFileUrl != null && !songFileUrl.isEmpty()) {
            NotificationTarget target = new NotificationTarget(AppController.getInstance(), customView, R.id.status_bar_album_art, notification, NOTIFICATION_ID);
            Glide.with(AppController.getInstance())
                    .load(songFileUrl)
                    .asBitmap()
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(target);
            NotificationTarget targetBig = new NotificationTarget(AppController.getInstance(), bigViews, R.id.status_bar_album_art, notification, NOTIFICATION_ID);
            Glide.with(AppController.getInstance())
                    .load(songFileUrl)
                    .asBitmap()
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(targetBig);
            Glide
                    .with(this)
                    .load(songFileUrl)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                            // The branch is checked again when the bitmap arrives. Art is attached
                            // only for the playing state; in the paused state the empty paused
                            // state is published again.
                            if (intentAction.equalsIgnoreCase("com.dorvanix.dorvanix.RadioService.SERVICE_TRACK_PAUSE")) {
                                updateMediaSessionWithMetaData(title, artist, resource);
                            } else {
                                pauseMediaSessionWithMetaData();
                            }
                        }
                    });

        } else {
            // Without a URL, both layouts show the launcher icon as album art.
            customView.setImageViewResource(R.id.status_bar_album_art, R.mipmap.ic_launcher);
            bigViews.setImageViewResource(R.id.status_bar_album_art, R.mipmap.ic_launcher);
        }

        // Posts or updates the notification under NOTIFICATION_ID; the first call also puts the
        // service in the foreground.
        startForeground(NOTIFICATION_ID, notification);

    }

    /**
     * Artist fills both artist keys and title fills both title and album. Duration, track number,
     * track count and genre are constants, not values taken from the song.
     */
    private void updateMediaSessionWithMetaData(String title, String artist, Bitmap resource) {
        if (mSession == null) return;

        MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, title)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 100)
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1)
                .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1)
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, "Playlist");
        if (resource != null) {
            metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource);
        }
        mSession.setMetadata(metaData.build());

        // Publishing metadata always goes with the playing state; the paused path uses
        // pauseMediaSessionWithMetaData instead.
        setPlayBackState(PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * Position 1 and speed 1.0 are fixed. mSession must be non-null here; both callers check it
     * first.
     */
    private void setPlayBackState(int playback) {
        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                .setState(playback, 1, 1.0f)
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_PAUSE)
                .build();
        mSession.setPlaybackState(playbackState);
    }

    private void pauseMediaSessionWithMetaData() {
        if (mSession == null) return;

        // An empty builder, so the session's title, artist and art are cleared.
        MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder();

        mSession.setMetadata(metaData.build());
        setPlayBackState(PlaybackStateCompat.STATE_PAUSED);
    }

    private void setTitleAndTextInNotification(String title, String artist) {
        // The views are null until the first notification is built, so the text is only set once
        // they exist.
        if (customView != null && bigViews != null) {
            customView.setTextViewText(R.id.status_bar_track_name, title);
            bigViews.setTextViewText(R.id.status_bar_track_name, title);

            customView.setTextViewText(R.id.status_bar_artist_name, artist);
            bigViews.setTextViewText(R.id.status_bar_artist_name, artist);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns null.
        return null;
    }
}
