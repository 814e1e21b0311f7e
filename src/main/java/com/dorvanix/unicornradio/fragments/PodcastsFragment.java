/*
 * Lists podcast episodes from a playlist array kept in preferences and opens
 * PodcastPlayerFragment2 for the tapped entry. The list is built in initViews from the stored
 * JSON. A swipe runs PlaylistAsyncTask, which downloads the array, saves it only if it parses and
 * then rebuilds the adapter from preferences. The same playlistArray backs the adapter and
 * onItemClick, so a tapped position maps to the entry at that index.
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
import com.dorvanix.unicornradio.adapters.PodcastAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Playlist;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PodcastsFragment extends Fragment implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener {
    ListView playlistListView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept in step with the adapter so that onItemClick can read the entry at the tapped position.
     */
    JSONArray playlistArray;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.refresh_list_layout, null);

        initViews(view);
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if(Desing.isTabletDevice())
        {

        }
        else {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(0).setEnabled(false);
            menu.getItem(1).setEnabled(false);
            menu.getItem(2).setEnabled(false);
            menu.getItem(3).setVisible(true);
        }

    }
    public void initViews(View view)
    {
        swipeRefreshLayout=(SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLatout);
        playlistListView=(ListView)view.findViewById(R.id.refershListView);
        ArrayList<String> list=new ArrayList<>();
        // An absent or empty stored playlist leaves the list without an adapter and shows a notice
        // dialog.
        this.playlistArray=Playlist.getJsonObject(Playlist.getPreference());
        if( this.playlistArray!=null && this.playlistArray.length()>0)
        {
            PodcastAdapter adapter = new PodcastAdapter(this.playlistArray,getActivity());
            if(Desing.isLightMode()) {
                playlistListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
            }
            else {
                playlistListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
            }
            playlistListView.setAdapter(adapter);
        }
        else {
            new SweetAlertDialog(getActivity()).setTitleText(getString(R.string.Podcast)).setContentText(String.format(getString(R.string.no_playlist),getString(R.string.app_name))).show();
        }
        if(!Desing.isTabletDevice()) {
            view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
        this.playlistListView.setOnItemClickListener(this);
        this.swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            Bundle bundle=new Bundle();
            // The entry is passed as a JSON string under "json", the key PodcastPlayerFragment2
            // parses in onCreateView.
            bundle.putString("json",this.playlistArray.getJSONObject(i).toString());
            PodcastPlayerFragment2 fragment=new PodcastPlayerFragment2();
            fragment.setArguments(bundle);
            FragmentTransaction transaction=getFragmentManager().beginTransaction();
            // Tablets replace the current screen, while phones add the player over the list; both
            // go on the back stack so Back returns here.
            if(Desing.isTabletDevice()) {
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.mainFrameLayout, fragment, PollResultsFragment.class.getSimpleName()).addToBackStack("MENU_STACK").commit();
            }
            else {
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).add(R.id.mainFrameLayout, fragment, PollResultsFragment.class.getSimpleName()).addToBackStack("MENU_STACK").commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        this.playlistListView.setScrollContainer(false);
        PlaylistAsyncTask playlistAsyncTask=new PlaylistAsyncTask();
        playlistAsyncTask.execute();
    }
    private class PlaylistAsyncTask extends AsyncTask<Void,Void,Boolean>
    {


        @Override
        protected Boolean doInBackground(Void... voids) {
            // The address is built from the host, the app's username string and the version; the
            // time query below makes each request unique.
            String urlString = String.format("https://%s.podcast-host.example/account/users.assets/%s/json/%s/podcast.json", ServerUtilities.HOST, AppController.getInstance().getString(R.string.username), ServerUtilities.VERSION);
            String response=ServerUtilities.getJsonParsing(urlString+"?time="+System.currentTimeMillis());
            // Only a reply that reads as a list is saved, so a failed download keeps the stored list.
            if(Playlist.getJsonObject(response)!=null) {
                Playlist.saveInPreference(response);
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // A screen left during the download shows the saved list when it opens again.
            if(aBoolean && isAdded())
            {
                // The list is re-read from preferences rather than from the reply, so the adapter
                // always shows exactly what was saved.
                PodcastsFragment.this.playlistArray=Playlist.getJsonObject(Playlist.getPreference());
                PodcastAdapter adapter = new PodcastAdapter(PodcastsFragment.this.playlistArray,getActivity());
                if(Desing.isLightMode()) {
                    playlistListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
                }
                else {
                    playlistListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
                }
                playlistListView.setAdapter(adapter);

            }
            // This runs after failed downloads too, so the spinner always stops and scrolling is
            // restored.
            PodcastsFragment.this.playlistListView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
