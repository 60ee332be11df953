/*
 * run drives one pass: it builds the activity, advances the main looper so that posted and
 * background-fed work can finish, and then inspects the window's decor view. dump and findFirst
 * walk the view tree depth first. screenshot renders the tree to a PNG and prints a colour count.
 * The qualifiers fix a 360 by 640 dp xhdpi screen, which is twice mdpi density, so a full-window
 * decor view is about 720 by 1280 pixels.
 */
package com.pelnotra.songok;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * "Starts the app" under Robolectric: resolves the manifest's MAIN/LAUNCHER activity, runs it
 * through onCreate/onStart/onResume, prints the view tree and saves PNG screenshots of the
 * decor view to target/screenshots/.  Not a test (name does not match Surefire's includes);
 * run it with:  mvn -q test -Dtest=RunApp     (or: mvn -q test -Prun-app)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        // the host's part: media info for any data source MediaPlayer is given
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(180000, 0));
        Context context = RuntimeEnvironment.getApplication();
        // Returns null when no activity carries the launcher category, and the next line turns
        // that into an error.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        System.out.println("Launching " + launch.getComponent().getClassName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Closing the controller at the end of the block tears the activity down, also when a
        // screenshot throws.
        try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch).setup()) {
            Activity activity = controller.get();
            // Fifty rounds advance 5 seconds of looper time, running tasks as they fall due. The
            // 20 ms real sleeps, about 1 second in all, give other threads time to post their
            // results.
            for (int i = 0; i < 50; i++) {              // the home feed loads in the background
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("---- view tree of " + cls.getSimpleName() + " (" + root.getWidth() + "x" + root.getHeight() + ") ----");
            dump(root, "");
            screenshot(root, cls.getSimpleName());

            // Takes the first DrawerLayout in depth-first order; when there is none, only one
            // screenshot is taken.
            DrawerLayout drawer = findFirst(root, DrawerLayout.class);
            if (drawer != null) {
                drawer.openDrawer(GravityCompat.START);
                // Sixty 16 ms steps advance about 960 ms, and calling computeScroll at each step
                // moves the drawer along its scroller to the advanced time.
                for (int i = 0; i < 60; i++) {          // let the slide animation run
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                    drawer.computeScroll();
                }
                // Runs whatever is still queued after the animation steps.
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("drawer open: " + drawer.isDrawerOpen(GravityCompat.START));
                screenshot(root, cls.getSimpleName() + "-drawer");
            }
        }
    }

    private static void screenshot(View root, String name) throws Exception {
        // createBitmap throws IllegalArgumentException if the root has zero width or height, as it
        // does before layout.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("user.dir"), "target/screenshots");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // count distinct colours as a cheap "is there real content" check
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        // Samples every fourth pixel in each direction, so a 720 by 1280 bitmap gives 180 by 320,
        // or 57,600 samples; an empty screen yields one colour.
        for (int y = 0; y < bitmap.getHeight(); y += 4)
            for (int x = 0; x < bitmap.getWidth(); x += 4) colours.add(bitmap.getPixel(x, y));
        System.out.println("screenshot " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight()
                + ", " + colours.size() + " distinct colours sampled)");
    }

    private static <T extends View> T findFirst(View v, Class<T> type) {
        // Checks the view itself before its children, and returns null when nothing in the tree
        // matches.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = findFirst(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void dump(View v, String indent) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            // getResourceEntryName throws for ids that are not resource names, such as generated
            // ones, and the id is then left out.
            try { id = " id/" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception ignored) { }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
