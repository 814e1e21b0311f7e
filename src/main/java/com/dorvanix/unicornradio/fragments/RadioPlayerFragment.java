/*
 * Drives and shows the radio player for one station out of the stored channel list. onCreateView
 * resolves the station index and draws the station. onStart registers for RadioService's buffer
 * broadcasts and either auto-plays or asks the service for its current state. Commands go to the
 * service as intents from sendServiceAction. Answers come back as broadcasts to showBufferState,
 * which sets isPlaying, the status text, the play button and the song metadata. goToRadio and the
 * slider change the current station, and a radio that is already running switches with them.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.RadioPlayer;
import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.adapters.RadioRecycleAdapter;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The station player. Arguments: "position" (station index, defaults to the current station) and
 * "custom_auto_play" ("yes" plays the station once the player opens or switches to it). Playback
 * runs in RadioService; this screen follows it through the BROADCAST_BUFFER broadcast.
 */
public class RadioPlayerFragment extends Fragment implements View.OnClickListener, RadioRecycleAdapter.RadioClickListener {

    /**
     * Values of the service broadcast's "buffering" extra, one per state handled in
     * showBufferState.
     */
    private static final int BUFFER_LOADING = 1;
    private static final int BUFFER_PLAYING = 2;
    private static final int BUFFER_STOPPED = 3;
    private static final int BUFFER_ERROR = 4;
    private static final int BUFFER_METADATA = 5;

    JSONArray stationJsonArray;
    int position;
    /**
     * Set only from service broadcasts, so it stays false until the service has reported playing.
     */
    boolean isPlaying;

    TextView stationNameTextView;
    TextView statusTextView;
    TextView songTextView;
    TextView artistTextView;
    ImageView stationImageView;
    ImageView coverImageView;
    ImageButton playImageButton;
    RecyclerView stationRecyclerView;
    RadioRecycleAdapter radioRecycleAdapter;

    /**
     * Keeps registration and unregistration paired across onStart and onStop, so the receiver is
     * never registered twice or unregistered when absent.
     */
    private boolean isReceiverRegistered;

    private BroadcastReceiver bufferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without "buffering" is treated as stopped.
            showBufferState(intent.getIntExtra("buffering", BUFFER_STOPPED), intent);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.radio_player_layout, container, false);
        if (getArguments() == null) {
            // Later code reads and writes the arguments without null checks, so an empty bundle is
            // made here.
            setArguments(new Bundle());
        }
        stationJsonArray = Channel.getJsonObject(Channel.getPreference());
        if (stationJsonArray == null) {
            stationJsonArray = new JSONArray();
        }
        position = getArguments().getInt("position", Channel.getCurrentStation());
        // An index outside the list falls back to the first station; for example index 5 with 3
        // stations becomes 0. With no stations it is also 0, and getStation then returns null.
        if (position < 0 || position >= stationJsonArray.length()) {
            position = 0;
        }

        initViews(view);
        showStation();
        setHasOptionsMenu(true);
        return view;
    }

    private void initViews(View view) {
        stationNameTextView = (TextView) view.findViewById(R.id.stationNameTextView);
        statusTextView = (TextView) view.findViewById(R.id.radioStatusTextView);
        songTextView = (TextView) view.findViewById(R.id.songNameTextView);
        artistTextView = (TextView) view.findViewById(R.id.artistNameTextView);
        stationImageView = (ImageView) view.findViewById(R.id.stationImageView);
        coverImageView = (ImageView) view.findViewById(R.id.coverImageView);
        playImageButton = (ImageButton) view.findViewById(R.id.radioPlayImageButton);
        stationRecyclerView = (RecyclerView) view.findViewById(R.id.stationRecyclerView);

        playImageButton.setOnClickListener(this);

        int textColor = Desing.isLightMode() ? Color.BLACK : Color.WHITE;
        stationNameTextView.setTextColor(textColor);
        statusTextView.setTextColor(textColor);
        songTextView.setTextColor(textColor);
        artistTextView.setTextColor(textColor);
        if (!Desing.isTabletDevice()) {
            view.setBackgroundColor(Color.parseColor(Desing.getDesingColor(Desing.BACKGROUND_COLOR)));
        }

        // The station slider is shown only when the setup turns it on.
        if (AppSetup.isSlider()) {
            // The adapter is given the current index; showStation replaces it whenever the station
            // changes.
            radioRecycleAdapter = new RadioRecycleAdapter(position);
            radioRecycleAdapter.setOnItemClickListener(this);
            stationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            stationRecyclerView.setAdapter(radioRecycleAdapter);
            stationRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isReceiverRegistered) {
            IntentFilter filter = new IntentFilter(RadioService.BROADCAST_BUFFER);
            // From Android 14 a receiver of the app's own broadcasts must say it is not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(bufferReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(bufferReceiver, filter);
            }
            isReceiverRegistered = true;
        }

        if ("yes".equals(getArguments().getString("custom_auto_play"))) {
            // Removed before playing, so later onStart calls, such as on returning to the app,
            // only query the service instead of restarting playback.
            getArguments().remove("custom_auto_play");
            playRadio();
        } else {
            // Asks the service for its state; it answers with the playing state and the last
            // metadata, or with "stopped".
            sendServiceAction(RadioService.SERVICE_IS_PLAY, null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isReceiverRegistered) {
            // The receiver was registered on the activity, so it is unregistered there as well.
            getActivity().unregisterReceiver(bufferReceiver);
            isReceiverRegistered = false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The shared menu has no fixed layout on tablets, and fewer than four items would make the
        // index calls below fail, so both cases leave the menu as it is.
        if (Desing.isTabletDevice() || menu.size() < 4) {
            return;
        }
        // The player shows share and liked songs; the right bar stays hidden.
        menu.getItem(0).setVisible(false);
        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setVisible(true);
        menu.getItem(1).setEnabled(true);
        menu.getItem(2).setVisible(true);
        menu.getItem(2).setEnabled(true);
        menu.getItem(3).setVisible(true);
    }

    /**
     * Makes the station at position the current one. A running radio switches to it at once; a
     * "custom_auto_play" argument of "yes" starts it.
     */
    public void goToRadio(int position) {
        this.position = position;
        Channel.setCurrentStation(position);
        // Stored in the arguments so that onCreateView, if the view is built later, opens on this
        // station.
        if (getArguments() != null) {
            getArguments().putInt("position", position);
        }
        if (getView() == null) {
            // Not on screen: the position is read back when the view is created, and a running
            // radio switches then.
            if (getArguments() != null && isRadioRunning()) {
                getArguments().putString("custom_auto_play", "yes");
            }
            return;
        }
        showStation();
        // The auto-play request is used once and cleared; without it, an already running radio
        // switches to the new station anyway.
        if (getArguments() != null && "yes".equals(getArguments().getString("custom_auto_play"))) {
            getArguments().remove("custom_auto_play");
            playRadio();
        } else if (isRadioRunning()) {
            playRadio();
        }
    }

    public int getPosition() {
        return position;
    }

    /**
     * Returns null when the index is outside the list, including when the list is empty, so
     * callers only need a null check.
     */
    public JSONObject getStation() {
        try {
            return stationJsonArray.getJSONObject(position);
        } catch (Exception e) {
            return null;
        }
    }

    private void showStation() {
        // The song, artist and cover shown belong to the previous station, so they are cleared
        // until new metadata arrives.
        Channel.setCurrentStation(position);
        JSONObject station = getStation();
        songTextView.setText("");
        artistTextView.setText("");
        coverImageView.setVisibility(View.GONE);
        if (station == null) {
            stationNameTextView.setText("");
            return;
        }
        stationNameTextView.setText(station.optString(Channel.channel_name));
        String imageUrl = station.optString(Channel.bg_image);
        // Stations without their own background image fall back to the logo banner; when that is
        // also empty, nothing is loaded.
        if (imageUrl.isEmpty()) {
            imageUrl = Desing.logoBanner();
        }
        if (!imageUrl.isEmpty()) {
            Picasso.with(getActivity()).load(imageUrl).into(stationImageView);
        }
        // Only when the slider is on: a new adapter is built with the new index, and the list
        // scrolls so that station is in view.
        if (radioRecycleAdapter != null) {
            radioRecycleAdapter = new RadioRecycleAdapter(position);
            radioRecycleAdapter.setOnItemClickListener(this);
            stationRecyclerView.setAdapter(radioRecycleAdapter);
            stationRecyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == playImageButton) {
            // isPlaying follows the last broadcast, so the button stops or plays according to what
            // the service last reported.
            if (isPlaying) {
                stopRadio();
            } else {
                playRadio();
            }
        }
    }

    @Override
    public void onRadioClick(int position, View view) {
        goToRadio(position);
    }

    public void playRadio() {
        JSONObject station = getStation();
        if (station == null) {
            return;
        }
        // Both the saved index and the current station are updated before the service is asked to
        // play, so they already hold the new station when it reports back.
        RadioPlayer.lastSaveIndex = position;
        Channel.setCurrentStation(position);
        // A running radio is switched to the new station; otherwise it is started.
        if (isRadioRunning()) {
            sendServiceAction(RadioService.SERVICE_STOP_AND_PLAY, station.toString());
        } else {
            sendServiceAction(RadioService.SERVICE_PLAY, station.toString());
        }
        if (statusTextView != null) {
            // The status shows "connecting" at once; the service's broadcasts replace it as its
            // state changes.
            statusTextView.setText(R.string.connecting_to_staion);
        }
    }

    private boolean isRadioRunning() {
        // Before any broadcast has set isPlaying, the shared flag in CommonCode still shows
        // whether a radio is running.
        return isPlaying || CommonCode.getInstance().isRadioPlaying;
    }

    public void stopRadio() {
        sendServiceAction(RadioService.SERVICE_STOP, null);
    }

    private void sendServiceAction(String action, String stationJson) {
        Context context = getActivity();
        // Without an activity there is no context to start the service from, so the action is
        // dropped.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, RadioService.class);
        intent.setAction(action);
        if (stationJson != null) {
            intent.putExtra(RadioService.STATION_JSON, stationJson);
        }
        // startService hands the intent to the running service, or starts the service first if it
        // is not running.
        context.startService(intent);
    }

    private void showBufferState(int state, Intent intent) {
        // Broadcasts can arrive while the view is torn down, and the views below would then be
        // unusable.
        if (getView() == null) {
            return;
        }
        switch (state) {
            case BUFFER_LOADING:
                statusTextView.setText(R.string.buffring);
                break;
            case BUFFER_PLAYING:
                isPlaying = true;
                statusTextView.setText(R.string.radio_playing);
                playImageButton.setImageResource(R.mipmap.ic_pause_r_2);
                break;
            case BUFFER_STOPPED:
                isPlaying = false;
                statusTextView.setText(R.string.radio_stopped);
                playImageButton.setImageResource(R.mipmap.ic_play_r_2);
                break;
            case BUFFER_ERROR:
                isPlaying = false;
                // errorType is a string resource id, and 0 means none. An unknown id throws inside
                // the try block and falls back to the generic message.
                int errorType = intent.getIntExtra("errorType", 0);
                String message;
                try {
                    message = errorType != 0 ? getString(errorType) : getString(R.string.radio_error);
                } catch (Exception e) {
                    message = getString(R.string.radio_error);
                }
                statusTextView.setText(message);
                playImageButton.setImageResource(R.mipmap.ic_play_r_2);
                break;
            case BUFFER_METADATA:
                // Metadata only comes from a playing stream, so the button is switched to pause
                // here too.
                isPlaying = true;
                playImageButton.setImageResource(R.mipmap.ic_pause_r_2);
                showMetadata(intent.getStringExtra("metadata"));
                break;
            default:
                break;
        }
    }

    private void showMetadata(String metadata) {
        try {
            // Text that is not valid JSON is logged, and the screen keeps what it already shows.
            JSONObject json = new JSONObject(metadata);
            String cover = "";
            // Metadata that is neither a song nor a schedule leaves the song and artist text as
            // they are and hides the cover.
            if (json.optBoolean("is_song")) {
                songTextView.setText(json.optString("song_name"));
                artistTextView.setText(json.optString("artist_name"));
                cover = coverUrl(json.optJSONObject("artist_json"));
            } else if (json.optBoolean("is_schedule")) {
                songTextView.setText(json.optString("title"));
                artistTextView.setText(getString(R.string.app_name));
                // The small schedule thumbnail is preferred; the full image is used only when it
                // is missing.
                cover = json.optString("sch_thumb_150");
                if (cover.isEmpty()) {
                    cover = json.optString("sch_image");
                }
            }
            if (cover.isEmpty()) {
                coverImageView.setVisibility(View.GONE);
            } else {
                coverImageView.setVisibility(View.VISIBLE);
                Picasso.with(getActivity()).load(cover).into(coverImageView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The artist look-ups answer in different shapes; the first one found gives the cover.
     */
    private String coverUrl(JSONObject artistJson) {
        if (artistJson == null) {
            return "";
        }
        try {
            if (artistJson.has("data")) {
                return artistJson.getJSONArray("data").getJSONObject(0).getJSONObject("track").getString("imageurl");
            } else if (artistJson.has("thumb_image_360")) {
                return artistJson.getString("thumb_image_360");
            } else if (artistJson.has("thumb_image")) {
                return artistJson.getString("thumb_image");
            } else if (artistJson.has("artist")) {
                JSONArray images = artistJson.getJSONObject("artist").getJSONArray("image");
                // The last image in the list is used; for example, with 3 images index 2. An empty
                // list gives index -1 and falls through to "".
                return images.getJSONObject(images.length() - 1).getString("#text");
            } else if (artistJson.has("results")) {
                return artistJson.getJSONArray("results").getJSONObject(0).getString("artworkUrl100");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Share text for the station on screen, used by the main screen's share item.
     */
    public String getShareText() {
        JSONObject station = getStation();
        String name = station != null ? station.optString(Channel.channel_name) : "";
        // The share text is filled with the station name and the app name; without a station the
        // name part is "".
        return String.format(getString(R.string.share_station), name, getString(R.string.app_name));
    }
}
