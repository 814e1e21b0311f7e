/*
 * Lists news items from a JSON array loaded through News once at construction, showing each item's
 * title, summary, optional image and how long ago it was published. getView binds those fields
 * from the item's keys, picks the image URL and hides the image view when there is none.
 * calculateTime turns the item's timestamp into a localized string for the largest whole time unit
 * that has passed.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.News;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsAdapter extends BaseAdapter {
	JSONArray newsArray ;
	LayoutInflater mInflater;
	Context context;
	/**
	 * Theme captured once here; rows bound later use this value even if the mode changes.
	 */
	boolean isLight;
	
	public NewsAdapter(Context context) {
		newsArray = News.getJsonObject(News.getPreference());
		isLight = Desing.isLightMode();
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}

	@Override
	public int getCount() {
		// The loaded array may be null, which counts as an empty list.
		if(newsArray == null){
			return 0;
		}
		return newsArray.length();
	}

	@Override
	public Object getItem(int position) {
		try {
			// Returns the item as its JSON text, or null when the element is not a JSON object.
			return newsArray.getJSONObject(position).toString();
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
		ViewHolder holder  ;

		if(convertView == null){
			holder  =  new ViewHolder();
			convertView = mInflater.inflate(R.layout.news_entry, null);

			holder.descriptionTextView = (TextView) convertView.findViewById(R.id.newsSummaryTextView);
			holder.newsImageView = (NetworkImageView) convertView.findViewById(R.id.newsImageView);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.newsTitleTextView);
			holder.dateTextView = (TextView) convertView.findViewById(R.id.newsDateTextView);

			convertView.setTag(holder);

		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		try {
			JSONObject newsObject = newsArray.getJSONObject(position);
			
			holder.titleTextView.setText(newsObject.getString("title"));
			holder.descriptionTextView.setText(newsObject.getString("news_summary"));
			holder.dateTextView.setText(calculateTime(newsObject.getString("news_date_time")));
			
			String newsImageUrl = "" ;
			// optString gives an empty string for a missing key, so the thumbnail is preferred,
			// the full image is the fallback, and with neither the image view is removed from the
			// layout.
			if(newsObject.optString("news_thumb").equals("")){
				newsImageUrl = newsObject.optString("news_image");
			}else{
				newsImageUrl = newsObject.optString("news_thumb");
			}
			
			if(newsImageUrl.isEmpty()){
				holder.newsImageView.setVisibility(View.GONE);
			}else{
				holder.newsImageView.setVisibility(View.VISIBLE);
				holder.newsImageView.setImageUrl(newsImageUrl, AppController.getInstance().getImageLoader());
			}
			
			if(isLight){
				holder.titleTextView.setTextColor(Color.BLACK);
				holder.descriptionTextView.setTextColor(Color.GRAY);
				holder.dateTextView.setTextColor(Color.BLACK);
			}else{
				holder.titleTextView.setTextColor(Color.WHITE);
				holder.descriptionTextView.setTextColor(Color.LTGRAY);
				holder.dateTextView.setTextColor(Color.WHITE);
			}
			// A TextView scrolls marquee text only while selected, so this lets a long title
			// scroll if the layout sets marquee ellipsizing.
			holder.titleTextView.setSelected(true);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public String calculateTime(String dateString) {
		// The timestamp text must match this pattern and is read in the device's default time
		// zone, as is now.
		DateTimeFormatter dtfOut = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

		DateTimeZone dateTimeZone = DateTimeZone.getDefault();

		DateTime published = dtfOut.parseDateTime(dateString);

		DateTime now = new DateTime(dateTimeZone);

		// The Period splits the gap into years, months, weeks, days and hours, and only the
		// largest non-zero of these is reported: 10 days give weeks 1 and days 3, so the singular
		// week string is used.
		Period period = new Period(published, now);

		int years = period.getYears();
		int months = period.getMonths();
		int weeks = period.getWeeks();
		int days = period.getDays();
		int hours = period.getHours();
		
		// A gap under one hour, or a future timestamp whose fields are all negative, falls through
		// to just_now.
		if(years>1)
			return String.format(context.getString(R.string.years), years);
		else if(years ==1)
			return String.format(context.getString(R.string.year), 1);
		else if(months>1)
			return String.format(context.getString(R.string.months), months);
		else if(months ==1)
			return String.format(context.getString(R.string.month), 1);
		else if(weeks>1)
			return String.format(context.getString(R.string.weeks), weeks);
		else if(weeks ==1)
			return String.format(context.getString(R.string.week), 1);
		else if(days>1)
			return String.format(context.getString(R.string.days), days);
		else if(days ==1)
			return String.format(context.getString(R.string.day), 1);
		else if(hours>1)
			return String.format(context.getString(R.string.hours), hours);
		else if(hours ==1)
			return String.format(context.getString(R.string.hour), 1);
		else
			return context.getString(R.string.just_now);
		
	}
	
	public static class ViewHolder{
		NetworkImageView newsImageView ;
		TextView titleTextView ;
		TextView descriptionTextView;
		TextView dateTextView;
	}

}
