/*
 * Shows one podcast episode described by a JSON object and relays playback between this screen and
 * RadioService. The JSON arrives as the "json" argument and supplies the title, description,
 * header image and play requests. Play and pause buttons start the service with an action, while
 * two broadcast receivers, registered in onResume and removed in onPause, set the button state and
 * the time bar from the service's updates. Dragging the time bar broadcasts a "seek" back. The
 * volume bar, the mute and full buttons and the volume key methods all act on the music stream
 * through one AudioManager.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.RadioPlayer;
import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Song;
import com.dorvanix.unicornradio.helper.PodCastHelper;
import com.poliveira.apps.parallaxlistview.ParallaxScrollView;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class PodcastPlayerFragment2 extends Fragment implements View.OnClickListener {
    /**
     * Episode data parsed from the "json" argument; its song_id, name, description and
     * podcast_image keys are read, and the whole object is handed to the service or the video
     * helper on play.
     */
    JSONObject podcastJsonObject;
    SeekBar timeSeekBar;
    SeekBar volumeSeekBar;
    ImageButton playPauseButton;
    ImageButton pauseButton;
    TextView timeTextView;
    ImageView podastThumbImageView;
    private int seekMax;
    TextView descriptionTextView,titleTextView;
    ImageView muteVolumeImageView,maxVolumeImageView;
    AudioManager audioManager;
    /**
     * Registration flags for the two receivers; they let onResume and onPause pair each register
     * with exactly one unregister.
     */
    private boolean mBufferBroadcastIsRegistered;
    boolean mSeekbarBroadcastIsRegistered;
    Intent intent;
    private static int songEnded = 0;
    LinearLayout scrollLinearLayout;
    ParallaxScrollView parallaxScrollView;
    private SweetAlertDialog progressBar;
    /**
     * Set on the first play request so that Song.podcastPost runs at most once for this fragment
     * instance.
     */
    private boolean sendPost=false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.podcast_player_layout, null);
        try {
            // PodcastsFragment.onItemClick stores one playlist entry under "json"; if parsing
            // fails the error is only logged and the field stays unset.
            this.podcastJsonObject=new JSONObject(getArguments().getString("json",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        initViews(view);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // On phones the first three menu items are hidden and disabled and the fourth is shown, so
        // the menu must hold at least four items; tablets keep the menu as inflated.
        if(Desing.isTabletDevice())
        {

        }
        else {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(0).setEnabled(false);
            menu.getItem(1).setEnabled(false);
            menu.getItem(2).setEnabled(false);
            menu.getItem(3).setVisible(true);
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // The flags prevent a second registration if onResume runs again without onPause, and they
        // make onPause unregister only what was registered, since unregistering an unknown
        // receiver throws.
        if(!mBufferBroadcastIsRegistered)
        {
            getActivity().registerReceiver(bufferBroadcastReceiver, new IntentFilter(
                    RadioService.PODCAST_BUFFER));
            mBufferBroadcastIsRegistered = true;
        }
        if(!mSeekbarBroadcastIsRegistered)
        {
            getActivity().registerReceiver(seekbarBroadcastReceiver, new IntentFilter(
                    RadioService.PODCAST_SEEKBAR));
            mSeekbarBroadcastIsRegistered = true;
        }
        try {
            // On every resume the service gets this episode's song_id with the
            // SERVICE_IS_PODCAST_PLAY action; a missing song_id key skips the request and is only
            // logged.
            Intent intent = new Intent(getActivity(), RadioService.class);
            intent.setAction(RadioService.SERVICE_IS_PODCAST_PLAY);
            intent.putExtra("song_id", this.podcastJsonObject.getString("song_id"));
            getActivity().startService(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBufferBroadcastIsRegistered)
        {
            getActivity().unregisterReceiver(bufferBroadcastReceiver);
            mBufferBroadcastIsRegistered=false;

        }
        if(mSeekbarBroadcastIsRegistered)
        {
            getActivity().unregisterReceiver(seekbarBroadcastReceiver);
            mSeekbarBroadcastIsRegistered=false;

        }
    }

    /**
     * Binds views and listeners, then fills text, theme and volume; it reads podcastJsonObject, so
     * it must run after the argument has been parsed.
     */
    public void initViews(View view)
    {
        parallaxScrollView=(ParallaxScrollView)view.findViewById(R.id.podcastParallaxScrollView);
        timeSeekBar=(SeekBar)view.findViewById(R.id.mp3seekBar);
        this.volumeSeekBar=(SeekBar)view.findViewById(R.id.mp3volumeSeekBar);
        timeTextView=(TextView)view.findViewById(R.id.mp3TimeTextView);
        descriptionTextView=(TextView)view.findViewById(R.id.mp3DescriptionTextView);
        playPauseButton=(ImageButton)view.findViewById(R.id.mp3playPauseImageButton);
        pauseButton=(ImageButton)view.findViewById(R.id.mp3pauseImageButton);
        muteVolumeImageView=(ImageView)view.findViewById(R.id.mp3muteVolumeImageView);
        maxVolumeImageView=(ImageView)view.findViewById(R.id.mp3fullVolumeImageView);
        titleTextView=(TextView)view.findViewById(R.id.podcstTitleTextView);
        scrollLinearLayout=(LinearLayout)view.findViewById(R.id.scrollLinearLayout);
        playPauseButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        muteVolumeImageView.setOnClickListener(this);
        maxVolumeImageView.setOnClickListener(this);
        this.timeSeekBar.setOnSeekBarChangeListener(mp3SeekListener);
        intent = new Intent(
                "com.unicornradio.almasaaradio.PodcastService.broadcastseekbar");
        try {
            this.descriptionTextView.setText(this.podcastJsonObject.getString("description"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setTextViews();
        initVolumeContorl();
        // Video episodes are played through PodCastHelper instead of the service, so the time bar
        // is hidden for them.
        if (PodCastHelper.getInstance().isVideoContent(this.podcastJsonObject)) {
            timeSeekBar.setVisibility(View.INVISIBLE);
        }
        // Phones take the background colour from Desing; Color.parseColor throws on a string it
        // cannot read.
        if(!Desing.isTabletDevice()) {
            String backgroundColor=Desing.getDesingColor("background_color");
            view.setBackgroundColor(Color.parseColor(backgroundColor));
            this.scrollLinearLayout.setBackgroundColor(Color.parseColor(backgroundColor));
        }
        // Touching the outer scroll view lets it intercept touches again, undoing the request made
        // by the description's listener below.
        parallaxScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                PodcastPlayerFragment2.this.descriptionTextView.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // Touching the description stops its parent from intercepting the gesture so the text can
        // scroll on its own; returning false leaves normal handling in place.
        this.descriptionTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                PodcastPlayerFragment2.this.descriptionTextView.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }
    /**
     * Applies light or dark icons, bar drawables and text colours, then sets the title and, if
     * there is one, the parallax header image.
     */
    public void setTextViews()
    {
        if(Desing.isLightMode()) {
            muteVolumeImageView.setImageResource(R.mipmap.light_volume_mute);
            maxVolumeImageView.setImageResource(R.mipmap.light_volume_on);
            volumeSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.light_scrubber_progress_horizontal));
            volumeSeekBar.setThumb(getResources().getDrawable(R.drawable.light_scrubber_control_selector));
            timeSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.light_scrubber_progress_horizontal));
            timeSeekBar.setThumb(getResources().getDrawable(R.drawable.light_scrubber_control_selector));
            playPauseButton.setImageResource(R.drawable.light_play_selector);
            pauseButton.setImageResource(R.drawable.light_pause_selector);
            timeTextView.setTextColor(Color.BLACK);
            descriptionTextView.setTextColor(Color.BLACK);
            titleTextView.setTextColor(Color.BLACK);
        }
        else {
            muteVolumeImageView.setImageResource(R.mipmap.dark_volume_mute);
            maxVolumeImageView.setImageResource(R.mipmap.dark_volume_on);
            volumeSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.dark_scrubber_progress_horizontal));
            volumeSeekBar.setThumb(getResources().getDrawable(R.drawable.dark_scrubber_control_selector));
            timeSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.dark_scrubber_progress_horizontal));
            timeSeekBar.setThumb(getResources().getDrawable(R.drawable.dark_scrubber_control_selector));
            playPauseButton.setImageResource(R.drawable.dark_play_selector);
            pauseButton.setImageResource(R.drawable.dark_pause_selector);
            timeTextView.setTextColor(Color.WHITE);
            descriptionTextView.setTextColor(Color.WHITE);
            titleTextView.setTextColor(Color.WHITE);
        }
        try {
            titleTextView.setText(this.podcastJsonObject.getString("name"));
            // An empty podcast_image leaves the scroll view without a header; otherwise a header
            // is inflated, attached, and Picasso loads the image into it.
            if(!this.podcastJsonObject.getString("podcast_image").equals(""))
            {
                View headerLayout=getActivity().getLayoutInflater().inflate(R.layout.paralle_scroll_header,parallaxScrollView,false);
                podastThumbImageView=(ImageView)headerLayout.findViewById(R.id.parralexImageView);
                parallaxScrollView.setParallaxView(headerLayout);
                Picasso.with(getActivity()).load(this.podcastJsonObject.getString("podcast_image")).into(this.podastThumbImageView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Maps the volume bar onto the music stream: its range is 0 to the stream's maximum and it
     * starts at the current volume.
     */
    public void initVolumeContorl()
    {
        audioManager=(AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar arg0)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean change)
            {
                // This also fires for setProgress calls from code, so the mute and full buttons
                // and onKeyUp change the volume just by moving the bar.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        });
    }
    /**
     * Consumes the volume key presses so that the change happens once, on key up, in onKeyUp.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP){
            return true;
        }else if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN){
            return true;
        }else{
            return false;
        }
    } 
    
    /**
     * Steps the music volume one notch, then copies the new level back into the bar; that
     * setProgress fires the bar's listener with the same value.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP){
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            return true;
        }else if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN){
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            return true;
        }else{
            return false;
        }
    }


    /**
     * Turns user drags on the time bar into seek requests for the service.
     */
    private SeekBar.OnSeekBarChangeListener mp3SeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.d("SeekBar", "onStopTrackingTouch");

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.d("SeekBar", "onStartTrackingTouch");

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int partialProgress,
                                      boolean fromUser) {
            Log.d("SeekBar", "onProgressChanged");

            // Only user drags are sent; the seekbar receiver's own setProgress calls would
            // otherwise echo back to the service as seeks.
            if (fromUser == true) {

                Intent intent = new Intent(RadioService.PODCAST_RECIEVER);
                // The progress is in the same unit as the "duration" extra that set the bar's
                // maximum.
                intent.putExtra("seek", seekBar.getProgress());
                getActivity().sendBroadcast(intent);

            }

        }
    };


    /**
     * The full and mute buttons just move the volume bar to its maximum or to 0 and let its
     * listener set the volume.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.mp3fullVolumeImageView:
                this.volumeSeekBar.setProgress(this.volumeSeekBar.getMax());
                break;
            case R.id.mp3muteVolumeImageView:
                this.volumeSeekBar.setProgress(0);
                break;
            case R.id.mp3pauseImageButton:
                pausePodcast();
                break;
            case R.id.mp3playPauseImageButton:
                playPodcast();
                break;
        }
    }
    /**
     * Updates the time bar and the time label from the service's position broadcasts.
     */
    private BroadcastReceiver seekbarBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            String songId = intent.getStringExtra("song_id");
            try {
                // Broadcasts for any other episode are ignored, so only this episode's progress is
                // shown.
                if (songId.equals(PodcastPlayerFragment2.this.podcastJsonObject.getString("song_id"))) {
                    int position = intent.getIntExtra("position", 0);
                    int duration = intent.getIntExtra("duration", 0);

                    timeSeekBar.setMax(duration);
                    timeSeekBar.setProgress(position);
                    // Example: position 65000 and duration 3725400 give the label
                    // "00:01:05/01:02:05", padded because the total has hours.
                    timeTextView.setText(converteCurrentMilisecondsToSeconds(position,converteTotalMilisecondsToSeconds(duration)) + "/" +converteTotalMilisecondsToSeconds(duration));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Sets the play and pause buttons from the "podcastBuffer" code; a missing extra counts as 0
     * and an unknown code changes nothing.
     */
    private BroadcastReceiver bufferBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            int bufferType = intent.getIntExtra("podcastBuffer", 0);
            switch (bufferType) {
                // Codes 0 and 2 show an enabled pause button; code 1 shows it disabled.
                case 0:
                    playPauseButton.setVisibility(View.INVISIBLE);
                    pauseButton.setVisibility(View.VISIBLE);
                    pauseButton.setEnabled(true);
                    break;
                case 1:
                    pauseButton.setVisibility(View.VISIBLE);
                    playPauseButton.setVisibility(View.INVISIBLE);
                    pauseButton.setEnabled(false);
                    break;
                case 2:
                    pauseButton.setVisibility(View.VISIBLE);
                    playPauseButton.setVisibility(View.INVISIBLE);
                    pauseButton.setEnabled(true);
                    break;
                // Codes 3 and 4 bring back an enabled play button; code 4 also shows the error.
                case 3:
                    playPauseButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.INVISIBLE);
                    playPauseButton.setEnabled(true);
                    break;
                case 4:
                    playPauseButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.INVISIBLE);
                    playPauseButton.setEnabled(true);
                    int errorType = intent.getIntExtra("errorType", 0);
                    // The int overload of Toast.makeText treats errorType as a string resource id.
                    Toast.makeText(PodcastPlayerFragment2.this.getActivity(),errorType, Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Posts the episode once, then either plays a video through PodCastHelper or starts the
     * service with the episode's JSON.
     */
    private void playPodcast()
    {
        if(!sendPost) {
            Song song =new Song();
            try {
                song.podcastPost(this.podcastJsonObject.getString("song_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The flag is set even when song_id was missing, so a failed post is not retried.
            this.sendPost=true;
        }
        if (PodCastHelper.getInstance().isVideoContent(this.podcastJsonObject)) {
            PodCastHelper.getInstance().playVideoPodcast(this.podcastJsonObject, getActivity());
        } else {
            // The static RadioPlayer field and the PODCAST_JSON extra both carry this episode to
            // the player side.
            RadioPlayer.podcastJsonObject = this.podcastJsonObject;
            Intent intent = new Intent(getActivity(),
                    RadioService.class);
            intent.setAction(RadioService.SERVICE_PODCAST_PLAY);
            intent.putExtra(RadioService.PODCAST_JSON, this.podcastJsonObject.toString());
            getActivity().startService(intent);
        }
    }
    /**
     * Pausing needs no episode data; the service gets only the SERVICE_PODCAST_PAUSE action.
     */
    private void pausePodcast()
    {
        Intent intent = new Intent(getActivity(),
                RadioService.class);
        intent.setAction(RadioService.SERVICE_PODCAST_PAUSE);
        getActivity().startService(intent);
    }
    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss when there is at least one hour. Example: 3725400
     * ms rounds to 3725 s, giving hour 1, minute 2 and second 5, so "01:02:05"; 65000 ms gives
     * "01:05".
     */
    private String converteTotalMilisecondsToSeconds(int milliseconds)
    {
        String timeString="00:00";
        // Rounds to the nearest second, so 1499 ms shows as "00:01" and 1500 ms as "00:02".
        int seconds = (int) Math.round(milliseconds*1.0/1000);
        int hour=seconds/3600;
        int minute = (seconds % 3600) / 60;
        int secondRemaining=seconds-(hour*3600)-(minute*60);

        String hourString=hour>9 ? hour+"" : "0"+hour;
        String minuteString =minute>9 ? minute+"" : "0"+minute;
        String secondString =secondRemaining>9?secondRemaining+"" :"0"+secondRemaining;
        if(hour>0)
        {
            timeString=hourString+":"+minuteString+":"+secondString;
        }
        else {
            timeString=minuteString+":"+secondString;
        }
        return timeString;

    }
    /**
     * Formats the current position to match the total's layout, e.g. 300000 ms against "01:02:05"
     * becomes "00:05:00".
     */
    private String converteCurrentMilisecondsToSeconds(int milliseconds,String totalTime)
    {
        String timeString=converteTotalMilisecondsToSeconds(milliseconds);
        // pad to hh:mm:ss when the total duration is shown with hours
        if(totalTime.length()==8 && timeString.length()<8)
        {
            timeString="00:"+timeString;
        }
        return timeString;

    }

}
