/*
 * Shows the results of one poll. The poll id comes from the "poll_id" argument, and PollAsyncTask
 * downloads the full results list off the main thread. The task returns the entry whose poll_id
 * matches, or the last entry if none does. On the main thread that entry feeds PollResultAdapter
 * for the per-answer rows, the question text, and the total taken from the adapter's sum field.
 * The progress bar is shown from creation until the task finishes. The phone-only menu handling
 * matches the other poll screens.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.PollResultAdapter;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollResultsFragment extends Fragment {

    ListView pollListView;
    TextView questionTextView;
    TextView numberTextView;
    TextView totalTextView;
    ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.polls_result_layout, null);
        initViews(view);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        if (Desing.isTabletDevice())
            return;

        // Phones only: items 0 to 2 are hidden and disabled and item 3 is shown; the menu must
        // have at least four items.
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

        pollListView = (ListView) view.findViewById(R.id.pollListView);
        questionTextView = (TextView) view
                .findViewById(R.id.pollQuestionTextView);
        totalTextView = (TextView) view.findViewById(R.id.totalVotesTextView);
        numberTextView = (TextView) view
                .findViewById(R.id.totalVotesNumTextView);
        progressBar = (ProgressBar) view.findViewById(R.id.pollProgressBar);

        pollListView.setDividerHeight(0);
        // The spinner stays visible until onPostExecute, which hides it whether or not results
        // arrived.
        progressBar.setVisibility(View.VISIBLE);

        if (Desing.isLightMode()) {
            questionTextView.setTextColor(Color.DKGRAY);
            totalTextView.setTextColor(Color.BLACK);
            numberTextView.setTextColor(Color.DKGRAY);

        } else {
            questionTextView.setTextColor(Color.LTGRAY);
            totalTextView.setTextColor(Color.WHITE);
            numberTextView.setTextColor(Color.LTGRAY);
        }

        // Both PollsFragment and PollQueastionFragment supply this key. If it is absent the value
        // is null, no entry's poll_id equals it, and the task falls back to the last entry in the
        // list.
        String pollId = getArguments().getString("poll_id");
        PollAsyncTask pollAsyncTask = new PollAsyncTask();
        pollAsyncTask.execute(pollId);
    }

    /**
     * doInBackground runs on a worker thread and must not touch views; onPostExecute runs on the
     * main thread and fills them.
     */
    private class PollAsyncTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {

            String pollId = params[0];

            String urlString = String.format(
                    "http://%s.radiohost.example/account/users.assets/%s/%s/json/polls-results.php",
                    ServerUtilities.HOST,
                    ServerUtilities.VERSION,
                    getString(R.string.username));
            // If the download does not produce a JSON array, the JSONArray constructor throws and
            // the catch makes the task return null.
            String json = ServerUtilities.getJsonParsing(urlString);
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(json);
                JSONObject jsonObject = null;

                // Scans in order and returns the first match. For poll_ids "3", "5", "7" and
                // pollId "5", the second entry is returned; for pollId "9", the scan ends on "7"
                // and that last entry is returned. An empty array leaves jsonObject null.
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.getString("poll_id").equals(pollId))
                        return jsonObject;
                }

                // No match: fall back to the last poll in the list
                return jsonObject;

            } catch (Exception e) {
                // Catching every Exception means one entry without "poll_id" aborts the whole scan
                // with a null result.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {

            // Once the fragment is detached its views may be gone, so the result is dropped.
            if (!isAdded())
                return;

            super.onPostExecute(jsonObject);

            progressBar.setVisibility(View.INVISIBLE);

            // With a null result the list and texts stay empty and only the spinner has been
            // hidden.
            if (jsonObject != null) {

                PollResultAdapter pollResultAdapter = new PollResultAdapter(
                        jsonObject);
                pollListView.setAdapter(pollResultAdapter);

                try {
                    // If "poll_question" is missing, the throw also skips the total; the rows set
                    // above still show.
                    questionTextView.setText(jsonObject
                            .getString("poll_question"));
                    // Concatenating with an empty string turns the adapter's sum into text.
                    // TextView.setText with a bare int would instead be read as a string resource
                    // id.
                    numberTextView
                            .setText(""
                                    + pollResultAdapter.sum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
