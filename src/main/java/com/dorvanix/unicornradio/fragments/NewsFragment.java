/*
 * Shows a pull-to-refresh list of news items and opens a detail screen for the tapped item. At
 * setup the list adapter is built and, if it reports no rows, a dialog says there is no news. A
 * tap puts that row's JSON string into the arguments of a FullNewsFragment and shows it through a
 * back-stacked transaction. A swipe starts NewsAsyncTask, which downloads the news JSON off the
 * main thread and passes it to News.saveInPrefrecenc. When the download succeeds, the adapter is
 * rebuilt, and the refresh spinner is then stopped.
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

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.NewsAdapter;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.News;

/**
 * Serves as its own item-click and swipe-refresh listener; both are attached in initViews.
 */
public class NewsFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    NewsAdapter newsAdapter;
    ListView newsListView;
    SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, layout parameters declared on the inflated root element are not
        // applied to it.
        View view = inflater.inflate(R.layout.refresh_list_layout, null);
        initViews(view);
        // Without this call Android never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (Desing.isTabletDevice()) {
            return;
        }

        // On phones the first three menu items are hidden and disabled and the fourth is shown, so
        // the menu must hold at least four items or getItem throws. Tablets return earlier and
        // keep the menu as it is.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);

        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);

        menu.getItem(3).setVisible(true);
    }

    public void initViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLatout);
        newsListView = (ListView) view.findViewById(R.id.refershListView);

        newsAdapter = new NewsAdapter(getActivity());
        newsListView.setAdapter(newsAdapter);


        if (Desing.isLightMode()) {
            newsListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
        } else {
            newsListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
        }

        // only in mobile
        if (!Desing.isTabletDevice()) {
            String backgroundColor = Desing.getDesingColor("background_color");
            view.findViewById(R.id.refreshLinearLayout).setBackgroundColor(Color.parseColor(backgroundColor));
        }

        newsListView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The adapter was just created, so a count of zero means it had nothing to show on first
        // build, and the dialog appears once per view creation.
        if (newsAdapter.getCount() == 0) {
            new SweetAlertDialog(getActivity())
                    .setTitleText(getString(R.string.News))
                    .setContentText(String.format(getString(R.string.no_news), getString(R.string.app_name)))
                    .show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String json = (String) newsAdapter.getItem(position);

        FullNewsFragment fullNewsFragment = new FullNewsFragment();

        Bundle bundle = new Bundle();
        bundle.putString("json", json);
        fullNewsFragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        // On tablets the detail replaces this fragment in mainFrameLayout. On phones it is added
        // on top, so this list stays underneath. Either way, back pops the transaction and plays
        // the two slide-right animations.
        if (Desing.isTabletDevice()) {
            fragmentTransaction
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .replace(R.id.mainFrameLayout, fullNewsFragment, FullNewsFragment.class.getSimpleName())
                    .addToBackStack("MOSAIS_RADIO_STACK")
                    .commit();
        } else {
            fragmentTransaction
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .add(R.id.mainFrameLayout, fullNewsFragment, FullNewsFragment.class.getSimpleName())
                    .addToBackStack("MOSAIS_RADIO_STACK")
                    .commit();
        }
    }

    @Override
    public void onRefresh() {
        // Turned back on in onPostExecute once the fetch ends, whatever its result.
        newsListView.setScrollContainer(false);
        new NewsAsyncTask().execute();
    }

    private class NewsAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            String userId = getString(R.string.username);

            String url = String.format("https://%s.appmaker.example/account/users.assets/%s/%s/json/news.php", ServerUtilities.HOST, ServerUtilities.VERSION, userId);
            String jsonString = ServerUtilities.getJsonParsing(url);

            // The response is handed on whether or not it is null; success is decided only
            // afterwards by the null check.
            News.saveInPrefrecenc(jsonString);

            if (jsonString != null) {
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean sucess) {
            super.onPostExecute(sucess);

            // The task can finish after the fragment has left its activity, when getActivity and
            // the views are no longer usable, so nothing is touched then.
            if (!isAdded()) {
                return;
            }

            // On failure the old adapter and its rows stay in place; on success a fresh adapter
            // replaces it.
            if (sucess) {
                newsAdapter = new NewsAdapter(getActivity());
                newsListView.setAdapter(newsAdapter);
            }

            newsListView.setScrollContainer(true);

            swipeRefreshLayout.setRefreshing(false);
        }
    }

}
