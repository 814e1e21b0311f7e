/*
 * Collects the episode feature's URL templates and JSON key names, with no behavior of its own.
 */
package com.dorvanix.unicornradio.dataclass;

public class Episode {



    /**
     * Takes four %s slots, and the last one fills the season_id query value.
     */
    public static final String EpisodeUrl = "http://%s.castdeck.example/account/users.assets/%s/%s/json/episodes.php?season_id=%s";
    /**
     * Template with a single %s slot.
     */
    public static final String EpisodeProcessUrl = "http://%s.castdeck.example/account/process_episode.php";
    public static final String episode_id = "episode_id";
    public static final String episode_image = "episode_image";
    public static final String episode_image_medium = "episode_image_medium";
    public static final String episode_image_small = "episode_image_small";
    public static final String episode_name = "episode_name";
    public static final String episode_number = "episode_number";
    public static final String episode_new = "episode_new";
    public static final String episode_description = "episode_description";
    public static final String episode_url = "episode_url";
    public static final String episode_type = "episode_type";
}
