/*
 * Wraps one ExoMedia audio player to play a live radio stream, a podcast episode or a playlist
 * track, each described by a JSON object whose id keys decide the playback type. Each play method
 * checks connectivity, builds a URL from the JSON, sets it on a lazily created player and calls
 * prepareAsync. The onPrepared callback then starts audio, sets the state flags and, for radio,
 * starts a once-a-minute timer that polls the station's now-playing source and sends artist and
 * song metadata to the registered RadioPlayerInterface. Stop methods release the player and null
 * it, so the next play builds a fresh one. The flags isPlaying, isBuffering and isPause decide
 * which branch each method takes, and isPlaying is copied into CommonCode's shared isRadioPlaying.
 */
package com.dorvanix.unicornradio;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.IntRange;
import android.util.Log;

import com.devbrackets.android.exomedia.EMAudioPlayer;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.dorvanix.unicornradio.assets.Artist;
import com.dorvanix.unicornradio.assets.RSSParser;
import com.dorvanix.unicornradio.assets.ScheduleAsyncTask;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.common.Toasty;
import com.dorvanix.unicornradio.fragments.RecentSongsFragment;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;

import java.io.StringReader;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Registers itself as every listener of the player, so prepare, buffer, completion, error and seek
 * events arrive in the callback methods near the end of the class.
 */
public class RadioPlayer implements OnBufferUpdateListener, OnCompletionListener,
    OnPreparedListener, OnErrorListener, OnSeekCompletionListener {

  public static JSONObject podcastJsonObject;
  /**
   * Mirrors the type last computed by getPlaybackType, so other classes can read it without
   * holding this instance.
   */
  public static Playback PlaybackTypeCustom = Playback.PLAYBACK_UNKNOEN;
  public static boolean isRadioStopDueToNetworkError = false;
  public static final String TAG = "RadioPlayer";
  private static final String userAgent = "ANDROID " + android.os.Build.VERSION.RELEASE + " " +
      android.os.Build.VERSION.SDK_INT;
  private static final ScheduledExecutorService worker =
      Executors.newSingleThreadScheduledExecutor();
  public static int lastSaveIndex = -1;
  /**
   * Null until initMediaPlayer runs and again after every release, so each play path calls
   * initMediaPlayer before setDataSource.
   */
  private EMAudioPlayer exoMediaPlayer = null;
  private Context context;
  private JSONObject stationJsonObject;
  private Timer timer;
  private MyTimerTask timerTask;
  private RadioPlayerInterface radioPlayerInterface;
  /**
   * isBuffering is true from a play request until onPrepared, onError or a failed connectivity
   * check; isPause is true only after a pause and lets the podcast and track play methods resume
   * instead of reloading.
   */
  private boolean isPlaying, isBuffering, isPause;
  private int currentConnectionType;
  /**
   * Milliseconds to seek to when the next prepare finishes; 0 means start from the beginning, and
   * onPrepared resets it to 0 after use.
   */
  private long castPosition = 0;
  private TimerTaskAutoStopRadio timerTaskAutoStopRadio;
  private Timer timerStopRadio;

  /**
   * Contructor.
   */
  public RadioPlayer(Context context) {
    this.context = context;
    initMediaPlayer();
  }

  /**
   * Later checks override earlier ones, so track_id beats song_id and song_id beats server_id; an
   * object with both server_id and song_id is a podcast. A null station object throws inside the
   * try and leaves the result at PLAYBACK_UNKNOEN.
   */
  public Playback getPlaybackType() {
    Playback type = Playback.PLAYBACK_UNKNOEN;
    PlaybackTypeCustom = type;
    try {
      if (stationJsonObject.has("server_id")) {
        type = Playback.PLAYBACK_RADIO;
      }
      if (stationJsonObject.has("song_id")) {
        type = Playback.PLAYBACK_PODCAST;
      }
      if (stationJsonObject.has("track_id")) {
        type = Playback.PLAYBACK_TRACK;
      }
    } catch (Exception ex) {
    }

    PlaybackTypeCustom = type;

    return type;
  }

  public JSONObject getStationJsonObject() {
    return stationJsonObject;
  }

  public void setStationJsonObject(JSONObject stationJsonObject) {
    this.PlaybackTypeCustom = getPlaybackType();
    this.stationJsonObject = stationJsonObject;
  }

  /**
   * Does nothing when a player already exists, so the play methods can call it on every request
   * without creating a second player or losing the listeners.
   */
  private void initMediaPlayer() {
    if (exoMediaPlayer == null) {
      exoMediaPlayer = new EMAudioPlayer(context);
      exoMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      exoMediaPlayer.setOnBufferUpdateListener(this);
      exoMediaPlayer.setOnCompletionListener(this);
      exoMediaPlayer.setOnPreparedListener(this);
      exoMediaPlayer.setOnErrorListener(this);
      exoMediaPlayer.setOnSeekCompletionListener(this);
    }
  }

  public boolean isMediaPlayer() {
    return exoMediaPlayer != null;
  }

  public boolean isStation() {
    return stationJsonObject != null;
  }

  /**
   * Builds the stream address from stream_type and server_link and throws JSONException if a key
   * the chosen type needs is missing.
   */
  public String getStreamUrl() throws JSONException {
    String replaceProtocol;
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP
        && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
      replaceProtocol = "icy://"; // icy scheme for API 16 to 20
    } else {
      replaceProtocol = "http://"; // keep http on other versions
    }

    return stationJsonObject.getString("stream_type").equals("shoutcast1") ? (stationJsonObject.getString("server_link") +
        "/;stream.mp3")
        .replace("http://", replaceProtocol) : stationJsonObject.getString("stream_type")
        .equals("shoutcast2") ? (stationJsonObject.getString("server_link") + "/stream/" + stationJsonObject.getString("streamid") + "/").replace("http://", replaceProtocol) : stationJsonObject
        .getString("stream_type").equals("icecast2") ? (stationJsonObject.getString
        ("server_link") + "/" + stationJsonObject.getString("mountpoint"))
        .replace("http://", replaceProtocol)
        : stationJsonObject.getString("stream_type").equals("radioking") ?
        stationJsonObject.getString("server_link") + "/" + stationJsonObject.getString
            ("mountpoint")
        : stationJsonObject.getString("server_link");
  }

  /**
   * Returns a MediaInfo whose content id is an empty string and which has no other fields set.
   */
  public MediaInfo prepareMediaInfo() {
    MediaMetadata musicMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
    MediaInfo mediaInfo = new MediaInfo.Builder("")
        .build();
    return mediaInfo;
  }

  /**
   * Restarts the stream for the station already held, so stationJsonObject must be set before this
   * is called.
   */
  public void playRadio() throws JSONException {
    isRadioStopDueToNetworkError = false;
    // A podcast that is playing is stopped first, and onCompletion then clears all flags and tells
    // the listener playback stopped before the stream is loaded.
    if (isPlaying && getPlaybackType() == Playback.PLAYBACK_PODCAST) {
      stopPocast();
      CommonCode.getInstance().isRadioPlaying = isPlaying = false;
      onCompletion();
    }

    // Ignores the call while something is playing or still preparing, so repeated taps cannot
    // start a second prepareAsync.
    if (!isPlaying && !isBuffering) {
      isBuffering = true;

      if (radioPlayerInterface != null) {
        radioPlayerInterface.onPrepeard();
      }

      // Only Wi-Fi and mobile networks proceed; no active network gives -1, and other network
      // types are treated as offline as well.
      currentConnectionType = checkInternetConnection();

      if (currentConnectionType == ConnectivityManager.TYPE_WIFI || currentConnectionType ==
          ConnectivityManager.TYPE_MOBILE) {
        String radioURL = getStreamUrl();
        initMediaPlayer();
        exoMediaPlayer.setDataSource(context, Uri.parse(radioURL));
        // Returns at once; playback starts later in onPrepared, or onError reports a failure.
        exoMediaPlayer.prepareAsync();
        Log.d(TAG, "play high quality radio");
      } else {
        if (radioPlayerInterface != null) {
          radioPlayerInterface.onPlayerError(R.string.internet_connection);
        }
        isBuffering = false;
        Log.d(TAG, "not playing radio");
      }
    }
  }

  /**
   * Same flow as playRadio() but also replaces the station object; the new object is stored only
   * when a new stream will actually be started.
   */
  public void playRadio(JSONObject jsonObj) throws JSONException {
    if (isPlaying && getPlaybackType() == Playback.PLAYBACK_PODCAST) {
      stopPocast();
      CommonCode.getInstance().isRadioPlaying = isPlaying = false;
      onCompletion();
    }

    if (!isPlaying && !isBuffering) {
      isBuffering = true;
      this.stationJsonObject = jsonObj;

      if (radioPlayerInterface != null) {
        radioPlayerInterface.onPrepeard();
      }

      currentConnectionType = checkInternetConnection();

      if (currentConnectionType == ConnectivityManager.TYPE_WIFI || currentConnectionType ==
          ConnectivityManager.TYPE_MOBILE) {
        String radioURL = getStreamUrl();
        initMediaPlayer();
        Uri mediaPath = Uri.parse(radioURL);
        exoMediaPlayer.setDataSource(context, mediaPath);
        exoMediaPlayer.prepareAsync();
        Log.d(TAG, "play high quality radio");
      } else {
        if (radioPlayerInterface != null) {
          radioPlayerInterface.onPlayerError(R.string.internet_connection);
        }
        isBuffering = false;
        Log.d(TAG, "not playing radio");
      }
    }
  }

  /**
   * Returns the active network's type constant from ConnectivityManager, or -1 when there is no
   * active network.
   */
  private int checkInternetConnection() {
    ConnectivityManager conMgr = (ConnectivityManager) this.context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
    int connectivity;
    if (netInfo != null) {
      connectivity = netInfo.getType();
    } else {
      connectivity = -1;
    }
    return connectivity;
  }

  /**
   * Cancels any earlier auto-stop first, then calls stopRadio after 300000 ms (five minutes) and
   * again every 1000000 ms after that.
   */
  private void stopRadioAfterTimeDuration() {
    clearStopAuto();
    timerTaskAutoStopRadio = new TimerTaskAutoStopRadio();
    timerStopRadio = new Timer();
    timerStopRadio.schedule(timerTaskAutoStopRadio, 300000, 1000000);
  }

  /**
   * Cancels both the task and its Timer and nulls them, so a later schedule always starts from a
   * fresh Timer.
   */
  private void clearStopAuto() {
    if (timerTaskAutoStopRadio != null) {
      timerTaskAutoStopRadio.cancel();
    }
    timerTaskAutoStopRadio = null;
    if (timerStopRadio != null) {
      timerStopRadio.cancel();
    }
    timerStopRadio = null;
  }

  public void stopRadio() {
    clearStopAuto();
    // Stops only a stream that is actually playing; while buffering nothing is released, and the
    // player is nulled so the next play builds a new one.
    if (isPlaying && !isBuffering && exoMediaPlayer != null && exoMediaPlayer.isPlaying()) {
      exoMediaPlayer.stopPlayback();
      exoMediaPlayer.release();
      exoMediaPlayer = null;
      if (radioPlayerInterface != null) {
        radioPlayerInterface.onStopPlayed();
      }
      stopTimer();
      CommonCode.getInstance().isRadioPlaying = isPlaying = false;
      isBuffering = false;
    }
  }

  /**
   * Resumes a paused episode on the existing player, or loads the episode in jsonObject, or
   * reloads the current one when jsonObject is null.
   */
  public void playPodcast(JSONObject jsonObject) throws JSONException {
    if (getPlaybackType() == Playback.PLAYBACK_RADIO) {
      stopRadio();
    }
    // The current episode is torn down when it is playing or when a different song_id is
    // requested; stopPocast also clears isPause, so switching episodes falls through to the load
    // branch instead of resuming the old one.
    if (getPlaybackType() == Playback.PLAYBACK_PODCAST && (isPlaying || (jsonObject != null && !this
        .stationJsonObject.getString("song_id").equals(jsonObject.getString
            ("song_id"))))) {
      stopPocast();
    }
    // Resuming needs the player kept by pausePocast; since the stop methods clear isPause together
    // with releasing the player, this branch only runs after a pause.
    if (isPause) {
      if (!exoMediaPlayer.isPlaying()) {
        exoMediaPlayer.start();
        isPause = false;
        CommonCode.getInstance().isRadioPlaying = isPlaying = true;
        if (radioPlayerInterface != null) {
          radioPlayerInterface.onStartPlayed();
        }
      }
    } else {
      if (jsonObject != null) {
        this.stationJsonObject = jsonObject;
      }
      isBuffering = true;

      if (radioPlayerInterface != null) {
        radioPlayerInterface.onPrepeard();
      }

      currentConnectionType = checkInternetConnection();

      if (currentConnectionType == ConnectivityManager.TYPE_WIFI || currentConnectionType ==
          ConnectivityManager.TYPE_MOBILE) {
        initMediaPlayer();
        // Spaces in the mp3 address become %20 before parsing, so "my show.mp3" is requested as
        // "my%20show.mp3".
        exoMediaPlayer.setDataSource(context, Uri.parse(stationJsonObject.getString
            ("mp3").replace(" ", "%20")));
        exoMediaPlayer.prepareAsync();
        Log.d(TAG, "play high quality radio");
      } else {
        if (radioPlayerInterface != null) {
          radioPlayerInterface.onPlayerError(R.string.internet_connection);
        }
        isBuffering = false;
        Log.d(TAG, "not playing radio");
      }
    }
  }

  /**
   * Same flow as playPodcast but keyed on track_id and song_file_url, and it first stops any radio
   * or podcast that is playing.
   */
  public void playTracks(JSONObject jsonObject) throws JSONException {
    if (getPlaybackType() == Playback.PLAYBACK_RADIO) {
      stopRadio();
    }
    if (getPlaybackType() == Playback.PLAYBACK_PODCAST) {
      stopPocast();
    }

    if (getPlaybackType() == Playback.PLAYBACK_TRACK && (isPlaying || (jsonObject != null && !this
        .stationJsonObject.getString("track_id").equals(jsonObject.getString("track_id"))))) {
      stopTrackPlay();
    }

    if (isPause) {
      if (!exoMediaPlayer.isPlaying()) {
        exoMediaPlayer.start();
        isPause = false;
        CommonCode.getInstance().isRadioPlaying = isPlaying = true;
        if (radioPlayerInterface != null) {
          radioPlayerInterface.onStartPlayed();
        }
      }
    } else {
      // Unlike playPodcast, the station object is always replaced here, so the caller must pass
      // the track to play.
      this.stationJsonObject = jsonObject;
      isBuffering = true;

      if (radioPlayerInterface != null) {
        radioPlayerInterface.onPrepeard();
      }

      currentConnectionType = checkInternetConnection();

      if (currentConnectionType == ConnectivityManager.TYPE_WIFI || currentConnectionType ==
          ConnectivityManager.TYPE_MOBILE) {
        initMediaPlayer();
        String finalURL = stationJsonObject.getString("song_file_url")
            .replace(" ", "%20");
        exoMediaPlayer.setDataSource(context, Uri.parse(finalURL));
        exoMediaPlayer.prepareAsync();
        Log.d(TAG, "play high quality radio");
      } else {
        if (radioPlayerInterface != null) {
          radioPlayerInterface.onPlayerError(R.string.internet_connection);
        }
        isBuffering = false;
        Log.d(TAG, "not playing radio");
      }
    }
  }

  /**
   * Pauses without releasing, so the next playTracks call takes its resume branch.
   */
  public void pauseTraackPlay() {
    if (isPlaying && exoMediaPlayer != null && exoMediaPlayer.isPlaying()) {
      exoMediaPlayer.pause();
      CommonCode.getInstance().isRadioPlaying = isPlaying = false;
      isPause = true;
      if (radioPlayerInterface != null) {
        radioPlayerInterface.onStopPlayed();
      }
    }
  }

  /**
   * Releases the player but leaves isPlaying and the shared flag as they were; callers update
   * those themselves.
   */
  public void stopTrackPlay() {
    if (exoMediaPlayer != null) {
      exoMediaPlayer.stopPlayback();
      exoMediaPlayer.release();
      exoMediaPlayer = null;
    }
    isPause = false;
  }

  public void pausePocast() {
    if (isPlaying && exoMediaPlayer != null && exoMediaPlayer.isPlaying()) {
      exoMediaPlayer.pause();
      CommonCode.getInstance().isRadioPlaying = isPlaying = false;
      isPause = true;
      if (radioPlayerInterface != null) {
        radioPlayerInterface.onStopPlayed();
      }
    }
  }

  public void stopPocast() {
    if (exoMediaPlayer != null) {
      exoMediaPlayer.stopPlayback();
      exoMediaPlayer.release();
      exoMediaPlayer = null;
    }
    isPause = false;
  }

  /**
   * Radio is fully stopped while a podcast is only paused, which lets startPlayback resume the
   * episode; tracks are handled by neither this method nor startPlayback.
   */
  public void stopPlayback() {
    if (getPlaybackType() == Playback.PLAYBACK_RADIO) {
      stopRadio();
    } else if (getPlaybackType() == Playback.PLAYBACK_PODCAST) {
      pausePocast();
    }
  }

  /**
   * Passing null to playPodcast keeps the current episode, so resume works without the caller
   * holding the JSON.
   */
  public void startPlayback() {
    if (getPlaybackType() == Playback.PLAYBACK_RADIO) {
      try {
        playRadio();
      } catch (JSONException ex) {
        ex.printStackTrace();
      }
    } else if (getPlaybackType() == Playback.PLAYBACK_PODCAST) {
      try {
        playPodcast(null);
      } catch (JSONException ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Position in milliseconds; throws if the player has been released.
   */
  public int getPoscastPosition() {
    return exoMediaPlayer.getCurrentPosition();
  }

  public int getPodcastDuration() {
    return exoMediaPlayer.getDuration();
  }

  /**
   * Seeks only during active podcast playback; the result arrives later through onSeekComplete.
   */
  public void seekToPosition(int msec) {
    if (getPlaybackType() == Playback.PLAYBACK_PODCAST && isPlaying && exoMediaPlayer.isPlaying()) {
      exoMediaPlayer.seekTo(msec);
    }
  }

  /**
   * Releases the local player but keeps isPlaying true, because playRadioAfterCast only restarts
   * when that flag is still set.
   */
  public void stopRadioForCast() {
    if (isPlaying && !isBuffering && exoMediaPlayer != null && exoMediaPlayer.isPlaying()) {
      exoMediaPlayer.stopPlayback();
      exoMediaPlayer.release();
      exoMediaPlayer = null;
    }
  }

  /**
   * Reloads the current stream locally after casting ends; it does nothing if playback was stopped
   * meanwhile, and it leaves isBuffering untouched on success.
   */
  public void playRadioAfterCast() throws JSONException {
    if (isPlaying) {
      currentConnectionType = checkInternetConnection();

      if (currentConnectionType == ConnectivityManager.TYPE_WIFI || currentConnectionType ==
          ConnectivityManager.TYPE_MOBILE) {
        String radioURL = getStreamUrl();
        initMediaPlayer();
        exoMediaPlayer.setDataSource(context, Uri.parse(radioURL));
        exoMediaPlayer.prepareAsync();
        Log.d(TAG, "play high quality radio");
      } else {
        if (radioPlayerInterface != null) {
          radioPlayerInterface.onPlayerError(R.string.internet_connection);
        }
        isBuffering = false;
        Log.d(TAG, "not playing radio");
      }
    }
  }

  /**
   * Stores the cast position so onPrepared seeks there once the episode is loaded again.
   */
  public void playPodcastAfterCast(long position) throws JSONException {
    if (isPlaying) {
      this.castPosition = position;
      isBuffering = true;

      if (radioPlayerInterface != null) {
        radioPlayerInterface.onPrepeard();
      }

      currentConnectionType = checkInternetConnection();

      if (currentConnectionType == ConnectivityManager.TYPE_WIFI || currentConnectionType ==
          ConnectivityManager.TYPE_MOBILE) {
        initMediaPlayer();
        exoMediaPlayer.setDataSource(context, Uri.parse(stationJsonObject.getString
            ("mp3").replace(" ", "%20")));
        exoMediaPlayer.prepareAsync();
        Log.d(TAG, "play high quality radio");
      } else {
        if (radioPlayerInterface != null) {
          radioPlayerInterface.onPlayerError(R.string.internet_connection);
        }
        isBuffering = false;
        // Unlike the other offline branches, this one also clears isPlaying, since the cast
        // session has already ended playback.
        CommonCode.getInstance().isRadioPlaying = isPlaying = false;
        Log.d(TAG, "not playing radio");
      }
    }
  }

  /**
   * Always pauses the player but flips isPause, so two calls in a row leave isPause as it was
   * before.
   */
  public void pauseRadio() {
    exoMediaPlayer.pause();
    setIsPause(!isPause());
  }

  /**
   * Starts only for radio and only when no timer exists; the first metadata poll runs after 1000
   * ms and then every 60000 ms.
   */
  public void startTimer() {
    if (timer == null && getPlaybackType() == Playback.PLAYBACK_RADIO) {
      timer = new Timer();
      timerTask = new MyTimerTask();
      timer.schedule(timerTask, 1000, 60000);
    }
  }

  /**
   * Nulling both references is what lets startTimer create a new timer on the next onPrepared.
   */
  public void stopTimer() {
    if (timer != null && timerTask != null) {
      timerTask.cancel();
      timer.cancel();
      timerTask = null;
      timer = null;
    }
  }

  /**
   * Sets both channels to 0.1; any exception, including one from a released player, makes it
   * return false instead of throwing.
   */
  public boolean lowVolume() {
    try {
      exoMediaPlayer.setVolume(0.1f, 0.1f);
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * Sets both channels to 0.8, with the same false-on-exception rule as lowVolume.
   */
  public boolean highVolume() {
    try {
      exoMediaPlayer.setVolume(0.8f, 0.8f);
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  public void setRadioPlayerInterface(RadioPlayerInterface radioPlayerInterface) {
    this.radioPlayerInterface = radioPlayerInterface;
  }

  public boolean isPlaying() {
    return isPlaying;
  }

  public boolean isBuffering() {
    return isBuffering;
  }

  public boolean isPause() {
    return isPause;
  }

  public int getCurrentConnectionType() {
    return currentConnectionType;
  }

  public void setCurrentConnectionType(int currentConnectionType) {
    this.currentConnectionType = currentConnectionType;
  }

  public void setIsPause(boolean isPause) {
    this.isPause = isPause;
  }

  public void setIsPlaying(boolean isPlaying) {
    this.isPlaying = isPlaying;
  }

  public void setIsBuffering(boolean isBuffering) {
    this.isBuffering = isBuffering;
  }

  /**
   * Derives the flags from the player only below API 16; on newer versions buffering state changes
   * only in onPrepared, onError and the stop paths.
   */
  @Override
  public void onBufferingUpdate(@IntRange(from = 0, to = 100) int percent) {
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
      if (exoMediaPlayer.isPlaying()) {
        isBuffering = false;
        CommonCode.getInstance().isRadioPlaying = isPlaying = true;
      } else {
        CommonCode.getInstance().isRadioPlaying = isPlaying = false;
        isBuffering = true;
      }
    }
  }

  /**
   * A finished track advances the playlist and keeps this player; any other content releases the
   * player, clears every flag, stops the metadata timer and notifies the listener.
   */
  @Override
  public void onCompletion() {
    if (getPlaybackType() == Playback.PLAYBACK_TRACK) {
      Toasty.showToast("on tracks");
      PlaylistPlayerManager.getInstance().playNextSong();
    } else {
      if (exoMediaPlayer != null) {
        exoMediaPlayer.release();
      }
      exoMediaPlayer = null;
      isPlaying = false;
      CommonCode.getInstance().isRadioPlaying = isPlaying = false;
      isBuffering = false;
      isPause = false;
      stopTimer();
      if (radioPlayerInterface != null) {
        radioPlayerInterface.onStopPlayed();
      }
    }
  }

  /**
   * Runs when prepareAsync finishes and is the only place that sets isPlaying to true after a
   * fresh load.
   */
  @Override
  public void onPrepared() {
    if (castPosition > 0) {
      // The long is narrowed to int, so only positions below Integer.MAX_VALUE milliseconds, about
      // 24.8 days, seek correctly.
      exoMediaPlayer.seekTo((int) castPosition);
    }
    exoMediaPlayer.start();
    isBuffering = false;
    CommonCode.getInstance().isRadioPlaying = isPlaying = true;
    isPause = false;
    // startTimer checks the playback type itself, so podcasts and tracks pass through here without
    // starting metadata polling.
    startTimer();
    if (radioPlayerInterface != null) {
      radioPlayerInterface.onStartPlayed();
    }
    castPosition = 0;
  }

  /**
   * Clears playing and buffering and reports the server_down message; the player object is kept,
   * so a later play reuses it after initMediaPlayer finds it non-null.
   */
  @Override
  public boolean onError() {
    CommonCode.getInstance().isRadioPlaying = isPlaying = false;
    isBuffering = false;
    if (radioPlayerInterface != null) {
      radioPlayerInterface.onPlayerError(R.string.server_down);
    }
    Log.i(TAG, "onError");
    return true;
  }

  /**
   * Reports the position read after the seek, in milliseconds.
   */
  @Override
  public void onSeekComplete() {
    if (radioPlayerInterface != null) {
      radioPlayerInterface.onSeekComplete(getPoscastPosition());
    }
  }

  /**
   * The order of these values does not affect getPlaybackType, which decides by checking keys.
   */
  public enum Playback {
    PLAYBACK_RADIO, PLAYBACK_PODCAST, PLAYBACK_TRACK, PLAYBACK_UNKNOEN;
  }

  /**
   * Runs on the Timer's own thread, so stopRadio and the listener callback it triggers run off the
   * main thread.
   */
  private class TimerTaskAutoStopRadio extends TimerTask {

    public TimerTaskAutoStopRadio() {
    }

    @Override
    public void run() {
      Log.e("aa", "aa");
      stopRadio();
    }
  }

  /**
   * Polls the now-playing source and sends metadata only when the title changes; a new instance is
   * created on each startTimer, so the first poll after a restart always sends.
   */
  public class MyTimerTask extends TimerTask {
    Artist artist = new Artist();
    /**
     * nowPlay and prevPlay hold the raw title from the current and last sent poll; isSongPrevIn is
     * false until the first non-empty title has been handled.
     */
    private String nowPlay;
    private String prevPlay;
    private boolean isSongPrevIn;

    public MyTimerTask() {
    }

    /**
     * Fetches text from json_url using channel_encoding, parses it as XML and joins the artist and
     * title of the first "audio" element with " - "; any failure, such as no such element, gives
     * an empty string.
     */
    private String tahuFmXml() {
      try {
        String xml = artist.getArtistJsonFromUrl(stationJsonObject.getString("json_url"),
            stationJsonObject.getString("channel_encoding"));

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        InputSource is = new InputSource();
        is.setCharacterStream(new StringReader(xml));
        Document doc = builder.parse(is);
        final NodeList trackList = doc.getElementsByTagName("audio");
        Element e = (Element) trackList.item(0);
        RSSParser parser = new RSSParser();
        return parser.getValue(e, "artist") + " - " + parser.getValue(e, "title");
      } catch (Exception ex) {
        return "";
      }
    }


    /**
     * Picks the now-playing source by stream_type, passing channel_encoding when present and an
     * empty string otherwise; an unknown type or a missing key returns an empty string.
     */
    public String getSongTitle() {
      try {
        if (stationJsonObject.getString("stream_type").equals("shoutcast1")) {
          return artist.getCurrentSongShoutcast1(stationJsonObject.getString("server_link") + "/7.html",stationJsonObject.has("channel_encoding") ?
              stationJsonObject.getString("channel_encoding") : "");
        } else if (stationJsonObject.getString("stream_type").equals("shoutcast2")) {
          return artist.getCurrentSongShoutcast2(stationJsonObject.getString("server_link") + "/currentsong?sid=" + stationJsonObject.getString("streamid"),stationJsonObject.has("channel_encoding") ?
              stationJsonObject.getString("channel_encoding") : "");
        } else if (stationJsonObject.getString("stream_type").equals("icecast2")) {
          // When the username string resource equals "99", icecast2 stations read their title
          // through tahuFmXml instead of the mountpoint's .xspf file.
          if (context.getString(R.string.username).equals("99")) {
            return tahuFmXml();
          } else {
            return artist.getCurrentSongIcecast(stationJsonObject.getString("server_link") + "/" +
                stationJsonObject.getString("mountpoint") + ".xspf",stationJsonObject
                .has("channel_encoding") ? stationJsonObject.getString("channel_encoding") : "");
          }
        } else if (stationJsonObject.getString("stream_type").equals("radio.co")) {
          return artist.getCurrentRadioCo(RecentSongsFragment.updateRadioCOURL(stationJsonObject
                  .getString("server_link")),stationJsonObject.has("channel_encoding") ? stationJsonObject.getString("channel_encoding") : ""
          );
        } else if (stationJsonObject.getString("stream_type").equals("samcloud")) {
          // Formats streamid and token into the history query; a missing token throws
          // JSONException and the method returns an empty string.
          return artist.getCurrentSamCloud(String.format(
              "http://samweb.spacialaudio.com/webapi/station/%s/history?token=%s&top=100" +
                  "&format=json&callback=cb",
              stationJsonObject.getString("streamid"),
              stationJsonObject.getString("token")),stationJsonObject.has("channel_encoding") ? stationJsonObject.getString("channel_encoding") : "");
        } else if (stationJsonObject.getString("stream_type").equals("radioking")) {
          return artist.getCurrentRadioKingSong(String.format
              ("https://www.radioking.com/widgets/api/v1/radio/%s/track/current",
                  stationJsonObject.getString("account_id")),stationJsonObject
              .has("channel_encoding") ? stationJsonObject.getString("channel_encoding") : "");
        } else {
          return "";
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return "";
    }

    /**
     * Runs on the Timer thread; every exception is swallowed, so a failed fetch or parse just
     * skips that minute's update.
     */
    @Override
    public void run() {
      try {
        if (isPlaying()) {
          String currentSong = getSongTitle();
          // Turns the escaped ampersand entity from the source back into a plain "&" before
          // comparing or splitting the title.
          currentSong = currentSong.replace("&amp;", "&");
          // Stations whose now_playing is channel_schedule send schedule data instead of song data
          // and do not use the title fetched above.
          if (stationJsonObject.getString("now_playing").equals("channel_schedule")) {
            ScheduleAsyncTask scheduleAsyncTask = new ScheduleAsyncTask() {
              protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);
                if (json != null) {
                  Log.w("Timer", "scheduleAsyncTask onPostExecute");
                  if (radioPlayerInterface != null) {
                    radioPlayerInterface.onMetaDataAvaliable(json);
                  }
                } else {
                  Log.w("Timer", "scheduleAsyncTask onPostExecute null");
                }
              }
            };
            // The schedule task is given server_id minus one, so server_id 3 requests entry 2.
            scheduleAsyncTask.execute((stationJsonObject.getInt("server_id")) - 1);
          } else {
            // An empty title sends a blank song on every poll and leaves nowPlay and prevPlay
            // unchanged, so the next real title still counts as a change.
            if (currentSong.isEmpty()) {
              JSONObject updateMetaDataJsonitem = new JSONObject();
              updateMetaDataJsonitem.put("is_schedule", false);
              updateMetaDataJsonitem.put("is_song", true);
              updateMetaDataJsonitem.put("artist_json", new JSONObject("{}"));
              updateMetaDataJsonitem.put("artist_name", "");
              updateMetaDataJsonitem.put("song_name", "");
              if (radioPlayerInterface != null) {
                radioPlayerInterface.onMetaDataAvaliable(updateMetaDataJsonitem);
              }
            } else {
              // When the artist part is empty the two parts swap, so parts of "" and "Song" give
              // artist "Song" and an empty song name.
              String[] parts = artist.splitFullSongTitle(currentSong);
              // prevPlay is set before the artist lookup, so if getArtistJson or the JSON parse
              // throws, the same title is not retried on later polls.
              if (!isSongPrevIn) {
                nowPlay = currentSong;
                prevPlay = currentSong;
                isSongPrevIn = true;
                String artistName = !parts[0].isEmpty() ? parts[0] : parts[1];
                String songName = !parts[0].isEmpty() ? parts[1] : parts[0];
                // When the username string resource equals "112" the lookup uses "artist - song"
                // together with json_url; otherwise it uses the artist name alone and an empty
                // second argument.
                String artistJsonString = artist.getArtistJson(context.getResources().getString
                        (R.string.username).equals("112") ? artistName + " - " + songName :
                        artistName, context.getString(R.string.username).equals("112") ?
                        stationJsonObject.getString("json_url") : "");
                Log.w("ArtistJson", artistJsonString);
                JSONObject updateMetaDataJsonitem = new JSONObject();
                updateMetaDataJsonitem.put("is_schedule", false);
                updateMetaDataJsonitem.put("is_song", true);
                updateMetaDataJsonitem.put("artist_json", new JSONObject
                    (artistJsonString));
                updateMetaDataJsonitem.put("artist_name", artistName);
                updateMetaDataJsonitem.put("song_name", songName);
                if (radioPlayerInterface != null) {
                  radioPlayerInterface.onMetaDataAvaliable(updateMetaDataJsonitem);
                }
              } else {
                nowPlay = currentSong;
                // Compares raw titles, so a change only in letter case or spacing still counts as
                // a new song.
                if (!nowPlay.equals(prevPlay)) {
                  prevPlay = currentSong;
                  String artistName = !parts[0].isEmpty() ? parts[0] : parts[1];
                  String songName = !parts[0].isEmpty() ? parts[1] : parts[0];
                  String artistJsonString = artist.getArtistJson(context.getResources().getString
                          (R.string.username).equals("112") ? artistName + " - " + songName :
                          artistName, context.getString(R.string.username).equals("112") ?
                          stationJsonObject.getString("json_url") : "");
                  Log.w("ArtistJson", artistJsonString);
                  JSONObject updateMetaDataJsonitem = new JSONObject();
                  updateMetaDataJsonitem.put("is_schedule", false);
                  updateMetaDataJsonitem.put("is_song", true);
                  updateMetaDataJsonitem.put("artist_json", new JSONObject
                      (artistJsonString));
                  updateMetaDataJsonitem.put("artist_name", artistName);
                  updateMetaDataJsonitem.put("song_name", songName);
                  if (radioPlayerInterface != null) {
                    radioPlayerInterface.onMetaDataAvaliable(updateMetaDataJsonitem);
                  }
                }
              }
            }
          }
        }
      } catch (Exception ignored) {
      }

    }
  }

  /**
   * Callbacks through which the player reports its state; the player may call them from the Timer
   * thread as well as from player callbacks, and every call site checks for a null listener.
   */
  public interface RadioPlayerInterface {
    public void onStartPlayed();

    public void onPrepeard();

    public void onPlayerError(int errorId);

    public void onStopPlayed();

    public void onSeekComplete(int position);

    public void onMetaDataAvaliable(JSONObject json);
  }
}
