package com.pelnotra.mediaplayer;

import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Told by the player of each change of its playback state.
 */
public abstract class PlaybackInfoListener {

    public abstract void onPlaybackStateChange(PlaybackStateCompat state);
}
