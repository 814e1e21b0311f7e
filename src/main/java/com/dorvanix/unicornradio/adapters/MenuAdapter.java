/*
 * Builds the navigation menu rows from JSON arrays read through AppSetup: menu entries, icon names
 * for the current light or dark theme, and flags marking custom entries. The constructor loads
 * everything once, and getView indexes all three arrays by the same position. getItem returns
 * either the plain entry string or, for a custom entry, a JSON object looked up in the app setup
 * object. Row styling is applied only when a row is first inflated, using the theme and menu color
 * captured at construction.
 */
package com.dorvanix.unicornradio.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuAdapter extends BaseAdapter {
	JSONArray menuArray;
	JSONArray iconsArray;
	JSONArray customArray;
	/**
	 * Holds the app setup object whose "locationN" values name other keys in that same object;
	 * only getItem reads it.
	 */
	JSONObject appSetupJsonObject ;
	String menuColor ;
	/**
	 * Captured once in the constructor, so rows built later keep this mode even if the theme
	 * changes.
	 */
	boolean isLight ;

	public MenuAdapter() {
		try {
			isLight = Desing.isLightMode();
			menuArray = new JSONArray(AppSetup.getStringArray("Menu"));
			// The icon array must line up entry for entry with the menu array, since getView reads
			// both at the same position.
			if(isLight){
				iconsArray = new JSONArray(AppSetup.getStringArray("Light"));
			}else{
				iconsArray = new JSONArray(AppSetup.getStringArray("Dark"));
			}
			customArray = new JSONArray(AppSetup.getStringArray("Custom"));
			appSetupJsonObject = AppSetup.getJsonObject(AppSetup.getPreference());
			menuColor = Desing.getJsonObject(Desing.getPreference()).getString("menu_color");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, even one after some arrays were already parsed, resets all three arrays
			// to empty, so getCount then reports no rows.
			menuArray = new JSONArray();
			iconsArray = new JSONArray();
			customArray = new JSONArray();
		}
	}

	@Override
	public int getCount() {
		return menuArray.length();
	}

	@Override
	public Object getItem(int position) {
		try {
			// For a custom entry the position becomes a "location" key whose value is itself a
			// key: on phones the index is shifted down by one, so position 3 reads "location2",
			// while on tablets it reads "location3".
			if(customArray.getBoolean(position)){
				return appSetupJsonObject.getJSONObject(appSetupJsonObject.getString("location" + (!Desing.isTabletDevice() ? (position - 1) : position)));
			}
			return menuArray.getString(position);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) AppController.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.menu_row_entry, null);
			viewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.menuImageView);
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.menuTextView);
			viewHolder.arrowImageView = (ImageView) convertView.findViewById(R.id.arrowImageView);

			if(isLight){
				viewHolder.titleTextView.setTextColor(Color.BLACK);
			}else{
				viewHolder.titleTextView.setTextColor(Color.WHITE);
			}

			if(!Desing.isTabletDevice()){
				if(isLight){
					viewHolder.arrowImageView.setImageResource(R.mipmap.light_arrow);
				}else{
					viewHolder.arrowImageView.setImageResource(R.mipmap.dark_arrow);
				}
			}


			// StateListDrawable uses the first entry whose states match, so a pressed, focused,
			// selected or activated row gets the custom gradient, and only a row in none of those
			// states falls through to the tap gradient.
			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int [] {android.R.attr.state_pressed}, Desing.getCustomGradient(menuColor,isLight));
			stateListDrawable.addState(new int [] {android.R.attr.state_focused}, Desing.getCustomGradient(menuColor,isLight));
			stateListDrawable.addState(new int [] {android.R.attr.state_selected}, Desing.getCustomGradient(menuColor,isLight));
			stateListDrawable.addState(new int [] {android.R.attr.state_activated}, Desing.getCustomGradient(menuColor,isLight));
			stateListDrawable.addState(new int [] {- android.R.attr.state_activated}, Desing.getTapGradient(menuColor,isLight));

			// Backwards compatible background assignment
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				convertView.setBackgroundDrawable(stateListDrawable);
			}
			else {
				convertView.setBackground(stateListDrawable);
			}
			convertView.setTag(viewHolder);

		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		try {
			// Custom entries show their text as is; other entries hold the name of a string
			// resource.
			if(customArray.getBoolean(position)){
				viewHolder.titleTextView.setText(menuArray.getString(position));
			}else{
				try{
				viewHolder.titleTextView.setText(AppController.getInstance().getResources().getIdentifier(menuArray.getString(position), "string", AppController.getInstance().getPackageName()));
				}catch(Exception e){
					e.printStackTrace();
					viewHolder.titleTextView.setText(menuArray.getString(position));
				}
			}
			viewHolder.iconImageView.setImageResource(AppController.getInstance().getResources().getIdentifier(iconsArray.getString(position), "mipmap", AppController.getInstance().getPackageName()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public static class ViewHolder{
		TextView titleTextView;
		ImageView iconImageView ;
		ImageView arrowImageView ;
	}

}
