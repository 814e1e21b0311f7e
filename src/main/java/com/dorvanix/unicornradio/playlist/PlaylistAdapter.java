/*
 * Shows either playlists or songs in a ListView from one untyped list, with the mode fixed at
 * construction. getView reuses each row's ViewHolderPlaylist, which is stored in the row's tag. It
 * then applies base colours, fills the texts from the model, picks icons and visibility for the
 * mode, and stamps the row position onto four image buttons. A click on any of those buttons comes
 * back to onClick, which reads the stamped position and forwards it to the matching
 * PlaylistOnClick callback. Rows are rebuilt from the models on every bind, so flag changes made
 * elsewhere appear after notifyDataSetChanged.
 */
package com.dorvanix.unicornradio.playlist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;

import java.util.ArrayList;

public class PlaylistAdapter extends BaseAdapter implements View.OnClickListener {

    /*----------------------
    Instances
    -----------------------*/
    Context context;
    /**
     * Holds PlaylistModel items in Playlist mode and SongModel items in Songs mode; setAll and
     * setUIWithMode cast to those types and fail on anything else. The caller's list is stored by
     * reference, not copied.
     */
    private ArrayList<Object> mPlaylistArray;
    private PlaylistOnClick mPlaylistOnClick;
    /**
     * Assigned only in the constructor, so one adapter instance never switches between playlist
     * rows and song rows.
     */
    private PlaylistAdapter.AdapterPLMode mAdapterPLMode;
    LayoutInflater inflater;

    public enum AdapterPLMode {Playlist, Songs}


    public PlaylistAdapter(ArrayList<Object> playlistArray, Context context
            , AdapterPLMode mAdapterPLMode, PlaylistOnClick playlistOnClick) {
        this.mPlaylistArray = playlistArray;
        this.context = context;
        // The inflater is looked up once here and reused for every new row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mAdapterPLMode = mAdapterPLMode;
        this.mPlaylistOnClick = playlistOnClick;
    }

    @Override
    public int getCount() {

        return mPlaylistArray.size();
    }

    @Override
    public Object getItem(int position) {
        return mPlaylistArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across changes to the list.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderPlaylist mViewHolderPlaylist;
        // A row is inflated only when the ListView has none to recycle; a recycled row brings back
        // its holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_playlist, parent, false);
            mViewHolderPlaylist = new ViewHolderPlaylist(convertView);
            convertView.setTag(mViewHolderPlaylist);
        } else {
            mViewHolderPlaylist = (ViewHolderPlaylist) convertView.getTag();
        }
        // The order matters because recycled rows keep the colours of the row they last showed.
        // setTheme first resets everything to the defaults, then setAll may override the title
        // colour for a playing item.
        setTheme(mViewHolderPlaylist);
        setAll(position, mViewHolderPlaylist);
        // The tags are rewritten on every bind because a recycled row may still carry an earlier
        // position.
        setTag(position, mViewHolderPlaylist);
        CommonCode.setMarque(mViewHolderPlaylist.tvPlTitle);
        CommonCode.setMarque(mViewHolderPlaylist.tvPlDesc);
        return convertView;
    }

    private void setTag(int position, ViewHolderPlaylist mViewHolderPlaylist) {
        // Each position is stored as a boxed Integer, which onClick unboxes.
        mViewHolderPlaylist.imgMainPlayPause.setTag(position);
        mViewHolderPlaylist.imgDownload.setTag(position);
        mViewHolderPlaylist.imgPlayPause.setTag(position);
        mViewHolderPlaylist.imgShuffleBuy.setTag(position);
        mViewHolderPlaylist.imgDownload.setOnClickListener(this);
        mViewHolderPlaylist.imgShuffleBuy.setOnClickListener(this);
        mViewHolderPlaylist.imgPlayPause.setOnClickListener(this);
        mViewHolderPlaylist.imgMainPlayPause.setOnClickListener(this);
    }

    private void setTheme(ViewHolderPlaylist mViewHolderPlaylist) {
        //set theme
        if (Desing.isLightMode()) {
            mViewHolderPlaylist.tvPlTitle.setTextColor(Color.BLACK);
        } else {
            mViewHolderPlaylist.tvPlTitle.setTextColor(Color.WHITE);
        }
        mViewHolderPlaylist.tvPlDesc.setTextColor(Color.GRAY);
        mViewHolderPlaylist.tvAllTime.setTextColor(Color.GRAY);
        // In Songs mode the main button uses selector drawables, so it gets no grey filter.
        if (this.mAdapterPLMode == PlaylistAdapter.AdapterPLMode.Playlist) {
            mViewHolderPlaylist.imgMainPlayPause.setColorFilter(Color.GRAY);
        }
        mViewHolderPlaylist.imgShuffleBuy.setColorFilter(Color.GRAY);
        mViewHolderPlaylist.imgPlayPause.setColorFilter(Color.GRAY);
        mViewHolderPlaylist.imgDownload.setColorFilter(Color.GRAY);
    }

    private void setAll(int position, ViewHolderPlaylist mViewHolderPlaylist) {
        // These defaults stay in effect for Playlist mode, which never offers download or order.
        String title = "";
        String desc = "";
        String timeString = "";
        boolean isTheSongPlaying = false;
        boolean isAllowDownload = false;
        boolean isAllowOrder = false;

        Object object = mPlaylistArray.get(position);
        if (this.mAdapterPLMode == PlaylistAdapter.AdapterPLMode.Playlist) {
            PlaylistModel playlistModel = (PlaylistModel) object;
            title = playlistModel.playlistName;
            // For a playlist with 12 tracks the description is "12 " followed by the tracks
            // string.
            desc = playlistModel.arrayTracks.size() + " " + CommonCode.getString(R.string.tracks);
            timeString = playlistModel.playlistTotalDuration;
            isTheSongPlaying = playlistModel.isPlaying;
        } else {
            SongModel songModel = (SongModel) object;
            title = songModel.songName;
            desc = songModel.artistName;
            timeString = songModel.songDuration;
            isTheSongPlaying = songModel.isPlaying;
            isAllowDownload = songModel.isAllowDownload;
            isAllowOrder = songModel.isAllowOrder;
        }

        mViewHolderPlaylist.tvPlTitle.setText(title);
        mViewHolderPlaylist.tvPlDesc.setText(desc);
        mViewHolderPlaylist.tvAllTime.setText(timeString);
        setUIWithMode(mViewHolderPlaylist, isTheSongPlaying, isAllowDownload, isAllowOrder, object);
    }

    private void setUIWithMode(ViewHolderPlaylist mViewHolderPlaylist, boolean isTheSongPlaying
            , boolean isAllowDownload, boolean isAllowOrder, Object playlistM) {
        // A color of 0 means no shuffle tint is needed. Black and white are non-zero, so the check
        // at the end can tell the two cases apart.
        int shuffleBuyResId = 0;
        int playPauseResId = 0;
        int mainPlayPauseResId = 0;
        int color = 0;

        //set shuffle/buy
        if (this.mAdapterPLMode == PlaylistAdapter.AdapterPLMode.Playlist) {
            mainPlayPauseResId = R.mipmap.ic_pl_main;
            mViewHolderPlaylist.imgDownload.setVisibility(View.GONE);
            shuffleBuyResId = R.mipmap.ic_pl_suffle;
            // When shuffle is active for this playlist, its icon is tinted with the full text
            // colour instead of the grey set in setTheme.
            if (PlaylistPlayerManager.getInstance().isShuffleOnInCurrent((PlaylistModel) playlistM)) {
                if (Desing.isLightMode()) {
                    color = Color.BLACK;
                } else {
                    color = Color.WHITE;
                }

            }
            if (isTheSongPlaying) {
                if (Desing.isLightMode()) {
                    mViewHolderPlaylist.imgPlayPause.setColorFilter(Color.BLACK);
                } else {
                    mViewHolderPlaylist.imgPlayPause.setColorFilter(Color.WHITE);
                }

            } else {
                // In dark mode a non-playing row keeps the grey filter set in setTheme.
                if (Desing.isLightMode()) {
                    mViewHolderPlaylist.imgPlayPause.setColorFilter(Color.parseColor("#939393"));
                }
            }
        } else {
            // Song rows have no separate play button. Instead the main button shows a play or
            // pause selector that fits the light or dark mode.
            mViewHolderPlaylist.imgPlayPause.setVisibility(View.GONE);
            if (isTheSongPlaying) {
                mainPlayPauseResId = Desing.isLightMode() ? R.drawable.light_pause_selector : R.drawable.dark_pause_selector;
            } else {
                mainPlayPauseResId = Desing.isLightMode() ? R.drawable.light_play_selector : R.drawable.dark_play_selector;
            }

            if (isAllowDownload) {
                mViewHolderPlaylist.imgDownload.setVisibility(View.VISIBLE);
            } else {
                mViewHolderPlaylist.imgDownload.setVisibility(View.GONE);
            }
            if (isAllowOrder) {
                mViewHolderPlaylist.imgShuffleBuy.setVisibility(View.VISIBLE);
            } else {
                mViewHolderPlaylist.imgShuffleBuy.setVisibility(View.GONE);
            }
            // In Songs mode the same ImageView shows a purchase icon, and its visibility follows
            // isAllowOrder.
            shuffleBuyResId = R.mipmap.ic_pl_purchase;
        }

        //set play/pause
        if (isTheSongPlaying) {
            playPauseResId = R.mipmap.ic_pl_pause;
            // This orange highlight overrides the title colour that setTheme applied earlier in
            // the same getView call.
            mViewHolderPlaylist.tvPlTitle.setTextColor(CommonCode.getColor(R.color.souncloud_orange, this.context));
        } else {
            playPauseResId = R.mipmap.ic_pl_play;
        }

        mViewHolderPlaylist.imgShuffleBuy.setImageResource(shuffleBuyResId);
        mViewHolderPlaylist.imgPlayPause.setImageResource(playPauseResId);
        mViewHolderPlaylist.imgMainPlayPause.setImageResource(mainPlayPauseResId);
        if (color != 0) {
            mViewHolderPlaylist.imgShuffleBuy.setColorFilter(color);
        }
    }


    @Override
    public void onClick(View v) {
        // The position comes from the tag that setTag set during the last bind.
        int pos = (int) v.getTag();
        // Views with any other id fall through without calling back.
        switch (v.getId()) {
            case R.id.imgPlayPause:
                this.mPlaylistOnClick.onPlayPauseClick(pos);
                break;
            case R.id.imgShuffleBuy:
                this.mPlaylistOnClick.onShuffleCumBuyClick(pos);
                break;
            case R.id.imgDownload:
                this.mPlaylistOnClick.onDownloadClick(pos);
                break;
            case R.id.imgMainPlayPause:
                this.mPlaylistOnClick.onMainPlayPauseClick(pos);
                break;
        }
    }

    /**
     * Caches the row's child views so that rebinding a recycled row avoids repeated findViewById
     * calls.
     */
    private static class ViewHolderPlaylist {
        ImageView imgShuffleBuy, imgPlayPause, imgDownload, imgMainPlayPause;
        TextView tvPlTitle, tvPlDesc, tvAllTime;

        ViewHolderPlaylist(View v) {
            this.tvAllTime = v.findViewById(R.id.tvAllTime);
            this.tvPlDesc = v.findViewById(R.id.tvPlDesc);
            this.tvPlTitle = v.findViewById(R.id.tvPlTitle);
            this.imgDownload = v.findViewById(R.id.imgDownload);
            this.imgShuffleBuy = v.findViewById(R.id.imgShuffleBuy);
            this.imgPlayPause = v.findViewById(R.id.imgPlayPause);
            this.imgMainPlayPause = v.findViewById(R.id.imgMainPlayPause);

            //handle blank settings
            v.setBackgroundColor(Color.TRANSPARENT);
            // The dash placeholders appear only until setAll fills the row during the first
            // getView.
            tvAllTime.setBackgroundColor(Color.TRANSPARENT);
            tvAllTime.setText("-");
            tvPlDesc.setText("-");
            tvPlTitle.setText("-");

        }
    }
}
