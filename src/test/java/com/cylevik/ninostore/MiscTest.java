/*
 * Walks the launcher activity through the share action on a game's details, the About and Contact
 * screens opened from the drawer, and Back through the screens opened so far, then checks that
 * opening Home from the drawer empties the back stack. A second test calls the update check's
 * private onPostExecute by reflection with chosen version strings, skipping the network fetch, and
 * counts the dialogs Robolectric has recorded as shown. The helpers read the fragment in the
 * container, count a home section's pager pages and click a drawer group by its position.
 */
package com.cylevik.ninostore;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylevik.ninostore.activities.MenuActivity;
import com.cylevik.ninostore.fragments.AboutUs;
import com.cylevik.ninostore.fragments.AnnouncementsFragment;
import com.cylevik.ninostore.fragments.ContactUs;
import com.cylevik.ninostore.fragments.GameProductDetailsFragment;
import com.cylevik.ninostore.fragments.GameTheaterFragment;
import com.cylevik.ninostore.fragments.HomeFragment;
import com.cylevik.ninostore.utilities.Utilities;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MiscTest extends AppTest {

    // Job 18: share link for the chosen platform from the details screen, About and Contact us from the drawer, and back through the screen stack.
    @Test
    public void shareAboutContactAndBack() {
        MenuActivity activity = launch();
        activity.loadDetailsPage("101", "1");
        await(() -> current(activity) instanceof GameProductDetailsFragment && current(activity).getView() != null);
        // The share link carries the chosen platform, so the second platform is picked and awaited
        // before sharing.
        Spinner platforms = (Spinner) current(activity).getView().findViewById(R.id.platformSpinner);
        platforms.setSelection(1);
        await(() -> platforms.getSelectedItemPosition() == 1);
        current(activity).getView().findViewById(R.id.shareBtn).performClick();
        // The chooser may start only after the main looper runs, so the test waits for it before
        // taking it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, whose text is the product link with the
        // platform parameter.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://shop.example/product/101?platform=6", share.getStringExtra(Intent.EXTRA_TEXT));

        // Group 10 of the drawer opens About, group 11 Contact us and group 1 Home.
        drawerGroup(activity, 10);
        await(() -> current(activity) instanceof AboutUs && current(activity).getView() != null);
        // The About screen's first child shows the app's name.
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) ((ViewGroup) current(activity).getView()).getChildAt(0)).getText().toString());
        drawerGroup(activity, 11);
        // Waits for more than three contact rows, since the assertions read child index 3.
        await(() -> current(activity) instanceof ContactUs && current(activity).getView() != null
                && ((RecyclerView) current(activity).getView().findViewById(R.id.recycleview)).getChildCount() > 3);
        RecyclerView rows = (RecyclerView) current(activity).getView().findViewById(R.id.recycleview);
        // Indices are laid-out children: a heading row followed by its value, such as the phone
        // heading at 2 and the number at 3.
        assertEquals("Address", text(rows, 0));
        assertEquals("Tel", text(rows, 2));
        assertEquals("+10000000000", text(rows, 3));

        // Back returns from Contact to About, then to the details, then to Home, the reverse of
        // the order they were opened.
        activity.onBackPressed();
        await(() -> current(activity) instanceof AboutUs);
        activity.onBackPressed();
        await(() -> current(activity) instanceof GameProductDetailsFragment);
        activity.onBackPressed();
        // Home's pagers are awaited because their pages are rebuilt after the return; the activity
        // must still be running after three Backs.
        await(() -> current(activity) instanceof HomeFragment && pages(activity, "announcementFrag", R.id.announcementPager) > 0
                && pages(activity, "gameTheaterFrag", R.id.pager) > 0);
        assertFalse(activity.isFinishing());
        // The pagers' pages live in their own sections' fragment managers, not beside the sections.
        for (Fragment f : current(activity).getChildFragmentManager().getFragments())
            assertFalse(f instanceof AnnouncementsFragment.ArrayListFragment || f instanceof GameTheaterFragment.ArrayListFragment);

        // Home from the drawer clears the screens opened before it, so Back leaves from Home.
        drawerGroup(activity, 10);
        // Contact is opened right after About without a wait and is awaited once, before Home is
        // picked.
        drawerGroup(activity, 11);
        await(() -> current(activity) instanceof ContactUs);
        drawerGroup(activity, 1);
        await(() -> current(activity) instanceof HomeFragment);
        // Zero entries means Home replaced the stack rather than being added on top of it.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    // Rule: the update check shows the update dialog only for a different online version, and only on a live screen.
    @Test
    public void updateCheckShowsDialogOnlyForNewerVersion() throws Exception {
        MenuActivity activity = launch();
        // onPostExecute receives the fetched version on the main thread; calling it directly
        // checks the dialog decision without the network.
        Method post = Utilities.GetVersionCode.class.getDeclaredMethod("onPostExecute", String.class);
        post.setAccessible(true);
        int before = ShadowDialog.getShownDialogs().size();
        // A matching version and a null answer must both leave the count of shown dialogs
        // unchanged.
        post.invoke(new Utilities.GetVersionCode(activity), "1.0");
        post.invoke(new Utilities.GetVersionCode(activity), (Object) null);
        assertEquals(before, ShadowDialog.getShownDialogs().size());
        post.invoke(new Utilities.GetVersionCode(activity), "1.1");
        assertEquals("New version available please update the application.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A screen left while the check ran gets no dialog.
        activity.finish();
        int shown = ShadowDialog.getShownDialogs().size();
        post.invoke(new Utilities.GetVersionCode(activity), "1.1");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    private static Fragment current(MenuActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /**
     * Returns 0 while the section or its view does not exist yet, so the Back await can poll
     * before the home is rebuilt.
     */
    private static int pages(MenuActivity activity, String tag, int pager) {
        Fragment f = current(activity).getChildFragmentManager().findFragmentByTag(tag);
        return f == null || f.getView() == null ? 0 : ((ViewGroup) f.getView().findViewById(pager)).getChildCount();
    }

    private static void drawerGroup(MenuActivity activity, int group) {
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        // The group position is also passed as the click's id.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
    }

    /**
     * position is a child index, so it counts only laid-out rows.
     */
    private static String text(RecyclerView rows, int position) {
        return ((TextView) rows.getChildAt(position).findViewById(R.id.contactTitle)).getText().toString();
    }
}
