// Stand-in for the stream extractor: a video's audio formats.
package com.audio.musicword.player.model;

import com.audio.musicword.player.model.formats.AudioFormat;

import java.util.List;

public class Video {

    private final List<AudioFormat> audioFormats;

    public Video(List<AudioFormat> audioFormats) {
        this.audioFormats = audioFormats;
    }

    public List<AudioFormat> audioFormats() {
        return audioFormats;
    }
}
