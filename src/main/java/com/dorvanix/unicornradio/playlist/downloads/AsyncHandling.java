package com.dorvanix.unicornradio.playlist.downloads;

import com.dorvanix.unicornradio.playlist.SongModel;

/**
 * Holds the listener of a track download: its start, percent done and the finished file's path
 * (null on failure).
 */
public class AsyncHandling {

    public interface OnDownloadListener {
        public void onStartDownload(SongModel songModel);

        public void onProgressUpdateDownload(int progressUpdate, SongModel songModel);

        /**
         * Called on success and on failure alike, so check filePath for null before using it.
         */
        public void onFinishDownload(SongModel songModel, String filePath);
    }
}
