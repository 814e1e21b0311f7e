package com.dorvanix.unicornradio.playlist;

/**
 * Row button taps from PlaylistAdapter; pos is the row's index in the adapter's list.
 */
public interface PlaylistOnClick {

    /**
     * Only the index is passed, so the listener reads the row from the same list the adapter
     * shows.
     */
    public void onPlayPauseClick(int pos);

    public void onMainPlayPauseClick(int pos);

    /**
     * The shuffle button in playlist rows, the buy button in track rows.
     */
    public void onShuffleCumBuyClick(int pos);

    public void onDownloadClick(int pos);
}
