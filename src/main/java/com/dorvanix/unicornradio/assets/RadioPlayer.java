/*
 * Plays one internet radio station described by a JSON object, using the framework MediaPlayer
 * when DeviceUtils reports the OS is under Jelly Bean and an ExoPlayer audio renderer otherwise.
 * setStation must run before playRadio. playRadio raises the buffering flag, starts a 30-second
 * timeout thread and builds the stream URL from the station's stream_type and link fields. Player
 * callbacks set the isPlaying, isPaused and isBuffering flags, copy isPlaying into
 * NewRadioService.isPlaying and report each change to the one Listeners object. stopRadio,
 * pauseRadio and the volume methods act on whichever player the OS branch picked.
 */
package com.dorvanix.unicornradio.assets;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.dorvanix.unicornradio.NewRadioService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each callback set is reached only from its own player, because the ExoPlayer listener is added
 * only in initExoPlayer and the MediaPlayer listeners are set only in initMediaPlayer.
 */
public class RadioPlayer implements ExoPlayer.Listener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener{

    /**
     * Parsed station description, read for stream_type, server_link, streamid and mountpoint; it
     * stays null until setStation succeeds.
     */
    private JSONObject station;
    /**
     * Set true only by STATE_READY or onPrepared. Cleared by stop, error and completion.
     */
    private boolean isPlaying=false;
    /**
     * Flipped by pauseRadio on every call that finds a player, and cleared by stopRadio and the
     * error callbacks.
     */
    private boolean isPaused=false;
    /**
     * True from playRadio until READY, onPrepared, stopRadio or an error callback.
     */
    private boolean isBuffering=false;
    private Context context;

    /**
     * Kept so lowerVolume and raiseVolume can send MSG_SET_VOLUME to the current renderer; each
     * initExoPlayer replaces it.
     */
    private MediaCodecAudioTrackRenderer audioTrackRenderer;
    private MediaPlayer mediaPlayer;
    private ExoPlayer exoPlayer;

    /**
     * Latest watchdog started by startTimeOutThred. stopRadio and the error callbacks interrupt it
     * so it ends without reporting TIME_OUT.
     */
    private Thread timeoutThread;



    private Listeners radioListeners;


    public RadioPlayer(Context context){
        this.context=context;
    }

    public void setRadioListeners(Listeners radioListeners) {
        this.radioListeners=radioListeners;
    }

    /**
     * Reparses only when the given text differs from the current object's toString(), so passing
     * the object's own text back keeps the same instance. Malformed text throws JSONException and
     * leaves the previous station in place.
     */
    public  void setStation(String station) throws JSONException {
        if(this.station==null||(this.station!=null&&!this.station.toString().equals(station)))
            this.station=new JSONObject(station);

    }

    public JSONObject getStation(){
        return station;
    }

    public boolean isPlaying(){
        return isPlaying;
    }

    public boolean isBuffering(){
        return isBuffering;
    }

    public boolean isPaused(){
        return isPaused;
    }

    /**
     * Does nothing while playing. The watchdog starts before the player is built, so a stream that
     * never reaches READY or onPrepared within 30 seconds is reported as TIME_OUT. A second call
     * while still buffering starts another watchdog and another player setup.
     */
    public void playRadio(){
        if(!isPlaying) {
            if(radioListeners!=null)
                radioListeners.onPrepeard();

                isBuffering=true;
                startTimeOutThred();
                if(DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.JELLY_BEAN)
                        )
                    initMediaPlayer();
                else
                    initExoPlayer(ContentType.AAC);

        }
    }

    /**
     * Acts only while playing or buffering, so a second call does nothing. It releases and nulls
     * the player of the current OS branch, clears all three flags, mirrors the state to
     * NewRadioService and reports MEDIA_STOP.
     */
    public void stopRadio(){
        if(isPlaying||isBuffering) {

            if(DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.JELLY_BEAN))
            {
                if(mediaPlayer!=null){
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer=null;
                }
            }
            else{
                if(exoPlayer!=null) {
                    exoPlayer.stop();
                    exoPlayer.release();
                    exoPlayer=null;
                }
            }
            isPlaying=false;
            isPaused=false;
            isBuffering=false;

         NewRadioService.isPlaying=isPlaying;
         if(radioListeners!=null)
                radioListeners.onPrepeardInterrupted(InterupType.MEDIA_STOP);

         // The watchdog returns on interrupt without notifying, so this keeps a late TIME_OUT from
         // following the MEDIA_STOP.
         if(timeoutThread!=null)
             timeoutThread.interrupt();

    }
    }

    /**
     * Toggles state. When playing and not paused, it pauses and reports MEDIA_PAUSE. In any other
     * state, including one that is not yet playing, it starts the player, reports onStartPlayed
     * and flips isPaused. Example: isPlaying true and isPaused false pauses and sets isPaused
     * true; the next call resumes and sets it back to false.
     */
    public void pauseRadio(){

        if(DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.JELLY_BEAN)){

           if(mediaPlayer!=null){


               if(isPlaying&&!isPaused) {
                   mediaPlayer.pause();

                   if(radioListeners!=null)
                        radioListeners.onPrepeardInterrupted(InterupType.MEDIA_PAUSE);
                   isPaused = !isPaused;
               }
               else{
                   mediaPlayer.start();
                    if(radioListeners!=null)
                    radioListeners.onStartPlayed();
                   isPaused = !isPaused;
               }


           }
        }
        else{
         if(exoPlayer!=null){
             if(isPlaying&&!isPaused) {
                 // ExoPlayer pauses by clearing playWhenReady, which keeps the prepared player and
                 // its buffer.
                 exoPlayer.setPlayWhenReady(false);

                 if(radioListeners!=null)
                    radioListeners.onPrepeardInterrupted(InterupType.MEDIA_PAUSE);
                 isPaused = !isPaused;
             }
             else{
                 exoPlayer.setPlayWhenReady(true);
                 if(radioListeners!=null)
                 radioListeners.onStartPlayed();
                 isPaused = !isPaused;
             }
         }
        }
    }

    /**
     * Sets volume to 0.2 only while playing. On the ExoPlayer path the volume is a message to the
     * audio renderer, so nothing is sent before a renderer exists.
     */
    public void lowerVolume(){

        if(DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.JELLY_BEAN)){
            if(isPlaying)
                mediaPlayer.setVolume(0.2f,0.2f);
        }
        else{
            if(isPlaying&&audioTrackRenderer!=null)
            exoPlayer.sendMessage(audioTrackRenderer,
                    MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 0.2f);
        }


    }

    /**
     * Restores volume to 0.8 rather than full, so lowerVolume followed by raiseVolume ends at 0.8.
     */
    public void raiseVolume(){

        if(DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.JELLY_BEAN)){
            if(isPlaying)
                mediaPlayer.setVolume(0.8f,0.8f);
        }
        else{
            if(isPlaying&&audioTrackRenderer!=null)
                exoPlayer.sendMessage(audioTrackRenderer,
                MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 0.8f);
        }
    }


    /**
     * Polls isPlaying once a second, up to 30 times, and exits early as soon as playback starts.
     * An interrupt ends the thread silently. Listeners get TIME_OUT on this background thread, not
     * on the thread that called playRadio.
     */
    private void startTimeOutThred(){
        timeoutThread=new Thread(new Runnable() {
            @Override
            public void run() {
                int sec=0;
                while (!isPlaying&&sec<30){
                    try {
                        Log.d("playbackState",sec+" seconds past");
                        Thread.sleep(1000);
                        sec++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }

                // sec reaching 30 separates a real timeout from the loop ending because isPlaying
                // became true.
                if(!isPlaying&&sec>=30)
                radioListeners.onPrepeardInterrupted(InterupType.TIME_OUT);

            }
        });
        timeoutThread.start();
    }

    /**
     * Reuses the existing MediaPlayer or creates one. reset() returns it to the idle state, so
     * setDataSource is allowed even after earlier use. prepareAsync then leads to onPrepared on
     * success or onError on failure.
     */
    private void initMediaPlayer(){
        if(mediaPlayer==null)
            mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.reset();

        String stationUri="";
        try {
            String stream_type=station.getString("stream_type");
            String server_link=null;

            // URL by stream type: shoutcast2 gives server_link + "/stream/" + streamid + "/",
            // icecast2 gives server_link + "/" + mountpoint, anything else drops a ":80" port
            // from server_link.
            if(stream_type.equals("shoutcast1")) {
                server_link = station.getString("server_link");
                stationUri = "" + server_link;

            }
            else if(stream_type.equals("shoutcast2")) {
                server_link = station.getString("server_link");
                String streamid=station.getString("streamid");
                stationUri = "" + server_link+"/stream/"+streamid+"/";
            }
            else if(stream_type.equals("icecast2")) {
                server_link = station.getString("server_link");
                String mountpoint=station.getString("mountpoint");
                stationUri = "" + server_link+"/"+mountpoint;
            }
            else {
                server_link = station.getString("server_link");
                // The lookahead drops ":80" only when a slash or the end of the link follows, so a
                // host:80/live link loses the port while a host:8000 link is kept unchanged.
                stationUri = server_link.replaceAll(":80(?=/|$)","");
            }

            mediaPlayer.setDataSource( stationUri );
            mediaPlayer.prepareAsync();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the same stream URL as initMediaPlayer, then creates a new single-renderer ExoPlayer
     * that streams the URL through an extractor and a MediaCodec audio renderer and starts as soon
     * as it is ready.
     */
    private void initExoPlayer(ContentType contentType){

        try {

            String stream_type=station.getString("stream_type");
            String server_link=null;
            String stationUri = null;
            if(stream_type.equals("shoutcast1")) {
                server_link = station.getString("server_link");
                stationUri = "" + server_link;

            }
            else if(stream_type.equals("shoutcast2")) {
                server_link = station.getString("server_link");
                String streamid=station.getString("streamid");
                stationUri = "" + server_link+"/stream/"+streamid+"/";
            }
            else if(stream_type.equals("icecast2")) {
                server_link = station.getString("server_link");
                String mountpoint=station.getString("mountpoint");
                stationUri = "" + server_link+"/"+mountpoint;
            }
            else {
                server_link = station.getString("server_link");
                stationUri = server_link.replaceAll(":80(?=/|$)","");
            }


            if(DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP)&&
                    (stream_type.equals("shoutcast1")
                    ||stream_type.equals("shoutcast2"))
                    )
                stationUri=stationUri.replace("http://","icy://");
            // A player left by an error, a timeout or a start while buffering is released first.
            if(exoPlayer!=null)
                exoPlayer.release();
            // One renderer, 1000 ms minimum buffer before starting and 5000 ms minimum buffer
            // after a rebuffer.
            exoPlayer=ExoPlayer.Factory.newInstance(1,
                    1000, 5000);

            exoPlayer.addListener(this);


            // size of each buffer allocation
            DefaultAllocator allocator = new DefaultAllocator(64 * 1024);
            // total buffer size for the extracted stream
            int audioStreamBufferSize = 16777216;

            // No transfer listener is passed, and the user agent is built from the Android release
            // and SDK level.
            DefaultUriDataSource dataSource = new DefaultUriDataSource(context, null, "Android "
                        + Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT);



            // Instantiate the media codec audio track renderer.
            ExtractorSampleSource sampleSource = new ExtractorSampleSource(Uri.parse(stationUri), dataSource,
                    allocator, audioStreamBufferSize);

            // Stored in the field so the volume methods can address this renderer.
            audioTrackRenderer = new MediaCodecAudioTrackRenderer(sampleSource,
                    MediaCodecSelector.DEFAULT);

            // Prepare the player.
            exoPlayer.prepare(audioTrackRenderer);


            // Start playback.
            exoPlayer.setPlayWhenReady(true);

        } catch (JSONException e) {
            // Every JSON read happens before the player is created or released, so on this path
            // the previous player is untouched. The watchdog later reports TIME_OUT.
            e.printStackTrace();
        }


    }


    /**
     * STATE_READY marks playing, clears buffering and notifies listeners; reaching READY again
     * after a rebuffer notifies again. STATE_ENDED stops the player as stopRadio does.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState)
        {
            case ExoPlayer.STATE_BUFFERING:
                Log.d("playbackState" ,"STATE_BUFFERING");
                break;
            case ExoPlayer.STATE_ENDED:
                Log.d("playbackState" ,"STATE_ENDED");
                stopRadio();
                break;
            case ExoPlayer.STATE_IDLE:
                Log.d("playbackState" ,"STATE_IDLE");
                break;
            case ExoPlayer.STATE_PREPARING:
                Log.d("playbackState" ,"STATE_PREPARING");
                break;
            case ExoPlayer.STATE_READY:
                Log.d("playbackState" ,"STATE_READY");
                isPlaying=true;
                isBuffering=false;
                NewRadioService.isPlaying=isPlaying;
                if(radioListeners!=null)
                    radioListeners.onStartPlayed();


                break;
            default:
                Log.d("playbackState" ,"unknown");
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

        // A live watchdog means the error came while still buffering, so it is reported as
        // TIME_OUT after interrupting the thread. Once the watchdog has finished, because playback
        // began or 30 seconds passed, the error is RADIO_DOWN. The player is not released here.
        if(timeoutThread.isAlive()){
            timeoutThread.interrupt();
            if(radioListeners!=null)
            radioListeners.onPrepeardInterrupted(InterupType.TIME_OUT);
        }
        else{
            if(radioListeners!=null)
            radioListeners.onPlayerError(MessageType.RADIO_DOWN);
        }
        isBuffering=false;
        isPlaying=false;
        isPaused=false;
        NewRadioService.isPlaying=isPlaying;
    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }

    /**
     * Clears playing and buffering but leaves isPaused and the MediaPlayer as they are. A later
     * stopRadio then does nothing, and the next initMediaPlayer reuses the player through reset().
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        if(radioListeners!=null)
            radioListeners.onPrepeardInterrupted(InterupType.MEDIA_STOP);

            isPlaying=false;
            isBuffering=false;
            NewRadioService.isPlaying=isPlaying;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // Always reports RADIO_DOWN, even during buffering.
        if(timeoutThread.isAlive()){
            timeoutThread.interrupt();
        }
        if(radioListeners!=null)
                radioListeners.onPlayerError(MessageType.RADIO_DOWN);
            isPlaying=false;
            isPaused=false;
            isBuffering=false;
            NewRadioService.isPlaying=isPlaying;
        // Returning false makes MediaPlayer also call onCompletion, so listeners then receive
        // MEDIA_STOP after RADIO_DOWN.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts playback only if the player is not already running, but reports onStartPlayed in
        // both cases.
        isBuffering=false;
        if(!mediaPlayer.isPlaying()){
            mediaPlayer.start();
            isPlaying=true;
            NewRadioService.isPlaying=isPlaying;
        }

            if(radioListeners!=null)
            radioListeners.onStartPlayed();

    }

    /**
     * Another start path that finds the stream format on a background thread and then builds the
     * player for the running OS. Formats the chosen player cannot take are reported as
     * UNKNOWN_FORMAT instead of starting.
     */
    private class ContentTypeAsyncTask extends AsyncTask<Void, Void, ContentType> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(radioListeners!=null)
                radioListeners.onPrepeard();

        }

        @Override
        protected ContentType doInBackground(Void... params) {
            try {
                // http_live_stream and mp3 station types are decided without any network access. A
                // missing stream_type yields UNKNOWN.
                if(station.getString("stream_type").equals("http_live_stream"))
                    return ContentType.HLS;
                else if(station.getString("stream_type").equals("mp3"))
                    return ContentType.MP3_STREAM;
                else
                    return checkStreamContentType();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ContentType.UNKNOWN;
        }

        @Override
        protected void onPostExecute(ContentType contentType) {
            super.onPostExecute(contentType);

            // Below Jelly Bean only UNKNOWN is rejected. The ExoPlayer branch also rejects OGG.
            if(DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.JELLY_BEAN)){
                if(contentType==ContentType.UNKNOWN){
                        if(radioListeners!=null)
                            radioListeners.onPlayerError(MessageType.UNKNOWN_FORMAT);
                    return;
                }

                startTimeOutThred();
                initMediaPlayer();
            }
            else{
                if(contentType==ContentType.OGG||contentType==ContentType.UNKNOWN){

                        if(radioListeners!=null)
                            radioListeners.onPlayerError(MessageType.UNKNOWN_FORMAT);
                    return;
                }
                startTimeOutThred();
                initExoPlayer(contentType);
            }


        }
        /**
         * Builds the probe URL differently from the players: shoutcast2 uses the bare server_link
         * without the stream path, and other types keep any ":80" port. Any link containing ".mp3"
         * is classed as MP3 without reading anything.
         */
        private ContentType checkStreamContentType() throws JSONException {

            try {
                StringBuilder stringBuilder=new StringBuilder();
                String stream_type=station.getString("stream_type");
                String server_link=null;
                String stationUri = null;
                if(stream_type.equals("shoutcast1")) {
                    server_link = station.getString("server_link");
                    stationUri = "" + server_link;

                }
                else if(stream_type.equals("shoutcast2")) {
                    server_link = station.getString("server_link");
                    stationUri = "" + server_link;
                }
                else if(stream_type.equals("icecast2")) {
                    server_link = station.getString("server_link");
                    String mountpoint=station.getString("mountpoint");
                    stationUri = "" + server_link+"/"+mountpoint;
                }
                else {
                    server_link = station.getString("server_link");
                    stationUri = server_link;
                }
                // On KitKat an icecast2 link gets ".xspf" appended, and the response body is
                // fetched instead of a header.
                if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT
                        && stream_type.equals("icecast2"))
                    stationUri=stationUri+".xspf";
                URL url = new URL(stationUri);
                URLConnection conn = url.openConnection();
                String contentType=null;
                if(!stationUri.contains(".mp3")) {
                    // On KitKat the whole body text, joined without line breaks, stands in for the
                    // content type, so the substring checks below scan that text.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        conn.setRequestProperty("User-Agent", "Mozilla/5.0");
                        InputStream is = conn.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line);
                        }

                        reader.close();
                        is.close();
                        contentType=(stringBuilder.toString());
                    }
                    else {
                        contentType=conn.getHeaderField("content-type");

                    }
                }
                // Checks run in this order and match by substring. For example, "audio/aacp"
                // matches AAC, "application/ogg" matches OGG, and a missing header gives UNKNOWN.
                if(stationUri.contains(".mp3"))
                    return ContentType.MP3;
                else if(contentType==null)
                    return ContentType.UNKNOWN;
                else if(contentType.contains("audio/aac"))
                    return ContentType.AAC;
                else if(contentType.contains("audio/mpeg")||contentType.contains("audio/mp3"))
                    return ContentType.MP3;
                else if(contentType.contains("ogg"))
                    return ContentType.OGG;
                else if(contentType.contains("vnd.apple.mpegurl"))
                    return ContentType.HLS;
                else
                    return ContentType.UNKNOWN;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
            return ContentType.UNKNOWN;

        }//end of method checkStreamContentType

    }//end of class ContentTypeAsyncTask

    public enum MessageType{
        UNKNOWN_FORMAT,UNSUPPORT_FORMAT,RADIO_DOWN
    }

    public enum  ContentType{
        MP3,AAC,OGG,UNKNOWN,HLS,MP3_STREAM
    }

    public enum InterupType{
        TIME_OUT,MEDIA_STOP,MEDIA_PAUSE
    }

    /**
     * Callbacks run on the thread that caused them, so TIME_OUT from the watchdog arrives off the
     * main thread.
     */
    public interface Listeners{
        void onPrepeard();
        void onPrepeardInterrupted(InterupType interupType);
        void onStartPlayed();
        void onPlayerError(MessageType messageType);
    }
}
