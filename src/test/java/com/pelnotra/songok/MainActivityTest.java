/*
 * Starts the main activity under Robolectric and checks start-up, the promoted app's fetch and
 * caching, navigation between screens, the back key, and the share and link items. Helpers here
 * are reused elsewhere: start waits for the home list, content idles the main looper before
 * reading the shown fragment, and keptApp reads the promoted app that preferences hold. Tests that
 * need a new fetch move the timeout preference back or clear preferences. install registers
 * launcher activities for packages with the shadow package manager.
 */
package com.pelnotra.songok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.pelnotra.model.ViewApps;
import com.pelnotra.songok.fragment.HomeFragment;
import com.pelnotra.songok.fragment.OffFragment;
import com.pelnotra.songok.fragment.Played_Fragment;
import com.pelnotra.songok.fragment.Playlist_DetailOff_Fragment;
import com.pelnotra.songok.fragment.Playlist_Detail_Fragment;
import com.pelnotra.songok.fragment.Playlist_Fragment;
import com.pelnotra.songok.fragment.Search_Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the app and waits for the home feed, which AsyncTask runs after the promoted app's fetch. */
    static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> PlaylistTest.list(activity).getAdapter() != null);
        return activity;
    }

    /**
     * Idles the main looper first so pending fragment transactions are committed before the
     * content frame is read.
     */
    static Fragment content(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String title(MainActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /**
     * Returns the resource id the toolbar's navigation drawable was created from, which tells the
     * back arrow from the playlist icon.
     */
    static int navigationIcon(MainActivity activity) {
        return shadowOf(activity.toolbar.getNavigationIcon()).getCreatedFromResId();
    }

    /**
     * A fresh ViewApps parses the stored promoted app; when getJSONObject returns null so does
     * this helper, otherwise it returns the title that was filled in.
     */
    static String keptApp() {
        ViewApps viewApps = new ViewApps();
        return viewApps.getJSONObject(RuntimeEnvironment.getApplication()) == null ? null : viewApps.tvAppTitle;
    }

    @Test
    public void startShowsHomeDrawerAdsAndKeepsThePromotedApp() throws Exception {
        // with the background queue held, the start waits for neither server
        CountDownLatch held = new CountDownLatch(1);
        // AsyncTask.execute runs on the serial executor, so this blocking task holds every later
        // AsyncTask until the latch opens.
        AsyncTask.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException ignored) {
            }
        });
        // Standard output is captured during setup to find the ads log line later. It is restored
        // in finally so a failing setup does not leave it redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        MainActivity activity;
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        } finally {
            System.setOut(out);
        }
        // While the queue is held, no promoted app is stored and the home list has no adapter, yet
        // the activity has already started.
        assertNull(keptApp());
        assertNull(PlaylistTest.list(activity).getAdapter());
        // Opening the latch lets the queued fetches run, after which the adapter appears.
        held.countDown();
        TestSupport.waitFor(() -> PlaylistTest.list(activity).getAdapter() != null);
        assertTrue(printed.toString().contains("Load mobilAds: OK"));
        assertEquals(activity.getString(R.string.txt_title), title(activity));
        assertTrue(content(activity) instanceof HomeFragment);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int id : new int[]{R.id.nav_home, R.id.nav_search, R.id.nav_playlist, R.id.nav_played, R.id.nav_off,
                R.id.nav_share, R.id.nav_private, R.id.nav_reviews}) {
            assertNotNull(menu.findItem(id));
        }
        assertEquals("Radio OK", keptApp());
        // The timeout preference holds the fetch time in milliseconds and must be less than a
        // minute old.
        long fetched = PreferenceManager.getDefaultSharedPreferences(activity).getLong("timeout", 0);
        assertTrue(System.currentTimeMillis() - fetched < 60000);
    }

    @Test
    public void promotedAppIsFetchedAgainOnlyAfterTwoHours() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        String kept = "{\"name\":\"Kept\",\"intro\":\"i\",\"link\":\"https://play.google.com/store/apps/details?id=x.y\","
                + "\"install\":\"Install\",\"icon\":\"http://appads.example/appAds/icon.png\"}";
        // One hour in milliseconds, 3,600,000.
        long hour = 60 * 60 * 1000;
        // A cached app fetched one hour ago is still used on start.
        preferences.edit().putString("appAds", kept).putLong("timeout", System.currentTimeMillis() - hour).commit();
        start();
        assertEquals("Kept", keptApp());
        // Moving the fetch time back past two hours, by 7,201,000 ms, makes the next start replace
        // the cached app with the fetched one.
        preferences.edit().putLong("timeout", System.currentTimeMillis() - 2 * hour - 1000).commit();
        start();
        assertEquals("Radio OK", keptApp());
    }

    /**
     * Registers a launcher activity named packageName + ".Main" with a MAIN/LAUNCHER filter so the
     * package manager lists the package.
     */
    static void install(String packageName) throws Exception {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(main, filter);
    }

    @Test
    public void installedPromotedAppsAreSkipped() throws Exception {
        // With this package present, the kept app is "Lyrics OK" instead of "Radio OK".
        install("com.pelnotra.radiook");
        start();
        assertEquals("Lyrics OK", keptApp());
        install("com.pelnotra.lyricsok");
        // Preferences are cleared so the cached app and its fetch time are gone and the next start
        // fetches again; with both packages present, "Tuner OK" is kept.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        start();
        assertEquals("Tuner OK", keptApp());
    }

    @Test
    public void screensOpenWithTitleAndBackArrowAndBackReturnsHome() throws Exception {
        MainActivity activity = start();
        // The three arrays are parallel: item i should show screens[i] titled titles[i].
        int[] items = {R.id.nav_search, R.id.nav_playlist, R.id.nav_played, R.id.nav_off};
        Class<?>[] screens = {Search_Fragment.class, Playlist_Fragment.class, Played_Fragment.class, OffFragment.class};
        int[] titles = {R.string.txt_search, R.string.txt_playlist, R.string.txt_menu_played, R.string.txt_downloaded};
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // Each drawer screen shows the back arrow, and back returns to home with its title and the
        // playlist icon.
        for (int i = 0; i < items.length; i++) {
            navigationView.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i], content(activity).getClass());
            assertEquals(activity.getString(titles[i]), title(activity));
            assertEquals(R.animator.back_icon, navigationIcon(activity));
            activity.onBackPressed();
            assertTrue(content(activity) instanceof HomeFragment);
            assertEquals(activity.getString(R.string.txt_title), title(activity));
            assertEquals(R.animator.btn_playlist, navigationIcon(activity));
        }
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        assertTrue(content(activity) instanceof Search_Fragment);

        // The second argument goes into the title on the detail screens; the last switch gives
        // "Playlist Road".
        String[] names = {"btnDload", "btnSearch", "btnPlaylist", "btnDetail", "btnDetailOff"};
        Class<?>[] named = {OffFragment.class, Search_Fragment.class, Playlist_Fragment.class,
                Playlist_Detail_Fragment.class, Playlist_DetailOff_Fragment.class};
        for (int i = 0; i < names.length; i++) {
            activity.switchContentByName(names[i], "Road");
            assertEquals(named[i], content(activity).getClass());
        }
        assertEquals("Playlist Road", title(activity));
        // the toolbar's icon goes back from a screen, and opens the drawer on home
        clickNavigation(activity);
        assertTrue(content(activity) instanceof HomeFragment);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        clickNavigation(activity);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /**
     * Clicks every ImageButton child of the toolbar, which includes its navigation button.
     */
    static void clickNavigation(MainActivity activity) {
        for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
            if (activity.toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                activity.toolbar.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Advances 60 frames of 16 ms, about 960 ms, calling computeScroll each time so the drawer's
     * slide reaches its end.
     */
    static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void backOnHomeAsksThenEndsWithinFiveSecondsOrMovesBackWhilePlaying() throws Exception {
        // With no media player the app is not playing, so back on home asks for confirmation.
        com.pelnotra.mediaplayer.MediaPlayerAdapter.mMediaPlayer = null;
        MainActivity activity = start();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.txt_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Six seconds pass the five-second window, so the next back asks again; only the third
        // back, close after the second, finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A started MediaPlayer on a local file becomes the shared player, so the app counts as
        // playing. Two backs in a row then leave the activity running.
        TestSupport.mediaInfo();
        android.media.MediaPlayer playing = new android.media.MediaPlayer();
        playing.setDataSource("/sdcard/song.mp3");
        playing.prepare();
        playing.start();
        com.pelnotra.mediaplayer.MediaPlayerAdapter.mMediaPlayer = playing;
        activity = start();
        activity.onBackPressed();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shareAndLinksOpenTheirIntents() throws Exception {
        MainActivity activity = start();
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // Share opens a chooser titled with the share string; the wrapped intent's text contains
        // that title and ends with the store link.
        navigationView.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.txt_share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.txt_share_title)));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.pelnotra.songok"));
        // The privacy and reviews items each start a VIEW intent with their fixed address.
        navigationView.getMenu().performIdentifierAction(R.id.nav_private, 0);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://appads.example/private/", privacy.getDataString());
        navigationView.getMenu().performIdentifierAction(R.id.nav_reviews, 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.pelnotra.songok",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
