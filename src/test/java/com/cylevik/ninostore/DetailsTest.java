/*
 * Opens product details through the activity's loadDetailsPage, passing a product id and a game
 * flag of "1" or "0", and checks how the spinners drive the shown status, price, zones, total and
 * release date. open() waits for a fresh fragment of the expected type with a view, and select()
 * waits until a spinner reports its new position, so each assertion reads values the screen has
 * already recomputed. Screenshots, the full-screen image and the trailer are checked through the
 * intents the screen starts, and the target activities are then built from those intents.
 */
package com.cylevik.ninostore;

import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.cylevik.ninostore.activities.FullScreenActivity;
import com.cylevik.ninostore.activities.MenuActivity;
import com.cylevik.ninostore.activities.ScreenshotsActivity;
import com.cylevik.ninostore.fragments.GameProductDetailsFragment;
import com.cylevik.ninostore.fragments.ProductDetailsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class DetailsTest extends AppTest {

    // Job 5: the spinners drive release date, price, status, zones and the total (unit price x quantity); the trailer opens.
    @Test
    public void detailsFollowSpinnersAndTrailerOpens() {
        MenuActivity a = launch();
        View game = open(a, "101-2-1", "1", GameProductDetailsFragment.class);
        assertEquals("Star Racer", text(game, R.id.title));
        // At quantity position 0 the total equals the unit price, 59.99.
        assertShows(game, R.id.zoneValue, "In Stock", "59.99", "USA , Europe , Japan", "59.99");
        // Position 2 is a quantity of three: 59.99 × 3 = 179.97.
        select(game, R.id.quantitySpinner, 2);
        assertEquals("179.97", text(game, R.id.totalPriceValue));
        // The second zone changes status and unit price, and the total follows: 54.99 × 3 =
        // 164.97.
        select(game, R.id.zoneSpinner, 1);
        assertShows(game, R.id.zoneValue, "Limited Stock", "54.99", "USA , Europe , Japan", "164.97");
        // The second platform brings back the first price and fewer zones, and the quantity of
        // three is kept: 179.97.
        select(game, R.id.platformSpinner, 1);
        assertShows(game, R.id.zoneValue, "In Stock", "59.99", "USA", "179.97");
        assertEquals("21 Nov 2019", text(game, R.id.releaseDateValue));
        game.findViewById(R.id.trailerBtn).performClick();
        Intent trailer = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, trailer.getAction());
        assertEquals("https://video.example/trailers/star-racer.mp4", trailer.getDataString());

        // Flag "0" opens the non-game details screen, whose zones are read from versionTypeValue,
        // hence the separate id passed to assertShows.
        View product = open(a, "202", "0", ProductDetailsFragment.class);
        assertEquals("PlayStation 4 Slim", text(product, R.id.title));
        select(product, R.id.versionTypesSpinner, 1);
        select(product, R.id.quantitySpinner, 2);
        // 289.99 × 3 = 869.97.
        assertShows(product, R.id.versionTypeValue, "Limited Stock", "289.99", "USA , Europe", "869.97");
    }

    // Job 6: screenshots open one page each; tapping the product image opens it full screen.
    @Test
    public void screenshotsAndFullScreenImage() {
        MenuActivity a = launch();
        View game = open(a, "101-2-1", "1", GameProductDetailsFragment.class);
        game.findViewById(R.id.screenshotsBtn).performClick();
        Intent shots = shadowOf(a).getNextStartedActivity();
        assertEquals(ScreenshotsActivity.class.getName(), shots.getComponent().getClassName());
        // The screen hands three screenshot addresses to the new activity, which shows one pager
        // page for each.
        assertEquals(3, shots.getStringArrayListExtra("screenshots").size());
        ScreenshotsActivity s = Robolectric.buildActivity(ScreenshotsActivity.class, shots).setup().get();
        ViewPager pager = (ViewPager) s.findViewById(R.id.screenshotsPager);
        assertEquals(3, pager.getAdapter().getCount());

        game.findViewById(R.id.productImg).performClick();
        Intent full = shadowOf(a).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), full.getComponent().getClassName());
        // The expected address is the site's image path, since the app's image host points at the
        // store's site.
        String url = store.baseUrl().replace("/ajax/", "/img/p101-2.png");
        assertEquals(url, full.getStringExtra("url"));
        FullScreenActivity f = Robolectric.buildActivity(FullScreenActivity.class, full).setup().get();
        assertNotNull((NetworkImageView) f.findViewById(R.id.fullScreenImg));
    }

    // Rule: a details screen keeps its product in the saved state, which Android parcels, and a screen rebuilt from it shows that product.
    @Test
    public void detailsComeBackFromTheirSavedState() {
        MenuActivity a = launch();
        open(a, "101-2-1", "1", GameProductDetailsFragment.class);
        select(shown(a).getView(), R.id.platformSpinner, 1);
        // A round trip through a Parcel, as Android does when it keeps saved state across a
        // process restart; only parcelled data reaches the rebuilt fragment.
        Fragment.SavedState state = a.getSupportFragmentManager().saveFragmentInstanceState(shown(a));
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(state, 0);
        parcel.setDataPosition(0);
        GameProductDetailsFragment rebuilt = new GameProductDetailsFragment();
        // The test's class loader lets the parcel find the fragment's saved-state classes.
        rebuilt.setInitialSavedState((Fragment.SavedState) parcel.readParcelable(getClass().getClassLoader()));
        parcel.recycle();
        MenuActivity b = launch();
        // commitNow attaches the fragment at once, so its view exists for the assertions without
        // an await, and the values shown can only come from the saved state.
        b.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, rebuilt).commitNow();
        assertEquals("Star Racer", text(rebuilt.getView(), R.id.title));
        assertEquals("21 Nov 2019", text(rebuilt.getView(), R.id.releaseDateValue));
    }

    private static View open(MenuActivity a, String id, String isGame, Class<? extends Fragment> type) {
        Fragment before = shown(a);
        a.loadDetailsPage(id, isGame);
        // Polls until the container holds a different fragment than before, of the wanted type and
        // with its view created, so a second open waits for the new screen rather than reading the
        // old one.
        await(() -> shown(a) != before && type.isInstance(shown(a)) && shown(a).getView() != null);
        return shown(a).getView();
    }

    private static Fragment shown(MenuActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private static void select(View root, int spinner, int position) {
        ((Spinner) root.findViewById(spinner)).setSelection(position);
        await(() -> ((Spinner) root.findViewById(spinner)).getSelectedItemPosition() == position);
    }

    /**
     * zonesId varies because game and non-game details show their zones in different views.
     */
    private static void assertShows(View root, int zonesId, String status, String price, String zones, String total) {
        assertEquals(status, text(root, R.id.statusValue));
        assertEquals(price, text(root, R.id.priceValue));
        assertEquals(zones, text(root, zonesId));
        assertEquals(total, text(root, R.id.totalPriceValue));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
