/*
 * Shows podcasts from a JSON array, one row each with name, description and an optional thumbnail
 * loaded by Picasso. getView reads the row's object through getItem, fills the text, and takes the
 * image from the thumbnail key with the full image as fallback, hiding the image view when both
 * are empty.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodcastAdapter extends BaseAdapter {


	JSONArray podcastJsonArray;
	Context context;
	LayoutInflater  mInflater;

	public PodcastAdapter(JSONArray podcastJsonArray, Context context) {
		this.podcastJsonArray = podcastJsonArray;
		this.context = context;
		mInflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return podcastJsonArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		try {
			return podcastJsonArray.getJSONObject(position);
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
		ViewHolder holder = null;
		if(convertView == null){
			holder  = new ViewHolder();
			// Inflating against the parent without attaching lets the row keep the layout
			// parameters from its XML.
			convertView = mInflater.inflate(R.layout.podcast_entry, parent , false);

			holder.podacstDescription = (TextView) convertView.findViewById(R.id.podcastDescriptionTextView);
			holder.podcastTitle = (TextView) convertView.findViewById(R.id.podcstTitleTextView);
			holder.podcastThumbnail = (ImageView) convertView.findViewById(R.id.podcastImageView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject jsonObject = getItem(position);
		try {
			
			holder.podacstDescription.setText(jsonObject.getString("description"));
			holder.podcastTitle.setText(jsonObject.getString("name"));
			
			String thumbnailUrl = "";
			// getString throws when a key is missing, which skips the rest of the JSON binding for
			// that row; an empty podcast_thumbnail falls back to podcast_image.
			if(jsonObject.getString("podcast_thumbnail").equals("")){
				thumbnailUrl = jsonObject.getString("podcast_image");
			}else{
				thumbnailUrl = jsonObject.getString("podcast_thumbnail");
			}
			
			// Visibility is set on both branches because a recycled row may have been hidden by an
			// earlier bind.
			if(!thumbnailUrl.equals("")){
				holder.podcastThumbnail.setVisibility(View.VISIBLE);
				Picasso.with(context).load(thumbnailUrl).into(holder.podcastThumbnail);
			}else{
				holder.podcastThumbnail.setVisibility(View.GONE);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();	
		}
		
		// The colors sit outside the try, so they are applied even when the JSON binding fails.
		if(Desing.isLightMode()){
			holder.podcastTitle.setTextColor(Color.BLACK);
			holder.podacstDescription.setTextColor(Color.DKGRAY);
		}else{
			holder.podcastTitle.setTextColor(Color.WHITE);
			holder.podacstDescription.setTextColor(Color.LTGRAY);
		}
		
		// Both texts are selected so TextView marquee scrolling can run if the layout enables it.
		holder.podacstDescription.setSelected(true);
		holder.podcastTitle.setSelected(true);
		
		
		return convertView;
	}


	public static class ViewHolder{
		ImageView podcastThumbnail;
		TextView podacstDescription;
		TextView podcastTitle ;

	}

}
