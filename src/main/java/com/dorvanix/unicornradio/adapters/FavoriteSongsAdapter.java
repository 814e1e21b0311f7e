/*
 * Binds ContentValues rows from the Songs table into list rows showing artist, title, an optional
 * thumbnail and a heart. getView splits the stored song name into artist and title, takes the
 * thumbnail URL from the saved JSON through getThumbUrl, and tags each heart with its row
 * position. The adapter is itself the heart's click listener: onClick reads that position back and
 * deletes the song through the DatabaseHelper singleton. Only when the delete succeeds does it
 * drop the song from the shared list and redraw.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of the liked songs stored in the Songs table. A row's song_name is "artist - title", as
 * RecentSongAdapter saves it, and its song_json is the artist JSON the thumbnail is read from.
 * Tapping the heart of a row removes the song from the table and from the list.
 */
public class FavoriteSongsAdapter extends BaseAdapter implements View.OnClickListener {

    private List<ContentValues> songs;
    private LayoutInflater inflater;
    /**
     * Hide removes the image view from the row. Show loads the artist thumbnail. Any other value
     * clears the URL so that only the default icon is used.
     */
    private Channel.ArtistThumbStatus artistThumbStatus;
    boolean isLight;

    public FavoriteSongsAdapter(List<ContentValues> songs, Context context, Channel.ArtistThumbStatus artistThumbStatus) {
        this.songs = songs;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.artistThumbStatus = artistThumbStatus;
        this.isLight = Desing.isLightMode();
    }

    public static class ViewHolder {
        NetworkImageView artistImageView;
        TextView artistTextView;
        TextView songTextView;
        ImageView likeImageView;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public ContentValues getItem(int i) {
        return songs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int location, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.song_entry, viewGroup, false);
            holder.artistImageView = (NetworkImageView) view.findViewById(R.id.artistImageView);
            holder.artistTextView = (TextView) view.findViewById(R.id.songArtistTextView);
            holder.songTextView = (TextView) view.findViewById(R.id.songTitleTextView);
            holder.likeImageView = (ImageView) view.findViewById(R.id.likeImageView);

            // Done only when the row is inflated: the status is fixed for the adapter's lifetime,
            // so recycled rows already carry it.
            if (artistThumbStatus == Channel.ArtistThumbStatus.Hide)
                holder.artistImageView.setVisibility(View.GONE);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ContentValues song = getItem(location);
        String songName = song.getAsString(DatabaseHelper.SONG_NAME);
        // "artist - title"; a name without the separator is shown whole as the title.
        int separator = songName.indexOf(" - ");
        if (separator >= 0) {
            holder.artistTextView.setText(songName.substring(0, separator));
            // separator + 3 skips the three characters of " - ". For "A - B" the separator is at
            // 1, giving "A" and "B".
            holder.songTextView.setText(songName.substring(separator + 3));
        } else {
            holder.artistTextView.setText("");
            holder.songTextView.setText(songName);
        }

        // Default and error images are set again on every bind, so a recycled row does not keep
        // the previous song's picture while the new one loads.
        holder.artistImageView.setDefaultImageResId(R.mipmap.ic_launcher);
        holder.artistImageView.setErrorImageResId(R.mipmap.ic_launcher);
        if (artistThumbStatus == Channel.ArtistThumbStatus.Show)
            holder.artistImageView.setImageUrl(getThumbUrl(song.getAsString(DatabaseHelper.SONG_JSON)),
                    AppController.getInstance().getImageLoader());
        else
            holder.artistImageView.setImageUrl("", AppController.getInstance().getImageLoader());

        if (isLight) {
            holder.artistTextView.setTextColor(0xFF000000);
            holder.songTextView.setTextColor(0xFF000000);
        } else {
            holder.artistTextView.setTextColor(0xFFFFFFFF);
            holder.songTextView.setTextColor(0xFFFFFFFF);
        }
        holder.likeImageView.setImageResource(R.mipmap.favorite);
        holder.likeImageView.setVisibility(View.VISIBLE);
        // The tag is rewritten with the current position on each bind, so a recycled heart deletes
        // the song now shown in its row.
        holder.likeImageView.setTag(location);
        holder.likeImageView.setOnClickListener(this);

        // Selected state lets marquee text scroll, which only has an effect if the layout sets
        // marquee ellipsizing.
        holder.artistTextView.setSelected(true);
        holder.songTextView.setSelected(true);
        return view;
    }

    /**
     * The artwork URL sits in a different place depending on which metadata source produced the
     * JSON; an unknown shape gives an empty URL.
     */
    private String getThumbUrl(String json) {
        // A missing key, a too-short array or non-JSON text throws JSONException inside this
        // chain; it is logged and the method falls through to the empty URL.
        try {
            JSONObject jsonHolder = new JSONObject(json);
            if (jsonHolder.has("data")) {
                return jsonHolder.getJSONArray("data").getJSONObject(0).getJSONObject("track").getString("imageurl");
            } else if (jsonHolder.has("enclosure")) {
                return jsonHolder.getJSONObject("enclosure").getString("url");
            } else if (jsonHolder.has("thumb_image")) {
                return jsonHolder.getString("thumb_image");
            } else if (jsonHolder.has("artist")) {
                return jsonHolder.getJSONObject("artist").getJSONArray("image").getJSONObject(2).getString("#text");
            } else if (jsonHolder.has("results")) {
                return jsonHolder.getJSONArray("results").getJSONObject(0).getString("artworkUrl100");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        // A tag set before an earlier delete can point past the end of the shrunken list; such
        // clicks are ignored.
        if (position >= songs.size()) {
            return;
        }
        DatabaseHelper helper = DatabaseHelper.getInstance(AppController.getInstance());
        // The database is opened and closed around this single delete. If opening fails, the click
        // does nothing.
        if (helper.openDB()) {
            if (helper.deleteSong(songs.get(position).getAsString(DatabaseHelper.SONG_NAME))) {
                songs.remove(position);
                notifyDataSetChanged();
            }
            helper.closeDB();
        }
    }
}
