package com.pelnotra.model;

/**
 * A song or playlist row. tvModelVisit holds the views of a song, or the created date of a
 * playlist; tvModelRow holds a playlist's song count.
 */
public class ViewBody {
    public String tvModelTitle;
    public String tvModelVisit;
    public String tvModelCatName;
    public String tvModelTime;
    public String tvModelRow;
    public String imgModelIcon;
    public String tvModeVideoId;
    public String tvModelTag;
}
