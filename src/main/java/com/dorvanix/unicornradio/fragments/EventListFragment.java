/*
 * Shows the station's events in an expandable list with one group per month, built from the events
 * JSON that the Events model has saved. updateUI reads that JSON, sorts each EventData into a
 * MonthEvents by its month number, and orders the groups starting from the current month. A
 * swipe-to-refresh runs EventsAsyncTask, which fetches the "events" feed, saves it through the
 * same Events model and calls updateUI again. Tapping an event opens EventDetailFragment with that
 * EventData. eventsModel must exist before updateUI runs, which initViews ensures.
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
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.EventListAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.EventData;
import com.dorvanix.unicornradio.dataclass.Events;
import com.dorvanix.unicornradio.events.MonthEvents;
import com.dorvanix.unicornradio.helper.DateHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class EventListFragment extends Fragment {

    SwipeRefreshLayout swipeRefreshLayout;
    ExpandableListView eventsListView;
    /**
     * The array most recently read from eventsModel; it is replaced on each updateUI.
     */
    JSONArray eventsJsonArray;

    /**
     * Groups in display order; the adapter and the child click listener both index into this same
     * list by group position.
     */
    ArrayList<MonthEvents> eventList = new ArrayList<>();
    /**
     * Created in initViews; updateUI reads the saved JSON from it and the refresh task writes
     * fresh JSON into it.
     */
    Events eventsModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events, container, false);
        initViews(view);
        setHasOptionsMenu(true);
        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        CommonCode.getInstance().handleOptionMenu(menu);
    }

    private void initViews(View view) {

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLatout);
        eventsListView = (ExpandableListView) view.findViewById(R.id.refershListView);
        // The model is created before updateUI, so the first display comes from whatever JSON was
        // saved earlier; nothing is fetched until the user swipes.
        eventsModel = new Events();
        updateUI();
        if (!Desing.isTabletDevice()) {
            String desingColor = Desing.getDesingColor("background_color");
            // Color.parseColor throws IllegalArgumentException unless the stored colour is in a
            // form it accepts, such as #RRGGBB.
            view.setBackgroundColor(Color.parseColor(desingColor));
        }
        // Clearing the group indicator and divider removes the list's default expand arrows and
        // separator lines.
        eventsListView.setGroupIndicator(null);
        eventsListView.setDivider(null);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Scrolling as a container is turned off while loading and turned back on in
                // onPostExecute.
                eventsListView.setScrollContainer(false);
                // A new task is created on each swipe because an AsyncTask instance can be
                // executed only once.
                new EventsAsyncTask().execute();
            }
        });
    }


    private void updateUI() {

        // Cleared first because a previous adapter still holds this list; every call rebuilds it
        // from scratch.
        eventList.clear();
        if(eventsModel != null){
            eventsJsonArray = eventsModel.getJsonObject();

            if (eventsJsonArray != null) {
                // Keyed by the month number as a string, giving one MonthEvents per month; events
                // keep their JSON order within a month.
                HashMap<String,MonthEvents> eventDataHashMap = new HashMap<>();
                for (int index = 0; index < eventsJsonArray.length(); index++) {
                    try {
                        // An element that isn't a JSON object or that EventData fails to read is
                        // printed and skipped, and the rest still load.
                        EventData eventData = new EventData(eventsJsonArray.getJSONObject(index));
                        String month = Integer.toString(eventData.eventMonth);
                        MonthEvents monthEvents;
                        if(eventDataHashMap.containsKey(month)){
                            monthEvents  = eventDataHashMap.get(month);
                        }
                        else{
                            monthEvents = new MonthEvents();
                            monthEvents.monthOfEvent = eventData.eventMonth;
                            eventDataHashMap.put(month,monthEvents);
                        }
                        monthEvents.eventDataArrayList.add(eventData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Walks twelve months (0 to 11) starting at the current one and wraps 12 back to 0,
                // so groups come out in calendar order from now. Months with no events are left out.
                int currentMonth = DateHelper.getMonth();
                for(int i =0; i< 12; i++){

                    // For example, a current month of 10 visits 10, 11, 0, 1 and so on up to 9.
                    // Map keys for months the loop never visits are not shown.
                    if(currentMonth > 11){
                        currentMonth = 0;
                    }
                    String monthString = Integer.toString(currentMonth);
                    if(eventDataHashMap.containsKey(monthString)){
                        MonthEvents monthEvents = eventDataHashMap.get(monthString);
                        eventList.add(monthEvents);
                    }
                    currentMonth++;
                }

            }
        }
        // With no events an alert is shown in place of the list, and the adapter from an earlier
        // load, which shares the now empty eventList, is taken off the list.
        if (eventList.size() > 0) {
            // A fresh adapter is built on every update rather than the old one being reused.
            EventListAdapter eventListAdapter = new EventListAdapter(getActivity(), eventList);
            eventsListView.setAdapter(eventListAdapter);
            eventsListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    MonthEvents monthEvents = eventList.get(groupPosition);
                    EventData eventData = monthEvents.eventDataArrayList.get(childPosition);
                    onEventItemClick(eventData);
                    // Returning false reports the click as not handled by this listener.
                    return false;
                }
            });
            // Opens the first group, the nearest month with events counting from now; the size
            // check above guarantees it exists.
            eventsListView.expandGroup(0);
        } else {
            eventsListView.setAdapter((ExpandableListAdapter) null);
            new SweetAlertDialog(getActivity())
                    .setTitleText(getString(R.string.Events))
                    .setContentText(String.format(getString(R.string.no_events), getString(R.string.app_name)))
                    .show();
        }
    }

    /**
     * On tablets the detail replaces the content of mainFrameLayout; on phones it is added over
     * this fragment, which stays underneath. Both paths go on the back stack, so Back returns to
     * the list.
     */
    private void onEventItemClick(EventData eventData) {
        EventDetailFragment eventDetailFragment = new EventDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(Events.EventModel, eventData);
        eventDetailFragment.setArguments(args);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (Desing.isTabletDevice()) {
            transaction.setCustomAnimations(R.anim.slide_in_left
                    , R.anim.slide_out_left
                    , R.anim.slide_in_right
                    , R.anim.slide_out_right)
                    .replace(R.id.mainFrameLayout, eventDetailFragment, EventDetailFragment.class.getSimpleName())
                    .addToBackStack("MOSAIS_RADIO_STACK")
                    .commit();
        } else {
            transaction.setCustomAnimations(R.anim.slide_in_left
                    , R.anim.slide_out_left
                    , R.anim.slide_in_right
                    , R.anim.slide_out_right)
                    .add(R.id.mainFrameLayout, eventDetailFragment, EventDetailFragment.class.getSimpleName())
                    .addToBackStack("MOSAIS_RADIO_STACK")
                    .commit();
        }
    }


    /**
     * Fetches the feed off the main thread and reports whether it got a response; onPostExecute
     * then updates the screen on the main thread.
     */
    private class EventsAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            String eventURL = "events";
            // The application's context, as the screen may be gone by the time the task runs.
            String eventaJson = ServerUtilities.getJsonWithAPI(eventURL, AppController.getInstance());
            if (eventaJson != null) {
                // Only the saved copy is read by updateUI, so the fetched JSON reaches the screen
                // through this save.
                eventsModel.saveInPreference(eventaJson);
                return true;
            } else {
                // A null response leaves both the saved events and the list as they were.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // The screen may have been left while the fetch ran; the saved events show when it is
            // opened again.
            if (success && isAdded()) {
                updateUI();
            }
            // The scroll container flag and the refresh spinner are reset whether or not the fetch
            // succeeded.
            eventsListView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

}
