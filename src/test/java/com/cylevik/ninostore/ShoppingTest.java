/*
 * Walks a signed-in user, and a guest, through the cart, wish list, place-order form and order
 * history of MenuActivity. Each step checks both what the screens show and what the store's own
 * API returns. call reads the store over HTTP with the access token saved in preferences, so
 * server-side assertions see the app's session. The screen helpers work on the fragment in
 * container_body: open loads a details page, clickDrawer and openCart reach lists, and list waits
 * until a RecyclerView holds an exact row count. row forces a measure and layout on a tall fixed
 * size, so rows far down a list are bound before they are clicked.
 */
package com.cylevik.ninostore;

import android.app.Dialog;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylevik.ninostore.activities.MenuActivity;
import com.cylevik.ninostore.fragments.GameProductDetailsFragment;
import com.cylevik.ninostore.fragments.HistoryFragment;
import com.cylevik.ninostore.fragments.HomeFragment;
import com.cylevik.ninostore.fragments.ProductDetailsFragment;
import com.cylevik.ninostore.fragments.RegisterFragment;
import com.cylevik.ninostore.fragments.ShoppingCartFragment;
import com.cylevik.ninostore.utilities.Constants;
import com.cylevik.ninostore.utilities.Utilities;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ShoppingTest extends AppTest {

    // Job 7: signed in, add to cart from the game screen (badge and store follow); a status-2 zone pre-orders.
    @Test
    public void addToCartAndPreorderFromDetails() throws Exception {
        signIn();
        MenuActivity a = launch();
        // The cart line read back below, "101 2 1 2", shows the three parts of this id stored as
        // product, platform and zone.
        View game = open(a, "101-2-1");
        ((Spinner) game.findViewById(R.id.quantitySpinner)).setSelection(1);
        // Spinner position 1, set just above, is a quantity of 2, which is why the badge reaches
        // "2" and the stored line ends in 2.
        game.findViewById(R.id.addToCartBtn).performClick();
        await(() -> "2".equals(badge(a)));
        assertEquals("Added Successfully.", hud());
        // call returns the store's ReturnData list, so this checks the server side rather than the
        // screen.
        List<Map<String, Object>> cart = call("Cart/List");
        assertEquals(1, cart.size());
        assertEquals("101 2 1 2", line(cart.get(0), "ProductId", "PlatformId", "ZoneId", "Quantity"));

        // For product 114 in zone 1 the same button reads "Preorder", and, as the unchanged cart
        // size shows, it adds no cart line.
        Button preorder = (Button) open(a, "114-2-1").findViewById(R.id.addToCartBtn);
        assertEquals("Preorder", preorder.getText().toString());
        preorder.performClick();
        await(() -> "Preordered successfully".equals(hud()));
        assertEquals(1, call("Cart/List").size());

        // Leaving the game or accessory screen before the store answers still updates the badge.
        View again = open(a, "101-2-1");
        // holdRequests comes before the click and backBeforeTheAnswers right after it, so the add
        // is still unanswered when the screen is left; the badge must still move from 2 to 3.
        holdRequests(true);
        again.findViewById(R.id.addToCartBtn).performClick();
        backBeforeTheAnswers(a);
        await(() -> "3".equals(badge(a)));
        // Type "0" opens the accessory screen, ProductDetailsFragment, for the same unanswered-add
        // case; the badge goes from 3 to 4.
        a.loadDetailsPage("305", "0");
        await(() -> shown(a) instanceof ProductDetailsFragment && shown(a).getView() != null);
        holdRequests(true);
        shown(a).getView().findViewById(R.id.addToCartBtn).performClick();
        backBeforeTheAnswers(a);
        await(() -> "4".equals(badge(a)));
    }

    // Job 8: add to the wish list from details, open it from the drawer, remove, move to cart, clear.
    @Test
    public void wishListFromDetailsToDrawer() throws Exception {
        signIn();
        MenuActivity a = launch();
        View game = open(a, "101-2-1");
        // Zone positions 0, 1 and 2 of the same product each become a separate wish-list item; the
        // HUD message is awaited after each click before the next zone is picked.
        for (int zone = 0; zone < 3; zone++) {
            ((Spinner) game.findViewById(R.id.zoneSpinner)).setSelection(zone);
            await(() -> true);
            game.findViewById(R.id.addToWishListBtn).performClick();
            await(() -> "Added Successfully.".equals(hud()));
        }
        // Drawer group 3 shows the wish list in ShoppingCartFragment with 4 rows: the three items
        // plus a last row that holds the clear button, as row 1 does once a single item is left.
        RecyclerView list = drawerList(a, 3, ShoppingCartFragment.class, R.id.recycleview, 4);
        assertEquals("Star Racer", text(row(list, 0), R.id.title));
        assertEquals("Japan", text(row(list, 2), R.id.zoneValue));
        // Removing the third item leaves 3 rows. Moving row 0 to the cart then leaves 2 and sets
        // the badge to 1, so the "Europe" item moves up to row 0.
        row(list, 2).findViewById(R.id.deleteItemBtn).performClick();
        await(() -> list.getAdapter().getItemCount() == 3);
        row(list, 0).findViewById(R.id.addToshoppingCart).performClick();
        await(() -> "1".equals(badge(a)) && list.getAdapter().getItemCount() == 2);
        assertEquals("Europe", text(row(list, 0), R.id.zoneValue));
        row(list, 1).findViewById(R.id.clearCart).performClick();
        await(() -> list.getAdapter().getItemCount() == 1);
        // Clearing empties the wish list on the server too, while the moved item stays in the cart
        // as product 101, platform 2, zone 1, quantity 1.
        assertTrue(call("Wishlist/List").isEmpty());
        assertEquals("101 2 1 1", line(call("Cart/List").get(0), "ProductId", "PlatformId", "ZoneId", "Quantity"));
    }

    // Job 9: the cart from the toolbar icon: change a quantity, remove a line, clear; the badge follows.
    @Test
    public void cartQuantityRemoveAndClear() throws Exception {
        signIn();
        // The cart is seeded through the API with quantities 1 and 2, so the badge starts at "3".
        call("Cart/Add?product_id=101&platform_id=2&zone_id=1&quantity=1");
        call("Cart/Add?product_id=106&platform_id=2&zone_id=1&quantity=2");
        MenuActivity a = launch();
        RecyclerView list = openCart(a, "3", 3);
        ((Spinner) row(list, 0).findViewById(R.id.qunatityValue)).setSelection(3, false);
        // Position 3, set without animation just above, is a quantity of 4, so the badge goes from
        // 1 + 2 = 3 to 4 + 2 = 6.
        settle(a, list, "6", 3, "Updated successfully");
        // Deleting the quantity-2 line brings the badge from 6 to 4. It leaves the remaining line
        // plus the summary row, whose totals read 4 items at 239.96 USD, which works out to 59.99
        // each.
        row(list, 1).findViewById(R.id.deleteItemBtn).performClick();
        settle(a, list, "4", 2, "Removed successfully");
        assertEquals("4", text(row(list, 1), R.id.totalItemsValue));
        assertEquals("239.96 USD", text(row(list, 1), R.id.totalPriceValue));
        row(list, 1).findViewById(R.id.clearCart).performClick();
        // After clearing, only the summary row remains and the badge reads "0".
        settle(a, list, "0", 1, "Cleared Successfully");
        assertTrue(call("Cart/List").isEmpty());
    }

    // Job 10: place the order from the cart, then history: cancel the new order, confirm order 1000.
    @Test
    public void placeOrderThenCancelAndConfirmFromHistory() throws Exception {
        signIn();
        call("Cart/Add?product_id=101&platform_id=2&zone_id=1&quantity=2");
        MenuActivity a = launch();
        // The form has 7 rows. Row 1 comes filled in with the mobile number from the profile, and
        // row 6 holds the send button.
        RecyclerView form = placeOrderForm(a, openCart(a, "2", 2));
        assertEquals("+10000000100", text(row(form, 1), R.id.titleValue));
        row(form, 6).findViewById(R.id.sendOrderBtn).performClick();
        // A placed order returns to the home screen and empties the cart, shown by the badge at
        // "0".
        await(() -> shown(a) instanceof HomeFragment && "0".equals(badge(a)));

        // Drawer group 8 is the order history; the new order 1001 is listed first with the status
        // "New Order".
        RecyclerView history = drawerList(a, 8, HistoryFragment.class, R.id.recyclerview, 7);
        assertEquals("1001 New Order", text(row(history, 0), R.id.releaseDateValue) + " " + text(row(history, 0), R.id.featureValue));
        // Header rows 0 and 2 belong to orders 1001 and 1000. The server list keeps the same
        // order, so index 0 reads Cancelled and index 1 Confirmed.
        orderAction(a, 0, "Cancel Order", "Cancelled");
        orderAction(a, 2, "Confirm Order", "Confirmed");
        List<Map<String, Object>> orders = call("Order/History");
        assertEquals("Cancelled Confirmed", orders.get(0).get("OrderStatus") + " " + orders.get(1).get("OrderStatus"));
    }

    // Rule: the place-order form refuses a missing mobile, city, address and country, in that order; a country chosen in the form is sent.
    @Test
    public void placeOrderFormRefusesMissingFields() throws Exception {
        signIn();
        // The profile is saved with mobile, phone, address and city empty and country 0, so the
        // form opens with every checked field missing.
        call("SecuredMembership/Update?title_id=1&first_name=Sam&last_name=Sample&gender_id=1&nationality_id=3"
                + "&birth_day=14&birth_month=1&birth_year=1990&mobile=&phone=&address=&city=&country_id=0&platform_id=2");
        call("Cart/Add?product_id=101&platform_id=2&zone_id=1&quantity=1");
        MenuActivity a = launch();
        RecyclerView cart = openCart(a, "1", 2);
        String token = (String) Utilities.getInstance().getFromPreferences(a, Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);
        // With the saved token replaced by "lapsed", the place-order click fails while loading the
        // form's data. The real token is put back before the form is opened again.
        Utilities.getInstance().saveToPreferences(a, Constants.ACCESS_TOKEN, "lapsed", Utilities.ObjectType.STRING);
        row(cart, 1).findViewById(R.id.placeOrderBtn).performClick();
        await(() -> "Error preparing data".equals(hud()));
        Utilities.getInstance().saveToPreferences(a, Constants.ACCESS_TOKEN, token, Utilities.ObjectType.STRING);
        RecyclerView form = placeOrderForm(a, cart);
        // Field 0 edits nothing, so the first send goes out with the form as loaded. The rest
        // trace the check order: blanks in row 1 still count as no mobile, then row 4 is the city,
        // row 3 the address, and the spinner in row 5 the country.
        send(form, 0, "", "Invalid mobile");
        send(form, 1, "   ", "Invalid mobile");
        send(form, 1, "+10000000200", "Invalid city");
        send(form, 4, "Town", "Invalid address");
        send(form, 3, "2 Road", "Invalid country");
        // The order count is still 1, so none of the refused sends reached the store.
        assertEquals(1, call("Order/History").size());
        ((Spinner) row(form, 5).findViewById(R.id.spinner)).setSelection(4);
        // The selection is awaited so the form has taken country position 4 before sending; a
        // success then adds a second order and empties the cart.
        await(() -> ((Spinner) row(form, 5).findViewById(R.id.spinner)).getSelectedItemPosition() == 4);
        row(form, 6).findViewById(R.id.sendOrderBtn).performClick();
        await(() -> shown(a) instanceof HomeFragment && call("Order/History").size() == 2);
        assertTrue(call("Cart/List").isEmpty());
    }

    // Rule: history asked for just before the app went to the background opens all the same.
    @Test
    public void historyAnsweredInTheBackgroundOpens() throws Exception {
        signIn();
        ActivityController<MenuActivity> c = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity a = c.get();
        // The activity is paused and stopped before showHistory, so the history is answered while
        // the app is in the background. The fragment must still be placed, and after start and
        // resume its list fills with 5 rows.
        c.pause().stop();
        a.showHistory();
        await(() -> shown(a) instanceof HistoryFragment);
        c.start().resume();
        list(a, HistoryFragment.class, R.id.recyclerview, 5);
    }

    // Rule: only wish-list items in status 3 or 4 move to the cart; statuses 1 and 2 stay put.
    @Test
    public void onlyStatusThreeOrFourMovesToCart() throws Exception {
        signIn();
        call("Wishlist/Add?product_id=114&platform_id=2&zone_id=1");
        call("Wishlist/Add?product_id=111&platform_id=2&zone_id=2");
        call("Wishlist/Add?product_id=101&platform_id=2&zone_id=2");
        MenuActivity a = launch();
        RecyclerView list = drawerList(a, 3, ShoppingCartFragment.class, R.id.recycleview, 4);
        // The latest dialog before the clicks. Finding it unchanged after the first two clicks
        // shows those items raised no dialog at all, not even a HUD message.
        Dialog before = ShadowDialog.getLatestDialog();
        row(list, 0).findViewById(R.id.addToshoppingCart).performClick();
        row(list, 1).findViewById(R.id.addToshoppingCart).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        row(list, 2).findViewById(R.id.addToshoppingCart).performClick();
        // Only the third item moves. The badge reads 1, and 3 rows remain: two items and the clear
        // row. The cart line is product 101 in zone 2, and two items stay on the server list.
        await(() -> "1".equals(badge(a)) && list.getAdapter().getItemCount() == 3);
        assertEquals("101 2 2 1", line(call("Cart/List").get(0), "ProductId", "PlatformId", "ZoneId", "Quantity"));
        assertEquals(2, call("Wishlist/List").size());
    }

    // Rule: a guest gets the login sheet from add to cart, the cart icon, and the drawer's wish list and history.
    @Test
    public void guestsGetTheLoginSheet() {
        MenuActivity a = launch();
        open(a, "101-2-1").findViewById(R.id.addToCartBtn).performClick();
        // The sheet texts differ in where the double space falls, so each entry point is matched
        // to its own wording.
        assertSheet("You must be a user  to perform this action.");
        a.findViewById(R.id.shoppingCartImg).performClick();
        assertSheet("You must be a user to  perform this action.");
        clickDrawer(a, 3);
        assertSheet("You must be a user to  perform this action.");
        clickDrawer(a, 8);
        assertSheet("You must be a user to  perform this action.");
        // The guest's clicks leave the game details screen in place.
        assertTrue(shown(a) instanceof GameProductDetailsFragment);
    }

    /**
     * Dismissing the sheet makes each check need a new sheet, since a dismissed one still held as
     * the latest fails the isShowing test.
     */
    private static void assertSheet(String text) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        assertEquals(text, ((TextView) sheet.findViewById(R.id.descriptionTxtView)).getText().toString());
        sheet.dismiss();
    }

    /**
     * Field 0 edits nothing. Focus moves to the field before its text changes. The message is read
     * at once, with no wait, so the click itself must show the validation message.
     */
    private static void send(RecyclerView form, int field, String value, String message) {
        if (field > 0) {
            EditText edit = (EditText) row(form, field).findViewById(R.id.titleValue);
            edit.requestFocus();
            edit.setText(value);
        }
        row(form, 6).findViewById(R.id.sendOrderBtn).performClick();
        assertEquals(message, hud());
    }

    /**
     * Order details reuse RegisterFragment, whose row 6 button is labelled for the order's state.
     * After the click, the wait fetches the history list anew on each check, so it reads the list
     * shown after returning rather than the old one.
     */
    private static void orderAction(MenuActivity a, int header, String button, String status) {
        RecyclerView history = list(a, HistoryFragment.class, R.id.recyclerview, 7);
        row(history, header).findViewById(R.id.orderDetailsBtn).performClick();
        await(() -> shown(a) instanceof RegisterFragment && shown(a).getView() != null);
        Button action = (Button) row((RecyclerView) shown(a).getView().findViewById(R.id.recycleview), 6).findViewById(R.id.sendOrderBtn);
        assertEquals(button, action.getText().toString());
        action.performClick();
        await(() -> shown(a) instanceof HistoryFragment && shown(a).getView() != null
                && status.equals(text(row(list(a, HistoryFragment.class, R.id.recyclerview, 7), header), R.id.featureValue)));
    }

    /**
     * All four conditions must hold in the same check, so a badge updated before the list has
     * refreshed is not enough.
     */
    private static void settle(MenuActivity a, RecyclerView list, String badge, int rows, String message) {
        await(() -> badge.equals(badge(a)) && message.equals(hud()) && !list.hasPendingAdapterUpdates()
                && list.getAdapter().getItemCount() == rows);
    }

    /**
     * Waits for the badge first, so the cart opens only once the expected count has loaded.
     */
    private static RecyclerView openCart(MenuActivity a, String badge, int rows) {
        await(() -> badge.equals(badge(a)));
        a.findViewById(R.id.shoppingCartImg).performClick();
        return list(a, ShoppingCartFragment.class, R.id.recycleview, rows);
    }

    /**
     * The place-order button sits in the cart's last row, the summary row.
     */
    private static RecyclerView placeOrderForm(MenuActivity a, RecyclerView cart) {
        row(cart, cart.getAdapter().getItemCount() - 1).findViewById(R.id.placeOrderBtn).performClick();
        return list(a, RegisterFragment.class, R.id.recycleview, 7);
    }

    private static RecyclerView drawerList(MenuActivity a, int group, Class<? extends Fragment> type, int id, int rows) {
        clickDrawer(a, group);
        return list(a, type, id, rows);
    }

    /**
     * performItemClick takes a flat position that counts header views, so the group index is
     * shifted by them. This matches the group only while no earlier group is expanded.
     */
    private static void clickDrawer(MenuActivity a, int group) {
        ExpandableListView drawer = (ExpandableListView) a.findViewById(R.id.left_drawer);
        int position = group + drawer.getHeaderViewsCount();
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, drawer.getItemIdAtPosition(position));
    }

    /**
     * Waits for an exact row count, not just a non-empty list, so a half-loaded or stale list is
     * not returned.
     */
    private static RecyclerView list(MenuActivity a, Class<? extends Fragment> type, int id, int rows) {
        await(() -> type.isInstance(shown(a)) && shown(a).getView() != null
                && ((RecyclerView) shown(a).getView().findViewById(id)).getAdapter().getItemCount() == rows);
        return (RecyclerView) shown(a).getView().findViewById(id);
    }

    /**
     * Keeping the previous fragment makes the wait need a new instance, even when the same product
     * is already showing. Every page is opened with type "1", the game screen.
     */
    private static View open(MenuActivity a, String id) {
        Fragment before = shown(a);
        a.loadDetailsPage(id, "1");
        await(() -> shown(a) != before && shown(a) instanceof GameProductDetailsFragment && shown(a).getView() != null);
        return shown(a).getView();
    }

    private static Fragment shown(MenuActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /**
     * Measuring and laying out at 1080 by 20000 pixels binds rows far down the list.
     * findViewHolderForAdapterPosition gives null for an unbound row, which would fail here.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String badge(MenuActivity a) {
        return a.shoppingCartLbl.getText().toString();
    }

    /**
     * Reads the message of the latest dialog of any kind. With no dialog, or when the latest
     * dialog has no TextView at android.R.id.message, it gives "".
     */
    private static String hud() {
        Dialog d = ShadowDialog.getLatestDialog();
        View t = d == null ? null : d.findViewById(android.R.id.message);
        return t instanceof TextView ? ((TextView) t).getText().toString() : "";
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Gson reads JSON numbers as Double, so intValue turns 101.0 into 101. For example, ProductId
     * 101.0, PlatformId 2.0, ZoneId 1.0 and Quantity 2.0 give "101 2 1 2". A missing key throws
     * NullPointerException.
     */
    private static String line(Map<String, Object> m, String... keys) {
        StringBuilder b = new StringBuilder();
        for (String k : keys) b.append(b.length() > 0 ? " " : "").append(((Number) m.get(k)).intValue());
        return b.toString();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> call(String path) throws Exception {
        String token = (String) Utilities.getInstance().getFromPreferences(RuntimeEnvironment.getApplication(),
                Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);
        HttpURLConnection c = (HttpURLConnection) new URL(store.baseUrl() + path).openConnection();
        c.setRequestProperty("ninostoreaccesstoken", token);
        try (InputStream in = c.getInputStream()) {
            List<Map<String, Object>> envelope = new Gson().fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), List.class);
            assertEquals(Boolean.FALSE, envelope.get(0).get("HasError"));
            Object data = envelope.get(0).get("ReturnData");
            return data instanceof List ? (List<Map<String, Object>>) data : null;
        }
    }
}
