/*
 * Plays one song at a time on a single MediaPlayer kept in a static field, which the player screen
 * also reads directly for position and play state. Each change is reported through setNewState to
 * the PlaybackInfoListener as a PlaybackStateCompat that carries the current position.
 * playFromMedia either resumes the player for the same path, or releases it and prepares a new one
 * asynchronously, reporting buffering and then playing. The static fields hold the chosen song as
 * screens record it: id, title, video id, file path, cover, play type and screen name. Every
 * instance shares them for the life of the process.
 */
package com.pelnotra.mediaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * The PlayerAdapter on android.media.MediaPlayer. Its static part is the chosen song as the
 * screens record it and the service reads it.
 */
public class MediaPlayerAdapter implements PlayerAdapter {

    /**
     * Null before the first play and after release or stop. Any reader outside this class has to
     * check for null first.
     */
    public static MediaPlayer mMediaPlayer;

    /**
     * The fields start as empty strings, not null, so that PlayerActivity's
     * getDataOnOff().equals(...) works before any song has been chosen.
     */
    private static String dataFilePath = "", iconLink = "", dataTitle = "", className = "",
            playType = "", dataOnOff = "", videoId = "";
    /**
     * Starts at 1, the first id of a list whose ids run 1..n.
     */
    private static int dataId = 1;
    private static Bitmap bitmap;

    private final PlaybackInfoListener listener;
    private MediaMetadataCompat currentMedia;
    /**
     * The path the current player was prepared for. It is null after release, so the next
     * playFromMedia always builds a new player.
     */
    private String currentPath;

    public MediaPlayerAdapter(Context context, PlaybackInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Plays the file or URL. The same path on the existing player resumes it, which after its end
     * starts it again from the beginning.
     */
    @Override
    public void playFromMedia(String path, MediaMetadataCompat metadata) {
        // The metadata is stored even when the call only resumes the same path.
        currentMedia = metadata;
        // Same-path resume: calling playFromMedia("a.mp3") again while paused starts it, and while
        // playing it changes nothing and reports no state.
        if (mMediaPlayer != null && path != null && path.equals(currentPath)) {
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
                setNewState(PlaybackStateCompat.STATE_PLAYING);
            }
            return;
        }
        // Releasing first ensures that at most one player exists. It also clears currentPath,
        // which the next line then sets.
        release();
        currentPath = path;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        try {
            mMediaPlayer.setDataSource(path);
            // The listener is attached before prepareAsync so the prepared callback cannot be
            // missed. That callback starts playback and reports STATE_PLAYING.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    setNewState(PlaybackStateCompat.STATE_PLAYING);
                }
            });
            // prepareAsync returns at once, so buffering is reported now and playing follows later
            // from onPrepared.
            mMediaPlayer.prepareAsync();
            setNewState(PlaybackStateCompat.STATE_BUFFERING);
        } catch (Exception e) {
            release();
            setNewState(PlaybackStateCompat.STATE_ERROR);
        }
    }

    @Override
    public MediaMetadataCompat getCurrentMedia() {
        return currentMedia;
    }

    @Override
    public void pause() {
        // Pausing a player that is not playing does nothing and reports no state.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            setNewState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    @Override
    public void stop() {
        // Stop releases the player even when nothing is playing. It always reports STATE_STOPPED,
        // with position 0 because the player is null by then.
        release();
        setNewState(PlaybackStateCompat.STATE_STOPPED);
    }

    @Override
    public void seekTo(long position) {
        if (mMediaPlayer != null) {
            // The position is in milliseconds and cast to int for MediaPlayer. The reported state
            // follows isPlaying right after the call.
            mMediaPlayer.seekTo((int) position);
            setNewState(mMediaPlayer.isPlaying()
                    ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED);
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        currentPath = null;
    }

    /**
     * Each state carries the same set of actions and speed 1.0. The position falls back to 0 when
     * there is no player.
     */
    private void setNewState(int state) {
        long position = 0;
        try {
            position = mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
        } catch (IllegalStateException ignored) {
        }
        listener.onPlaybackStateChange(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .setState(state, position, 1.0f)
                .build());
    }

    public static String getDataFilePath() {
        return dataFilePath;
    }

    public static void setDataFilePath(String path) {
        dataFilePath = path;
    }

    public static String getIconLink() {
        return iconLink;
    }

    public static void setIconLink(String link) {
        iconLink = link;
    }

    public static String getDataTitle() {
        return dataTitle;
    }

    public static void setDataTitle(String title) {
        dataTitle = title;
    }

    public static String getClassName() {
        return className;
    }

    public static void setClassName(String name) {
        className = name;
    }

    public static String getPlayType() {
        return playType;
    }

    public static void setPlayType(String type) {
        playType = type;
    }

    public static String getDataOnOff() {
        return dataOnOff;
    }

    public static void setDataOnOff(String onOff) {
        dataOnOff = onOff;
    }

    public static int getDataId() {
        return dataId;
    }

    public static void setDataId(int id) {
        dataId = id;
    }

    public static String getVideoId() {
        return videoId;
    }

    public static void setVideoId(String id) {
        videoId = id;
    }

    public static Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The notification, the player screens and MusicLibrary all read this cover. MusicLibrary
     * copies it only while building metadata, so set it before createMediaMetadataCompat.
     */
    public static void setBitmap(Bitmap cover) {
        bitmap = cover;
    }
}
