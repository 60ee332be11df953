/*
 * Test shadows that route media controller calls to the callback of the session shadowed last.
 * Setting a callback or flags on any session stores them in static fields. Each controller or
 * transport-control method then posts the matching callback call to the main looper through send,
 * and a controller reports the flags last set on a session.
 */
package com.pelnotra.songok;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;

import java.util.function.Consumer;

/**
 * The host's part (robolectric.properties): Robolectric's media session drops what a controller
 * sends. These shadows hand a controller's commands to the session's callback on the main thread,
 * as the system does on a device.
 */
@Implements(MediaSession.class)
public class HostMediaSession extends ShadowMediaSession {

    /**
     * Static, so one callback serves every controller; a later setCallback replaces an earlier
     * one.
     */
    private static MediaSession.Callback callback;
    private static long flags;

    @Implementation
    protected void setFlags(int sessionFlags) {
        flags = sessionFlags;
    }

    @Implementation
    protected void setCallback(MediaSession.Callback sessionCallback, Handler handler) {
        // The handler argument is ignored; every command runs on the main looper instead.
        callback = sessionCallback;
    }

    /**
     * Posts rather than calls, so a command runs only when the main looper is idled, after the
     * caller returns. If no callback has been set by then, the command is dropped.
     */
    static void send(Consumer<MediaSession.Callback> command) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                command.accept(callback);
            }
        });
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @Implementation
        protected long getFlags() {
            return flags;
        }

        /**
         * Forwards a custom command with its arguments and result receiver unchanged.
         */
        @Implementation
        protected void sendCommand(String command, Bundle args, ResultReceiver cb) {
            send(c -> c.onCommand(command, args, cb));
        }
    }

    /**
     * Each transport control maps to the callback method of the same action, e.g. skipToNext to
     * onSkipToNext, with any arguments passed through.
     */
    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @Implementation
        protected void play() {
            send(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            send(c -> c.onPlayFromMediaId(mediaId, extras));
        }

        @Implementation
        protected void pause() {
            send(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            send(MediaSession.Callback::onStop);
        }

        @Implementation
        protected void seekTo(long position) {
            send(c -> c.onSeekTo(position));
        }

        @Implementation
        protected void skipToNext() {
            send(MediaSession.Callback::onSkipToNext);
        }

        @Implementation
        protected void skipToPrevious() {
            send(MediaSession.Callback::onSkipToPrevious);
        }
    }
}
