/*
 * Immutable holder for one row of a video list: title, folder name, duration in milliseconds and
 * absolute path, as built by Util.getVideoListFromFolder.
 */
package com.elvania.flipvideo.utils;

/**
 * A video file listed in My Creations.
 */
public class Track {
    private final String songTitle, songAlbum, songPath;
    /**
     * Milliseconds; 0 when the duration could not be read.
     */
    private final long songDuration;

    public Track(String songTitle, String songAlbum, long songDuration, String songPath) {
        this.songTitle = songTitle;
        this.songAlbum = songAlbum;
        this.songDuration = songDuration;
        this.songPath = songPath;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public String getSongAlbum() {
        return songAlbum;
    }

    public long getSongDuration() {
        return songDuration;
    }

    public String getSongPath() {
        return songPath;
    }
}
