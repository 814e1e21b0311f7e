/*
 * Singleton that runs playlist playback for the app: it picks tracks from the current playlist,
 * keeps the per-track and per-playlist isPlaying flags in step, and sends each play, pause or
 * resume either to a connected Cast session or to the local TrackPlayer. The shared state is
 * mCurrentPlayingPlaylist together with lastPlayingPosition, an index into its arrayTracks. A
 * playlist must be set through playPlaylistWith or playThisSongWithPlaylist before the click,
 * pause and next-track methods use it. synClass supplies the UI callback and the CastContext.
 * Progress events from the player, Cast status changes and phone-call changes feed back in and can
 * advance or stop playback. Each state change is shown through a TrackNotification service intent.
 */
package com.dorvanix.unicornradio.playlist;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.dorvanix.unicornradio.NewRadioService;
import com.dorvanix.unicornradio.PodcastService;
import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.common.Logy;
import com.dorvanix.unicornradio.playlist.player.TrackNotification;
import com.dorvanix.unicornradio.playlist.player.TrackPlayer;

import java.util.ArrayList;
import java.util.Random;

public class PlaylistPlayerManager implements RemoteMediaClient.Listener {
    public static final String SERVICE_TRACK_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_TRACK_PLAY";
    public static final String SERVICE_TRACK_PAUSE = "com.dorvanix.dorvanix.RadioService.SERVICE_TRACK_PAUSE";
    public static final String START_PLAYLIST = "com.dorvanix.dorvanix.RadioService.SERVICE_PLAYLIST_START";
    /**
     * The two DISPLAY_ actions are set on the TrackNotification intent: the paused state sends
     * DISPLAY_SERVICE_TRACK_PLAY and the playing state sends DISPLAY_SERVICE_TRACK_PAUSE.
     */
    public static final String DISPLAY_SERVICE_TRACK_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_PLAYLIST_DISPLAY";
    public static final String DISPLAY_SERVICE_TRACK_PAUSE = "com.dorvanix.dorvanix.RadioService.SERVICE_PLAYLIST_DISPLAY_PAUSE";
    private static final String TAG = "PlaylistPlayerManager";
    /**
     * Created eagerly when the class initializes, so the constructor's calls to
     * AppController.getInstance() run at first use of the class.
     */
    private static PlaylistPlayerManager ourInstance = new PlaylistPlayerManager();
    /**
     * Only read and cleared by stopAllAndReset here; stopping clears its flags alongside the
     * active playlist.
     */
    public PlaylistModel currentPlaylistModel;
    ArrayList<PlaylistModel> playlistModels;
    private CastContext castContext;
    /**
     * Playlist whose tracks lastPlayingPosition indexes; null until a playlist is started and
     * again after stopAllAndReset.
     */
    private PlaylistModel mCurrentPlayingPlaylist;
    private boolean isShuffle = false, isInterruptedByCall = false;
    private TrackPlayer mTrackPlayer;
    private MediaSessionCompat mSession;
    private MediaControllerCompat mController;
    /**
     * Index of the current track; -1 means no track chosen yet, and getSongFromPlaylist turns it
     * into 0 in sequential mode.
     */
    private int lastPlayingPosition = 0;
    private TelephonyManager telephonyManager;
    /**
     * Pauses on an incoming ring and resumes once the line is idle, but only if the ring caused
     * the pause. Other states, such as off-hook, are not handled. Registered in playNewSong and
     * removed in stopAllAndReset.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.v(TAG, "Starting CallStateChange");
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // The isPause check keeps a pause the user made during the call; a track that
                    // has since been resumed is not restarted.
                    if (isInterruptedByCall) {
                        if (mTrackPlayer.isPause()) {
                            mTrackPlayer.startPlayback();
                            mTrackPlayer.setIsPause(false);
                            isInterruptedByCall = false;
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (mTrackPlayer.isPlaying() || mTrackPlayer.isBuffering()) {
                        mTrackPlayer.stopPlayback();
                        // Tells the media session to stop as well, so session state matches the
                        // stopped player.
                        mController.getTransportControls().stop();
                        mTrackPlayer.setIsPause(true);
                        isInterruptedByCall = true;
                    }
                    break;
            }
        }
    };
    private TrackPlayerInterface mTrackPlayerInterface;

    /**
     * Private to keep one instance; it also builds the media session whose controller the phone
     * listener and Cast status handler use.
     */
    private PlaylistPlayerManager() {
        mTrackPlayer = new TrackPlayer(AppController.getInstance());
        initMediaSession();
        telephonyManager = (TelephonyManager) AppController.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static PlaylistPlayerManager getInstance() {
        return ourInstance;
    }

    /**
     * Pause entry point for the notification; unlike the internal pauseSong it also asks the UI to
     * refresh.
     */
    public void pauseFromNotification() {
        pauseSong();
        if (mTrackPlayerInterface != null)
            mTrackPlayerInterface.onRefreshUI();
    }

    /**
     * Calls resetAll rather than onRefreshUI, so the UI is fully reset after a stop.
     */
    private void onRefreshUI() {
        if (mTrackPlayerInterface != null) {
            mTrackPlayerInterface.resetAll();
        }
    }

    public void resumeFromNotification() {
        resumeSong();
        if (mTrackPlayerInterface != null)
            mTrackPlayerInterface.onRefreshUI();
    }

    /**
     * Moves the playing marker to a new instance of the current playlist by index. Example: track
     * 3 playing in the old list sets track 3 in the new one. Only the first playing track is
     * copied. The new list needs at least as many tracks as that index, and
     * mCurrentPlayingPlaylist must be non-null.
     */
    void replaceThisInstanceWithThis(PlaylistModel thisInstance) {
        int postion = 0;
        for (SongModel songModel : mCurrentPlayingPlaylist.arrayTracks) {
            if (songModel.isPlaying) {
                thisInstance.arrayTracks.get(postion).isPlaying = true;
                break;
            }
            postion++;
        }
        mCurrentPlayingPlaylist = thisInstance;
    }

    /**
     * Stores the UI callback that receives playback events and fetches the shared Cast context.
     */
    public void synClass(TrackPlayerInterface mTrackPlayerInterface) {
        this.mTrackPlayerInterface = mTrackPlayerInterface;
        try {
            // If this throws, castContext stays null and playNewSong, pauseSong and resumeSong
            // play locally.
            castContext = CastContext.getSharedInstance(AppController.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Play/pause toggle for a whole playlist. It uses the playlist's own isPlaying flag, already
     * set by the caller, as the wanted state.
     */
    public void playPausePlaylist(PlaylistModel playlistModel, boolean isShuffle) {
        this.isShuffle = isShuffle;
        this.mCurrentPlayingPlaylist = playlistModel;
        stopOrResumeThePlaylist();
    }

    private void stopOrResumeThePlaylist() {
        // After stopAllAndReset the position is -1, so this toggle only logs until a track is
        // chosen again.
        if (lastPlayingPosition < mCurrentPlayingPlaylist.arrayTracks.size() && lastPlayingPosition >= 0) {
            SongModel clickedModel = mCurrentPlayingPlaylist.arrayTracks.get(lastPlayingPosition);
            // Copies the playlist flag onto the track. Example: flag true resumes track
            // lastPlayingPosition; false pauses it.
            clickedModel.isPlaying = mCurrentPlayingPlaylist.isPlaying;
            if (clickedModel.isPlaying)
                resumeSong();
            else
                pauseSong();
        } else
            Logy.debugLog("Please check this developer(G) last POS" + lastPlayingPosition);
    }

    public void playPlaylistWith(PlaylistModel playlistModel, boolean isShuffle) {
        this.isShuffle = isShuffle;
        this.mCurrentPlayingPlaylist = playlistModel;
        // -1 makes the sequential step land on index 0. In shuffle mode -1 never equals a random
        // result, so any track may be picked first.
        lastPlayingPosition = -1;
        playSongNext();
    }

    /**
     * Advances to the next track and plays it. Flags are cleared by name comparison, so tracks
     * sharing the next song's name keep their flag.
     */
    private void playSongNext() {
        SongModel nextSong = getSongFromPlaylist();
        for (SongModel songModel : mCurrentPlayingPlaylist.arrayTracks)
            if (!songModel.songName.equalsIgnoreCase(nextSong.songName))
                songModel.isPlaying = false;
        playNewSong();
    }

    /**
     * Chooses the next index and marks that track playing. Sequential example: position 2 of 5
     * gives 3, and position 4 gives 5, which wraps to 0. Shuffle draws from 0 to size-1 until it
     * differs from the current index. With one track the loop never runs and the index is reused
     * or clamped to 0. An empty playlist reaches get(0) and throws.
     */
    private SongModel getSongFromPlaylist() {
        int pos = lastPlayingPosition;
        int max = mCurrentPlayingPlaylist.arrayTracks.size();
        int min = 0;
        if (isShuffle) {
            // Pick a random track other than the current one, when there is another one
            while (pos == lastPlayingPosition && max > 1) {
                Random random = new Random();
                pos = random.nextInt((max - min) + 0) + min;
            }
        } else
            ++pos;
        if (pos < 0 || pos >= max)
            pos = 0;
        SongModel nextSong = mCurrentPlayingPlaylist.arrayTracks.get(pos);
        nextSong.isPlaying = true;
        lastPlayingPosition = pos;
        return nextSong;
    }

    /**
     * Matches playlists by name, ignoring case, not by instance.
     */
    public boolean isItPlaylistPlaying(PlaylistModel playlistModel) {
        return mCurrentPlayingPlaylist != null &&
                playlistModel.playlistName.equalsIgnoreCase(mCurrentPlayingPlaylist.playlistName);
    }

    boolean isplayliing() {
        return mCurrentPlayingPlaylist.isPlaying;
    }

    public void offLastPlaylist() {
        if (mCurrentPlayingPlaylist != null) {
            mCurrentPlayingPlaylist.isPlaying = false;
            for (SongModel songModel : mCurrentPlayingPlaylist.arrayTracks)
                songModel.isPlaying = false;
        }
    }

    public boolean isShuffleOnInCurrent(PlaylistModel playlistModel) {
        return mCurrentPlayingPlaylist != null && isShuffle
                && playlistModel.playlistName.equalsIgnoreCase(mCurrentPlayingPlaylist.playlistName);
    }

    /**
     * Full stop: clears both playlist references and their flags, closes the player, resets the UI
     * and drops the call listener. It also stops the notification service.
     */
    public void stopAllAndReset() {
        lastPlayingPosition = -1;
        this.isShuffle = false;
        if (currentPlaylistModel != null) {
            currentPlaylistModel.isPlaying = false;
            for (SongModel songModel : currentPlaylistModel.arrayTracks)
                songModel.isPlaying = false;
        }
        if (mCurrentPlayingPlaylist != null) {
            mCurrentPlayingPlaylist.isPlaying = false;
            for (SongModel songModel : mCurrentPlayingPlaylist.arrayTracks)
                songModel.isPlaying = false;
        }
        currentPlaylistModel = null;
        mCurrentPlayingPlaylist = null;
        mTrackPlayer.closeAll();
        onRefreshUI();
        cancelPhoneListener();
        Intent intent = new Intent(AppController.getInstance(), TrackNotification.class);
        AppController.getInstance().stopService(intent);
    }

    /**
     * Handles a tap on a track row. Tapping the current index toggles pause/resume; any other
     * index starts that track from the beginning. The track is looked up in
     * mCurrentPlayingPlaylist, and the passed playlist only receives the resulting isPlaying flag,
     * so the two are expected to describe the same list.
     */
    public void playPausePlaylistSong(PlaylistModel currentPlayingPlaylist, int clickPosition) {
        SongModel clickedModel = mCurrentPlayingPlaylist.arrayTracks.get(clickPosition);
        if (clickPosition == lastPlayingPosition) {
            clickedModel.isPlaying = !clickedModel.isPlaying;
            if (clickedModel.isPlaying)
                resumeSong();
            else
                pauseSong();
        } else {
            lastPlayingPosition = clickPosition;
            clickedModel.isPlaying = true;
            playNewSong();
        }
        for (SongModel songModel : mCurrentPlayingPlaylist.arrayTracks) {
            if (!songModel.songName.equalsIgnoreCase(clickedModel.songName))
                songModel.isPlaying = false;
        }
        mCurrentPlayingPlaylist.isPlaying = clickedModel.isPlaying;
        currentPlayingPlaylist.isPlaying = clickedModel.isPlaying;
    }

    /**
     * Switches to a playlist at a given index: clears every flag on the previous playlist, then
     * marks the new playlist and track before playing. pos must be a valid index, or get throws.
     */
    public void playThisSongWithPlaylist(PlaylistModel playlistModel, int pos) {
        if (mCurrentPlayingPlaylist != null) {
            mCurrentPlayingPlaylist.isPlaying = false;
            for (SongModel songModel : mCurrentPlayingPlaylist.arrayTracks)
                songModel.isPlaying = false;
        }
        mCurrentPlayingPlaylist = playlistModel;
        mCurrentPlayingPlaylist.isPlaying = true;
        lastPlayingPosition = pos;
        SongModel playingSong = mCurrentPlayingPlaylist.arrayTracks.get(pos);
        playingSong.isPlaying = true;
        for (SongModel songModel : mCurrentPlayingPlaylist.arrayTracks) {
            if (!songModel.songName.equalsIgnoreCase(playingSong.songName))
                songModel.isPlaying = false;
        }
        playNewSong();
    }

    /**
     * Radio and podcast services are stopped only when their static flags report playing.
     * RadioService is stopped every time.
     */
    private void stopRadioAndPodCastService() {
        if (NewRadioService.isPlaying)
            AppController.getInstance().stopService(new Intent(AppController.getInstance(), NewRadioService.class));
        if (PodcastService.isPlaying)
            AppController.getInstance().stopService(new Intent(AppController.getInstance(), PodcastService.class));
        AppController.getInstance().stopService(new Intent(AppController.getInstance(), RadioService.class));
    }

    /**
     * Order matters: the call listener and stopping other audio services come before the track
     * starts, so two streams never overlap. The cast check falls back to local playback whenever
     * castContext is null or no session is connected.
     */
    private void playNewSong() {
        requestPhoneListener();
        stopRadioAndPodCastService();
        SongModel newSong = mCurrentPlayingPlaylist.arrayTracks.get(lastPlayingPosition);
        newSong.songViewPost(newSong.songID);
        if (castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {
            playOnCast(newSong);
        } else {
            mTrackPlayer.playTracks(newSong);
        }
    }

    public void playNextSong() {
        playSongNext();
    }

    /**
     * No-op when no playlist is active. It updates the flags before pausing, then shows the
     * notification in its Play state.
     */
    private void pauseSong() {
        if (mCurrentPlayingPlaylist == null)
            return;
        SongModel songModel = mCurrentPlayingPlaylist.arrayTracks.get(lastPlayingPosition);
        songModel.isPlaying = false;
        mCurrentPlayingPlaylist.isPlaying = false;
        if (castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected())
            pauseCast();
        else
            mTrackPlayer.pauseTrack();
        displayNotification(android.R.drawable.ic_media_play, "Play", DISPLAY_SERVICE_TRACK_PLAY);
    }

    /**
     * Starts the notification service with the current track's names. The song_file_url extra
     * actually carries the playlist image, or an empty string when none is set.
     */
    private void displayNotification(int icon, String text, String servicePlaylistDisplay) {
        if (mCurrentPlayingPlaylist == null)
            return;
        SongModel song = mCurrentPlayingPlaylist.arrayTracks.get(lastPlayingPosition);
        String songImage = mCurrentPlayingPlaylist.playlistImage;
        Intent playTrack = new Intent(AppController.getInstance(), TrackNotification.class);
        playTrack.putExtra("song_name", song.songName);
        playTrack.putExtra("artist_name", song.artistName);
        playTrack.putExtra("song_file_url", songImage == null ? "" : songImage);
        playTrack.putExtra("icon", icon);
        playTrack.putExtra("title", text);
        playTrack.setAction(servicePlaylistDisplay);
        AppController.getInstance().startService(playTrack);
    }

    /**
     * Mirror of pauseSong: sets the flags to playing, resumes on Cast or locally, then shows the
     * Pause button.
     */
    private void resumeSong() {
        if (mCurrentPlayingPlaylist == null)
            return;
        SongModel songModel = mCurrentPlayingPlaylist.arrayTracks.get(lastPlayingPosition);
        songModel.isPlaying = true;
        mCurrentPlayingPlaylist.isPlaying = true;
        if (castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected())
            resumeCast();
        else
            mTrackPlayer.resumeTrack();
        displayNotification(android.R.drawable.ic_media_pause, "Pause", DISPLAY_SERVICE_TRACK_PAUSE);
    }

    /**
     * UI callbacks are forwarded only when synClass has supplied an interface.
     */
    public void onPlayerBuffering() {
        if (mTrackPlayerInterface != null)
            mTrackPlayerInterface.onPreparing();
    }

    public void onStartPlayingSong() {
        if (mTrackPlayerInterface != null) {
            mTrackPlayerInterface.onStartPlaying();
        }
        displayNotification(android.R.drawable.ic_media_pause, "Pause", DISPLAY_SERVICE_TRACK_PAUSE);
    }

    public void onPlayingSongError(String errorDesc) {
        if (mTrackPlayerInterface != null) {
            mTrackPlayerInterface.onPlayerError(errorDesc);
        }
    }

    /**
     * Auto-advance: completion starts the next track according to the current shuffle setting.
     */
    public void onSongCompleted() {
        playSongNext();
        if (mTrackPlayerInterface != null)
            mTrackPlayerInterface.onRefreshUI();
    }

    /**
     * The interrupt from prepareCast's one-second wait is printed and the load is abandoned.
     */
    private void playOnCast(SongModel songModel) {
        try {
            prepareCast(songModel);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void pauseCast() {
        if (castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {
            // Pauses only a remote player that reports playing, so repeated calls have no effect.
            if (castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().pause();
            }
        }
    }

    private void resumeCast() {
        if (castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {
            if (!castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().play();
            }
        }
    }

    public void dummySeek() {
        mTrackPlayer.dummySeek();
    }

    /**
     * Called when casting ends; the local player continues the current track at the given offset
     * in milliseconds.
     */
    public void serviceCastPlayStoped(long milSec) {
        if (mTrackPlayer != null)
            mTrackPlayer.playPodcastAfterCast(milSec);
    }

    /**
     * Called when casting starts; hands the locally playing track over to the receiver. Nothing
     * happens if local playback is idle.
     */
    public void serviceCastPlayStart() {
        if (mTrackPlayer.isPlaying()) {
            try {
                prepareCast(mTrackPlayer.stationJsonObject);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires a connected Cast session, which callers check first. A running remote item is
     * stopped, and the calling thread sleeps one second before the new load.
     */
    private void prepareCast(SongModel stationJsonObject) throws InterruptedException {
        if (castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();
            Thread.sleep(1000);
        }
        mTrackPlayer.stationJsonObject = stationJsonObject;
        // The local position is read before the local player is stopped, so the receiver continues
        // where local playback was.
        int trackdPos = mTrackPlayer.getPoscastPosition();
        mTrackPlayer.stopPocast();
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, stationJsonObject.songName);
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, stationJsonObject.artistName);
        // Artwork comes from the playlist image and is added only when it is non-null and
        // non-empty.
        if (mCurrentPlayingPlaylist != null && mCurrentPlayingPlaylist.playlistImage != null && !mCurrentPlayingPlaylist.playlistImage.isEmpty())
            mediaMetadata.addImage(new WebImage(Uri.parse(mCurrentPlayingPlaylist.playlistImage)));
        MediaInfo mediaInfo = new MediaInfo.Builder(stationJsonObject.songURL)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(mediaMetadata)
                .setContentType("audio/mpeg")
                .build();
        // Removing before adding keeps this manager registered once, so status updates are not
        // delivered twice.
        castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().removeListener(this);
        castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().addListener(this);
        // Autoplay is on and the start offset is the local track position.
        castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().load(mediaInfo, true, trackdPos);
    }

    /**
     * Builds the media session once, with a media-button broadcast PendingIntent; FLAG_IMMUTABLE
     * is required for PendingIntents on recent Android versions.
     */
    private void initMediaSession() {
        if (mSession == null) {
            ComponentName mediaButtonReceiver = new ComponentName(AppController.getInstance().getPackageName(),
                    MediaButtonReceiver.class.getName());
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setComponent(mediaButtonReceiver);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(AppController.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mSession = new MediaSessionCompat(AppController.getInstance(), "PlaylistPlayerManager", mediaButtonReceiver, pendingIntent);

            mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

            // This controller is how the phone listener and onStatusUpdated push play and stop
            // into the session.
            mController = new MediaControllerCompat(AppController.getInstance(), mSession);
            mSession.setActive(true);
            mSession.setCallback(new MediaSessionCompat.Callback() {

                @Override
                public void onPlay() {
                    super.onPlay();
                    Log.e(TAG, "onPlay");
                }

                @Override
                public void onStop() {
                    super.onStop();
                    Log.e(TAG, "onStop");
                }

                @Override
                public void onCustomAction(String action, Bundle extras) {
                    super.onCustomAction(action, extras);
                    Log.e(TAG, "onCustomAction");
                    mSession.setExtras(extras);
                }
            });
        }
    }

    @Override
    public void onAdBreakStatusUpdated() {
    }

    @Override
    public void onMetadataUpdated() {
    }

    @Override
    public void onPreloadStatusUpdated() {
    }

    @Override
    public void onQueueStatusUpdated() {
    }

    @Override
    public void onSendingRemoteMediaRequest() {
    }

    /**
     * Keeps the session in step with the receiver. A finished item advances to the next track, a
     * cancel or pause stops the session, and playing maps to play. Any exception is printed and
     * ignored, for example when there is no current cast session.
     */
    @Override
    public void onStatusUpdated() {
        try {
            int state = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getPlayerState();
            int idleReason = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getIdleReason();
            switch (state) {
                case MediaStatus.PLAYER_STATE_IDLE:
                    switch (idleReason) {
                        case MediaStatus.IDLE_REASON_CANCELED:
                            mController.getTransportControls().stop();
                            break;
                        case MediaStatus.IDLE_REASON_ERROR:
                            Log.d("", "");
                            break;
                        case MediaStatus.IDLE_REASON_FINISHED:
                            playNextSong();
                            Log.d("", "");
                            break;
                        case MediaStatus.IDLE_REASON_INTERRUPTED:
                            Log.d("", "");
                            break;
                        case MediaStatus.IDLE_REASON_NONE:
                            Log.d("", "");
                            break;
                    }
                    break;
                case MediaStatus.PLAYER_STATE_PAUSED:
                    mController.getTransportControls().stop();
                    break;
                case MediaStatus.PLAYER_STATE_PLAYING:
                    mController.getTransportControls().play();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered on every new track; listening again with the same listener replaces its previous
     * registration.
     */
    private void requestPhoneListener() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * LISTEN_NONE unregisters the listener, so rings after a full stop no longer touch the player.
     */
    private void cancelPhoneListener() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * UI callbacks: onPreparing for buffering, onStartPlaying when audio begins, onPlayerError
     * with a description, resetAll after a full stop and onRefreshUI after notification actions or
     * a track change.
     */
    public interface TrackPlayerInterface {
        void onPreparing();

        void onStartPlaying();

        void onPlayerError(String type);

        void resetAll();

        void onRefreshUI();
    }
}
