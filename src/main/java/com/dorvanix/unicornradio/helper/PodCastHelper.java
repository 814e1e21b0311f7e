package com.dorvanix.unicornradio.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorvanix.unicornradio.VideoActivity;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Tells video podcasts from audio ones by the file type of their "mp3" address, and plays a video
 * podcast in VideoActivity instead of the radio service.
 */
public class PodCastHelper {

    /**
     * Compared with the end of the lower-cased path, so query and fragment are ignored:
     * ".../Show.MP4?t=1" counts as video.
     */
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".m4v", ".mov", ".3gp", ".webm", ".mkv", ".m3u8"};

    private static PodCastHelper instance;

    /**
     * Created on first use. synchronized makes two threads get the same instance.
     */
    public static synchronized PodCastHelper getInstance() {
        if (instance == null) {
            instance = new PodCastHelper();
        }
        return instance;
    }

    public boolean isVideoContent(JSONObject podcastJsonObject) {
        String path = getPath(podcastJsonObject);
        for (String extension : VIDEO_EXTENSIONS) {
            if (path.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts VideoActivity on the podcast's address; the podcast_song_id extra makes it a podcast
     * there (no station title or image). HLS lists play as HLS, every other video as MP4.
     */
    public void playVideoPodcast(JSONObject podcastJsonObject, Activity activity) {
        // Unlike isVideoContent, this needs a non-null podcastJsonObject.
        Intent intent = new Intent(activity, VideoActivity.class);
        // The address is passed as given, not lower-cased.
        intent.putExtra("url", podcastJsonObject.optString("mp3", ""));
        // Only .m3u8 plays as HLS. .mov, .webm and the other types are sent as mp4.
        intent.putExtra("contentType", getPath(podcastJsonObject).endsWith(".m3u8") ? "application/x-mpegurl" : "video/mp4");
        intent.putExtra("podcast_song_id", podcastJsonObject.optString("song_id", ""));
        intent.putExtra("image", podcastJsonObject.optString("podcast_thumbnail", ""));
        activity.startActivity(intent);
    }

    private String getPath(JSONObject podcastJsonObject) {
        if (podcastJsonObject == null) {
            return "";
        }
        String path = Uri.parse(podcastJsonObject.optString("mp3", "")).getPath();
        // A URI without a path gives "", which matches no extension.
        return path == null ? "" : path.toLowerCase(Locale.US);
    }
}
