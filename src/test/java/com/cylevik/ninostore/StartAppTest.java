/*
 * Finds the launcher activity the same way the system does, from the package manager's launch
 * intent, and builds it by reflection, so the test follows the manifest rather than naming a
 * class. One wait polls the platform title, the home fragment's pager and three lists, and then
 * the first cover image. Each of those child fragments is looked up by tag under the fragment in
 * container_body. Only after all of them are ready is the decor view drawn into a bitmap.
 */
package com.cylevik.ninostore;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start job: opens the app as Android does (the manifest's launcher activity, with the real
 * Application class) against the store stand-in, waits for the home screen's data and its first
 * cover image, and saves a screenshot of the whole home screen to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1400dp")
public class StartAppTest extends AppTest {

    @Test
    public void startsOnHomeWithTheStoresData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // visible() attaches the window, which gives the decor view its size for drawing later.
        final FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(launcher, launch).setup().visible().get();

        final TextView platformTitle = (TextView) activity.findViewById(R.id.platformTitle);
        // The conditions short-circuit, so coverShown, which moves the looper clock, runs only
        // once the lists already have items.
        await(() -> platformTitle.getText().length() > 0
                && pageCount(activity, "gameTheaterFrag") > 0
                && listCount(activity, "TopGamesFrag") > 0
                && listCount(activity, "BestSellingFrag") > 0
                && listCount(activity, "ComingSoonFrag") > 0
                && coverShown(activity, "TopGamesFrag"));
        assertEquals("PS4", platformTitle.getText().toString());

        View screen = activity.getWindow().getDecorView();
        // Under native graphics the draw produces real pixels. The h1400dp qualifier makes the
        // screen tall enough for the whole home screen to fit.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist. PNG is lossless, so the quality of 100 is ignored.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * findFragmentByTag returns null when no fragment has that tag, and callers use the result
     * directly.
     */
    private static Fragment homeChild(FragmentActivity activity, String tag) {
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
        return home.getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * A pager without an adapter counts as 0 pages, so the wait keeps polling.
     */
    private static int pageCount(FragmentActivity activity, String tag) {
        ViewPager pager = (ViewPager) homeChild(activity, tag).getView().findViewById(R.id.pager);
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    private static boolean coverShown(FragmentActivity activity, String tag) {
        // Volley's image loader hands its answers out in batches 100 ms apart, on the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = (RecyclerView) homeChild(activity, tag).getView().findViewById(R.id.recycleview);
        // False until the first row exists and its cover has a drawable.
        return list.getChildCount() > 0 && ((ImageView) list.getChildAt(0).findViewById(R.id.coverImg)).getDrawable() != null;
    }

    private static int listCount(FragmentActivity activity, String tag) {
        RecyclerView list = (RecyclerView) homeChild(activity, tag).getView().findViewById(R.id.recycleview);
        // As with the pager, a list without an adapter yet counts as 0 items.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
