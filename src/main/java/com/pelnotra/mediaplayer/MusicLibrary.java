/*
 * Holds the one song the service plays as a static MediaMetadataCompat, built by
 * createMediaMetadataCompat and replaced by each call. getMediaItems offers it to a media browser
 * as a single playable item, and returns an empty list before the first build. The cover is taken
 * from MediaPlayerAdapter's bitmap at build time, so a cover stored later is missing until the
 * metadata is built again.
 */
package com.pelnotra.mediaplayer;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The song the service plays, as media metadata for the session and a browser.
 */
public class MusicLibrary {

    private static MediaMetadataCompat metadata;

    public static String getRoot() {
        return "root";
    }

    public static void createMediaMetadataCompat(String mediaId, String title, String artist,
                                                 String album, String genre) {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, genre);
        // Album art is added only when a cover is stored; a null bitmap is skipped.
        if (MediaPlayerAdapter.getBitmap() != null) {
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, MediaPlayerAdapter.getBitmap());
        }
        metadata = builder.build();
    }

    public static MediaMetadataCompat getMetadata() {
        return metadata;
    }

    public static List<MediaBrowserCompat.MediaItem> getMediaItems() {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        // Returns an empty list, not null, before any metadata exists.
        if (metadata != null) {
            items.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(),
                    MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        return items;
    }
}
