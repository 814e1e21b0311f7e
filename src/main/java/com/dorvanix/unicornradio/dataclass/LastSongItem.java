package com.dorvanix.unicornradio.dataclass;

/**
 * One row of the last songs list: the artist and title split from the station's history, the
 * artist data JSON found for it, and whether the song is in the liked songs table.
 */
public class LastSongItem {

    /**
     * Empty rather than null by default, so the row and the like request always have a name.
     */
    private String artistName = "";
    private String songTitle = "";
    /**
     * No default. It stays null until set, and Song.likeSong sends "" in that case.
     */
    private String artistJson;
    private boolean isSongLike = false;

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    /**
     * Null when no artist data was found.
     */
    public String getArtistJson() {
        return artistJson;
    }

    public void setArtistJson(String artistJson) {
        this.artistJson = artistJson;
    }

    public boolean isSongLike() {
        return isSongLike;
    }

    public void setIsSongLike(boolean isSongLike) {
        this.isSongLike = isSongLike;
    }
}
