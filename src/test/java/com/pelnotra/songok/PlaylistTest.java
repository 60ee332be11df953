/*
 * Robolectric tests that drive the playlist screen through its dialogs and the player screen, then
 * check the rows, the detail screen and playback. The first test is one sequence in which each
 * step depends on the playlists that the earlier steps left. It ends with a new activity to check
 * that deletions and removals were stored. The second test inserts one label directly and checks
 * that the row's created date follows the default locale.
 */
package com.pelnotra.songok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.pelnotra.mediaplayer.MediaPlayerAdapter;
import com.pelnotra.playlist.Label;
import com.pelnotra.playlist.SqLiteQuerys;
import com.pelnotra.songok.fragment.Playlist_Detail_Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * The main looper is idled first so that a fragment swap from the last action has happened.
     * Callers fetch the list anew after each action because a swapped fragment brings a new
     * ListView.
     */
    static ListView list(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.content_frame).findViewById(R.id.listView);
    }

    /** Adds the song the player screen shows, as a stream, to the playlist picked in its dialog. */
    static void addFromPlayer(String videoId, String title, int playlist) {
        MediaPlayerAdapter.setDataOnOff("ON");
        MediaPlayerAdapter.setVideoId(videoId);
        MediaPlayerAdapter.setDataTitle(title);
        MediaPlayerAdapter.setIconLink("https://i.ytimg.com/vi/" + videoId + "/hqdefault.jpg");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        player.findViewById(R.id.btnAdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A negative index presses the positive button, which leads to a name dialog for a new
        // playlist. Otherwise the dialog's view is the list of playlists, so 0 picks the first
        // playlist, Road.
        if (playlist < 0) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            ListView labels = (ListView) shadowOf(dialog).getView();
            labels.performItemClick(null, playlist, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playlistsAreMadeFilledOpenedPlayedAndKept() throws Exception {
        MainActivity activity = MainActivityTest.start();
        TestSupport.service();
        activity.switchContentByName("btnPlaylist", "");
        list(activity);
        activity.findViewById(R.id.btnCreate).performClick();
        TestSupport.nameDialog("Road");
        activity.findViewById(R.id.btnCreate).performClick();
        // A name of only spaces is refused with a toast and the dialog stays open, so the next
        // call names that same dialog.
        TestSupport.nameDialog("   ");
        assertEquals(activity.getString(R.string.txt_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.nameDialog("Calm");
        // Row 1 is Calm, and menu item 0 renames it to Quiet.
        TestSupport.longClick(list(activity), 1);
        TestSupport.pick(0);
        TestSupport.nameDialog("Quiet");

        addFromPlayer("kJQP7kiw5Fk", "Endless Love Song", 0);
        addFromPlayer("a1B2c3D4e5F", "Summer Rain", 0);
        addFromPlayer("Qp1Qp2Qp3Qp", "Morning Coffee", -1);
        TestSupport.nameDialog("Morning");

        activity.switchContentByName("btnPlaylist", "");
        ListView labels = list(activity);
        assertEquals(3, labels.getAdapter().getCount());
        // Uses the month-first US format, which matches the rows as long as the default locale
        // also puts the month first.
        String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
        String[][] expected = {{"Road", "2 songs"}, {"Quiet", "0 songs"}, {"Morning", "1 songs"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], TestSupport.rowText(labels, i, R.id.tvName));
            assertEquals(expected[i][1], TestSupport.rowText(labels, i, R.id.tvnumRowAdd));
            assertEquals(activity.getString(R.string.txt_playlist_cre) + " " + today, TestSupport.rowText(labels, i, R.id.tvDate));
        }

        // Row 1 is Quiet, and menu item 1 deletes it, leaving Road and Morning.
        TestSupport.longClick(labels, 1);
        TestSupport.pick(1);
        labels = list(activity);
        labels.performItemClick(null, 0, 0);
        assertEquals(1, MainActivity.catId);
        ListView songs = list(activity);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Playlist_Detail_Fragment);
        assertEquals("Playlist Road", String.valueOf(activity.getSupportActionBar().getTitle()));
        assertEquals(2, songs.getAdapter().getCount());

        // Row 1 is Summer Rain, Road's second song; Next from this last song is expected to wrap
        // around to the first.
        songs.performItemClick(null, 1, 0);
        // Robolectric records the started intent instead of launching it, so the player is built
        // from that intent here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        HomeSearchPlayerTest.playing("Summer Rain");
        assertEquals("PLAYLIST", MediaPlayerAdapter.getPlayType());
        player.findViewById(R.id.btnNext).performClick();
        HomeSearchPlayerTest.playing("Endless Love Song");

        TestSupport.longClick(songs, 0);
        TestSupport.pick(0);
        assertEquals(1, list(activity).getAdapter().getCount());

        // A new activity reads the stored data: Quiet stays deleted and Road keeps one song.
        MainActivity restarted = MainActivityTest.start();
        restarted.switchContentByName("btnPlaylist", "");
        labels = list(restarted);
        assertEquals(2, labels.getAdapter().getCount());
        assertEquals("Morning", TestSupport.rowText(labels, 1, R.id.tvName));
        assertEquals("1 songs", TestSupport.rowText(labels, 0, R.id.tvnumRowAdd));
    }

    @Test
    public void createdDateFollowsTheLocale() throws Exception {
        MainActivity activity = MainActivityTest.start();
        Label label = new Label();
        label.setName("Spring");
        label.setDate("03/25/2026 10:00:00");
        // Inserted before the screen opens, so the list shows this label as its only row.
        new SqLiteQuerys(activity).INSERT_LABEL(label);
        Locale locale = Locale.getDefault();
        try {
            activity.switchContentByName("btnPlaylist", "");
            assertEquals(activity.getString(R.string.txt_playlist_cre) + " 03/25/2026", TestSupport.rowText(list(activity), 0, R.id.tvDate));
            // rowText builds the row anew, so the day-first Vietnamese format applies without
            // reopening the screen.
            Locale.setDefault(new Locale("vi"));
            assertEquals(activity.getString(R.string.txt_playlist_cre) + " 25/03/2026", TestSupport.rowText(list(activity), 0, R.id.tvDate));
        } finally {
            // Restored even when an assertion fails, so later tests in the same JVM keep the
            // original default.
            Locale.setDefault(locale);
        }
    }
}
