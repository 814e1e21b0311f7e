/*
 * Shows one channel's schedule for one day, built from a JSON array string passed as the "json"
 * argument, and opens a tapped entry in a FullScheduleFragment. initViews sets up the list, an
 * empty-state message naming the channel and day, and the theme divider and background, then turns
 * the swipe gesture off. ScheduleAsyncTask downloads the whole schedule and saves it. It then
 * rebuilds the adapter by picking the list for the "day" argument, then the entry at the
 * "position" argument, then that entry's "channel_schedule" array.
 */
package com.dorvanix.unicornradio.fragments;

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
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.ScheduleAdapter;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Schedule;

import org.json.JSONArray;
import org.json.JSONException;

public class ScheduleFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    ScheduleAdapter scheduleAdapter;
    ListView scheduleListView;
    TextView scheduleTextView;

    SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so layout parameters on the layout's root are not applied
        // against a container.
        View v = inflater.inflate(R.layout.refresh_list_layout, null);
        initViews(v);
        setHasOptionsMenu(true);

        return v;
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

    public void initViews(View v) {

        // The "day" argument is used as the name of a string resource and turned into its
        // localized label; for example, "monday" would look up R.string.monday. A name with no
        // such resource makes getString throw.
        String dayString = getString(getResources().getIdentifier(getArguments().getString("day"), "string", getActivity().getPackageName()));

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLatout);
        scheduleListView = (ListView) v.findViewById(R.id.refershListView);

        scheduleTextView = (TextView) v.findViewById(R.id.scheduleTextView);

        try {
            // The "json" argument is expected to be a JSON array of schedule rows; a parse failure
            // is only logged.
            scheduleAdapter = new ScheduleAdapter(new JSONArray(getArguments().getString("json", "")));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        scheduleListView.setAdapter(scheduleAdapter);


        scheduleListView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        if (Desing.isLightMode()) {
            scheduleListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));

        } else {
            scheduleListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
        }

        // An empty day shows the message, with the "channel" argument and the day label filled
        // into the no_schedule_channel format. INVISIBLE rather than GONE keeps the text view's
        // space in the layout.
        if (scheduleAdapter.getCount() == 0) {

            scheduleTextView.setVisibility(View.VISIBLE);
            scheduleTextView.setText(String.format(getString(R.string.no_schedule_channel), getArguments().getString("channel", ""), dayString));
            scheduleTextView.setTextColor(Desing.isLightMode() ? Color.BLACK : Color.WHITE);
        } else {

            scheduleTextView.setVisibility(View.INVISIBLE);
        }

        if (!Desing.isTabletDevice()) {

            String backgroundColor = Desing.getDesingColor("background_color");
            v.setBackgroundColor(Color.parseColor(backgroundColor));

        }

        // The swipe gesture is off, so pulling the list does not reach onRefresh.
        swipeRefreshLayout.setEnabled(false);

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Each row item is a String holding that entry's JSON, handed on together with the same
        // "day" argument.
        String json = (String) scheduleAdapter.getItem(position);

        FullScheduleFragment scheduleFragment = new FullScheduleFragment();

        Bundle bundle = new Bundle();
        bundle.putString("json", json);
        bundle.putString("day", getArguments().getString("day"));
        scheduleFragment.setArguments(bundle);

        // The activity's support fragment manager is used, and the new fragment is tagged with
        // FullScheduleFragment's simple class name so it can be found by that tag. Tablets replace
        // the container and phones add over this list, both on "MENU_STACK".
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        if (Desing.isTabletDevice()) {
            transaction.
                    setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .replace(R.id.mainFrameLayout, scheduleFragment, FullScheduleFragment.class.getSimpleName())
                    .addToBackStack("MENU_STACK")
                    .commit();

        } else {
            transaction.
                    setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .add(R.id.mainFrameLayout, scheduleFragment, FullScheduleFragment.class.getSimpleName())
                    .addToBackStack("MENU_STACK")
                    .commit();

        }


    }

    private class ScheduleAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            String responseString = ServerUtilities.getJsonParsing(String.format("https://%s.radioapp.example/account/users.assets/%s/%s/json/schedule.php", ServerUtilities.HOST, ServerUtilities.VERSION, getString(R.string.username)));
            // The response is saved before the null check.
            Schedule.saveInPrefrecenc(responseString);

            if (responseString != null) {

                return true;
            } else {

                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // On success the adapter is rebuilt from the saved copy: the day's list from
            // Schedule.getJsonObject, then the entry at "position" (0 if absent), then its
            // "channel_schedule" array. A missing key or index is only logged, and the list is
            // then given whatever scheduleAdapter already holds.
            if (aBoolean) {

                try {

                    scheduleAdapter = new ScheduleAdapter(

                            Schedule.getJsonObject(Schedule.getPreference(), getArguments().getString("day"))
                                    .getJSONObject(getArguments().getInt("position", 0))
                                    .getJSONArray("channel_schedule"));


                } catch (JSONException e) {
                    e.printStackTrace();
                }


                scheduleListView.setAdapter(scheduleAdapter);


            }

            // Scrolling and the spinner are reset whatever the result.
            scheduleListView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);

        }
    }

}
