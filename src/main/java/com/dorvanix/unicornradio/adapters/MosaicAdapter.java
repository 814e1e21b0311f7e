/*
 * Lays out radio channels two per row from a JSON array of channel objects and starts playback of
 * a channel when its image is tapped. getView fills the left slot with channel 2×position and the
 * right slot with the next channel when one exists, stores each channel's absolute index as the
 * image view's tag, and registers the adapter itself as click listener. onClick reads that tag
 * back and hands the index to a RadioPlayerFragment owned by the hosting activity. That activity
 * must be a TabletMainActivity on tablets and a PhoneMainActivity otherwise, since the context is
 * cast to one of them.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.dorvanix.unicornradio.PhoneMainActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.TabletMainActivity;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MosaicAdapter extends BaseAdapter implements View.OnClickListener{

	LayoutInflater mInflater;
	JSONArray jsonArray;
	Context context;
	
	public MosaicAdapter(Context context, JSONArray jsonArray) {
		this.context =	context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.jsonArray = jsonArray;
	}
	
	@Override
	public int getCount() {
		// Two channels per row, rounded up: 5 channels give ceil(2.5) = 3 rows, the last holding
		// only channel 4.
		return (int) Math.ceil(jsonArray.length()/2.0);
	}

	@Override
	public JSONObject[] getItem(int position) {
		
		//to avoid index out of bound exception if items in array are odd
		int firstChannel = position*2 ;
		// For row 2 of 5 channels, firstChannel is 4 and secondChannel 5 lies outside the array,
		// so a one-element array is returned.
		int secondChannel = firstChannel + 1;

		if(secondChannel < jsonArray.length()){
			try {
				return new JSONObject[]{jsonArray.getJSONObject(firstChannel),
						jsonArray.getJSONObject(secondChannel)};
			} catch (JSONException e) {
				e.printStackTrace();
				return null	;
			}
		}else{
			try {
				return new JSONObject[]{jsonArray.getJSONObject(firstChannel)};
			} catch (JSONException e) {
				e.printStackTrace();
				return null	;
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder  =  new ViewHolder();
			convertView = mInflater.inflate(R.layout.mosaic_entry, null);

			holder.channelImageView1 = (CircularImageView) convertView.findViewById(R.id.channelImageView1);
			holder.channelImageView2 = (CircularImageView) convertView.findViewById(R.id.channelImageView2);

			holder.nameTextView1  = (TextView) convertView.findViewById(R.id.channelTextView1);
			holder.nameTextView2  = (TextView) convertView.findViewById(R.id.channelTextView2);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		int itemOne = position*2 ;
		int itemTwo = itemOne+1;
		try {
			JSONObject jsonObject = jsonArray.getJSONObject(itemOne);

			holder.nameTextView1.setText(jsonObject.getString("channel_name"));
			String thumbnailUrl = "";
			// An empty bg_image means the logo banner; otherwise thumb_102 is preferred, with
			// bg_image as the fallback when thumb_102 is empty.
			if(jsonObject.getString("bg_image").equals("")){
				thumbnailUrl = Desing.logoBanner();
			}else{
				if(jsonObject.getString("thumb_102").equals("")){
					thumbnailUrl = jsonObject.getString("bg_image");
				}else{
					thumbnailUrl = jsonObject.getString("thumb_102");
				}
			}

			// Each slot's image is scaled to 150 by 150 and center-cropped before display.
			Picasso.with(context)
			.load(thumbnailUrl)
			.resize(150, 150)
			.centerCrop()
			.into(holder.channelImageView1); 

			// The tag carries the absolute channel index, not the row position, and onClick reads
			// it back.
			holder.channelImageView1.setTag(itemOne);
			holder.channelImageView1.setOnClickListener(this);

			// The second slot is hidden first because a recycled row may still show a channel from
			// an earlier bind; it is shown again only if this row has a second channel.
			holder.nameTextView2.setVisibility(View.INVISIBLE);
			holder.channelImageView2.setVisibility(View.INVISIBLE);

			if(itemTwo < jsonArray.length()){
				jsonObject = jsonArray.getJSONObject(itemTwo);

				holder.nameTextView2.setText(jsonObject.getString("channel_name"));
				
				if(jsonObject.getString("bg_image").equals("")){
					thumbnailUrl = Desing.logoBanner();
				}else{
					if(jsonObject.getString("thumb_102").equals("")){
						thumbnailUrl = jsonObject.getString("bg_image");
					}else{
						thumbnailUrl = jsonObject.getString("thumb_102");
					}
				}
				
				Picasso.with(context)
				.load(thumbnailUrl)
				.resize(150, 150)
				.centerCrop()
				.into(holder.channelImageView2);

				holder.channelImageView2.setTag(itemTwo);
				holder.channelImageView2.setOnClickListener(this);

				holder.nameTextView2.setVisibility(View.VISIBLE);
				holder.channelImageView2.setVisibility(View.VISIBLE);

			}

			if(Desing.isLightMode()){
				holder.nameTextView1.setTextColor(Color.BLACK);
				holder.nameTextView2.setTextColor(Color.BLACK);
			}else{
				holder.nameTextView1.setTextColor(Color.WHITE);
				holder.nameTextView2.setTextColor(Color.WHITE);
			}



		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public static class ViewHolder {
		CircularImageView channelImageView1;
		CircularImageView channelImageView2;

		TextView nameTextView1;
		TextView nameTextView2;
	}



	@Override
	public void onClick(View v) {
		int position = 0 ;
		// A null view falls back to channel 0; otherwise the index comes from the tag set in
		// getView.
		if(v == null){
			position = 0 ;
		}else{
			position = (Integer)v.getTag();
		}
		
		if(Desing.isTabletDevice()){
			TabletMainActivity tabletMainActivity = ((TabletMainActivity)context);
			// On tablets the player fragment is expected to exist already: its arguments get the
			// new position, goToRadio switches to it, and showHideMosaic toggles the mosaic.
			tabletMainActivity.getRadioPlayerFragment().getArguments().putInt("position", position);
			//this is written for specific to username for unicorn radio 
			if(context.getString(R.string.username).equalsIgnoreCase("271")){
				tabletMainActivity.getRadioPlayerFragment().getArguments().putString("custom_auto_play", "yes");
			}
			tabletMainActivity.getRadioPlayerFragment().goToRadio(position);
			tabletMainActivity.showHideMosaic();
		}else{
			PhoneMainActivity phoneMainActivity = ((PhoneMainActivity)context);
			FragmentManager fragmentManager = phoneMainActivity.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction ;

			// A new fragment gets the position only through its arguments, while an existing one
			// is also switched at once through goToRadio.
			if(phoneMainActivity.getRadioPlayerFragment()== null){
				phoneMainActivity.setRadioPlayerFragment(new RadioPlayerFragment());
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				phoneMainActivity.getRadioPlayerFragment().setArguments(bundle);
			}else{
				phoneMainActivity.getRadioPlayerFragment().getArguments().putInt("position", position);
				phoneMainActivity.getRadioPlayerFragment().goToRadio(position);
			}
			//this is written for specific to username for unicorn radio 
			if(context.getString(R.string.username).equalsIgnoreCase("271")){
				phoneMainActivity.getRadioPlayerFragment().getArguments().putString("custom_auto_play", "yes");
			}
			phoneMainActivity.setMosaicButtonVisibilty(View.VISIBLE);
			// The fragment replaces the content of mainFrameLayout, tagged with its class's simple
			// name, and the transaction goes on the back stack as RADIO_STACK so it can be popped.
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.addToBackStack("RADIO_STACK");
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left , R.anim.slide_out_left,R.anim.slide_in_right,R.anim.slide_out_right);
			fragmentTransaction.replace(R.id.mainFrameLayout, phoneMainActivity.getRadioPlayerFragment(),RadioPlayerFragment.class.getSimpleName());
			fragmentTransaction.commit();	
		}
	}

}
