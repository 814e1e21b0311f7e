/*
 * Shows a season's episodes from a JSON array in recycled episode_entry rows and passes the
 * episode behind a pressed play button to a VodPlayInterface. getView fills each row's picture,
 * name, "Episode n" label and new badge, plus the description unless moreEpisodes is set. onClick
 * reads the row index from the button's tag and gets the same JSON entry. It then hands that
 * entry's id, type, url, title, picture and start time to onPlayButtonClicked.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.VodPlayInterface;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of a season's episodes with a play button each. With moreEpisodes set (the list under an
 * open episode) the rows leave out the description, which the open episode's header shows.
 */
public class EpisodesAdapter extends BaseAdapter implements View.OnClickListener {

    LayoutInflater layoutInflater;
    JSONArray episodesJsonArray;
    /**
     * Receives every play press from this adapter's rows.
     */
    VodPlayInterface vodPlayInterface;
    boolean moreEpisodes;

    public EpisodesAdapter(Context context, JSONArray episodesJsonArray, VodPlayInterface vodPlayInterface, boolean moreEpisodes) {
        this.layoutInflater = LayoutInflater.from(context);
        this.episodesJsonArray = episodesJsonArray;
        this.vodPlayInterface = vodPlayInterface;
        this.moreEpisodes = moreEpisodes;
    }

    public static class ViewHolder {
        ImageView episodeImageView;
        TextView episodeNameTextView;
        TextView episodeNumberTextView;
        TextView newTextView;
        TextView episodeDescriptionTextView;
        ImageButton playImageButton;
    }

    @Override
    public int getCount() {
        // The count follows the array's current length; the array is held by reference, not
        // copied.
        return episodesJsonArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // Returns null, after printing the stack trace, when the entry is missing or not an
        // object.
        try {
            return episodesJsonArray.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.episode_entry, parent, false);
            holder = new ViewHolder();
            holder.episodeImageView = (ImageView) convertView.findViewById(R.id.episodeEntryImageView);
            holder.episodeNameTextView = (TextView) convertView.findViewById(R.id.episodeNameTextView);
            holder.episodeNumberTextView = (TextView) convertView.findViewById(R.id.episodeNumberTextView);
            holder.newTextView = (TextView) convertView.findViewById(R.id.episodeNewTextView);
            holder.episodeDescriptionTextView = (TextView) convertView.findViewById(R.id.episodeDescriptionTextView);
            holder.playImageButton = (ImageButton) convertView.findViewById(R.id.episodePlayImageButton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject episodeObject = getItem(position);
        // A missing key throws at that point and skips the rest of this block, so the later fields
        // keep whatever the recycled row showed; the colors and play button below are still set.
        try {
            // Picasso is asked only for a non-empty URL; an empty one sets the icon directly.
            if (!episodeObject.getString("episode_image_medium").isEmpty()) {
                Picasso.with(holder.episodeImageView.getContext())
                        .load(episodeObject.getString("episode_image_medium"))
                        .placeholder(R.mipmap.icon)
                        .error(R.mipmap.icon)
                        .into(holder.episodeImageView);
            } else {
                holder.episodeImageView.setImageResource(R.mipmap.icon);
            }
            holder.episodeNameTextView.setText(episodeObject.getString("episode_name"));
            // For episode_number "3" the label reads "Episode 3".
            holder.episodeNumberTextView.setText(String.format("Episode %s", episodeObject.getString("episode_number")));
            // INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or not
            // the episode is new.
            holder.newTextView.setVisibility(episodeObject.optBoolean("episode_new") ? View.VISIBLE : View.INVISIBLE);

            if (moreEpisodes) {
                holder.episodeDescriptionTextView.setVisibility(View.GONE);
            } else {
                holder.episodeDescriptionTextView.setVisibility(View.VISIBLE);
                holder.episodeDescriptionTextView.setText(episodeObject.getString("episode_description"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Colors are set on each bind from the current theme, so a theme change shows on the next
        // redraw.
        if (Desing.isLightMode()) {
            holder.episodeNameTextView.setTextColor(0xff000000);
            holder.episodeNumberTextView.setTextColor(0xff444444);
            holder.episodeDescriptionTextView.setTextColor(0xff444444);
            holder.playImageButton.setColorFilter(0xff000000);
        } else {
            holder.episodeNameTextView.setTextColor(0xffffffff);
            holder.episodeNumberTextView.setTextColor(0xffcccccc);
            holder.episodeDescriptionTextView.setTextColor(0xffcccccc);
            holder.playImageButton.setColorFilter(0xffffffff);
        }

        // One listener serves every row; the tag tells which row was pressed.
        holder.playImageButton.setTag(position);
        holder.playImageButton.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the boxed position set in getView; the cast to int unboxes it.
        int position = (int) v.getTag();
        JSONObject episodeObject = getItem(position);
        if (episodeObject == null) {
            return;
        }
        try {
            int startTime = 0;
            try {
                // A missing or non-numeric start time plays from the beginning.
                startTime = Integer.parseInt(episodeObject.getString("youtube_start_time"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The title joins number and name, e.g. "3" and "Pilot" give "3. Pilot"; any missing
            // key here throws and nothing is played.
            vodPlayInterface.onPlayButtonClicked(episodeObject.getString("episode_id"),
                    episodeObject.getString("episode_type"),
                    episodeObject.getString("episode_url"),
                    String.format("%s. %s", episodeObject.getString("episode_number"), episodeObject.getString("episode_name")),
                    episodeObject.getString("episode_image_medium"), startTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
