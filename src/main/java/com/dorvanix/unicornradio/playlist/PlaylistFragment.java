/*
 * Lists the user's playlists and lets them start, pause or shuffle one. updateUI parses playlist
 * JSON through a PlaylistModel into the shared PlaylistPlayerManager singleton's playlistModels
 * list. It then copies those same objects into playlistArray and binds them to a PlaylistAdapter
 * in Playlist mode. Row buttons come back through PlaylistOnClick and drive the manager. The
 * manager calls back through TrackPlayerInterface to show or hide a buffering dialog and to
 * refresh the rows. Pull-to-refresh fetches fresh JSON in an AsyncTask, saves it, stops the player
 * and rebuilds the list. The isPlaying flags on the shared models, together with lastPosPlaying,
 * record which row is active.
 */
package com.dorvanix.unicornradio.playlist;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.playlist.tracks.PlaylistDetailFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PlaylistFragment extends Fragment implements PlaylistOnClick, PlaylistPlayerManager.TrackPlayerInterface {

    /*----------------
    Views
    -----------------*/
    private ListView lvPlaylist;

    /*----------------
    Instances
    -----------------*/
    private PlaylistAdapter mPlaylistAdapter;
    ArrayList<PlaylistModel> playlistArray = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;
    PlaylistModel mPlaylistModel;
    /**
     * Index in playlistArray of the playlist treated as active; -1 means none.
     */
    int lastPosPlaying = -1;
    private SweetAlertDialog progressHud;
    private FragmentManager.OnBackStackChangedListener backStackListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_playlist, container, false);
        initViews(v);
        setHasOptionsMenu(true);
        // A new listener is added each time the view is created and removed with the view.
        backStackListener = getListener();
        // The listener is registered with the activity's manager, so onDestroyView must remove
        // this same instance.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        CommonCode.getInstance().handleOptionMenu(menu);
    }

    private void initViews(View v) {
        this.swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayoutPL);
        this.lvPlaylist = v.findViewById(R.id.lvPlaylist);
        // Accesses the stored playlist JSON in both directions: updateUI reads it through
        // getJsonObject, and the refresh task writes it through saveInPreference.
        this.mPlaylistModel = new PlaylistModel();
        TextView tvPlaylist = v.findViewById(R.id.tvPListTitle);
        updateUI();
        if (!Desing.isTabletDevice()) {
            v.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }

        if (Desing.isLightMode()) {
            this.lvPlaylist.setDivider(CommonCode.getDrawable(R.mipmap.light_devider, getActivity()));
            tvPlaylist.setTextColor(Color.BLACK);
        } else {
            this.lvPlaylist.setDivider(CommonCode.getDrawable(R.mipmap.dark_devider, getActivity()));
            tvPlaylist.setTextColor(Color.WHITE);
        }

        this.swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Scrolling as a container stays off while a refresh runs; onPostExecute
                        // turns it back on.
                        lvPlaylist.setScrollContainer(false);
                        new PlaylistAsyncTask().execute();
                    }
                }
        );
    }

    private void updateUI() {
        // A new list replaces the manager's playlists on every rebuild, so models from an earlier
        // load are dropped.
        PlaylistPlayerManager.getInstance().playlistModels = new ArrayList<>();
        if (this.mPlaylistModel != null) {
            JSONArray jsonArray = this.mPlaylistModel.getJsonObject();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        PlaylistModel mPlaylistModel = new PlaylistModel(jsonArray.getJSONObject(i));
                        // If the manager reports this playlist as playing, the newly parsed object
                        // takes over the manager's old instance. That way, flag changes made on
                        // this screen reach the model the manager plays from.
                        if(PlaylistPlayerManager.getInstance().isItPlaylistPlaying(mPlaylistModel)){
                            mPlaylistModel.isPlaying = true;
                            PlaylistPlayerManager.getInstance().replaceThisInstanceWithThis(mPlaylistModel);
                            lastPosPlaying = i;
                        }
                        PlaylistPlayerManager.getInstance().playlistModels.add(mPlaylistModel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        playlistArray.clear();
        for (PlaylistModel playlistModel : PlaylistPlayerManager.getInstance().playlistModels) {
            playlistArray.add(playlistModel);
        }

        // When the list is empty the rows shown earlier are cleared and an alert says so.
        if (this.playlistArray.size() > 0) {
            // The adapter gets a new Object list that holds the same model instances, so changes
            // to flags in playlistArray show after notifyDataSetChanged.
            this.mPlaylistAdapter = new PlaylistAdapter(convertArrayToObjects(playlistArray)
                    , getContext(), PlaylistAdapter.AdapterPLMode.Playlist, this);
            this.lvPlaylist.setAdapter(mPlaylistAdapter);
            this.lvPlaylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row position indexes playlistArray directly because the adapter was
                    // built from the same items in the same order.
                    openPlaylistDetail(playlistArray.get(position));
                }
            });
        } else {
            this.lvPlaylist.setAdapter(null);
            new SweetAlertDialog(getActivity())
                    .setTitleText(getString(R.string.playlist))
                    .setContentText(getString(R.string.no_playlist_found))
                    .show();
        }
    }

    private ArrayList<Object> convertArrayToObjects(ArrayList<PlaylistModel> input) {
        ArrayList<Object> objArray = new ArrayList<>();
        for (PlaylistModel playlistModel : input) {
            objArray.add(playlistModel);
        }
        return objArray;
    }

    private void openPlaylistDetail(PlaylistModel currentPlaylistModel) {
        // The chosen playlist is stored on the manager before the detail fragment is created; no
        // arguments are passed to the fragment.
        PlaylistPlayerManager.getInstance().currentPlaylistModel = currentPlaylistModel;
        PlaylistDetailFragment playlistDetailFragment = new PlaylistDetailFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // On tablets the detail replaces this fragment. On phones it is added on top, so this
        // fragment is not resumed by the platform when the detail is popped, and the back-stack
        // listener calls onResume instead.
        if (Desing.isTabletDevice()) {
            ft
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .replace(R.id.mainFrameLayout, playlistDetailFragment, PlaylistDetailFragment.class.getSimpleName())
                    .addToBackStack("MOSAIS_RADIO_STACK")
                    .commit();
        } else {
            ft
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .add(R.id.mainFrameLayout, playlistDetailFragment, PlaylistDetailFragment.class.getSimpleName())
                    .addToBackStack("MOSAIS_RADIO_STACK")
                    .commit();
        }

    }

    @Override
    public void onPlayPauseClick(int pos) {
        twoInOneOptionWithShuffle(pos, false);
    }

    @Override
    public void onMainPlayPauseClick(int pos) {

    }

    @Override
    public void onShuffleCumBuyClick(int pos) {
        twoInOneOptionWithShuffle(pos, true);
    }

    @Override
    public void onDownloadClick(int pos) {

    }

    /**
     * Handles both row buttons. For example, if row 2 is active and play is tapped on row 2, only
     * its flag is toggled and playPausePlaylist is called. If play is tapped on row 4, or shuffle
     * on any row, every playlist and song flag is cleared, row 4 is marked playing,
     * playPlaylistWith starts it, and lastPosPlaying becomes 4.
     */
    private void twoInOneOptionWithShuffle(int pos, boolean shouldShuffled) {
        boolean isPlaylistPlayable = isPlaylistPlayable(pos);
        if (isPlaylistPlayable) {
            if (!shouldShuffled && pos == lastPosPlaying) {
                PlaylistModel playlistModel = playlistArray.get(lastPosPlaying);
                playlistModel.isPlaying = !playlistModel.isPlaying;
                PlaylistPlayerManager.getInstance().playPausePlaylist(playlistModel, false);
            } else {

                // When nothing is active yet, the tapped row stands in for the last one, so the
                // lookup below never uses -1.
                if (lastPosPlaying < 0) {
                    lastPosPlaying = pos;
                }

                PlaylistModel currentPlaylistModel = playlistArray.get(pos);
                PlaylistModel lastPlaylistModel = playlistArray.get(lastPosPlaying);
                for (PlaylistModel playlistModel : playlistArray) {
                    playlistModel.isPlaying = false;
                    for (SongModel songModel : playlistModel.arrayTracks) {
                        songModel.isPlaying = false;
                    }
                }

                lastPlaylistModel.isPlaying = false;
                currentPlaylistModel.isPlaying = true;
                PlaylistPlayerManager.getInstance().playPlaylistWith(currentPlaylistModel, shouldShuffled);
            }

            // Rebinding the rows lets the adapter redraw the icons and highlights from the updated
            // flags.
            mPlaylistAdapter.notifyDataSetChanged();
            lastPosPlaying = pos;
        }
    }

    private boolean isPlaylistPlayable(int pos) {
        boolean isPlayable = true;
        PlaylistModel playlistModel = playlistArray.get(pos);
        // A playlist without tracks only shows an alert; the caller then leaves both the player
        // and lastPosPlaying unchanged.
        if (playlistModel.arrayTracks.size() <= 0) {
            new SweetAlertDialog(getActivity())
                    .setTitleText(getString(R.string.playlist))
                    .setContentText(CommonCode.getString(R.string.no_playlist_songs))
                    .show();
            isPlayable = false;
        }

        return isPlayable;
    }

    private FragmentManager.OnBackStackChangedListener getListener() {
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The listener can fire after this fragment has been detached from its activity,
                // so it checks first.
                if (getActivity() != null) {
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    Fragment currFrag = manager.findFragmentById(R.id.mainFrameLayout);

                    // This fragment refreshes its rows only when a PlaylistFragment is once more
                    // the top fragment in the main frame.
                    if (currFrag != null && currFrag instanceof PlaylistFragment) {
                        currFrag.onResume();
                    }
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        PlaylistPlayerManager.getInstance().synClass(this);
        if (mPlaylistAdapter != null) {
            for (PlaylistModel playlistModel : playlistArray) {
                // Each flag is rebuilt from the manager. A row counts as playing only if it is the
                // manager's current playlist and the player is actually playing, so a paused
                // player clears every highlight.
                playlistModel.isPlaying = PlaylistPlayerManager.getInstance().isItPlaylistPlaying(playlistModel) && PlaylistPlayerManager.getInstance().isplayliing();
            }
            mPlaylistAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPreparing() {
        //show waiting
        hideHUD();
        if (getActivity() != null && getActivity().hasWindowFocus()) {
            progressHud = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            progressHud.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            progressHud.setTitleText(getString(R.string.buffring));
            progressHud.setCancelable(false);
            progressHud.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The listener is removed here because it was added in onCreateView; each new view
        // registers a fresh one.
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }

    @Override
    public void onStartPlaying() {
        hideHUD();

    }

    /**
     * The field is cleared after dismissing, so later calls from onStartPlaying or onPlayerError
     * do nothing.
     */
    private void hideHUD() {
        if (progressHud != null) {
            progressHud.dismiss();
            progressHud = null;
        }
    }

    @Override
    public void onRefreshUI() {
        mPlaylistAdapter.notifyDataSetChanged();
    }

    @Override
    public void resetAll() {
        if (mPlaylistAdapter != null) {
            mPlaylistAdapter.notifyDataSetChanged();
            // The active row is forgotten, so the next play tap takes the full restart path in
            // twoInOneOptionWithShuffle.
            lastPosPlaying = -1;
        }
    }

    @Override
    public void onPlayerError(String errorStr) {
        hideHUD();
        // The player can report after this screen was left; then only the rows are updated.
        if (getActivity() != null)
            new SweetAlertDialog(getActivity())
                    .setTitleText(getString(R.string.playlist))
                    .setContentText(errorStr)
                    .show();
        // The rows are redrawn so that the icons reflect whatever state the manager left after the
        // error.
        onRefreshUI();
    }

    private class PlaylistAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isItDone = false;
            // The network call runs on the background thread. A null response keeps the previously
            // saved JSON and leaves the list untouched.
            String response = ServerUtilities.getJsonWithAPI("playlist", getActivity());
            if (response != null) {
                mPlaylistModel.saveInPreference(response);
                isItDone = true;
            }
            return isItDone;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                // The player is stopped and reset before the rebuild because updateUI replaces
                // every model the manager holds.
                PlaylistPlayerManager.getInstance().stopAllAndReset();
                updateUI();
            }
            // These steps run whether or not the fetch succeeded, so the refresh spinner always
            // stops.
            lvPlaylist.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

}
