// Stand-in for the stream extractor: the site's number for a format.
package com.audio.musicword.player.model;

public class Itag {

    private final int id;

    public Itag(int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }
}
