// Stand-in for the stream extractor: the video site has no such video, or could not be read.
package com.audio.musicword.player;

public class YTException extends Exception {

    public YTException(String message) {
        super(message);
    }
}
