/*
 * Drives the home feed, the search screen and the player screen through Robolectric and checks
 * what each shows and which player intent it starts. Rows are tapped through the shared list
 * helper, and started intents are read from the activity's shadow. searchAndTap and playing are
 * reused by the other test classes. Static state in MainActivity, MediaPlayerAdapter and
 * PlayerActivity carries the chosen song from list to player, so the tests reset the search list
 * and the repeat flag before relying on them.
 */
package com.pelnotra.songok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnotra.mediaplayer.MediaPlayerAdapter;
import com.pelnotra.model.ViewApps;
import com.pelnotra.model.ViewBody;
import com.pelnotra.model.ViewHeader;
import com.pelnotra.songok.fragment.Search_Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeSearchPlayerTest {

    /**
     * Builds a fresh row view for the position and reads its tvName text, so it works for header
     * and body rows alike, even rows not yet on screen.
     */
    static String rowTitle(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvName)).getText().toString();
    }

    @Test
    public void homeFeedShowsPopularSongsAndThePromotedApp() throws Exception {
        MainActivity activity = MainActivityTest.start();
        ListView list = PlaylistTest.list(activity);
        // Item 0 is a header, yet rowTitle still finds a song title in it, so the header row
        // carries the first song.
        assertTrue(list.getAdapter().getItem(0) instanceof ViewHeader);
        assertEquals("Endless Love Song", rowTitle(list, 0));
        assertEquals("Summer Rain", rowTitle(list, 1));
        // Position 2 is the promoted app, placed between songs; its row has its own name and
        // install-button views.
        ViewApps app = (ViewApps) list.getAdapter().getItem(2);
        View appRow = list.getAdapter().getView(2, null, list);
        assertEquals("Radio OK", ((TextView) appRow.findViewById(R.id.tvAppName)).getText().toString());
        assertEquals("Install", ((TextView) appRow.findViewById(R.id.tvCaidat)).getText().toString());
        View body = list.getAdapter().getView(1, null, list);
        assertEquals("3,200,000 views", ((TextView) body.findViewById(R.id.tvViews)).getText().toString());
        assertEquals("3:30", ((TextView) body.findViewById(R.id.tvPlayTime)).getText().toString());
        // mListHome holds eight songs apart from the adapter's rows; entry 6 has id 7, one above
        // its index.
        assertEquals(8, MainActivity.mListHome.size());
        assertEquals("Old Radio", MainActivity.mListHome.get(6).getTitle());
        assertEquals(Integer.valueOf(7), MainActivity.mListHome.get(6).getId());

        // Tapping the app row starts an activity whose data is the app's link, not the player.
        list.performItemClick(null, 2, 0);
        assertEquals(app.tvLink, shadowOf(activity).getNextStartedActivity().getDataString());
        // Position 3 is a song after the app row; the recorded data id is 3, the tapped position
        // with the app row counted, and the source class is the home fragment.
        list.performItemClick(null, 3, 0);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Zx9Yw8Vu7Ts", player.getStringExtra("play"));
        assertEquals(3, MediaPlayerAdapter.getDataId());
        assertEquals("HomeFragment", MediaPlayerAdapter.getClassName());
    }

    /**
     * Clears the search list first so the count check can only pass on this query's results. The
     * list view is fetched right after the switch, and its adapter is polled until it has rows.
     * Then the row at position is tapped and the intent it started is returned.
     */
    static Intent searchAndTap(MainActivity activity, String words, int position) throws InterruptedException {
        MainActivity.mListSearch.clear();
        activity.switchContentByName("btnSearch", "");
        ListView list = PlaylistTest.list(activity);
        ((EditText) activity.findViewById(R.id.edtSearch)).setText(words);
        activity.findViewById(R.id.btnSearchGo).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, position, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void searchListsMatchingTitlesAndRefusesAnEmptyQuery() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // "love" matches two titles; tapping row 1 starts the player with the same id as home
        // position 3, and the play type becomes SEARCH.
        Intent player = searchAndTap(activity, "love", 1);
        ListView list = PlaylistTest.list(activity);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Endless Love Song", rowTitle(list, 0));
        assertEquals("Love Me Tonight", rowTitle(list, 1));
        assertEquals("Zx9Yw8Vu7Ts", player.getStringExtra("play"));
        assertEquals("SEARCH", MediaPlayerAdapter.getPlayType());

        ((EditText) activity.findViewById(R.id.edtSearch)).setText("  ");
        activity.findViewById(R.id.btnSearchGo).performClick();
        assertEquals(activity.getString(R.string.txt_search_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(2, MainActivity.mListSearch.size());
    }

    /**
     * Waits until the library metadata names this title and the shared MediaPlayer exists and is
     * playing. The null checks come first so the condition can be polled before anything is
     * loaded.
     */
    static void playing(String title) throws Exception {
        TestSupport.waitFor(() -> com.pelnotra.mediaplayer.MusicLibrary.getMetadata() != null
                && title.equals(com.pelnotra.mediaplayer.MusicLibrary.getMetadata().getDescription().getTitle())
                && MediaPlayerAdapter.mMediaPlayer != null
                && MediaPlayerAdapter.mMediaPlayer.isPlaying());
    }

    @Test
    public void playerScreenPlaysPausesStepsRepeatsAndSeeks() throws Exception {
        // Kept as a controller so the main activity can be paused and resumed at the end. The
        // service is set up before any song is tapped, and isRepeat is reset because it is static
        // and survives earlier tests.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        TestSupport.service();
        PlayerActivity.isRepeat = false;
        Intent intent = searchAndTap(activity, "love", 0);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        playing("Endless Love Song");
        // Waits for the cover to be set as the background before the title label and shared bitmap
        // are checked.
        TestSupport.waitFor(() -> PlayerActivity.imgBg.getBackground() != null);
        assertEquals("Endless Love Song", PlayerActivity.songTitleLabel.getText().toString());
        assertNotNull(MediaPlayerAdapter.getBitmap());

        // The play button toggles: one click pauses, the next resumes the same song.
        player.findViewById(R.id.btnPlay).performClick();
        TestSupport.waitFor(() -> !MediaPlayerAdapter.mMediaPlayer.isPlaying());
        player.findViewById(R.id.btnPlay).performClick();
        playing("Endless Love Song");

        // next follows the search results, not the home list
        player.findViewById(R.id.btnNext).performClick();
        playing("Love Me Tonight");
        TestSupport.waitFor(() -> "Love Me Tonight".contentEquals(PlayerActivity.songTitleLabel.getText()));

        // With repeat on, three minutes of main-looper time let the song run past its end, and the
        // same file path is playing afterwards.
        player.findViewById(R.id.btnRepeat).performClick();
        assertTrue(PlayerActivity.isRepeat);
        String path = MediaPlayerAdapter.getDataFilePath();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        playing("Love Me Tonight");
        assertEquals(path, MediaPlayerAdapter.getDataFilePath());
        player.findViewById(R.id.btnRepeat).performClick();
        assertFalse(PlayerActivity.isRepeat);

        // Setting progress does not call the stop-tracking listener, so it is called by hand;
        // 60000 ms is one minute into the song.
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        seekBar.setProgress(60000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        TestSupport.waitFor(() -> MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() >= 60000);

        // back on the screen, its mini player shows the song and opens the player again
        main.pause().resume();
        assertEquals("Love Me Tonight", Search_Fragment.txtPlaying.getText().toString());
        activity.findViewById(R.id.miniPlayer).performClick();
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), again.getComponent().getClassName());
        // The mini player's intent carries no play extra, unlike intents from a tapped row.
        assertNull(again.getStringExtra("play"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Search_Fragment);
        // The search fragment is still shown, and its first row is a song body, with no header as
        // on home.
        assertTrue(PlaylistTest.list(activity).getAdapter().getItem(0) instanceof ViewBody);
    }
}
