/*
 * Lists poll questions built from a JSON array stored in preferences and opens the matching poll
 * screen on tap. Polls.getPreference supplies the stored string and Polls.getJsonObject parses it
 * into pollsArray. List position i shows pollsArray entry i, so the click handler indexes the
 * array by position. A tap opens PollResultsFragment when the local database already holds the
 * poll id, and PollQueastionFragment otherwise, passing the whole poll entry. Pull-to-refresh runs
 * PollsAsyncTask, which downloads the list, saves it only if it parses, and rebuilds pollsArray
 * and the adapter from the stored copy.
 */
package com.dorvanix.unicornradio.fragments;

import android.app.Activity;
import android.content.Context;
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
import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Polls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class <code>PollsFragment</code> is a Fragment subclass that is use for
 * Init PollFragment and use AsyncTask for Background tasks.
 */
public class PollsFragment extends Fragment implements
        AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    ListView pollsListView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shared by initViews, onItemClick and the refresh task; it must stay in step with the rows
     * shown, since clicks index it by list position.
     */
    JSONArray pollsArray;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.refresh_list_layout, null);
        initViews(view);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        if (Desing.isTabletDevice())
            return;

        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);

        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);

        menu.getItem(3).setVisible(true);
    }

    public void initViews(View view) {

        if (!Desing.isTabletDevice()) {
            view.setBackgroundColor(Color.parseColor(Desing
                    .getDesingColor("background_color")));
        }

        swipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipeRefreshLatout);
        pollsListView = (ListView) view.findViewById(R.id.refershListView);

        // Creation only reads the stored copy and never hits the network; new data arrives only
        // through a pull-to-refresh.
        String prefrecencString = Polls.getPreference();
        pollsArray = Polls.getJsonObject(prefrecencString);

        List<String> questions = new ArrayList<>();

        try {
            // With no stored polls or an empty array, a dialog is shown instead. Neither the click
            // listener nor the refresh listener is registered in that case, so a swipe on this
            // screen starts no download.
            if (pollsArray != null && pollsArray.length() > 0) {

                for (int i = 0; i < pollsArray.length(); i++) {
                    // An entry without "question" throws here; the catch at the end then skips
                    // building the adapter and registering both listeners.
                    String question = pollsArray.getJSONObject(i).getString(
                            "question");
                    questions.add(question);
                }

                ArrayAdapter<String> arrayAdapter;

                // Light mode picks the light row layout and divider; otherwise the dark pair is
                // used.
                if (Desing.isLightMode()) {
                    arrayAdapter = new ArrayAdapter<>(getActivity(),
                            R.layout.light_textview, questions);
                    pollsListView.setDivider(getResources().getDrawable(
                            R.mipmap.light_devider));

                } else {
                    arrayAdapter = new ArrayAdapter<>(getActivity(),
                            R.layout.dark_textview, questions);
                    pollsListView.setDivider(getResources().getDrawable(
                            R.mipmap.dark_devider));

                }

                pollsListView.setAdapter(arrayAdapter);
                pollsListView.setOnItemClickListener(this);
                swipeRefreshLayout.setOnRefreshListener(this);

            } else {
                // The no_polls text is a format string filled with the app name.
                new SweetAlertDialog(getActivity())
                        .setTitleText(getString(R.string.Polls))
                        .setContentText(
                                String.format(getString(R.string.no_polls),
                                        getString(R.string.app_name))).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Position maps straight to the pollsArray index, because the adapter was built from that
     * array in the same order.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            Activity activity = getActivity();
            Context context = activity.getApplicationContext();

            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

            // If the database cannot be opened, the tap does nothing.
            if (dbHelper.openDB()) {
                Fragment fragment;
                FragmentTransaction fragmentTransaction = getFragmentManager()
                        .beginTransaction();

                String pollId = pollsArray.getJSONObject(position).getString(
                        "poll_id");

                // PollQueastionFragment inserts the id into this table when an answer is tapped.
                // From then on, that poll opens on its results instead of its question screen.
                if (dbHelper.isPollInTable(pollId)) {
                    fragment = new PollResultsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("poll_id", pollId);
                    fragment.setArguments(bundle);

                    // Tablets replace the contents of mainFrameLayout, while phones add on top of
                    // it. Both push onto "MENU_STACK", which PollQueastionFragment pops when it
                    // hands over to the results.
                    if (Desing.isTabletDevice()) {
                        fragmentTransaction
                                .setCustomAnimations(R.anim.slide_in_left,
                                        R.anim.slide_out_left, R.anim.slide_in_right,
                                        R.anim.slide_out_right)
                                .replace(R.id.mainFrameLayout, fragment,
                                        PollResultsFragment.class.getSimpleName())
                                .addToBackStack("MENU_STACK")
                                .commit();
                    } else {
                        fragmentTransaction
                                .setCustomAnimations(R.anim.slide_in_left,
                                        R.anim.slide_out_left, R.anim.slide_in_right,
                                        R.anim.slide_out_right)
                                .add(R.id.mainFrameLayout, fragment,
                                        PollResultsFragment.class.getSimpleName())
                                .addToBackStack("MENU_STACK")
                                .commit();
                    }

                } else {
                    // The entire poll entry is serialized so PollQueastionFragment can parse it
                    // back from its "json" argument without another lookup.
                    String jsonString = pollsArray.getJSONObject(position)
                            .toString();
                    fragment = new PollQueastionFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("json", jsonString);
                    fragment.setArguments(bundle);

                    if (Desing.isTabletDevice()) {
                        fragmentTransaction
                                .setCustomAnimations(R.anim.slide_in_left,
                                        R.anim.slide_out_left, R.anim.slide_in_right,
                                        R.anim.slide_out_right)
                                .replace(R.id.mainFrameLayout, fragment,
                                        PollQueastionFragment.class
                                                .getSimpleName())
                                .addToBackStack("MENU_STACK")
                                .commit();
                    } else {
                        fragmentTransaction
                                .setCustomAnimations(R.anim.slide_in_left,
                                        R.anim.slide_out_left, R.anim.slide_in_right,
                                        R.anim.slide_out_right)
                                .add(R.id.mainFrameLayout, fragment,
                                        PollQueastionFragment.class
                                                .getSimpleName())
                                .addToBackStack("MENU_STACK")
                                .commit();
                    }

                }

                // Commit only schedules the transaction; the database is not used by it, so
                // closing here does not affect the new screen.
                dbHelper.closeDB();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Turned off for the duration of the refresh and turned back on in onPostExecute, whatever
        // the outcome.
        pollsListView.setScrollContainer(false);
        PollsAsyncTask pollsAsyncTask = new PollsAsyncTask();
        pollsAsyncTask.execute();
    }

    private class PollsAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            // The username is read through the application-wide controller instead of the
            // fragment.
            String urlString = String.format(
                    "http://%s.radiohost.example/account/users.assets/%s/json/%s/polls.json",
                    ServerUtilities.HOST, AppController.getInstance().getString(R.string.username), ServerUtilities.VERSION);
            // The current time in milliseconds is appended as a query parameter, so each request
            // URL differs from the last and a cached reply is not reused.
            String urlStringWithTime = urlString + "?time="
                    + System.currentTimeMillis();
            String pollsJson = ServerUtilities.getJsonParsing(urlStringWithTime);
            // Only a reply that reads as a list of polls replaces the stored copy, so a failed
            // download or another reply keeps the polls already shown.
            if (Polls.getJsonObject(pollsJson) == null)
                return false;
            // The raw downloaded string becomes the new stored copy; onPostExecute parses it again
            // from there rather than keeping this result.
            Polls.saveInPrefrecenc(pollsJson);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean resualt) {
            super.onPostExecute(resualt);

            // A detached fragment returns before touching its views, so the list, scroll flag and
            // spinner are left as they were.
            if (!isAdded())
                return;

            if (resualt) {

                // Rebuilt from the stored copy so that click positions index the same array the
                // new rows come from.
                pollsArray = Polls.getJsonObject(Polls.getPreference());

                List<String> questions = new ArrayList<>();

                // Each entry is guarded separately, so an entry without "question" is left out of
                // the rows while the rest still appear.
                for (int i = 0; i < pollsArray.length(); i++) {
                    try {
                        String question = pollsArray.getJSONObject(i)
                                .getString("question");
                        questions.add(question);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                ArrayAdapter<String> arrayAdapter;

                if (Desing.isLightMode()) {

                    arrayAdapter = new ArrayAdapter<>(getActivity(),
                            R.layout.light_textview, questions);
                    pollsListView.setDivider(getResources().getDrawable(
                            R.mipmap.light_devider));
                } else {

                    arrayAdapter = new ArrayAdapter<>(getActivity(),
                            R.layout.dark_textview, questions);
                    pollsListView.setDivider(getResources().getDrawable(
                            R.mipmap.dark_devider));
                }

                pollsListView.setAdapter(arrayAdapter);
            }
            pollsListView.setScrollContainer(true);
            // Stops the pull-to-refresh spinner after both a successful and a rejected download.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

}
