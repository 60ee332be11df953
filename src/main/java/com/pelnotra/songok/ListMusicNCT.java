package com.pelnotra.songok;

/**
 * One song of a list the player steps through: ids run 1..n in the order the list is shown.
 * videoId holds the video id of a streamed song or the path of a local file.
 */
public class ListMusicNCT {
    private final Integer id;
    private final String title;
    private final String videoId;
    private final String icon;

    public ListMusicNCT(Integer id, String title, String videoId, String icon) {
        this.id = id;
        this.title = title;
        this.videoId = videoId;
        this.icon = icon;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getIcon() {
        return icon;
    }
}
