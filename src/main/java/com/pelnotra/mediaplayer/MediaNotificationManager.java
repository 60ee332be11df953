/*
 * Builds the media-style notification for the playing song: a title and text from the metadata,
 * the cover, and previous, play-or-pause and next buttons that send media button intents, with a
 * tap that opens the player screen. The constructor gets the system notification manager and, on
 * Android 8 and later, registers the low-importance channel that every notification built here
 * uses, so it runs before any of them is posted. getNotification only returns the notification;
 * posting it is left to the caller, and onDestroy cancels every notification this app has shown.
 */
package com.pelnotra.mediaplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.pelnotra.songok.PlayerActivity;
import com.pelnotra.songok.R;

/**
 * The media notification of the playing song: title, cover, previous, play or pause, next.
 */
public class MediaNotificationManager {

    /**
     * Channel id of every notification built here. Registering it again in a later constructor
     * call keeps the channel that already exists.
     */
    private static final String CHANNEL_ID = "com.pelnotra.songok.music";

    private final MusicServicePlay mService;
    private final NotificationManager mNotificationManager;

    public MediaNotificationManager(MusicServicePlay service) {
        mService = service;
        mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8. On earlier versions NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    public void onDestroy() {
        mNotificationManager.cancelAll();
    }

    public Notification getNotification(MediaMetadataCompat metadata, PlaybackStateCompat state,
                                        MediaSessionCompat.Token token) {
        // Any state other than STATE_PLAYING shows the play button. For example, while
        // STATE_BUFFERING or STATE_PAUSED the middle button sends ACTION_PLAY.
        boolean playing = state.getState() == PlaybackStateCompat.STATE_PLAYING;
        // Request code 0 and the same intent give each call the same PendingIntent. Android 12 and
        // later require an explicit mutability flag.
        PendingIntent contentIntent = PendingIntent.getActivity(mService, 0,
                new Intent(mService, PlayerActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // The compact view indexes 0, 1 and 2 name the actions in the order they are added:
        // previous, play or pause, then next. Adding or reordering actions changes what the
        // collapsed notification shows.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mService, CHANNEL_ID)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(token)
                        .setShowActionsInCompactView(0, 1, 2))
                .setSmallIcon(R.mipmap.disc_icon)
                .setContentIntent(contentIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setLargeIcon(MediaPlayerAdapter.getBitmap())
                .addAction(android.R.drawable.ic_media_previous, mService.getString(R.string.txt_previous),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        mService.getString(playing ? R.string.txt_pause : R.string.txt_play),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(mService,
                                playing ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY))
                .addAction(android.R.drawable.ic_media_next, mService.getString(R.string.txt_next),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        // Without metadata the notification carries no title or text, only the icons and buttons.
        if (metadata != null) {
            builder.setContentTitle(metadata.getDescription().getTitle())
                    .setContentText(metadata.getDescription().getSubtitle());
        }
        return builder.build();
    }
}
