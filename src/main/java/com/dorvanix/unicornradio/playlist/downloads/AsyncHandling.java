package com.dorvanix.unicornradio.playlist.downloads;

import android.os.AsyncTask;
import android.os.Environment;

import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.playlist.SongModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one track's songURL to "<song name>.mp3" in the app's music folder, reporting start,
 * percent done and the finished file's path (null on failure) to its listener on the main thread.
 */
public class AsyncHandling extends AsyncTask<Void, Integer, String> {

    private SongModel songModel;
    private OnDownloadListener onDownloadListener;

    public AsyncHandling(SongModel songModel, OnDownloadListener onDownloadListener) {
        this.songModel = songModel;
        this.onDownloadListener = onDownloadListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        onDownloadListener.onStartDownload(songModel);
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(songModel.songURL.replace(" ", "%20")).openConnection();
            connection.setConnectTimeout(10000);
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            int length = connection.getContentLength();

            File folder = AppController.getInstance().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            if (folder == null)
                folder = AppController.getInstance().getFilesDir();
            folder.mkdirs();
            File file = new File(folder, songModel.songName + ".mp3");

            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long total = 0;
            int count;
            while ((count = input.read(buffer)) != -1) {
                if (isCancelled()) {
                    input.close();
                    output.close();
                    file.delete();
                    return null;
                }
                total += count;
                // Without a Content-Length no percentage can be given.
                if (length > 0)
                    publishProgress((int) (total * 100 / length));
                output.write(buffer, 0, count);
            }
            output.close();
            input.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        onDownloadListener.onProgressUpdateDownload(values[0], songModel);
    }

    @Override
    protected void onPostExecute(String filePath) {
        super.onPostExecute(filePath);
        onDownloadListener.onFinishDownload(songModel, filePath);
    }

    public interface OnDownloadListener {
        public void onStartDownload(SongModel songModel);

        public void onProgressUpdateDownload(int progressUpdate, SongModel songModel);

        public void onFinishDownload(SongModel songModel, String filePath);
    }
}
