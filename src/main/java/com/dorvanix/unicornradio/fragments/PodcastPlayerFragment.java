/*
 * Plays one podcast episode described by a JSON string passed in the "json" argument. Playback
 * runs in PodcastService, which this fragment drives with ACTION_PLAY and ACTION_PAUSE intents.
 * The service reports back by broadcasts: buffering codes go to showPD, and position updates go to
 * updateUI. The episode's "mp3" is compared with the static PodcastService.mp3Url, and that state
 * is read together with isPlaying, isPause and NewRadioService.isPlaying to pick the play or pause
 * icon. Both receivers are registered in onResume and unregistered in onPause. Dragging the time
 * bar broadcasts the new position, and the volume bar sets the STREAM_MUSIC volume directly.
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
import android.text.method.ScrollingMovementMethod;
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
import com.dorvanix.unicornradio.NewRadioService;
import com.dorvanix.unicornradio.PodcastService;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Song;
import com.poliveira.apps.parallaxlistview.ParallaxScrollView;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class PodcastPlayerFragment extends Fragment implements View.OnClickListener {

    TextView descriptionTextView,timeTextView,titleTextView;
    ImageButton playPauseButton;
    ImageButton pauseButton;
    SeekBar timeSeekBar;
    SeekBar volumeSeekBar;
    ImageView muteVolumeImageView;
    ImageView maxVolumeImageView,podastThumbImageView;
    /**
     * Parsed once in onCreateView; the views read its name, description, mp3, podcast_image and
     * song_id keys.
     */
    JSONObject podcastJsonObject;
    /**
     * Flags that keep registration and unregistration of the two receivers paired across onResume
     * and onPause.
     */
    boolean mBroadcastIsRegistered;
    /**
     * A single broadcast intent, created in initViews, that each user seek reuses with a new
     * "seekpos" extra.
     */
    Intent intent;
    /**
     * Refers only to the most recent buffering dialog; BufferDialogue replaces it each time it
     * runs.
     */
    private SweetAlertDialog progressBar;
    private boolean mBufferBroadcastIsRegistered;
    private boolean sendPost=false;
    AudioManager audioManager;
    /**
     * Static, so the last song_ended value from updateUI is shared by every instance of this
     * fragment.
     */
    private static int songEnded;
    private int seekMax;
    ParallaxScrollView parallaxScrollView;
    LinearLayout scrollLinearLayout;
    public static final String BROADCAST_SEEKBAR = "com.unicornradio.almasaaradio.seekbar";



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.podcast_player_layout,null);
        try {
            // An absent argument falls back to "", which org.json rejects; the exception is only
            // logged, and the field keeps its previous value.
            podcastJsonObject = new JSONObject(getArguments().getString("json",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initViews(view);
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (Desing.isTabletDevice()) {
            return;
        }
        // Same phone-only menu rule as the news list: items 0 to 2 hidden and disabled, item 3
        // shown, so at least four items are required.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);

        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);

        menu.getItem(3).setVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering happens only when the flag says registered, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        if (mBufferBroadcastIsRegistered) {
            getActivity().unregisterReceiver(broadcastBufferReceiver);
            mBufferBroadcastIsRegistered = false;
        }
        if (mBroadcastIsRegistered) {
            getActivity().unregisterReceiver(broadcastReciever);
            mBroadcastIsRegistered = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // check if broadcast buffer is registred then register
        if (!mBufferBroadcastIsRegistered) {
            getActivity().registerReceiver(broadcastBufferReceiver,
                    new IntentFilter(PodcastService.BROADCAST_BUFFER));
            mBufferBroadcastIsRegistered = true;
        }

        if (!mBroadcastIsRegistered) {
            getActivity().registerReceiver(broadcastReciever, new IntentFilter(
                    PodcastService.BROADCAST_ACTION));
            mBroadcastIsRegistered = true;
        }

        // check if audio playing
        if (NewRadioService.isPlaying) {
            playPauseButton.setImageResource(Desing.isLightMode() ? R.drawable.light_play_selector : R.drawable.dark_play_selector);
        } else if (PodcastService.isPlaying) {
            try {
                if (podcastJsonObject.getString("mp3").equals(PodcastService.mp3Url)) {
                    if (PodcastService.isPause) {
                        playPauseButton.setImageResource(Desing.isLightMode() ? R.drawable.light_play_selector : R.drawable.dark_play_selector);
                    } else {
                        playPauseButton.setImageResource(Desing.isLightMode() ? R.drawable.light_pause_selector : R.drawable.dark_pause_selector);
                    }
                } else {
                    playPauseButton.setImageResource(Desing.isLightMode() ? R.drawable.light_play_selector : R.drawable.dark_play_selector);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            playPauseButton.setImageResource(Desing.isLightMode() ? R.drawable.light_play_selector : R.drawable.dark_play_selector);
        }
    }

    public void initViews(View view) {

        parallaxScrollView=(ParallaxScrollView)view.findViewById(R.id.podcastParallaxScrollView);
        timeSeekBar = (SeekBar) view.findViewById(R.id.mp3seekBar);
        volumeSeekBar=(SeekBar)view.findViewById(R.id.mp3volumeSeekBar);
        timeTextView = (TextView) view.findViewById(R.id.mp3TimeTextView);
        descriptionTextView = (TextView) view.findViewById(R.id.mp3DescriptionTextView);
        playPauseButton = (ImageButton) view.findViewById(R.id.mp3playPauseImageButton);
        pauseButton = (ImageButton) view.findViewById(R.id.pauseImageButton);
        muteVolumeImageView = (ImageView) view.findViewById(R.id.mp3muteVolumeImageView);
        maxVolumeImageView = (ImageView) view.findViewById(R.id.mp3fullVolumeImageView);
        titleTextView=(TextView)view.findViewById(R.id.podcstTitleTextView);
        scrollLinearLayout=(LinearLayout)view.findViewById(R.id.scrollLinearLayout);

        playPauseButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        muteVolumeImageView.setOnClickListener(this);
        maxVolumeImageView.setOnClickListener(this);
        timeSeekBar.setOnSeekBarChangeListener(mp3SeekListener);

        // The action comes from PodcastService.BROADCAST_SEEKBAR; mp3SeekListener sends this
        // intent.
        intent = new Intent(
                PodcastService.BROADCAST_SEEKBAR);


        try {
            descriptionTextView.setText(podcastJsonObject.getString("description"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Scroll support lets a long description scroll inside its own text view within the
        // parallax scroll view.
        descriptionTextView.setScrollbarFadingEnabled(true);
        descriptionTextView.setMovementMethod(new ScrollingMovementMethod());
        descriptionTextView.setSelected(true);
        descriptionTextView.setFocusableInTouchMode(true);

        setTextViews();
        initVolumeContorl();

        if (!Desing.isTabletDevice()) {
            String backgroundColor = Desing.getDesingColor("background_color");
            view.setBackgroundColor(Color.parseColor(backgroundColor));
            scrollLinearLayout.setBackgroundColor(Color.parseColor(backgroundColor));
        }

        // Touch handling is split between the two scroll areas. A touch on the description asks
        // its parent not to intercept, so the text scrolls itself. A touch on the outer scroll
        // view lifts that request again. Both listeners return false, so normal touch handling
        // still runs.
        parallaxScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                descriptionTextView.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        descriptionTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                descriptionTextView.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    public void setTextViews() {
        // Applies the light or dark theme to icons, both seek bars and the text colours, and
        // starts the button on its play icon.
        if (Desing.isLightMode()) {
            muteVolumeImageView.setImageResource(R.mipmap.light_volume_mute);
            maxVolumeImageView.setImageResource(R.mipmap.light_volume_on);
            volumeSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.light_volume_progress));
            volumeSeekBar.setThumb(getResources().getDrawable(R.drawable.light_thumb));

            timeSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.light_volume_progress));
            timeSeekBar.setThumb(getResources().getDrawable(R.drawable.light_thumb));
            playPauseButton.setImageResource(R.drawable.light_play_selector);

            timeTextView.setTextColor(Color.BLACK);
            descriptionTextView.setTextColor(Color.BLACK);
            titleTextView.setTextColor(Color.BLACK);

        } else {
            muteVolumeImageView.setImageResource(R.mipmap.dark_volume_mute);
            maxVolumeImageView.setImageResource(R.mipmap.dark_volume_on);
            volumeSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.dark_volume_progress));
            volumeSeekBar.setThumb(getResources().getDrawable(R.drawable.dark_thumb));

            timeSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.dark_volume_progress));
            timeSeekBar.setThumb(getResources().getDrawable(R.drawable.dark_thumb));
            playPauseButton.setImageResource(R.drawable.dark_play_selector);

            timeTextView.setTextColor(Color.WHITE);
            descriptionTextView.setTextColor(Color.WHITE);
            titleTextView.setTextColor(Color.WHITE);
        }
        try {
            titleTextView.setText(podcastJsonObject.getString("name"));
            // The parallax header is created only for a non-empty podcast_image. Picasso then
            // loads that URL into the header's image view asynchronously.
            if(!(podcastJsonObject.getString("podcast_image")).equals("")){
            View feed= getActivity().getLayoutInflater().inflate(R.layout.paralle_scroll_header, parallaxScrollView, false);
                podastThumbImageView=(ImageView)feed.findViewById(R.id.parralexImageView);
                parallaxScrollView.setParallaxView(feed);
                Picasso.with(getActivity()).load(podcastJsonObject.getString("podcast_image")).into(podastThumbImageView);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void initVolumeContorl() {
        // initiate audio
        audioManager = (AudioManager) (getActivity().getSystemService(Context.AUDIO_SERVICE));

        // The bar's range is 0 to the device's maximum music volume, and it starts at the current
        // level, so one progress step is one volume step.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so programmatic setProgress calls also change the
                // volume. The mute and max buttons and the key handlers rely on this. Flag 0 means
                // no system volume UI is shown.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    // update seekbar by keyboard
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        return false;
    }

    // update seekbar by keybord
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
            // Re-reads the real volume after the step so the bar matches it. The resulting
            // onProgressChanged sets that same level again.
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            return true;
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.mp3muteVolumeImageView:
                // Setting progress to 0 or to the maximum goes through the volume listener, which
                // applies it to STREAM_MUSIC.
                volumeSeekBar.setProgress(0);
                break;
            case R.id.mp3fullVolumeImageView:
                volumeSeekBar.setProgress(volumeSeekBar.getMax());
                break;
            case R.id.mp3playPauseImageButton:
                playPauseAction();
                break;
            default:
                break;
        }
    }

    private void playPauseAction() {
        // sendPost is false here, so each tap passes the episode's song_id to Song.podcastPost
        // before playback is handled.
        if(!sendPost){
            Song song=new Song();
            try {
                song.podcastPost(podcastJsonObject.getString("song_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // stop station if playing
        getActivity().stopService(new Intent(getActivity(), RadioService.class));

        if (PodcastService.isPlaying) {

            try {
                // For this same episode, ACTION_PAUSE is sent whether or not it is paused, and
                // only the icon differs by the old isPause. Paused shows the pause icon; playing
                // shows play.
                if (podcastJsonObject.getString("mp3").equals(PodcastService.mp3Url)) {// check for active player

                    if (PodcastService.isPause) {// check for active pause
                        Intent intent = new Intent(getActivity(), PodcastService.class);
                        intent.setAction(PodcastService.ACTION_PAUSE);
                        getActivity().startService(intent);
                        playPauseButton.setImageResource(Desing.isLightMode() ? R.drawable.light_pause_selector : R.drawable.dark_pause_selector);
                    } else {
                        Intent intent = new Intent(getActivity(), PodcastService.class);
                        intent.setAction(PodcastService.ACTION_PAUSE);
                        getActivity().startService(intent);
                        playPauseButton.setImageResource(Desing.isLightMode() ? R.drawable.light_play_selector : R.drawable.dark_play_selector);
                    }
                } else {
                    // A different episode is playing, so that service is stopped before a fresh
                    // ACTION_PLAY carries this episode's mp3 URL.
                    getActivity().stopService(new Intent(getActivity(), PodcastService.class));
                    Intent intent = new Intent(getActivity(), PodcastService.class);
                    intent.setAction(PodcastService.ACTION_PLAY);
                    intent.putExtra("mp3", podcastJsonObject.getString("mp3"));
                    getActivity().startService(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // no podcast playing
            Intent intent = new Intent(getActivity(), PodcastService.class);
            intent.setAction(PodcastService.ACTION_PLAY);
            try {
                intent.putExtra("mp3", podcastJsonObject.getString("mp3"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getActivity().startService(intent);
        }
    }

    // create buffering dialog
    private void BufferDialogue() {

        progressBar = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        progressBar.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressBar.setTitleText(getString(R.string.buffring));
        progressBar.setContentText(getString(R.string.connecting_to_staion));
        // Cancelable, so the user can dismiss the buffering dialog while the play button stays
        // unclickable until another code arrives.
        progressBar.setCancelable(true);
        progressBar.show();
    }

    /*
     * Show progres dialogue
     */
    private void showPD(Intent intent) {
        // The "buffering" extra is a string; a missing or non-numeric value makes parseInt throw
        // NumberFormatException. Codes handled: 0 buffering done, 1 buffering started, 2 stopped,
        // 3 server error. Any other value is ignored.
        int bufferValue = Integer.parseInt(intent.getStringExtra("buffering"));
        switch (bufferValue) {
            case 0:// buffering stop


                if (progressBar != null) {
                    progressBar.dismiss();
                }

                playPauseButton.setClickable(true);
                playPauseButton.setImageResource(Desing.isLightMode() ? R.drawable.light_pause_selector : R.drawable.dark_pause_selector);


                break;
            case 1:// begin buffering

                // The button stays unclickable while buffering, so taps cannot send more intents
                // until code 0, 2 or 3 re-enables it.
                BufferDialogue();
                playPauseButton.setClickable(false);
                break;
            case 2:// stop
                if (progressBar != null) {
                    progressBar.dismiss();
                }

                playPauseButton.setImageResource(Desing.isLightMode() ? R.drawable.light_play_selector : R.drawable.dark_play_selector);
                playPauseButton.setClickable(true);
                break;

            case 3:// erroredServer
                if (progressBar != null) {
                    progressBar.dismiss();
                }

                // On a server error the static service flags are cleared here, so onResume and the
                // next tap treat the podcast as not playing.
                PodcastService.isPlaying=false;
                PodcastService.isPause=false;
                Toast.makeText(getActivity().getApplicationContext(),
                        R.string.server_down, Toast.LENGTH_LONG).show();
                playPauseButton.setImageResource(Desing.isLightMode() ? R.drawable.light_play_selector : R.drawable.dark_play_selector);
                playPauseButton.setClickable(true);
                break;
            default:
                break;
        }
    }
    /*
     * brodcast for buffuring
     */
    private BroadcastReceiver broadcastBufferReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            showPD(intent);
        }
    };

    private BroadcastReceiver broadcastReciever = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Position updates are ignored unless the service's current mp3 is this episode's,
                // so progress from another episode is not shown here.
                if(podcastJsonObject.getString("mp3").equals(PodcastService.mp3Url)){
                  updateUI(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /*
    * update media seek bar
    */
    private void updateUI(Intent serviceIntent) {
        // All three extras are strings parsed with parseInt, and the two time values are treated
        // as milliseconds. For example, mediamax "3725000" and counter "65000" display "00:01:05 /
        // 01:02:05".
        String counter = serviceIntent.getStringExtra("counter");
        String mediamax = serviceIntent.getStringExtra("mediamax");
        String strSongEnded = serviceIntent.getStringExtra("song_ended");
        int seekProgress = Integer.parseInt(counter);

        seekMax = Integer.parseInt(mediamax);
        songEnded = Integer.parseInt(strSongEnded);
        timeSeekBar.setMax(seekMax);
        // setProgress here is not from the user, so mp3SeekListener does not broadcast it back to
        // the service.
        timeSeekBar.setProgress(seekProgress);


        String tootalTime = converteTotalMilisecondsToSeconds(seekMax);
        String currentTime = converteCurrentMilisecondsToSeconds(
                seekProgress, tootalTime);
        timeTextView.setText(currentTime + " / " + tootalTime);


        // A song_ended value of 1 puts the button back to its play icon.
        if (songEnded == 1) {
            playPauseButton.setImageResource(Desing.isLightMode() ? R.drawable.light_play_selector : R.drawable.dark_play_selector);
        }
    }

    /*
     * on change media seekbar
     */
    private SeekBar.OnSeekBarChangeListener mp3SeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only user drags are broadcast, once per progress change during the drag rather than
            // once on release.
            if (fromUser) {
                int seekPos = seekBar.getProgress();
                intent.putExtra("seekpos", seekPos);
                getActivity().sendBroadcast(intent);
            }
        }
    };
    /*
     * to time string
     */
    private String converteTotalMilisecondsToSeconds(int milliseconds) {
        // Rounds to whole seconds, so 1499 ms gives 1 s and 1500 ms gives 2 s. For 3725 s: 1 hour,
        // (3725/60)%60 = 2 minutes, 3725-3600-120 = 5 seconds, giving "01:02:05". Without hours it
        // gives "mm:ss".
        int seconds = (int) Math.round((milliseconds * 1.0) / 1000.0);
        int hours = seconds / (60 * 60);
        int minures = (seconds / 60) % 60;
        int second = seconds - (hours * 3600) - (minures * 60);

        String hoursStr = hours > 9 ? hours + "" : "0" + hours;
        String minuresStr = minures > 9 ? minures + "" : "0" + minures;
        String secondStr = second > 9 ? second + "" : "0" + second;
        if (hours > 0) {
            return hoursStr + ":" + minuresStr + ":" + secondStr;
        } else {
            return minuresStr + ":" + secondStr;
        }
    }

    private String converteCurrentMilisecondsToSeconds(int milliseconds,
                                                       String totalTime) {
        String time = converteTotalMilisecondsToSeconds(milliseconds);


        // Pads the current time to hh:mm:ss when the total has an hours field, so both sides
        // match. For example, "01:05" against "01:02:05" becomes "00:01:05". A total of 100 hours
        // or more is longer than 8 characters, so no padding is added.
        if (totalTime.length() == 8 && time.length() < 8) {
            return "00:" + time;
        }
        return time;

    }


}
