/*
 * Opens a swipeable gallery built from the JSON array in the "json" extra and starts on the page
 * given by "position". GalleryPageAdapter renders the pages.
 */
package com.dorvanix.unicornradio;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.dorvanix.unicornradio.adapters.GalleryPageAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class GalleryActivity extends Activity {

	ViewPager galleryViewPager;
	GalleryPageAdapter galleryPageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_layout);
		galleryViewPager = (ViewPager) findViewById(R.id.galleryViewPager);
		String jsonString = getIntent().getStringExtra("json");
		// Defaults to the first page when no position is passed.
		int position = getIntent().getIntExtra("position",0);
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(jsonString);
			galleryPageAdapter = new GalleryPageAdapter(jsonArray,this);
			galleryViewPager.setAdapter(galleryPageAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// This still runs when parsing failed, even though the pager then has no adapter.
		galleryViewPager.setCurrentItem(position);
	}
}
