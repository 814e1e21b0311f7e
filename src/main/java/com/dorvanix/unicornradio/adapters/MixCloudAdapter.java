/*
 * Shows Mixcloud entries from a JSON array, with an optional list of thumbnail URLs matched to the
 * entries by index. getView reads the title and description keys from each entry, resets the image
 * to the logo and, when a URL is known for that position, lets Picasso load it. Theme colors are
 * read at every bind, so each rebind reflects the current light or dark mode.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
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

public class MixCloudAdapter extends BaseAdapter {

	Context context;
	JSONArray soundcloudJsonArray;
	/**
	 * When not null, this list needs an entry for every position in the JSON array, because
	 * getView reads it by the same index; an empty string keeps the logo.
	 */
	ArrayList<String> soundcloundThumbnails;
	LayoutInflater inflater;
	
	public MixCloudAdapter(JSONArray soundcloudJsonArray,ArrayList<String> soundcloundThumbnails, Context context ) {
		this.context =	context;
		this.soundcloudJsonArray = soundcloudJsonArray;
		this.soundcloundThumbnails = soundcloundThumbnails;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	
	/**
	 * Only swaps the reference; rows use the new list the next time they are bound.
	 */
	public void setSoundcloundThumbnails(ArrayList<String> soundcloundThumbnails){
		this.soundcloundThumbnails = soundcloundThumbnails;
	}
	
	@Override
	public int getCount() {
		return soundcloudJsonArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		try {
			return soundcloudJsonArray.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns null when the element at that position is not a JSON object.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder  = null;

		if(convertView == null){
			// Inflated with a null parent, so the layout parameters of the row's root in XML are
			// not applied.
			convertView = inflater.inflate(R.layout.soundclound_entry, null);
			holder = new ViewHolder();
			holder.descriptionTextView = (TextView) convertView.findViewById(R.id.soundcloudDescriptionTextView);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.soundcloudTitleTextView);
			holder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.soundcloudImageView);
			
			// The logo is set when the row is first inflated, and again below for a row without a
			// thumbnail.
			holder.thumbnailImageView.setImageResource(R.drawable.mixcloud_logo);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject jsonObject = getItem(position);
		try {
			holder.descriptionTextView.setText(jsonObject.getString("mixcloud-description"));
			holder.titleTextView.setText(jsonObject.getString("mixcloud-title"));
			// A null list means thumbnails are not known yet, so rows show the logo; a load still
			// pending for the recycled row's earlier item is cancelled.
			Picasso.with(context).cancelRequest(holder.thumbnailImageView);
			holder.thumbnailImageView.setImageResource(R.drawable.mixcloud_logo);
			if(soundcloundThumbnails != null){
				if(!soundcloundThumbnails.get(position).isEmpty()){
					Picasso.with(context)
					.load(soundcloundThumbnails.get(position))
					.into(holder.thumbnailImageView);
				}
			}
			
			// Colors are set on every bind, not only at inflation, so a recycled row matches the
			// mode in force now.
			if(Desing.isLightMode()){
				holder.titleTextView.setTextColor(Color.BLACK);
				holder.descriptionTextView.setTextColor(Color.DKGRAY);
			}else{
				holder.titleTextView.setTextColor(Color.WHITE);
				holder.descriptionTextView.setTextColor(Color.LTGRAY);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	public static  class ViewHolder{
		TextView descriptionTextView;
		TextView titleTextView;
		ImageView thumbnailImageView; 
	}
}
