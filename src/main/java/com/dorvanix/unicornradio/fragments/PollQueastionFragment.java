/*
 * Shows one poll's answer choices and submits the user's pick. The poll arrives as a JSON object
 * string in the "json" argument, which PollQuestionAdapter turns into list rows. Tapping any row
 * except the first stores the poll id in the local database and then sends the answer through
 * Polls.answerPoll. When the reply is "SUCCESS", this screen is popped and PollResultsFragment is
 * opened for the same poll id. On phones the first three menu items are hidden and the fourth is
 * shown; on tablets the menu is left unchanged.
 */
package com.dorvanix.unicornradio.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.PollQuestionAdapter;
import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Polls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class <code>PollQueastionFragment</code> is a Fragment subclass that is
 * use for show question and answer and start the poll and show the result
 */
public class PollQueastionFragment extends Fragment implements
        AdapterView.OnItemClickListener {

    ListView pollListView;
    PollQuestionAdapter pollQuestionAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.menu_listview_layout, null);
        initViews(view);
        // Without this call onCreateOptionsMenu below is never invoked for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // On tablets the menu is left exactly as the host built it. On phones, items 0 to 2 are
        // hidden and disabled and item 3 is shown, so the menu must hold at least four items or
        // getItem throws.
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
            // Color.parseColor throws IllegalArgumentException if the design value is not a color
            // string it understands.
            view.setBackgroundColor(Color.parseColor(Desing
                    .getDesingColor("background_color")));
        }

        pollListView = (ListView) view.findViewById(R.id.menulistView);

        if (Desing.isLightMode()) {
            pollListView
                    .setDivider(getResources().getDrawable(R.mipmap.light_devider));
        } else {
            pollListView
                    .setDivider(getResources().getDrawable(R.mipmap.dark_devider));
        }
        // The divider drawable only takes up space on tablets (2 px); on phones its height is 0,
        // so rows sit flush.
        pollListView.setDividerHeight(Desing.isTabletDevice() ? 2 : 0);

        // A missing "json" argument yields an empty string, which the JSONObject constructor
        // rejects with a JSONException. The catch below then leaves the list without an adapter.
        String jsonString = getArguments().getString("json", "");
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(jsonString);

            pollQuestionAdapter = new PollQuestionAdapter(jsonObject);
            pollListView.setAdapter(pollQuestionAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The click listener is registered even when parsing failed above.
        pollListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                            final int position, long id) {

        // Row 0 never submits an answer; only positions 1 and up are answerable.
        if (position == 0)
            return;

        // Both ids come from the same adapter item: "poll_id" names the poll and "id" names the
        // chosen answer.
        final String pollId = pollQuestionAdapter.getItem(position).getAsString(
                "poll_id");
        final String questionId = pollQuestionAdapter.getItem(position)
                .getAsString("id");

        Activity activity = getActivity();
        Context context = activity.getApplicationContext();

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

        // The poll id is recorded before the server replies and whatever the reply is.
        // PollsFragment checks this table with isPollInTable to send later taps straight to the
        // results screen. If the database does not open, nothing is recorded but the answer is
        // still sent.
        if (dbHelper.openDB()) {
            dbHelper.insertPollIdToPollsTable(pollId);
            dbHelper.closeDB();
        }

        new Polls().answerPoll(pollId, questionId, new Polls.PollInterface() {
            @Override
            public void pollResponse(String response) {

                // The reply can arrive after the fragment has left its activity; returning here
                // avoids calling getFragmentManager and other host-dependent methods while
                // detached.
                if (!isAdded())
                    return;

                // Any reply other than exactly "SUCCESS" leaves this screen showing with no
                // message.
                if (response.equals("SUCCESS")) {
                    Fragment fragment = new PollResultsFragment();

                    Bundle bundle = new Bundle();
                    String result = pollQuestionAdapter.getItem(position)
                            .getAsString("poll_id");
                    bundle.putString("poll_id", result);
                    fragment.setArguments(bundle);

                    FragmentManager fragmentManager = getFragmentManager();
                    // Pops the top back-stack entry, the transaction that showed this question
                    // screen under "MENU_STACK", so the results take its place. Back then skips
                    // the already answered question. The pop is queued before the transaction
                    // committed below, so it runs first.
                    fragmentManager.popBackStack();

                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();

                    // Tablets replace whatever is in mainFrameLayout, while phones add the results
                    // on top of it. Both push to the "MENU_STACK" back stack so Back leaves the
                    // results.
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
                }
            }
        });
    }

}
