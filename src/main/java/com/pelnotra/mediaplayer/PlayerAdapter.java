/*
 * Playback operations a player offers: play a path with its metadata, read the metadata back,
 * pause, stop and seek.
 */
package com.pelnotra.mediaplayer;

import android.support.v4.media.MediaMetadataCompat;

/**
 * What MusicServicePlay asks of a player.
 */
public interface PlayerAdapter {

    void playFromMedia(String path, MediaMetadataCompat metadata);

    MediaMetadataCompat getCurrentMedia();

    void pause();

    void stop();

    void seekTo(long position);
}
