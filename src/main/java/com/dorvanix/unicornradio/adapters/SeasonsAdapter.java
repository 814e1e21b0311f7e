/*
 * Lists a show's seasons from a JSON array. Each row has an image that Picasso loads, a "Season N"
 * label, a description and a trailer button. The button shows only when "season_promo" is not
 * empty, and it carries its row position in its tag. On a tap, the season's fields and a start
 * time parsed from "youtube_start_time" go to VodPlayInterface.onPlayButtonClicked. Colours follow
 * Desing.isLightMode() on every bind.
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

public class SeasonsAdapter extends BaseAdapter implements  View.OnClickListener{

    LayoutInflater layoutInflater;
    /**
     * Must be non-null, because getCount calls length() on it directly.
     */
    JSONArray seasonsJsonArray;
    VodPlayInterface vodPlayInterface;

    public SeasonsAdapter(Context context, JSONArray seasonJsonArray, VodPlayInterface vodPlayInterface) {
        this.seasonsJsonArray = seasonJsonArray;
        this.layoutInflater = LayoutInflater.from(context);
        this.vodPlayInterface = vodPlayInterface;
    }


    public static class ViewHolder{
        ImageView seasonImageView;
        TextView seasonNumberTextView;
        TextView seasonDescriptionTextView;
        ImageButton trailerImageButton;
    }

    @Override
    public int getCount() {
        return seasonsJsonArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        try {
            return seasonsJsonArray.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when the index is out of range or the entry is not a JSON object.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            convertView = layoutInflater.inflate(R.layout.season_entry, null);
            holder = new ViewHolder();
            holder.seasonImageView = (ImageView)convertView.findViewById(R.id.seasonImageView);
            holder.seasonNumberTextView = (TextView)convertView.findViewById(R.id.seasonNumberTextView);
            holder.seasonDescriptionTextView = (TextView)convertView.findViewById(R.id.seasonDescriptionTextView);
            holder.trailerImageButton = (ImageButton)convertView.findViewById(R.id.trailerImageButton);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        JSONObject seasonObject = getItem(position);
        try {
            // Whether "season_image" is empty decides if anything is loaded. The loaded URL is
            // "season_image_medium", with the app icon as placeholder and as error image.
            if (!seasonObject.getString("season_image").isEmpty()){
                Picasso.with(holder.seasonImageView.getContext())
                        .load(seasonObject.getString("season_image_medium"))
                        .placeholder(R.mipmap.icon)
                        .error(R.mipmap.icon)
                        .into(holder.seasonImageView);
            }else
                holder.seasonImageView.setImageResource(R.mipmap.icon);
            // For example, a "season_number" of "2" shows "Season 2".
            holder.seasonNumberTextView.setText(String.format("Season %s", seasonObject.getString("season_number")));
            holder.seasonDescriptionTextView.setText(seasonObject.getString("season_description"));

            // VISIBLE is set back in the else branch because a recycled row may have hidden the
            // button for a season without a promo.
            if(seasonObject.getString("season_promo").isEmpty()){
                holder.trailerImageButton.setVisibility(View.GONE);
            }else
                holder.trailerImageButton.setVisibility(View.VISIBLE);


            if(Desing.isLightMode()){
                holder.seasonNumberTextView.setTextColor(0xff000000);
                holder.seasonDescriptionTextView.setTextColor(0xff444444);
                holder.trailerImageButton.setColorFilter(0xff000000);
            }else{
                holder.seasonNumberTextView.setTextColor(0xffffffff);
                holder.seasonDescriptionTextView.setTextColor(0xffcccccc);
                holder.trailerImageButton.setColorFilter(0xffffffff);
            }

            // The position is stored as a boxed Integer. onClick unboxes it to find the season
            // again.
            holder.trailerImageButton.setTag(position);
            holder.trailerImageButton.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The cast unboxes the Integer tag set in getView.
        int position = (int)v.getTag();
        try {
            // The start time stays 0 when "youtube_start_time" is missing, empty or not a whole
            // number. For example, "45" gives 45, while "1:30" fails and leaves 0.
            int startTime = 0;
            try{
                startTime = Integer.parseInt(getItem(position).
                        getString("youtube_start_time"));
            }catch (Exception e){
                e.printStackTrace();
            }
            // Passes id, type, promo, the label "Season N", the medium image URL and the start
            // time. Any missing key throws before the call, so nothing plays.
            vodPlayInterface.onPlayButtonClicked(getItem(position).getString("season_id"),
                    getItem(position).getString("season_type"),
                    getItem(position).getString("season_promo"),
                    "Season " + getItem(position).getString("season_number"),
                    getItem(position).getString("season_image_medium"), startTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
