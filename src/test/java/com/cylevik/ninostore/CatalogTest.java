/*
 * Drives the catalog screens of the launcher activity through real taps, drawer clicks, spinner
 * picks and drag gestures, while the store answers the app's requests over the network. Each test
 * keeps its activity in the activity field, and every helper reads views through screen(), the
 * fragment now in the container, so a helper sees whatever screen the last action left. Two kinds
 * of waiting alternate: settle() moves the main looper's clock on for work already posted, and
 * await() polls until Volley's answers from other threads have reached the views. List sizes come
 * from count(), which leaves out the list's trailing loading row.
 */
package com.cylevik.ninostore;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylevik.ninostore.activities.MenuActivity;
import com.cylevik.ninostore.fragments.GameProductsFragment;
import com.cylevik.ninostore.fragments.ProductsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CatalogTest extends AppTest {
    /**
     * The activity under test; openHome launches one only when the test has not set it, so a test
     * that builds its own controller keeps its activity.
     */
    private MenuActivity activity;

    // Job 1: home shows PS4's header, theater, announcements and lists; picking Xbox One refreshes them all.
    @Test
    public void homeShowsThePlatformsDataAndThePickerSwitchesIt() {
        // Waits for every home section of the default platform to fill, because each section loads
        // on its own request and any one may still be empty when the launch returns.
        openHome();
        assertEquals(Arrays.asList("Star Racer", "Lost Kingdom"), theaterTitles());
        // The announcement pager holds three pages for the default platform.
        assertEquals(3, pager("announcementFrag", R.id.announcementPager).getAdapter().getCount());
        assertEquals("Star Racer", homeRows("TopGamesFrag").get(0));
        assertEquals(Arrays.asList("Star Racer", "Lost Kingdom"), homeRows("BestSellingFrag"));
        assertEquals(Arrays.asList("Future Strike", "Dragon Tales"), homeRows("ComingSoonFrag"));

        pickPlatform("Xbox One");
        // All four sections are awaited together because they refresh on separate answers;
        // checking only the title could pass while the old platform's rows were still shown.
        await(() -> "Xbox One".equals(text(activity.findViewById(R.id.platformTitle)))
                && homeRows("ComingSoonFrag").contains("Red Planet") && homeRows("TopGamesFrag").contains("Thunder Cup")
                && homeRows("BestSellingFrag").contains("Thunder Cup") && theaterTitles().contains("Thunder Cup"));
        assertEquals(Arrays.asList("Thunder Cup", "Red Planet"), theaterTitles());
        assertEquals(Arrays.asList("Future Strike", "Red Planet"), homeRows("ComingSoonFrag"));
    }

    // Rule: a home gone before the store answers ignores the answers, and its theater opens nothing before it has items.
    @Test
    public void homeGoneBeforeItsAnswersIgnoresThem() {
        // Built by hand rather than with launch() so the test keeps the controller and can destroy
        // the activity before any answer is handed out.
        ActivityController<MenuActivity> first = Robolectric.buildActivity(MenuActivity.class).setup();
        activity = first.get();
        activity.showHome(); // a new home, whose answers are not handed out yet
        activity.getSupportFragmentManager().executePendingTransactions();
        // The theater is pressed while it still has no items; the test only needs this click and
        // the later answers not to throw.
        theaterButton().performClick();
        // No await runs between setup and destroy, so the answers for this home, which come from
        // other threads, reach a screen that is already gone.
        first.pause().stop().destroy();
        ActivityController<MenuActivity> second = Robolectric.buildActivity(MenuActivity.class).setup();
        activity = second.get();
        // The second home waits for its data before the theater click and its teardown, so a
        // filled theater is covered as well.
        openHome();
        theaterButton().performClick();
        second.pause().stop().destroy();
        // A last launch after both teardowns shows the app still fills a home once the earlier
        // answers have been delivered.
        activity = launch();
        openHome();
    }

    // Job 2: a two-word query fired from the toolbar's search field lists the product.
    @Test
    public void toolbarSearchListsTheProduct() {
        activity = launch();
        EditText search = (EditText) activity.findViewById(R.id.searchTxt);
        search.setText("Star Racer");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // count() == 1 means one product row, the loading row not counted.
        await(() -> "Search".equals(screen().getTag()) && count() == 1);
        assertEquals(Arrays.asList("Star Racer"), shownTitles());
        assertEquals("", search.getText().toString());
    }

    // Job 3: Accessories from the drawer lists all six; the brand and title filter narrows them.
    @Test
    public void accessoriesFromTheDrawerNarrowByBrandAndTitle() {
        activity = launch();
        // Opens the accessories screen directly so its filter button can be pressed before the
        // brand list has arrived.
        activity.showAccessories(0);
        activity.getSupportFragmentManager().executePendingTransactions();
        screen().getView().findViewById(R.id.filterBtn).performClick(); // before the brands arrive: nothing opens
        // The drawer path then opens the list again; six rows, the loading row excluded, means
        // every accessory arrived.
        drawer(5, 0);
        await(() -> screen() instanceof ProductsFragment && count() == 6);
        // filterAccessories already waits for exactly one row, so only the title is checked here.
        filterAccessories("Sony", "headset");
        assertEquals(Arrays.asList("PlayStation VR Headset"), shownTitles());
    }

    // Job 4: PS4 games, with the store's images, from the platform browser and the drawer, the next page on scroll, and the games filter.
    @Test
    public void gamesFromTheBrowserAndTheDrawerPageAndFilter() {
        openHome();
        // Expands the browser section whose button is pressed; settle lets its expand animation
        // finish before the visibility is read.
        activity.findViewById(R.id.sony).performClick();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sonyLayout).getVisibility());
        activity.findViewById(R.id.playstation4Games).performClick();
        // The first page of a games list holds ten products.
        await(() -> screen() instanceof GameProductsFragment && count() == 10);
        // Images arrive after the rows, through separate image requests, so they are awaited on
        // their own.
        await(() -> imageShown(R.id.productImg) && imageShown(R.id.agegroupImg));
        // Kept so the next wait can tell the drawer's list from this one, both being the same
        // fragment type with ten rows.
        final Fragment fromBrowser = screen();

        drawer(6, 2);
        await(() -> screen() != fromBrowser && screen() instanceof GameProductsFragment && count() == 10);
        // Reaching the end starts loading the second page: the loading row must show while it is
        // on its way, then three more rows arrive, 10 + 3 = 13.
        scrollToTheEnd();
        assertEquals(View.VISIBLE, footerSpinner());
        await(() -> count() == 13);

        filterGames("Electronic Arts");
        await(() -> count() == 2);
        assertEquals("Star Racer", shownTitles().get(0));
    }

    // Rule: a list stops loading at Total, also after the app was in the background; once all 13 are in, scrolling to the end shows no loading row and adds nothing.
    @Test
    public void listsStopLoadingAtTotal() {
        // Kept as a controller so the test can pause and resume the activity.
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        activity = controller.get();
        drawer(6, 2);
        await(() -> screen() instanceof GameProductsFragment && count() == 10);
        controller.pause().resume(); // to the background and back: the list goes on where it was
        // The second page still loads after the trip to the background, so the list's paging state
        // survived the pause.
        scrollToTheEnd();
        await(() -> count() == 13);
        // A second scroll at 13 of 13: the footer's spinner must be gone, and after the looper
        // runs on, no request may have added rows.
        scrollToTheEnd();
        assertEquals(View.GONE, footerSpinner());
        settle();
        assertEquals(13, count());
    }

    // Rule: clearing a filter restores the full list, for the category filter and for the games filter panel, which fits a dense screen.
    @Test
    @Config(qualifiers = "+xhdpi")
    public void clearingTheFiltersRestoresTheFullLists() {
        // At extra-high density the games filter panel is sized to stay shorter than the screen,
        // which the assertion below checks.
        activity = launch();
        drawer(5, 0);
        await(() -> screen() instanceof ProductsFragment && count() == 6);
        filterAccessories("Sony", "headset");
        // Reopens the filter and clears it; all six come back and the title field is emptied.
        screen().getView().findViewById(R.id.filterBtn).performClick();
        screen().getView().findViewById(R.id.clearFilterBtn).performClick();
        await(() -> count() == 6);
        assertEquals("", text(screen().getView().findViewById(R.id.titleValue)));

        drawer(6, 2);
        await(() -> screen() instanceof GameProductsFragment && count() == 10);
        filterGames("Electronic Arts");
        await(() -> count() == 2);
        // The panel must be shorter than the fragment's view so it fits on screen and its buttons
        // are reached by scrolling the panel itself.
        RecyclerView panel = openGamesFilter();
        assertTrue(panel.getLayoutParams().height < screen().getView().getHeight());
        panelButton(panel, R.id.clearFilterBtn).performClick();
        await(() -> count() == 10);
        assertEquals("Star Racer", shownTitles().get(0));
    }

    // Rule: home hides a section the platform has no games for, and shows it again for the next platform; PS3 has its own theater.
    @Test
    public void homeHidesEmptySectionsAndShowsThemAgain() {
        openHome();
        // The platform picked here has no coming-soon or best-selling games, so those sections
        // collapse to GONE while top games stays.
        pickPlatform("PS3");
        await(() -> "PS3".equals(text(activity.findViewById(R.id.platformTitle)))
                && activity.findViewById(R.id.comingSoon).getVisibility() == View.GONE && theaterTitles().contains("Metal Warriors"));
        assertEquals(Arrays.asList("Shadow Knights", "Metal Warriors"), theaterTitles());
        assertEquals(View.GONE, activity.findViewById(R.id.bestSellingTxtView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topGamesTxtView).getVisibility());

        // Switching back must bring the hidden sections back, both their headers and the section
        // fragment's own view.
        pickPlatform("PS4");
        await(() -> activity.findViewById(R.id.comingSoon).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.bestSellingTxtView).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("Future Strike", "Dragon Tales"), homeRows("ComingSoonFrag"));
        assertEquals(View.VISIBLE, screen().getChildFragmentManager().findFragmentByTag("BestSellingFrag").getView().getVisibility());
    }

    /**
     * The theater button lives inside the home's child fragment tagged gameTheaterFrag, so it is
     * found through the child fragment manager.
     */
    private View theaterButton() {
        return screen().getChildFragmentManager().findFragmentByTag("gameTheaterFrag").getView().findViewById(R.id.theaterItmBtn);
    }

    private void openHome() {
        if (activity == null) activity = launch();
        await(() -> "PS4".equals(text(activity.findViewById(R.id.platformTitle))) && homeRows("TopGamesFrag").size() > 0
                && homeRows("BestSellingFrag").size() > 0 && homeRows("ComingSoonFrag").size() > 0
                && theaterTitles().size() > 0 && pager("announcementFrag", R.id.announcementPager).getAdapter().getCount() > 0);
    }

    /**
     * Settle lets the dialog's list lay out its rows first, since getChildCount is zero before
     * layout; only laid-out rows are searched, so the platform must be among the visible ones.
     */
    private void pickPlatform(String title) {
        activity.findViewById(R.id.platformBtn).performClick();
        RecyclerView platforms = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.platformRecyclerView);
        settle();
        for (int i = 0; i < platforms.getChildCount(); i++) {
            View row = platforms.getChildAt(i);
            if (title.equals(text(row.findViewById(R.id.platformTitleTxt)))) row.performClick();
        }
    }

    /**
     * Clicking a group expands it and shifts the flat positions, so the child's flat position is
     * computed only after that first click.
     */
    private void drawer(int group, int child) {
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        settle();
    }

    /**
     * Waits until the screen's private brand list is set, because pressing the filter button
     * earlier opens nothing; then picks the brand, types the title, applies the filter and waits
     * for one row.
     */
    private void filterAccessories(String brand, String title) {
        View v = screen().getView();
        await(() -> brandsLoaded(screen()));
        v.findViewById(R.id.filterBtn).performClick();
        Spinner brands = (Spinner) v.findViewById(R.id.spinner);
        // Matches the item's text rather than an index, so the brand order from the store does not
        // matter; when nothing matches, the selection stays as it was.
        for (int i = 0; i < brands.getCount(); i++) if (brand.equals(brands.getItemAtPosition(i))) brands.setSelection(i);
        ((EditText) v.findViewById(R.id.titleValue)).setText(title);
        settle();
        v.findViewById(R.id.filterNowBtn).performClick();
        await(() -> count() == 1);
    }

    /**
     * The publisher spinner sits in the panel row at adapter position 1; openGamesFilter returns
     * the panel already laid out.
     */
    private void filterGames(String publisher) {
        RecyclerView panel = openGamesFilter();
        Spinner publishers = (Spinner) panel.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.spinner);
        for (int i = 0; i < publishers.getCount(); i++) if (publisher.equals(publishers.getItemAtPosition(i))) publishers.setSelection(i);
        settle();
        panelButton(panel, R.id.filterNowBtn).performClick();
    }

    /**
     * The apply and clear buttons share the row at adapter position 8, which may be off screen, so
     * the panel is scrolled there and laid out before the holder is looked up.
     */
    private static View panelButton(RecyclerView panel, int id) {
        panel.scrollToPosition(8);
        settle();
        return panel.findViewHolderForAdapterPosition(8).itemView.findViewById(id);
    }

    /**
     * Clicks the filter button on every poll until the panel gets a new adapter, because a click
     * before the filter data has arrived leaves the panel as it was.
     */
    private RecyclerView openGamesFilter() {
        final View v = screen().getView();
        final RecyclerView panel = (RecyclerView) v.findViewById(R.id.filterRecyclerView);
        final RecyclerView.Adapter before = panel.getAdapter();
        await(() -> {
            v.findViewById(R.id.filterBtn).performClick();
            return panel.getAdapter() != before;
        });
        settle();
        return panel;
    }

    /**
     * Reads the private brandsArr field by reflection; null means the brands have not arrived yet.
     */
    private static boolean brandsLoaded(Fragment products) throws Exception {
        java.lang.reflect.Field brands = ProductsFragment.class.getDeclaredField("brandsArr");
        brands.setAccessible(true);
        return brands.get(products) != null;
    }

    /**
     * Jumping to the last row and then dragging a finger 120 pixels up from the middle makes the
     * list scroll as a user would; the ACTION_UP ends the gesture.
     */
    private void scrollToTheEnd() {
        RecyclerView list = list();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - 60, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x, y - 120, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 120, 0));
    }

    private boolean imageShown(int id) {
        settle(); // Volley's image loader hands its answers out in batches 100 ms apart, on the looper's clock.
        return list().getChildCount() > 0 && ((ImageView) list().getChildAt(0).findViewById(id)).getDrawable() != null;
    }

    /**
     * The loading row is the adapter's last item; laying the list out again at its current bounds
     * binds that holder before its progress bar's visibility is read.
     */
    private int footerSpinner() {
        RecyclerView list = list();
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView
                .findViewById(R.id.progressBar).getVisibility();
    }

    /**
     * Moves the main looper's clock on by half a second and runs whatever falls due, such as
     * animations and delayed posts; unlike await, it does not wait for other threads.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private RecyclerView list() {
        return (RecyclerView) screen().getView().findViewById(R.id.recyclerview);
    }

    /**
     * Excludes the trailing loading row, so 10 means ten products.
     */
    private int count() {
        return list().getAdapter().getItemCount() - 1;
    }

    private List<String> shownTitles() {
        return rows(list(), R.id.title);
    }

    private ViewPager pager(String tag, int id) {
        return (ViewPager) screen().getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    /**
     * Theater titles come from the pager's current child pages, not from its adapter.
     */
    private List<String> theaterTitles() {
        return rows(pager("gameTheaterFrag", R.id.pager), R.id.title);
    }

    private List<String> homeRows(String tag) {
        return rows((RecyclerView) screen().getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.recycleview), R.id.gameTitle);
    }

    /**
     * Collects the text of textId from each laid-out child, so only rows on screen are listed; a
     * child without that view is skipped.
     */
    private static List<String> rows(android.view.ViewGroup list, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View t = list.getChildAt(i).findViewById(textId);
            if (t != null) out.add(text(t));
        }
        return out;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
