/*
 * Backs a ListView of recently played songs, each with an artist thumbnail, artist and title, and
 * a like icon. getView reuses rows through a ViewHolder kept in the view's tag. It pulls an
 * artwork URL out of the song's stored artist JSON, which can come in any of five shapes. Each
 * like icon carries a JSON tag with its row position and like state. onClick reads that tag and
 * marks the song liked at once, then calls Song.likeSong. The reply handler either saves the song
 * through DatabaseHelper or clears the like flag again.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.LastSongItem;
import com.dorvanix.unicornradio.dataclass.Song;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentSongAdapter extends BaseAdapter implements View.OnClickListener{

    private List<LastSongItem> lastSongItems;
    /**
     * Hide removes the thumbnail when a row is inflated. Show loads the artwork URL. Any other
     * value binds an empty URL.
     */
    private Channel.ArtistThumbStatus artistThumbStatus;
    /**
     * The theme is read once, in the constructor, and every row bound by this adapter uses that
     * value.
     */
    boolean isLight;

    public RecentSongAdapter(List<LastSongItem> lastSongItems, Channel.ArtistThumbStatus artistThumbStatus) {
        this.lastSongItems = lastSongItems;
        this.isLight = Desing.isLightMode();


        this.artistThumbStatus = artistThumbStatus;
    }

    public static class ViewHolder {
        NetworkImageView artistImageView;
        TextView artistTextView;
        TextView songTextView;
        ImageView likeImageView;
    }

    @Override
    public int getCount() {
        return lastSongItems.size();
    }

    @Override
    public LastSongItem getItem(int i) {
        return lastSongItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }

    @Override
    public View getView(final int location, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) AppController.getInstance()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater
                    .inflate(R.layout.song_entry, viewGroup, false);

            holder.artistImageView = (NetworkImageView) view
                    .findViewById(R.id.artistImageView);
            holder.artistTextView = (TextView) view.findViewById(R.id.songArtistTextView);
            holder.songTextView = (TextView) view.findViewById(R.id.songTitleTextView);
            holder.likeImageView = (ImageView)view.findViewById(R.id.likeImageView);

            // This only runs when a row is inflated. artistThumbStatus never changes after the
            // constructor, so recycled rows keep the right visibility.
            if(artistThumbStatus == Channel.ArtistThumbStatus.Hide)
                holder.artistImageView.setVisibility(View.GONE);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        final LastSongItem lastSongItem = getItem(location);

        holder.artistTextView.setText(lastSongItem.getArtistName());
        holder.songTextView.setText(lastSongItem.getSongTitle());

        // The artwork URL sits in a different place depending on which metadata source produced the JSON
        String thumb_url = "";
        try {

            // If the stored string is not valid JSON, this throws and the catch below leaves the
            // URL empty.
            JSONObject jsonHolder = new JSONObject(lastSongItem.getArtistJson());
            // The first matching key wins. For example, an object holding both "data" and "artist"
            // takes the "data" path.
            if(jsonHolder.has("data")){
                thumb_url = jsonHolder.getJSONArray("data").getJSONObject(0).getJSONObject("track").getString("imageurl");
            }else if(jsonHolder.has("enclosure")){
                thumb_url = jsonHolder.getJSONObject("enclosure").getString("url");
            }else if(jsonHolder.has("thumb_image")){
                thumb_url = jsonHolder.getString("thumb_image");
            }else if (jsonHolder.has("artist")){
                // Takes the third entry (index 2) of the artist's image array. An array with fewer
                // than three entries throws and ends with an empty URL.
                thumb_url = jsonHolder.getJSONObject("artist").getJSONArray("image").getJSONObject(2).getString("#text");
            }else if(jsonHolder.has("results")){
                thumb_url = jsonHolder.getJSONArray("results").getJSONObject(0).getString("artworkUrl100");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any missing key, wrong type or short array lands here, and the row binds an empty
            // URL.
            thumb_url = "";
        }


        // The default and error images are set before setImageUrl so that they apply to this load.
        holder.artistImageView.setDefaultImageResId(R.mipmap.ic_launcher);
        holder.artistImageView.setErrorImageResId(R.mipmap.ic_launcher);


        if(artistThumbStatus == Channel.ArtistThumbStatus.Show)
            holder.artistImageView.setImageUrl(thumb_url,  AppController.getInstance().getImageLoader());
        else
            holder.artistImageView.setImageUrl("",  AppController.getInstance().getImageLoader());

        if(isLight){
            holder.artistTextView.setTextColor(0xFF000000);
            holder.songTextView.setTextColor(0xFF000000);
            // The like icon first gets the theme's plain variant. The check below replaces it with
            // the filled favourite icon when the song is liked.
            holder.likeImageView.setImageResource(R.mipmap.dark_favorite);
        }else{
            holder.artistTextView.setTextColor(0xFFFFFFFF);
            holder.songTextView.setTextColor(0xFFFFFFFF);
            holder.likeImageView.setImageResource(R.mipmap.light_favorite);
        }
        if (lastSongItem.isSongLike())
            holder.likeImageView.setImageResource(R.mipmap.favorite);
        holder.likeImageView.setVisibility(View.VISIBLE);
        // The tag freezes the row's position and like state at bind time. onClick reads these
        // values instead of looking the item up again.
        JSONObject tag = new JSONObject();
        try {
            tag.put("position", location);
            tag.put("isLike", lastSongItem.isSongLike());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.likeImageView.setTag(tag);
        // The adapter is the one listener for every row's like icon and tells rows apart by the
        // tag.
        holder.likeImageView.setOnClickListener(this);

        holder.artistTextView.setSelected(true);
        holder.songTextView.setSelected(true);
        return view;
    }

    @Override
    public void onClick(View v) {
        JSONObject tag = (JSONObject) v.getTag();
        try {
            // Tapping an already liked song changes nothing; it only reaches the log line below.
            if (!tag.getBoolean("isLike")){
                final int position = tag.getInt("position");
                // Spins the icon about its centre for 2000 ms, and a repeat count of 1 plays it
                // twice, so 4 seconds in all.
                RotateAnimation rotate = new RotateAnimation(0f, 360f,
                        Animation.RELATIVE_TO_SELF, .5f,
                        Animation.RELATIVE_TO_SELF, .5f);
                rotate.setDuration(2000l);
                rotate.setRepeatCount(1);
                v.startAnimation(rotate);
                Song song = new Song();
                final LastSongItem lastSongItem = lastSongItems.get(position);
                song.likeSong(lastSongItem.getSongTitle(),
                        lastSongItem.getArtistName(), lastSongItem.getArtistJson(), new Song.SongInterface() {
                            @Override
                            public void postResponse(String response) {
                                // The database insert runs only for these two server replies; any
                                // other reply takes back the optimistic flag below.
                                if (response.equals("SUCCESS") || response.equals("UPDATED")){
                                    DatabaseHelper helper = DatabaseHelper.getInstance(AppController.getInstance());
                                    if (helper.openDB()){
                                        // The stored key is "artist - title". The flag is set to
                                        // true here only after the insert succeeds.
                                        if (helper.insertSongToDB(lastSongItem.getArtistName() + " - " +
                                                lastSongItem.getSongTitle(), lastSongItem.getArtistJson())){
                                            lastSongItems.get(position).setIsSongLike(true);
                                            RecentSongAdapter.this.notifyDataSetChanged();
                                        }
                                        // closeDB runs only when openDB succeeded.
                                        helper.closeDB();
                                    }
                                } else {
                                    // Any reply other than "SUCCESS" or "UPDATED" clears the like
                                    // flag and redraws the list.
                                    lastSongItem.setIsSongLike(false);
                                    RecentSongAdapter.this.notifyDataSetChanged();
                                }
                            }
                        });
                // Marks the song liked right after likeSong is called and redraws, so the filled
                // icon appears at once.
                lastSongItems.get(tag.getInt("position")).setIsSongLike(true);
                notifyDataSetChanged();
            }
            // These values come from the tag, so they log the state from before the tap.
            Log.d(RecentSongAdapter.class.getSimpleName(), "position: " + tag.getInt("position") +
                    ", like: " + tag.getBoolean("isLike"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
