/*
 * Shows one playlist's tracks in a list under a header with play, shuffle and order buttons, and
 * sends every playback action to the shared PlaylistPlayerManager singleton. onCreateView first
 * registers this fragment with the manager, then takes the manager's current playlist model, fills
 * the list and builds the header. The manager reports back through onPreparing, onStartPlaying,
 * onRefreshUI, onPlayerError and resetAll, which show or hide a buffering dialog and redraw the
 * icons. A row's download request stores the row position, checks the storage permission, asks for
 * confirmation and then queues the file with the system DownloadManager.
 */
package com.dorvanix.unicornradio.playlist.tracks;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.helper.JsonParser;
import com.dorvanix.unicornradio.playlist.PlaylistAdapter;
import com.dorvanix.unicornradio.playlist.PlaylistModel;
import com.dorvanix.unicornradio.playlist.PlaylistOnClick;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;
import com.dorvanix.unicornradio.playlist.SongModel;
import com.dorvanix.unicornradio.playlist.downloads.AsyncHandling;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Takes row clicks from the adapter, taps on the header buttons, download events and player
 * callbacks, all in one fragment.
 */
public class PlaylistDetailFragment extends Fragment implements PlaylistOnClick, View.OnClickListener, AsyncHandling.OnDownloadListener, PlaylistPlayerManager.TrackPlayerInterface {

    /**
     * Every method dereferences this model, so it must be set in initViews before updateUI and
     * initHeader run; its isPlaying flag is changed here and read by updatePlaylistIcons.
     */
    PlaylistModel mPlaylistModel;
    private ListView lvPlaylistDetail;
    /**
     * Holds the row position while the permission request is pending, so goToDownload can still
     * find the song once the result comes back.
     */
    int selectedIndex = 0;

    /**
     * Both are set in downloadNow; the reference is the id that enqueue returned for the latest
     * request.
     */
    private DownloadManager downloadManager;
    private long downloadReference;
    /**
     * Assigned in initHeader; updatePlaylistIcons uses imgPlayPause and imgShuffle, so it needs
     * the header to be built first.
     */
    ImageView imgPlayPause, imgShuffle, imgDownload;
    /**
     * Stays null when the playlist has no tracks, which is why updatePlaylistIcons checks it
     * before refreshing.
     */
    PlaylistAdapter mPlaylistAdapter;
    /**
     * Not null only while the buffering dialog is showing; hideHUD dismisses it and clears the
     * field.
     */
    private SweetAlertDialog progressHud;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlist_detail, container, false);
        // Registering before the views are built means the manager's callbacks reach this
        // instance.
        PlaylistPlayerManager.getInstance().synClass(this);
        initViews(rootView);
        // Without this flag Android never calls onCreateOptionsMenu for the fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu items themselves come from CommonCode.
        CommonCode.getInstance().handleOptionMenu(menu);
    }

    private void initViews(View rootView) {
        lvPlaylistDetail = (ListView) rootView.findViewById(R.id.lvPlaylistDetail);
        mPlaylistModel = PlaylistPlayerManager.getInstance().currentPlaylistModel;
        updateUI();
        // On phones the background comes from the design colour; on tablets the layout's own
        // background stays.
        if (!Desing.isTabletDevice()) {
            rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
        if (Desing.isLightMode())
            lvPlaylistDetail.setDivider(CommonCode.getDrawable(R.mipmap.light_devider, getActivity()));
        else
            lvPlaylistDetail.setDivider(CommonCode.getDrawable(R.mipmap.dark_devider, getActivity()));

        // Inflating with the list as parent but not attaching it gives the header the list's
        // layout params. Passing false to addHeaderView makes the header unselectable as a row.
        View header = getActivity().getLayoutInflater().inflate(R.layout.playlist_detail_header, lvPlaylistDetail, false);
        lvPlaylistDetail.addHeaderView(header, null, false);
        initHeader(header);
    }

    private void initHeader(View view) {
        ImageView imgPlDetailHeader;
        TextView tvPlHeaderTitle, tvPlHeaderDesc;

        imgPlDetailHeader = (ImageView) view.findViewById(R.id.imgPlDetailHeader);
        tvPlHeaderTitle = (TextView) view.findViewById(R.id.tvPlHeaderTitle);
        tvPlHeaderDesc = (TextView) view.findViewById(R.id.tvPlHeaderDesc);
        tvPlHeaderTitle.setText("");
        TextView tvBrowse = (TextView) view.findViewById(R.id.tvBrowse);
        imgPlayPause = (ImageView) view.findViewById(R.id.imgPlayPause);
        imgShuffle = (ImageView) view.findViewById(R.id.imgShuffle);
        imgDownload = (ImageView) view.findViewById(R.id.imgDownload);
        // White text in dark mode and black in light mode; the same choice is made again for the
        // shuffle tint.
        int textColor = Color.WHITE;
        if (Desing.isLightMode()) {
            textColor = Color.BLACK;
        }
        tvPlHeaderTitle.setText(mPlaylistModel.playlistName);
        // Builds the track count, the songs label, the total duration and the mins label; for
        // example 12 tracks and a duration of 45 give "12", label, ", 45", label.
        tvPlHeaderDesc.setText(mPlaylistModel.arrayTracks.size() + " " + CommonCode.getString(R.string.songs)
                + ", " + mPlaylistModel.playlistTotalDuration + " " + CommonCode.getString(R.string.mins));

        String imageUrl = "";
        // An empty playlist image falls back to the app icon from the stored setup JSON; with
        // neither, the header keeps no picture.
        if (mPlaylistModel.playlistImage.isEmpty()) {
            JSONObject jsonObject = AppSetup.getJsonObject(AppSetup.getPreference());
            if (jsonObject != null)
                imageUrl = JsonParser.getStringWithNotNull(jsonObject, "app_icon");
        } else {
            imageUrl = mPlaylistModel.playlistImage;
        }

        if (!imageUrl.isEmpty())
            Picasso.with(getActivity()).load(imageUrl).into(imgPlDetailHeader);

        // The header's download icon appears only when the playlist has an order URL, because
        // tapping it opens that URL in onClick.
        if (!mPlaylistModel.playlistOrderURL.isEmpty())
            imgDownload.setVisibility(View.VISIBLE);
        else
            imgDownload.setVisibility(View.GONE);

        tvBrowse.setTextColor(textColor);
        tvPlHeaderTitle.setTextColor(textColor);

        // The description and both icons start grey; updatePlaylistIcons then tints shuffle by its
        // state.
        tvPlHeaderDesc.setTextColor(Color.GRAY);
        imgShuffle.setColorFilter(Color.GRAY);
        imgDownload.setColorFilter(Color.GRAY);
        imgPlayPause.setOnClickListener(this);
        imgDownload.setOnClickListener(this);
        imgShuffle.setOnClickListener(this);
        updatePlaylistIcons();
    }

    private void updateUI() {
        // With tracks, the adapter is built in Songs mode and sends row clicks back to this
        // fragment. With no tracks, an alert is shown and no adapter is set.
        if (mPlaylistModel.arrayTracks.size() > 0) {
            mPlaylistAdapter = new PlaylistAdapter(convertArrayToObjects(mPlaylistModel.arrayTracks), getContext(),
                    PlaylistAdapter.AdapterPLMode.Songs, this);
            lvPlaylistDetail.setAdapter(mPlaylistAdapter);
        } else {
            new SweetAlertDialog(getActivity())
                    .setTitleText(getString(R.string.songs))
                    .setContentText(getString(R.string.no_songs)).show();
        }
    }

    /**
     * The adapter takes a list of Object, so each SongModel is copied in order into a new list;
     * the model's own list is left unchanged.
     */
    private ArrayList<Object> convertArrayToObjects(ArrayList<SongModel> songsList) {
        ArrayList<Object> newList = new ArrayList<>();
        for (SongModel songModel : songsList) {
            newList.add(songModel);
        }
        return newList;
    }

    @Override
    public void onDownloadClick(int pos) {
        // Stored before the permission check, because the grant can arrive later in
        // onRequestPermissionsResult.
        selectedIndex = pos;
        checkPermissionWriteExternal();
    }

    private void checkPermissionWriteExternal() {
        // Runtime permission checks apply from API 23; below that the permission is granted at
        // install. Code 112 links the request to its result.
        if (Build.VERSION.SDK_INT > 22) {
            boolean hasPermission = (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            if (!hasPermission) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
            } else {
                goToDownload();
            }
        } else {
            goToDownload();
        }
    }

    private void goToDownload() {
        // The stored position is used directly as an index into arrayTracks.
        final SongModel model = mPlaylistModel.arrayTracks.get(selectedIndex);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        downloadNow(model.songURL, model.songName);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The song name is joined straight onto the resource text, with no separator added here.
        builder.setMessage(model.songName + CommonCode.getString(R.string.song_not_downloaded)).setPositiveButton(CommonCode.getString(R.string.yes), dialogClickListener)
                .setNegativeButton(CommonCode.getString(R.string.no), dialogClickListener).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For each permission in the result: if it was denied and a rationale may be shown,
        // storage access is asked for again. If it was denied and no rationale may be shown,
        // nothing happens. If it was granted under code 112, the confirmation dialog opens.
        for (int index = 0; index < permissions.length; index++) {
            String permission = permissions[index];
            if (Build.VERSION.SDK_INT > 22) {
                if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                    boolean showRationale = shouldShowRequestPermissionRationale(permission);
                    if (showRationale) {
                        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
                        }
                    }
                } else if (grantResults.length > 0 && grantResults[index] == PackageManager.PERMISSION_GRANTED && requestCode == 112)
                    goToDownload();
            }
        }
    }

    private void downloadNow(String url, String songName) {
        // enqueue returns at once, and the system service carries out the transfer.
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedOverRoaming(true);
        request.setTitle(songName);
        // The file is saved as the song name plus ".mp3" inside an "L2MR" folder of the public music
        // directory, so two songs with the same name write to the same target.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, "L2MR/" + songName + ".mp3");
        downloadReference = downloadManager.enqueue(request);
    }

    @Override
    public void onPlayPauseClick(int pos) {

    }

    @Override
    public void onMainPlayPauseClick(int pos) {
        // If the manager reports this playlist as active, the song at pos is toggled within it;
        // otherwise this playlist starts from pos.
        if (PlaylistPlayerManager.getInstance().isItPlaylistPlaying(mPlaylistModel)) {
            PlaylistPlayerManager.getInstance().playPausePlaylistSong(mPlaylistModel, pos);
        } else {
            PlaylistPlayerManager.getInstance().playThisSongWithPlaylist(mPlaylistModel, pos);
        }
        updatePlaylistIcons();
    }

    @Override
    public void onShuffleCumBuyClick(int pos) {
        // The row's shuffle/buy action opens the song's order URL in a web fragment titled with
        // the song name.
        SongModel songModel = mPlaylistModel.arrayTracks.get(pos);
        FragmentManager fragmentManager = getFragmentManager();
        CommonCode.getInstance().openWebFragmentWith(fragmentManager, songModel.songName, songModel.orderURL);
    }

    @Override
    public void onClick(View view) {
        // Play/pause and shuffle both go through playPausePlaylist and differ only in shuffle
        // mode; the download icon opens the playlist's order page.
        switch (view.getId()) {
            case R.id.imgPlayPause:
                playPausePlaylist(false);
                break;
            case R.id.imgShuffle:
                playPausePlaylist(true);
                break;
            case R.id.imgDownload:
                FragmentManager fragmentManager = getFragmentManager();
                CommonCode.getInstance().openWebFragmentWith(fragmentManager, mPlaylistModel.playlistName, mPlaylistModel.playlistOrderURL);
                break;
        }
    }

    private void playPausePlaylist(boolean isShuffleMode) {
        // Only a tap on play/pause for the already active playlist toggles it, by flipping the
        // local flag before telling the manager; a shuffle tap, or a tap on a playlist that is not
        // active, always restarts.
        if (PlaylistPlayerManager.getInstance().isItPlaylistPlaying(mPlaylistModel) && !isShuffleMode) {
            mPlaylistModel.isPlaying = !mPlaylistModel.isPlaying;
            PlaylistPlayerManager.getInstance().playPausePlaylist(mPlaylistModel, false);
            updatePlaylistIcons();
        } else {
            startPlayingThisPlaylist(isShuffleMode);
        }
    }

    private void startPlayingThisPlaylist(boolean isShuffleMode) {
        // The previous playlist is switched off before this one is marked as playing and started.
        PlaylistPlayerManager.getInstance().offLastPlaylist();
        mPlaylistModel.isPlaying = true;
        PlaylistPlayerManager.getInstance().playPlaylistWith(mPlaylistModel, isShuffleMode);
        updatePlaylistIcons();
    }

    private void updatePlaylistIcons() {
        int tintColor = Color.WHITE;
        if (Desing.isLightMode()) {
            tintColor = Color.BLACK;
        }
        // Chooses pause when playing and play otherwise, taking the "_w" variant of each outside
        // light mode.
        int iconPlay = mPlaylistModel.isPlaying ? (Desing.isLightMode() ? R.mipmap.ic_pause_r_2 : R.mipmap.ic_pause_r_2_w) : (Desing.isLightMode() ? R.mipmap.ic_play_r_2 : R.mipmap.ic_play_r_2_w);

        imgPlayPause.setImageResource(iconPlay);
        // Shuffle keeps the mode's text colour only while the manager has shuffle on for this
        // playlist; otherwise it is grey.
        tintColor = PlaylistPlayerManager.getInstance().isShuffleOnInCurrent(mPlaylistModel) ? tintColor : Color.GRAY;
        imgShuffle.setColorFilter(tintColor);
        // Redraws the rows so their per-song state matches the new playback state.
        if (mPlaylistAdapter != null)
            mPlaylistAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPreparing() {
        // Any earlier dialog is dismissed first, so at most one exists. A new one is shown only
        // while the activity exists and has window focus. It cannot be cancelled, so it stays
        // until onStartPlaying, onPlayerError or the next onPreparing.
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
    public void onStartPlaying() {
        hideHUD();
    }

    @Override
    public void onRefreshUI() {
        updatePlaylistIcons();
    }

    @Override
    public void onPlayerError(String errStr) {
        hideHUD();
        // The player can report after this screen was left; then only the icons are updated.
        if (getActivity() != null)
            new SweetAlertDialog(getActivity())
                    .setTitleText(getString(R.string.playlist))
                    .setContentText(errStr).show();
        onRefreshUI();
    }

    @Override
    public void resetAll() {
        // After the manager resets, the icons are redrawn from the model's current flags.
        updatePlaylistIcons();
    }

    private void hideHUD() {
        // Clearing the field makes repeated calls harmless.
        if (progressHud != null) {
            progressHud.dismiss();
            progressHud = null;
        }
    }

    @Override
    public void onStartDownload(SongModel songModel) {

    }

    @Override
    public void onProgressUpdateDownload(int progressUpdate, SongModel songModel) {

    }

    @Override
    public void onFinishDownload(SongModel songModel, String filePath) {

    }
}
