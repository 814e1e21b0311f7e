/*
 * Lists the RSS feeds kept in saved preferences by name and, on a tap, opens the chosen feed in an
 * RssFragment. onCreateView builds the rows through initView, and a pull-to-refresh runs
 * RssAsyncTask, which downloads the feed list, saves it and rebuilds the rows from the saved copy.
 * The rssArray field is the array the rows were built from, and row positions index it directly.
 * So a refresh that replaces it also replaces the adapter in the same step, keeping taps pointed
 * at the right feed.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.RSS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RssFeedsFragments extends Fragment {

	ListView rssListView;
	/**
	 * Parsed feed list, where entry i backs row i and each entry is read for "rss_name", "rss_url"
	 * and optionally "rss_top_logo". It is null when RSS.getJsonObject returns null, in which case
	 * no adapter is set.
	 */
	JSONArray rssArray;

	SwipeRefreshLayout swipeRefreshLayout;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.refresh_list_layout, container, false);
		initView(view);
		setHasOptionsMenu(true);


		return view;

	}

	/**
	 * On phones the first three items of the inflated menu are hidden and disabled and the fourth
	 * is shown, so the menu must hold at least four items. On tablets the menu is left as
	 * inflated.
	 */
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

	public void initView(View view){

		rssListView = (ListView) view.findViewById(R.id.refershListView);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLatout);

		String pref = RSS.getPreference();
		rssArray = RSS.getJsonObject(pref);

		List<String> nameList = new ArrayList<>();

		// One entry without a readable "rss_name" throws out of the loop, so no adapter is set and
		// no dialog is shown; the refresh path handles bad entries one at a time instead.
		try {
			if (!Desing.isTabletDevice()) {

				view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));

			}

			// A null array and an empty one both end in the "No RSS available" dialog rather than
			// an empty list.
			if (rssArray != null && rssArray.length() > 0) {
				for (int i = 0; i < rssArray.length(); i++) {
					String name = rssArray.getJSONObject(i).getString("rss_name");
					nameList.add(name);

				}
				ArrayAdapter<String> adapter;

				if (Desing.isLightMode()){
					adapter = new ArrayAdapter<String>(getActivity(), R.layout.light_textview, nameList);
					rssListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
				}
				else {
					adapter = new ArrayAdapter<String>(getActivity(), R.layout.dark_textview, nameList);
					rssListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
				}
				rssListView.setAdapter(adapter);

			} else {

				new SweetAlertDialog(getActivity())
						.setTitleText(getString(R.string.RSS))
						.setContentText("No RSS available")
						.show();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Row index i maps straight to rssArray entry i because the adapter rows are the names in
		// array order. The lookup reads the field at tap time, so it sees the array set by the
		// latest refresh.
		rssListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View rowView, int i, long l) {

				JSONObject rssObject;
				try {
					rssObject = rssArray.getJSONObject(i);

					RssFragment rssFragment = new RssFragment();

					Bundle bundle = new Bundle();

					bundle.putString("title", rssObject.getString("rss_name"));
					bundle.putString("url", rssObject.getString("rss_url"));

					// The logo stays shown unless the entry has "rss_top_logo" equal to "hide" in
					// any letter case. For example, "HIDE" gives false, while "show" or a missing
					// key gives true; RssFragment reads this flag.
					boolean showLogo = true;

					if (rssObject.has("rss_top_logo")){

						String topLogo = rssObject.getString("rss_top_logo");
						if (topLogo != null && topLogo.equalsIgnoreCase("hide")){

							showLogo = false;
						}
					}

					bundle.putBoolean("rss_top_logo", showLogo);

					rssFragment.setArguments(bundle);

					FragmentTransaction transaction = getFragmentManager().beginTransaction();

					// On tablets the feed replaces what is in mainFrameLayout, while on phones it
					// is added over the list, which stays underneath. Both are pushed on the
					// "MENU_STACK" back stack, so Back returns to the list.
					if (Desing.isTabletDevice()) {
						transaction.
								setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
								.replace(R.id.mainFrameLayout, rssFragment)
                                .addToBackStack("MENU_STACK")
								.commit();

					} else {
						transaction.
								setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
								.add(R.id.mainFrameLayout, rssFragment)
								.addToBackStack("MENU_STACK")
								.commit();

					}


				} catch (JSONException e) {
					e.printStackTrace();
				}


			}
		});


		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// Scrolling is turned off while loading and turned back on in onPostExecute,
				// whether or not the download worked.
				rssListView.setScrollContainer(false);
				new RssAsyncTask().execute();

			}
		});


	}

	/**
	 * The non-static inner task holds a reference to the fragment, hence the lint suppression.
	 * onPostExecute checks isAdded before building a new adapter.
	 */
	@SuppressLint("StaticFieldLeak")
	private class RssAsyncTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... voids) {

			String url = String.format("https://%s.radioapp.example/account/users.assets/%s/json/%s/rss.json", ServerUtilities.HOST, AppController.getInstance().getString(R.string.username), ServerUtilities.VERSION);
			// The current time in milliseconds is appended as a "time" query parameter, so each
			// request has a different URL.
			String json = ServerUtilities.getJsonParsing(url + "?time=" + System.currentTimeMillis());

			// Only a reply that reads as a list of feeds is saved, so a failed download keeps the
			// saved list.
			if (RSS.getJsonObject(json) != null){

				RSS.saveInPrefrecenc(json);
				return true;

			} else {

				return false;

			}

		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);

			// On failure the old list stays, but scrolling is still turned back on and the spinner
			// stopped below. A screen left during the download shows the saved list when it opens
			// again.
			if (aBoolean && isAdded()){

				// The rows are rebuilt from the copy just saved rather than from the downloaded
				// string, so what is shown matches what the next initView will load.
				String pref = RSS.getPreference();
				rssArray = RSS.getJsonObject(pref);

				List<String> nameList = new ArrayList<>();

				for (int i = 0; i < rssArray.length(); i++) {
                    // Here a bad entry is only logged and skipped; the other entries still get
                    // rows.
                    try {

                        String name = rssArray.getJSONObject(i).getString("rss_name");
                        nameList.add(name);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                ArrayAdapter<String> adapter;
                if (Desing.isLightMode()){
                    adapter = new ArrayAdapter<String>(getActivity(), R.layout.light_textview, nameList);
                    rssListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
                }
                else {
                    adapter = new ArrayAdapter<String>(getActivity(), R.layout.dark_textview, nameList);
                    rssListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
                }

                rssListView.setAdapter(adapter);
			}

			rssListView.setScrollContainer(true);
			swipeRefreshLayout.setRefreshing(false);

		}
	}
}
