/*
 * Drives MusicServicePlay under Robolectric through a MediaControllerCompat tied to its session
 * token, the way outside controllers reach it. playHome sets the static state a screen would set
 * on MediaPlayerAdapter and MusicServicePlay, asks the session to play a media id, and waits until
 * that song plays; playing is the wait used after each step. The tests cover moving between songs
 * with wrap-around, a failing song and its retry, the end of a song with and without repeat, the
 * notification across play, pause and stop, and browsing, seeking and the queue.
 */
package com.pelnotra.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.pelnotra.songok.ListMusicNCT;
import com.pelnotra.songok.MainActivity;
import com.pelnotra.songok.PlayerActivity;
import com.pelnotra.songok.R;
import com.pelnotra.songok.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicServicePlayTest {

    /**
     * Pairs of title and video id; playHome gives them ids 1, 2 and 3 in this order.
     */
    static final String[][] SONGS = {{"Endless Love Song", "kJQP7kiw5Fk"}, {"Summer Rain", "a1B2c3D4e5F"},
            {"Love Me Tonight", "Zx9Yw8Vu7Ts"}};

    MusicServicePlay service;
    MediaControllerCompat controller;

    @Before
    public void setUp() {
        service = TestSupport.service();
        controller = new MediaControllerCompat(RuntimeEnvironment.getApplication(), service.mSession.getSessionToken());
        // Static state carries over between tests, so it is set back to the same values before
        // each one.
        PlayerActivity.isRepeat = false;
        MusicServicePlay.countNext = 1;
    }

    /** Plays a song of a home list the way a screen chooses it. */
    void playHome(String[][] songs, int id) throws Exception {
        // A new list each call, so songs left from an earlier call do not shift the ids.
        MainActivity.mListHome = new ArrayList<>();
        for (String[] song : songs) {
            // Ids are 1-based, and the icon address is built from the video id.
            MainActivity.mListHome.add(new ListMusicNCT(MainActivity.mListHome.size() + 1, song[0], song[1],
                    "https://i.ytimg.com/vi/" + song[1] + "/hqdefault.jpg"));
        }
        MediaPlayerAdapter.setPlayType("HOME");
        MediaPlayerAdapter.setDataOnOff("ON");
        MediaPlayerAdapter.setDataId(id);
        MediaPlayerAdapter.setClassName("HomeFragment");
        // The service gets the very list just built, as a screen would pass it.
        MusicServicePlay.mListNCT = MainActivity.mListHome;
        controller.getTransportControls().playFromMediaId(songs[id - 1][1], null);
        // id is 1-based, so song id 3 is songs[2].
        playing(songs[id - 1][1]);
    }

    static void playing(String videoId) throws Exception {
        // The trailing "&" keeps a shorter id from matching a longer one, since "id=abc&" is not
        // found in "id=abcd&"; the player must also exist and be playing.
        TestSupport.waitFor(() -> MediaPlayerAdapter.getDataFilePath().contains("id=" + videoId + "&")
                && MediaPlayerAdapter.mMediaPlayer != null && MediaPlayerAdapter.mMediaPlayer.isPlaying());
    }

    @Test
    public void streamPlaysTheFirstAnsweringAudioFormatAndStepsWrap() throws Exception {
        playHome(SONGS, 3);
        assertEquals("https://www.youtube.com/videoplayback?id=Zx9Yw8Vu7Ts&itag=251", MediaPlayerAdapter.getDataFilePath());
        assertEquals("Love Me Tonight", MusicLibrary.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        // From id 3 of three, next wraps around to id 1.
        controller.getTransportControls().skipToNext();
        playing("kJQP7kiw5Fk");
        assertEquals(1, MediaPlayerAdapter.getDataId());
        assertEquals("https://www.youtube.com/videoplayback?id=kJQP7kiw5Fk&itag=140", MediaPlayerAdapter.getDataFilePath());
        // From id 1, previous wraps back to id 3.
        controller.getTransportControls().skipToPrevious();
        playing("Zx9Yw8Vu7Ts");
        assertEquals(3, MediaPlayerAdapter.getDataId());
        // a format whose address does not answer is passed over
        playHome(new String[][]{{"Night Drive", "Nd4Nd5Nd6Nd"}}, 1);
        assertTrue(MediaPlayerAdapter.getDataFilePath().endsWith("itag=251"));
    }

    @Test
    public void unknownVideoToastsAndTheRetryMovesOn() throws Exception {
        MainActivity.mListHome = new ArrayList<>();
        playHome(new String[][]{SONGS[0], {"Gone", "missing0000"}, SONGS[1]}, 1);
        // Marks id 2 as current before the failing song is asked for by media id.
        MediaPlayerAdapter.setDataId(2);
        controller.getTransportControls().playFromMediaId("missing0000", null);
        TestSupport.waitFor(() -> service.getString(R.string.txt_player_cannot).equals(ShadowToast.getTextOfLatestToast()));
        // the retry steps on from the song that failed, id 2, to id 3
        TestSupport.waitFor(() -> MediaPlayerAdapter.getDataId() == 3);
        playing("a1B2c3D4e5F");

        // no audio address of id 2 answers: the toast, then the retry plays id 3; a song that plays
        // resets the count of retries, so the retry comes each time
        for (int i = 0; i < 4; i++) {
            playHome(new String[][]{SONGS[1], {"Dead Air", "Dd0Dd1Dd2Dd"}, SONGS[0], SONGS[2]}, 1);
            // Cleared each round, so the count below covers only this skip.
            ShadowToast.reset();
            controller.getTransportControls().skipToNext();
            playing("kJQP7kiw5Fk");
            // Exactly one message per failed song, on every round.
            assertEquals(1, ShadowToast.shownToastCount());
        }
        // The last round ends on id 3 of its list, which has this title.
        assertEquals("Endless Love Song", MusicLibrary.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
    }

    @Test
    public void endOfSongRepeatsOrMovesOn() throws Exception {
        playHome(SONGS, 1);
        String first = MediaPlayerAdapter.getDataFilePath();
        PlayerActivity.isRepeat = true;
        // Moves the main looper's clock three minutes, which the test expects to reach the end of
        // the song; with repeat on, the same address plays again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        playing("kJQP7kiw5Fk");
        assertEquals(first, MediaPlayerAdapter.getDataFilePath());
        PlayerActivity.isRepeat = false;
        // With repeat off, the end of song 1 moves on to song 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        playing("a1B2c3D4e5F");
    }

    @Test
    public void notificationShowsWhilePlayingStaysOnPauseGoesOnStop() throws Exception {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        playHome(SONGS, 2);
        // The service runs in the foreground under notification id 1005, titled with the playing
        // song.
        assertEquals(1005, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Summer Rain", shadowOf(shadowOf(manager).getNotification(1005)).getContentTitle());
        controller.getTransportControls().pause();
        TestSupport.waitFor(() -> !MediaPlayerAdapter.mMediaPlayer.isPlaying());
        assertNotNull(shadowOf(manager).getNotification(1005));
        controller.getTransportControls().play();
        TestSupport.waitFor(() -> MediaPlayerAdapter.mMediaPlayer.isPlaying());
        controller.getTransportControls().stop();
        TestSupport.waitFor(() -> MediaPlayerAdapter.mMediaPlayer == null);
        // Once stopped, the player is released and the notification removed.
        assertNull(shadowOf(manager).getNotification(1005));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void outsideControllersBrowseSeekAndEditTheQueue() throws Exception {
        playHome(SONGS, 1);
        final List<MediaBrowserCompat.MediaItem> children = new ArrayList<>();
        // A one-element array lets the callback inside the constructor call reach the browser that
        // the call is creating.
        final MediaBrowserCompat[] browser = new MediaBrowserCompat[1];
        browser[0] = new MediaBrowserCompat(RuntimeEnvironment.getApplication(),
                new ComponentName(RuntimeEnvironment.getApplication(), MusicServicePlay.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        browser[0].subscribe(browser[0].getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
                            @Override
                            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> items) {
                                children.addAll(items);
                            }
                        });
                    }
                }, null);
        browser[0].connect();
        TestSupport.waitFor(() -> !children.isEmpty());
        // The root id is "root", and the first child is the first song of the home list.
        assertEquals("root", browser[0].getRoot());
        assertEquals("Endless Love Song", children.get(0).getDescription().getTitle());

        // The position is in milliseconds; the wait checks that the player reached at least five
        // seconds.
        controller.getTransportControls().seekTo(5000);
        TestSupport.waitFor(() -> MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() >= 5000);

        // Reads the callback's private queue by reflection to see what addQueueItem and
        // removeQueueItem do to it.
        Field field = MusicServicePlay.MediaSessionCallback.class.getDeclaredField("mPlaylist");
        field.setAccessible(true);
        List<MediaSessionCompat.QueueItem> queue = (List<MediaSessionCompat.QueueItem>) field.get(service.mCallback);
        controller.addQueueItem(new MediaDescriptionCompat.Builder().setMediaId("a1B2c3D4e5F").setTitle("Summer Rain").build());
        TestSupport.waitFor(() -> queue.size() == 1);
        // The description carries only the media id, and the wait expects the item added above to
        // be gone.
        controller.removeQueueItem(new MediaDescriptionCompat.Builder().setMediaId("a1B2c3D4e5F").build());
        TestSupport.waitFor(queue::isEmpty);
        // Editing the queue leaves the player in place.
        assertFalse(MediaPlayerAdapter.mMediaPlayer == null);
    }
}
