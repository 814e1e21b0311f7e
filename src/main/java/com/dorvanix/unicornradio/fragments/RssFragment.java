/*
 * Loads one RSS feed from the "url" argument on a background task, shows its items, and opens a
 * tapped item's link in a WebFragment. initViews starts the first load with the spinner on, and a
 * pull-to-refresh starts another. The task fills the rssFeed field, and onPostExecute wraps it in
 * a new RSSAdapter that honours the "rss_top_logo" argument. A tap then checks rssFeed and whether
 * that adapter shows a logo row to map the row position to a feed item.
 */
package com.dorvanix.unicornradio.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.RSSAdapter;
import com.dorvanix.unicornradio.assets.RSSFeed;
import com.dorvanix.unicornradio.assets.RSSItem;
import com.dorvanix.unicornradio.assets.RSSParser;
import com.dorvanix.unicornradio.dataclass.Desing;

import java.util.List;

public class RssFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

	private RSSParser rssParser = new RSSParser();
	private ListView rssListView;
	/**
	 * Written on the background thread in doInBackground and read on the main thread in
	 * onPostExecute and onItemClick.
	 */
	private RSSFeed rssFeed;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Null until the first load succeeds; each successful load replaces it.
	 */
	private RSSAdapter rssAdapter;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.refresh_list_layout, container, false);
		initViews(view);
		setHasOptionsMenu(true);


		return view;
		
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		if (Desing.isTabletDevice()){

            return;
        }

        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);

        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);

        menu.getItem(3).setVisible(true);


	}

	public void initViews(View v){


		swipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipeRefreshLatout);
		rssListView = (ListView)v.findViewById(R.id.refershListView);

		if (Desing.isLightMode()){
			rssListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
		}
		else {
			rssListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
		}

		if (!Desing.isTabletDevice()) {

			String backgroundColor = Desing.getDesingColor("background_color");
			v.findViewById(R.id.refreshLinearLayout).setBackgroundColor(Color.parseColor(backgroundColor));
		}


		rssListView.setOnItemClickListener(this);
		swipeRefreshLayout.setOnRefreshListener(this);

		swipeRefreshLayout.setRefreshing(true);
		// getArguments() must carry "url". The spinner is turned on here by hand because no swipe
		// started this first load.
		new RssAsyncParser().execute(getArguments().getString("url"));

    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		String url = null;
		// With a logo row, row 0 is the logo and feed items start at row 1. For example, position
		// 3 opens item 2, and position 0 leaves url null so nothing opens; without a logo row,
		// positions match items one for one.
		if (rssAdapter != null && rssAdapter.isShowTopLogo){
			
			// the first row is the top logo
			if (position > 0){
				
				url = rssFeed.getItems().get(position - 1).getLink();
			}
		}
		else {
			
			url = rssFeed.getItems().get(position).getLink();
		}
		
		
		
		if (url != null) {
			WebFragment webFragment = new WebFragment();

			Bundle bundle = new Bundle();
			bundle.putString("title", getArguments().getString("title"));
			bundle.putString("url", url);

			webFragment.setArguments(bundle);

			// Tablets replace the container and phones add over this list; both go on the
			// "MENU_STACK" back stack so Back returns here.
			FragmentTransaction transaction = getFragmentManager().beginTransaction();

			if (Desing.isTabletDevice()) {
				transaction.
						setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
						.replace(R.id.mainFrameLayout, webFragment)
						.addToBackStack("MENU_STACK")
						.commit();

			} else {
				transaction.
						setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
						.add(R.id.mainFrameLayout, webFragment)
						.addToBackStack("MENU_STACK")
						.commit();
			}

		}
		
		
		
	}

	@Override
	public void onRefresh() {

		rssListView.setScrollContainer(false);

		// There is no setRefreshing(true) here because the swipe gesture itself shows the spinner.
		new RssAsyncParser().execute(getArguments().getString("url"));

	}

	@SuppressLint("StaticFieldLeak")
	private class RssAsyncParser extends AsyncTask<String , Void, Boolean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(String... rss) {
			// The feed header and its items are both fetched for the same URL and joined. Any
			// exception, from the network or from parsing, makes the load count as failed.
			try {
				rssFeed = rssParser.getRSSFeed(rss[0]);
				List<RSSItem> items = rssParser.getRSSFeedItems(rss[0]);
				rssFeed.setItems(items);

				return true;

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}


		}
		
		@Override
		protected void onPostExecute(Boolean result) {


			super.onPostExecute(result);

			// If the fragment has left its activity, nothing is touched. On failure the previous
			// adapter and items stay on screen and only the spinner stops.
			if (isAdded()) {
				if (result) {


					boolean isShoeTopLogo = true;

					// The logo row is shown unless the caller passed "rss_top_logo" as false.
					if (getArguments().containsKey("rss_top_logo")) {

						isShoeTopLogo = getArguments().getBoolean("rss_top_logo");
					}

					rssAdapter = new RSSAdapter(rssFeed, getActivity(), isShoeTopLogo);
					rssListView.setAdapter(rssAdapter);
				}

				swipeRefreshLayout.setRefreshing(false);
			}
		}
	}
	
	
	
	

}
