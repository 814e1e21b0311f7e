/*
 * Shows one episode in a parallax header above a list of other episodes from the same season, all
 * driven by the episode JSON stored under the "json" argument. initView builds the header and
 * calls initTopEpisode, which fills the header from that JSON and, only if every field parsed,
 * calls initMoreEpisode to fetch the rest of the season with Volley. Tapping a list row writes
 * that row's JSON back into the arguments and reruns initTopEpisode, so the header and the list
 * both refresh for the new episode. The header image button (onClick) and the play buttons in the
 * rows (onPlayButtonClicked) use the same rule: YouTube playback for "EPISODE_YOUTUBE", otherwise
 * standard playback, followed by updateEpisodeViews.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonArrayRequest;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.EpisodesAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.assets.VodPlayInterface;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.poliveira.apps.parallaxlistview.ParallaxListView;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeFragment extends VodFragment implements View.OnClickListener, VodPlayInterface,
        AdapterView.OnItemClickListener {

    /**
     * Header views found once in initView; every initTopEpisode call writes into them again.
     */
    TextView episodeDescriptionTextView;
    TextView numberTextView;
    TextView nameTextView;
    ImageButton episodeImageButton;
    ImageView episodeImageView;
    ParallaxListView episodeListView;
    ImageView dividerImageView;
    TextView newTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The null parent means the layout params on the layout's root element are not applied.
        View rootView = inflater.inflate(R.layout.fragment_episode, null);
        initView(rootView);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // On tablets the menu stays as the superclass built it. On phones the first three items
        // are hidden and disabled and the fourth is shown, so the menu must hold at least four
        // items or getItem throws.
        if (Desing.isTabletDevice()) {
            return;
        }

        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);

        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);

        menu.getItem(3).setVisible(true);
    }

    private void initView(View view) {

        episodeListView = (ParallaxListView) view.findViewById(R.id.episodeList);

        // The list is passed as parent so the header gets list layout params, but it is not
        // attached here; setParallaxView attaches it as the parallax header.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.top_episode_layout, episodeListView, false);
        nameTextView = (TextView) headerView.findViewById(R.id.episodeTextView);
        episodeImageView = (ImageView) headerView.findViewById(R.id.episodeImageView);
        episodeImageButton = (ImageButton) headerView.findViewById(R.id.episodeImageButton);
        numberTextView = (TextView) headerView.findViewById(R.id.numberTextView);
        newTextView = (TextView) headerView.findViewById(R.id.newTextView);
        episodeDescriptionTextView = (TextView) headerView.findViewById(R.id.descriptionTextView);
        dividerImageView = (ImageView) headerView.findViewById(R.id.dividerImageView);


        episodeListView.setParallaxView(headerView);
        episodeListView.getParameters().setZoomEnable(false);
        episodeListView.getParameters().setScrollMultiplier(0.5f);
        episodeListView.getParameters().setZoomFactor(1.0f);

        episodeImageButton.setOnClickListener(this);
        episodeListView.setOnItemClickListener(this);

        // Runs after the listeners are set, so the header is filled as soon as the view is built.
        initTopEpisode();
    }

    private void initTopEpisode() {

        try {
            // A missing argument gives "", and new JSONObject("") throws. The catch below then
            // leaves the header blank and skips initMoreEpisode, as it does for any missing key.
            JSONObject jsonObject = new JSONObject(getArguments().getString("json", ""));

            nameTextView.setText(jsonObject.getString("episode_name"));
            // An empty image URL uses the bundled icon. Otherwise Picasso loads the URL and shows
            // the same icon while loading and on error.
            if (jsonObject.getString("episode_image").isEmpty()) {
                episodeImageView.setImageResource(R.mipmap.icon);
            } else {
                Picasso.with(getContext()).load(jsonObject.getString("episode_image")).placeholder(R.mipmap.icon).error(R.mipmap.icon).into(episodeImageView);
            }
            // For example, an episode_number of "7" shows as "episode 7".
            numberTextView.setText(String.format("episode %s", jsonObject.getString("episode_number")));
            // org.json getBoolean accepts a JSON boolean or the string "true"/"false". INVISIBLE
            // keeps the badge's space in the layout, so the header does not shift.
            if (jsonObject.getBoolean("episode_new") == true) {
                newTextView.setVisibility(View.VISIBLE);
            } else {
                newTextView.setVisibility(View.INVISIBLE);
            }
            episodeDescriptionTextView.setText(jsonObject.getString("episode_description"));

            if (Desing.isLightMode()) {
                nameTextView.setTextColor(Color.BLACK);
                numberTextView.setTextColor(Color.BLACK);
                episodeDescriptionTextView.setTextColor(Color.GRAY);
                dividerImageView.setImageResource(R.mipmap.light_devider);
            } else {
                nameTextView.setTextColor(Color.WHITE);
                numberTextView.setTextColor(Color.WHITE);
                episodeDescriptionTextView.setTextColor(Color.LTGRAY);
                dividerImageView.setImageResource(R.mipmap.dark_devider);
            }

            // Reached only after every header field has been read, so the season list loads only
            // for a valid episode.
            initMoreEpisode();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void initMoreEpisode() {
        try {
            JSONObject jsonObject = new JSONObject(getArguments().getString("json", ""));
            // season_id and episode_id both come from the current episode's JSON, so after
            // onItemClick the request is built for the newly selected episode.
            String url = String.format("http://%s.radioplatform.example/account/users.assets/%s/%s/json/episodes.php?season_id=%s", ServerUtilities.HOST, ServerUtilities.VERSION, getString(R.string.username), jsonObject.getString("season_id")) + "&episode_id=" + jsonObject.getString("episode_id");
            // Volley delivers this listener on the main thread, which is why it can touch the
            // views directly.
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {

                    // The screen may have been left while the request ran.
                    if (!isAdded())
                        return;

                    // An empty array still produces an adapter below, so any earlier list is
                    // replaced by an empty one after the toast.
                    if (response.length() == 0) {
                        Toast.makeText(getContext(), R.string.text_no_more_episode_for_this_season, Toast.LENGTH_LONG).show();
                    }

                    // Passing the fragment as the VodPlayInterface sends play taps in the rows
                    // back to onPlayButtonClicked.
                    EpisodesAdapter episodesAdapter = new EpisodesAdapter(getActivity(), response, EpisodeFragment.this, true);
                    episodeListView.setAdapter(episodesAdapter);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            AppController.getInstance().addToRequestQueue(jsonArrayRequest);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The argument is parsed again on each click so the button plays whichever episode
            // onItemClick selected last.
            JSONObject jsonObject = new JSONObject(getArguments().getString("json", ""));
            if (jsonObject.getString("episode_type").equals("EPISODE_YOUTUBE")) {
                // The start time falls back to 0 when the field is missing or not an integer. For
                // example, "90" gives 90 and "abc" gives 0.
                int startTime = 0;
                try {
                    startTime = Integer.parseInt(jsonObject.getString("youtube_start_time"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                playYouTubeVideo(jsonObject.getString("episode_url"), startTime);

            } else {
                String episodeName = String.format("%s. %s", jsonObject.getString("episode_number"), jsonObject.getString("episode_name"));
                // The title reads like "3. Pilot". Any type containing "MP4" (e.g. "EPISODE_MP4")
                // plays as video/mp4, and every other type is treated as an HLS playlist.
                playStandardVideo(jsonObject.getString("episode_url"), episodeName, jsonObject.getString("episode_image_medium"), (jsonObject.getString("episode_type").contains("MP4")) ? "video/mp4" : "application/x-mpegurl");
            }

            // Runs only after playback was started, and is skipped if any earlier JSON read threw.
            updateEpisodeViews(jsonObject.getString("episode_id"), getString(R.string.username));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the adapter's play buttons with the fields already pulled out. It applies the
     * same YouTube / MP4 / HLS choice as onClick.
     */
    @Override
    public void onPlayButtonClicked(String episodeId, String episodeType, String episodeUrl, String episodeName, String episodeImageUrl, int youtubeStartTime) {
        if (episodeType.equals("EPISODE_YOUTUBE")) {
            playYouTubeVideo(episodeUrl, youtubeStartTime);

        } else {
            playStandardVideo(episodeUrl, episodeName, episodeImageUrl, (episodeType.contains("MP4")) ? "video/mp4" : "application/x-mpegurl");
        }
        updateEpisodeViews(episodeId, getString(R.string.username));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast assumes the adapter's items are JSONObjects. A row with no item returns null
        // and is ignored.
        JSONObject jsonObject = (JSONObject) parent.getItemAtPosition(position);
        if (jsonObject == null) {
            return;
        }

        // Overwrites the fragment's own argument, so a later onClick and a recreated view both use
        // the newly chosen episode.
        getArguments().putString("json", jsonObject.toString());
        initTopEpisode();
    }


}
