/*
 * Plays downloaded files from the music folder, then builds, plays, edits and deletes an offline
 * playlist. Files are written as zero-filled bytes before the activity starts, and a cover is
 * placed in the cache directory. Songs are played through PlayedTest.play, and each step is
 * checked with the playing helper. The test does not assume the listing order: it finds Alpha
 * Song's row and derives the other positions from it modulo three.
 */
package com.pelnotra.songok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.pelnotra.mediaplayer.MediaPlayerAdapter;
import com.pelnotra.songok.fragment.Playlist_DetailOff_Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OffTest {

    /**
     * Writes size zero bytes, giving each file a length without real audio.
     */
    static void write(File file, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    /**
     * Clicks Add on the player and idles so the dialog shows, then taps the given row of the
     * dialog's list.
     */
    static void addToOfflinePlaylist(PlayerActivity player, int playlist) {
        player.findViewById(R.id.btnAdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((ListView) shadowOf(dialog).getView()).performItemClick(null, playlist, 0);
    }

    @Test
    public void downloadedSongsAndOfflinePlaylistsPlayAndStep() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "MPlayerOK");
        folder.mkdirs();
        // notes.txt is not audio; the list shows only the three music files.
        for (String name : new String[]{"Alpha Song.mp3", "Beta.mp3", "Gamma.m4a", "notes.txt"}) {
            write(new File(folder, name), 2000);
        }
        MainActivity activity = MainActivityTest.start();
        // The cover's name is the title with its space replaced by an underscore, plus .jpg; only
        // Alpha Song gets one.
        File cover = new File(activity.getCacheDir(), "Alpha_Song.jpg");
        write(cover, 1000);
        TestSupport.service();
        activity.switchContentByName("btnDload", "");
        shadowOf(Looper.getMainLooper()).idle();
        ListView songs = activity.findViewById(R.id.listSongs);
        assertEquals(3, songs.getAdapter().getCount());
        String[] titles = new String[3];
        // Index of Alpha Song in the listing, e.g. 2 if it is last.
        int alpha = 0;
        for (int i = 0; i < 3; i++) {
            titles[i] = TestSupport.rowText(songs, i, R.id.tvName);
            alpha = titles[i].equals("Alpha Song") ? i : alpha;
        }
        PlayerActivity player = PlayedTest.play(activity, songs, alpha, "Alpha Song");
        assertEquals(new File(folder, "Alpha Song.mp3").getPath(), MediaPlayerAdapter.getDataFilePath());
        assertEquals(cover.getPath(), shadowOf(MediaPlayerAdapter.getBitmap()).getCreatedFromPath());
        assertEquals(activity.getString(R.string.txt_add_off), ((Button) player.findViewById(R.id.btnAdd)).getText().toString());

        // Next wraps: with alpha 2, (2 + 1) % 3 is 0. A song with no cover shows the disc icon.
        player.findViewById(R.id.btnNext).performClick();
        HomeSearchPlayerTest.playing(titles[(alpha + 1) % 3]);
        assertEquals(R.mipmap.disc_icon, shadowOf(MediaPlayerAdapter.getBitmap()).getCreatedFromResId());
        player.findViewById(R.id.btnPrevious).performClick();
        HomeSearchPlayerTest.playing("Alpha Song");
        // Previous from Alpha goes back one row, which is (alpha + 2) % 3, e.g. 1 when alpha is 2.
        player.findViewById(R.id.btnPrevious).performClick();
        HomeSearchPlayerTest.playing(titles[(alpha + 2) % 3]);

        // an offline playlist of two files, opened and played: next steps by id and wraps
        activity.findViewById(R.id.btnCreate).performClick();
        TestSupport.nameDialog("Trip");
        // Row 0 of the add dialog is the new Trip playlist. The song before Alpha is added first,
        // then Alpha, so Alpha becomes row 1.
        addToOfflinePlaylist(player, 0);
        player.findViewById(R.id.btnNext).performClick();
        HomeSearchPlayerTest.playing("Alpha Song");
        addToOfflinePlaylist(player, 0);

        activity.switchContentByName("btnDload", "");
        ListView labels = PlaylistTest.list(activity);
        assertEquals("Trip", TestSupport.rowText(labels, 0, R.id.tvName));
        assertEquals("2 songs", TestSupport.rowText(labels, 0, R.id.tvnumRowAdd));
        labels.performItemClick(null, 0, 0);
        ListView trip = PlaylistTest.list(activity);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Playlist_DetailOff_Fragment);
        assertEquals("Alpha Song", TestSupport.rowText(trip, 1, R.id.tvName));
        // Playing row 1 of the playlist sets type PLAYLISTOFF. Next from the last row wraps to row
        // 0, and next again returns to Alpha.
        player = PlayedTest.play(activity, trip, 1, "Alpha Song");
        assertEquals("PLAYLISTOFF", MediaPlayerAdapter.getPlayType());
        player.findViewById(R.id.btnNext).performClick();
        HomeSearchPlayerTest.playing(titles[(alpha + 2) % 3]);
        player.findViewById(R.id.btnNext).performClick();
        HomeSearchPlayerTest.playing("Alpha Song");
        // The first option on a song row removes it, leaving one song.
        TestSupport.longClick(trip, 0);
        TestSupport.pick(0);
        assertEquals(1, PlaylistTest.list(activity).getAdapter().getCount());

        activity.switchContentByName("btnDload", "");
        // On the playlist label, option 0 renames it through the name dialog and option 1 deletes
        // the playlist.
        TestSupport.longClick(PlaylistTest.list(activity), 0);
        TestSupport.pick(0);
        TestSupport.nameDialog("Road trip");
        assertEquals("Road trip", TestSupport.rowText(PlaylistTest.list(activity), 0, R.id.tvName));
        TestSupport.longClick(PlaylistTest.list(activity), 0);
        TestSupport.pick(1);
        assertEquals(0, PlaylistTest.list(activity).getAdapter().getCount());
    }
}
