/*
 * Checks the history of played songs: songs played from home are listed once each, newest first,
 * and can be played again from the history. The history is still there when the activity is
 * started again. play is the shared helper: it taps a row, builds the player from the started
 * intent and waits for the title to play.
 */
package com.pelnotra.songok;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayedTest {

    /** Taps a row of the shown list and plays it on the player screen. */
    static PlayerActivity play(MainActivity activity, ListView list, int position, String title) throws Exception {
        list.performItemClick(null, position, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent recorded by the main activity's shadow is handed to a newly built
        // PlayerActivity, as the system would do.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        HomeSearchPlayerTest.playing(title);
        return player;
    }

    @Test
    public void playedSongsAreListedOnceNewestFirstAndPlayAgain() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        TestSupport.service();
        // home rows: 0 Endless Love Song, 1 Summer Rain, 2 the promoted app, 3 Love Me Tonight
        play(activity, PlaylistTest.list(activity), 0, "Endless Love Song");
        play(activity, PlaylistTest.list(activity), 1, "Summer Rain");
        play(activity, PlaylistTest.list(activity), 3, "Love Me Tonight");
        // Endless Love Song is played twice; it should appear once, at the top.
        play(activity, PlaylistTest.list(activity), 0, "Endless Love Song");

        activity.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView)
                activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_played));
        ListView played = PlaylistTest.list(activity);
        assertEquals(3, played.getAdapter().getCount());
        // Newest first: Endless Love Song (last play), then Love Me Tonight, then Summer Rain.
        String[] order = {"Endless Love Song", "Love Me Tonight", "Summer Rain"};
        for (int i = 0; i < 3; i++) {
            assertEquals(order[i], TestSupport.rowText(played, i, R.id.tvName));
        }

        // Row 1 of the history is Love Me Tonight; playing it sets type PLAYED.
        PlayerActivity player = play(activity, PlaylistTest.list(activity), 1, "Love Me Tonight");
        assertEquals("PLAYED", com.pelnotra.mediaplayer.MediaPlayerAdapter.getPlayType());
        // With the main activity stopped, next steps through the history in shown order to Summer
        // Rain; restarting then shows the updated list.
        main.pause().stop();
        player.findViewById(R.id.btnNext).performClick();
        HomeSearchPlayerTest.playing("Summer Rain");
        player.finish();
        main.restart().resume();

        // back on the list: the history as it now is, and Remove takes the row tapped
        played = PlaylistTest.list(activity);
        for (int i = 0; i < 3; i++) {
            assertEquals(new String[]{"Summer Rain", "Love Me Tonight", "Endless Love Song"}[i], TestSupport.rowText(played, i, R.id.tvName));
        }
        // Option 0 on the long-clicked last row removes Endless Love Song; a fresh start's history
        // shows two rows, so the removal was stored.
        TestSupport.longClick(played, 2);
        TestSupport.pick(0);
        MainActivity restarted = MainActivityTest.start();
        restarted.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView)
                restarted.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_played));
        assertEquals(2, PlaylistTest.list(restarted).getAdapter().getCount());
    }
}
