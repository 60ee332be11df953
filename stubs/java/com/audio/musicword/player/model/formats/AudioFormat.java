// Stand-in for the stream extractor: one audio format of a video, with its address.
package com.audio.musicword.player.model.formats;

import com.audio.musicword.player.model.Itag;

public class AudioFormat {

    private final String url;
    private final Itag itag;

    public AudioFormat(String url, Itag itag) {
        this.url = url;
        this.itag = itag;
    }

    public String url() {
        return url;
    }

    public Itag itag() {
        return itag;
    }
}
