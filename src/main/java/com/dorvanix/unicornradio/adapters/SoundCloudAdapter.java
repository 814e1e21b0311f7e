/*
 * Lists tracks from a JSON array, showing the "soundcloud-title" and "soundcloud-description"
 * fields. Thumbnails come from a separate list of URL strings matched to rows by index and loaded
 * with Picasso. That list may be null at first and can be swapped later through
 * setSoundcloundThumbnails, which takes effect as rows are bound again. Colours follow
 * Desing.isLightMode() on every bind.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundCloudAdapter extends BaseAdapter {
    Context context;
    JSONArray soundcloudJsonArray;
    /**
     * Entry i holds the thumbnail URL for row i, and an empty string means no image. When not
     * null, it needs at least as many entries as the JSON array, because get(i) is called without
     * a bounds check.
     */
    ArrayList<String> soundcloundThumbnails;
    LayoutInflater inflater;

    public SoundCloudAdapter(JSONArray jsonArray, ArrayList<String> thumbnails, Context context) {
        this.context = context;
        this.soundcloudJsonArray = jsonArray;
        this.soundcloundThumbnails = thumbnails;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list reference. Rows pick up the new URLs the next time getView binds them.
     */
    public void setSoundcloundThumbnails(ArrayList<String> soundcloundThumbnails) {
        this.soundcloundThumbnails = soundcloundThumbnails;
    }

    public static class ViewHolder{
        TextView descriptionTextView;
        TextView titleTextView;
        ImageView thumbnailImageView;
    }

    @Override
    public int getCount() {
        // The row count comes from the JSON array alone, not from the thumbnail list.
        return soundcloudJsonArray.length();
    }

    @Override
    public JSONObject getItem(int index) {
        try {
            return soundcloudJsonArray.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null){
            view = inflater.inflate(R.layout.soundclound_entry, null);
            holder = new ViewHolder();
            holder.descriptionTextView = (TextView)view.findViewById
                    (R.id.soundcloudDescriptionTextView);
            holder.titleTextView = (TextView)view.findViewById(R.id.soundcloudTitleTextView);
            holder.thumbnailImageView = (ImageView)view.findViewById(R.id.soundcloudImageView);
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }
        JSONObject jsonHolder = getItem(i);
        try {
            // A missing key throws and skips the rest of the binding, including the thumbnail and
            // the colours.
            holder.descriptionTextView.setText(jsonHolder.getString("soundcloud-description"));
            holder.titleTextView.setText(jsonHolder.getString("soundcloud-title"));

            // Null means thumbnails are not loaded yet, so rows show no image. A recycled row is
            // cleared, and a load still pending for its earlier item is cancelled.
            Picasso.with(context).cancelRequest(holder.thumbnailImageView);
            holder.thumbnailImageView.setImageDrawable(null);
            if (soundcloundThumbnails != null){
                // An empty URL leaves the cleared image in place.
                if (!soundcloundThumbnails.get(i).isEmpty()){
                    Picasso.with(context).load(soundcloundThumbnails.get(i))
                            .into(holder.thumbnailImageView);
                }
            }
            // Light mode uses black titles with dark grey descriptions, and dark mode uses white
            // with light grey.
            if(Desing.isLightMode()){
                holder.titleTextView.setTextColor(0xff000000);
                holder.descriptionTextView.setTextColor(0xff444444);
            }else{
                holder.titleTextView.setTextColor(0xffffffff);
                holder.descriptionTextView.setTextColor(0xffcccccc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }
}
