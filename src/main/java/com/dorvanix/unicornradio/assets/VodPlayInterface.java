package com.dorvanix.unicornradio.assets;

/**
 * Play button of a program, season or episode row. The adapters pass the row's id, its
 * type tag (e.g. PROMO_YOUTUBE, EPISODE_YOUTUBE, ...MP4...), its video URL, name and image, and
 * the YouTube start time in seconds.
 */
public interface VodPlayInterface {

    /**
     * youtubeStartTime is in seconds, while CommonCode.openYouTubeURL takes milliseconds.
     */
    public void onPlayButtonClicked(String id, String type, String url, String name, String imageUrl, int youtubeStartTime);
}
