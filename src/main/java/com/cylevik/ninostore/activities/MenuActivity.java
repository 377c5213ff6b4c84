/*
 * Runs the store's single screen: a toolbar with search and cart count, a left drawer whose
 * expandable groups route to fragments swapped into R.id.container_body, and entry points for
 * login, registration and product detail pages. Drawer clicks reach onGroupClick or onChildClick,
 * which call a show or open method that builds a fragment, hands it its data through public fields
 * and commits a replace transaction, mostly onto the back stack. Screens that need the user first
 * check Utilities.userExists and otherwise show a bottom sheet offering login or registration.
 * Network work goes through Api callbacks, often nested so that each request starts only after the
 * previous one succeeds. A default SharedPreferences int under "bg" carries pending notification
 * work: onResume acts when it is 1, MyReceiver acts when it is 2, and both reset it to 0.
 */
package com.cylevik.ninostore.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylevik.ninostore.Adapters.MenuAdapter;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.fragments.AboutUs;
import com.cylevik.ninostore.fragments.ContactUs;
import com.cylevik.ninostore.fragments.GameProductDetailsFragment;
import com.cylevik.ninostore.fragments.GameProductsFragment;
import com.cylevik.ninostore.fragments.HistoryFragment;
import com.cylevik.ninostore.fragments.HomeFragment;
import com.cylevik.ninostore.fragments.LoginFragment;
import com.cylevik.ninostore.fragments.NotificationFragment;
import com.cylevik.ninostore.fragments.ProductDetailsFragment;
import com.cylevik.ninostore.fragments.ProductsFragment;
import com.cylevik.ninostore.fragments.RegisterFragment;
import com.cylevik.ninostore.fragments.ShoppingCartFragment;
import com.cylevik.ninostore.objects.CartInfo;
import com.cylevik.ninostore.objects.CartObject;
import com.cylevik.ninostore.objects.GameDetails;
import com.cylevik.ninostore.objects.HistoryObject;
import com.cylevik.ninostore.objects.LookupObject;
import com.cylevik.ninostore.objects.NotificationObject;
import com.cylevik.ninostore.objects.Platform;
import com.cylevik.ninostore.objects.ProfileObject;
import com.cylevik.ninostore.objects.WishListObject;
import com.cylevik.ninostore.utilities.Api;
import com.cylevik.ninostore.utilities.Constants;
import com.cylevik.ninostore.utilities.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own listener for child clicks, group expansion and group clicks of the
 * drawer's ExpandableListView, so the three callbacks below share the index fields.
 */
public class MenuActivity extends AppCompatActivity implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupClickListener {

    /**
     * Assigned in initDrawer; every show and open method calls closeDrawer on it, so none may run
     * before initDrawer.
     */
    private DrawerLayout drawer;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private ExpandableListView drawerList;

    Toolbar toolbar;
    /**
     * Group position expanded most recently; -1 until the first expansion. onGroupExpand uses it
     * to collapse the old group.
     */
    public int previousGroup = -1;

    /**
     * Last child clicked in the drawer, or -1 once a group without children is chosen; set
     * together with selected_group_index in onChildClick.
     */
    public int selected_child_index = -1;
    public int selected_group_index = -1;

    /**
     * Toolbar label holding the cart item count; written by the getCartCount callbacks in onCreate
     * and loginWithFb.
     */
    public TextView shoppingCartLbl;
    public TextView userNameTxtView;

    Context mContext;

    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls stay paired for the
     * activity's lifetime.
     */
    MyReceiver receiver;

    /**
     * Drawer group labels in resource order; their positions are the group indices hard-coded in
     * onGroupClick and onChildClick.
     */
    List<String> listDataHeader;
    /**
     * Keyed by group label, so two identical labels would share one entry, the later put replacing
     * the earlier.
     */
    HashMap<String, List<String>> listDataChild;

    /**
     * Null until showBottomSheet first runs; the login and register handlers dismiss it when it is
     * not null.
     */
    BottomSheetDialog bottomSheetDialog;
    /**
     * The four lookup lists are filled one after another by populateData, each only if every
     * earlier request succeeded.
     */
    public ArrayList<LookupObject> prefixArrayList;
    public ArrayList<LookupObject> gendersArrayList;
    public ArrayList<LookupObject> countriesArrayList;
    public ArrayList<Platform> platformArrayList;

    @Override
    public void onBackPressed() {
        // Back first undoes the most recent fragment transaction added to the back stack; with
        // none left, the default behaviour runs.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            Log.i("MainActivity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("MainActivity", "nothing on backstack, calling super");
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The "bg" flag is read and then cleared on every resume, so a pending value of 1 is acted
        // on at most once.
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        if (shared.getInt("bg", 0) == 1) {

            // A "pId" of "0" means no particular product, so the notification list opens; any
            // other id loads that product, with "isGame" choosing the detail screen.
            if (shared.getString("pId","").equalsIgnoreCase("0")){
                showNotifications();
            }else {
                loadDetailsPage(shared.getString("pId",""),shared.getString("isGame","0"));
            }
        }

        // Reset even when the flag was not 1, which also discards a pending 2 that MyReceiver has
        // not handled yet.
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt("bg", 0);
        editor.apply();
    }

    /**
     * Shows a notification as an alert; a note whose productId is "0" gets only a Cancel button,
     * any other id also gets View, which opens that product.
     */
    public void showDialog(final NotificationObject note) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        // Taken from preferences when the dialog is built, not from note, and captured as final
        // for the View handler.
        final String isGame = shared.getString("isGame","0");
        if (note.productId.equalsIgnoreCase("0")){
            new AlertDialog.Builder(this)
                    .setTitle("NinoStore")
                    .setMessage(note.notificationContent)

                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    })
                    .setIcon(R.mipmap.ic_launcher)
                    .setCancelable(true)
                    .show();
        }else {
            new AlertDialog.Builder(this)
                    .setTitle("NinoStore")
                    .setMessage(note.notificationContent)

                    .setPositiveButton("View", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            loadDetailsPage(note.productId,isGame);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    })
                    .setIcon(R.mipmap.ic_launcher)
                    .setCancelable(true)
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The task is started first and runs apart from the rest of the setup; its result is not
        // used here.
        new Utilities.GetVersionCode(this).execute();

        mContext = this;
        Application.appActivity = this;
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_main);
        toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setTitle(null);
        final EditText searchTxt = toolbar.findViewById(R.id.searchTxt);
        searchTxt.setHint("Search Nino Store");
        searchTxt.setHintTextColor(Color.LTGRAY);
        searchTxt.setTextColor(Color.BLACK);
        // Only the keyboard's search action is consumed and starts a search; returning false for
        // other actions leaves them to the default handling.
        searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(v.getText().toString());
                    return true;
                }
                return false;
            }
        });

        ImageView img = toolbar.findViewById(R.id.shoppingCartImg);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openShoppingCart();
            }
        });

        // Assigned before the getCartCount request below, whose callback writes into it.
        shoppingCartLbl = toolbar.findViewById(R.id.shoppingCartLbl);

        // initDrawer must run before showHome, because showHome calls drawer.closeDrawer and
        // drawer is still null until initDrawer assigns it.
        initDrawer();
        showHome();

        // The count is shown as returned, converted with string concatenation; on error the label
        // keeps its layout text.
        Api.getInstance().getCartCount(new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String error) {
                if (error == null) {
                    shoppingCartLbl.setText(response + "");
                }

            }
        }, this);

        // Listens for a custom action string with the default category; broadcasts with that
        // action reach MyReceiver while the activity exists.
        IntentFilter filter = new IntentFilter("com.tutorialspoint.CUSTOM_INTENT");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new MyReceiver();
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also handed to Api.callbackManager after the superclass
        // dispatch; loginWithFb passes this activity to Api.
        Api.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the drawer: header with the stored user name, the expandable list and its adapter,
     * the listeners, and the toolbar toggle.
     */
    private void initDrawer() {

        drawer = this.findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.left_drawer);
        View header = getLayoutInflater().inflate(R.layout.drawer_header_layout, null);
        // The header is added before setAdapter, the order ListView required on older Android
        // versions for header views.
        drawerList.addHeaderView(header);
        userNameTxtView = header.findViewById(R.id.userName);
        // The name comes from preferences under "username"; loginWithFb writes the same key after
        // fetching the profile.
        String userName = (String) Utilities.getInstance().getFromPreferences(this, "username", Utilities.ObjectType.STRING);

        userNameTxtView.setText(userName);
        prepareListData();
        // The adapter gets this activity as well, so it can read the public selection fields when
        // the list is redrawn.
        drawerList.setAdapter(new MenuAdapter(this, listDataHeader, listDataChild, MenuActivity.this));

        drawerList.setOnChildClickListener(this);
        drawerList.setOnGroupExpandListener(this);
        drawerList.setOnGroupClickListener(this);

        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {

                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);
            }
        };
        drawer.setDrawerListener(actionBarDrawerToggle);
        // syncState aligns the toolbar's drawer indicator with whether the drawer is open, so it
        // shows the correct state from the start.
        actionBarDrawerToggle.syncState();
    }

    /**
     * Maps each of the twelve drawer labels to its child list; empty lists are groups that act
     * only on click, category groups get their entries from string arrays.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        Resources res = getResources();

        String[] headerLabels = res.getStringArray(R.array.nav_drawer_labels);
        // Replaces the list made above with a fixed-size list backed by the array;
        // nav_drawer_labels needs at least 12 entries or get(11) below throws
        // IndexOutOfBoundsException.
        listDataHeader = Arrays.asList(headerLabels);

        List<String> home = new ArrayList<>();
        List<String> wishlist = new ArrayList<>();
        List<String> shoppingCart = new ArrayList<>();
        List<String> profile = new ArrayList<>();
        List<String> history = new ArrayList<>();
        List<String> notifications = new ArrayList<>();
        List<String> aboutUs = new ArrayList<>();
        List<String> contactUs = new ArrayList<>();

        String[] consoleStrings = res.getStringArray(R.array.elements_consoles);
        List<String> consoles = Arrays.asList(consoleStrings);

        String[] accessoriesStrings = res.getStringArray(R.array.elements_accessories);
        List<String> accessories = Arrays.asList(accessoriesStrings);

        String[] gameStrings = res.getStringArray(R.array.elements_games);
        List<String> games = Arrays.asList(gameStrings);

        String[] cardsStrings = res.getStringArray(R.array.elements_cards);
        List<String> cards = Arrays.asList(cardsStrings);

        res.getStringArray(R.array.elements_information);

        // Only the category groups (4-7) have child entries
        listDataChild.put(listDataHeader.get(0), profile);
        // The label array's order must match the indices used in onGroupClick and onChildClick;
        // reordering the resource changes which screen each group opens.
        listDataChild.put(listDataHeader.get(1), home);
        listDataChild.put(listDataHeader.get(2), shoppingCart);
        listDataChild.put(listDataHeader.get(3), wishlist);
        // Groups 4 to 7 get their children from resource arrays; a child's position in its array
        // is the index the matching show method receives.
        listDataChild.put(listDataHeader.get(4), consoles);
        listDataChild.put(listDataHeader.get(5), accessories);
        listDataChild.put(listDataHeader.get(6), games);
        listDataChild.put(listDataHeader.get(7), cards);
        listDataChild.put(listDataHeader.get(8), history);
        listDataChild.put(listDataHeader.get(9), notifications);
        listDataChild.put(listDataHeader.get(10), aboutUs);
        listDataChild.put(listDataHeader.get(11), contactUs);
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupIndex, int childIndex, long l) {
        // Both indices are stored before the redraw so the adapter sees the new selection.
        selected_child_index = childIndex;
        selected_group_index = groupIndex;

        ((MenuAdapter) drawerList.getExpandableListAdapter()).notifyDataSetChanged();
        // Only groups 4 to 7 have children; a child click in any other group just updates the
        // selection.
        switch (groupIndex) {
            case 4:
                showConsolesAndDevices(childIndex);
                break;
            case 5:
                showAccessories(childIndex);
                break;
            case 6:
                showGames(childIndex);
                break;
            case 7:
                showCards(childIndex);
                break;
            default:
                break;
        }
        // Returning false reports the click as not handled, so the list applies its own child
        // click behaviour as well.
        return false;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Collapsing the previous group keeps at most one group expanded; re-expanding the same
        // group skips the collapse.
        if (groupPosition != previousGroup) {
            drawerList.collapseGroup(previousGroup);
        }

        previousGroup = groupPosition;
        drawerList.invalidate();
    }

    /**
     * Groups without children open a screen directly; group 0 opens the profile for a known user
     * and otherwise shows the login sheet without a message.
     */
    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {

        switch (groupPosition) {
            case 0:
                selected_child_index = -1;
                if (Utilities.getInstance().userExists(this)) {
                    registerUser(null);
                } else {
                    showBottomSheet("");
                }
                break;
            case 1:
                // The home group resets the selected platform to the default, when one is set,
                // before rebuilding home.
                if (Application.DEFAULT_PLATFORM != null) {
                    Application.SELECTED_PLATFORM = Application.DEFAULT_PLATFORM;
                }
                selected_child_index = -1;
                showHome();
                break;
            case 2:
                selected_child_index = -1;
                openShoppingCart();
                break;
            case 3:
                selected_child_index = -1;
                openWishList();
                break;
            case 8:
                selected_child_index = -1;
                showHistory();
                break;
            case 9:
                selected_child_index = -1;
                showNotifications();
                break;
            case 10:
                selected_child_index = -1;
                showAbout();
                break;
            case 11:
                selected_child_index = -1;
                showContactUs();
                break;
        }

        // Returning false lets the ExpandableListView run its default expand or collapse for every
        // group, including those handled above.
        return false;
    }

    /**
     * Closes the drawer and puts the notification list on the back stack, so Back returns to the
     * previous screen.
     */
    public void showNotifications() {
        drawer.closeDrawer(Gravity.START);
        NotificationFragment fragment = new NotificationFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment, "notifications");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Turns a child position in the accessories group into the versionid handed to
     * ProductsFragment; for example position 3 gives 15 and position 5 gives 1025.
     */
    public void showAccessories(int index) {
        int id = 0;
        switch (index) {
            case 1:
                id = 13;
                break;
            case 2:
                id = 14;
                break;
            case 3:
                id = 15;
                break;
            case 4:
                id = 23;
                break;
            case 5:
                id = 1025;
                break;
            default:
                // Position 0 and any position above 5 fall through to 0.
                id = 0;
        }

        drawer.closeDrawer(Gravity.START);
        ProductsFragment apiProducts = new ProductsFragment();
        apiProducts.versionid = id;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, apiProducts, "Accessories");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Fetches order history for a logged-in user and shows it; without a user only the bottom
     * sheet with a notice appears.
     */
    public void showHistory() {
        if (Utilities.getInstance().userExists(this)) {
            final SVProgressHUD mSVProgressHUD = new SVProgressHUD(this);
            // The HUD stays up until the callback dismisses it or replaces it with the error text.
            mSVProgressHUD.showWithStatus("Loading...");
            Api.getInstance().getHistory(new Api.ApiCallbacks() {
                @Override
                public void OnResponse(Object response, String error) {
                    mSVProgressHUD.dismiss();
                    if (error == null) {
                        // The response is cast to String and parsed as a JSON array of
                        // HistoryObject.
                        ArrayList<HistoryObject> arrayList = new Gson().fromJson((String) response, new TypeToken<ArrayList<HistoryObject>>() {
                        }.getType());

                        drawer.closeDrawer(Gravity.START);
                        HistoryFragment hFragment = new HistoryFragment();
                        hFragment.historyObject = arrayList;

                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container_body, hFragment, "Accessories");
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fragmentTransaction.addToBackStack(null);
                        // commitAllowingStateLoss avoids the IllegalStateException commit throws
                        // if the response arrives after the activity's state has been saved.
                        fragmentTransaction.commitAllowingStateLoss();

                    } else {
                        mSVProgressHUD.showErrorWithStatus(error);
                    }
                }
            }, this);
        } else {
            showBottomSheet("You must be a user to  perform this action.");
        }
    }

    /**
     * Maps a child position in the consoles group to a versionid; positions 1, 2 and 3 give 20, 21
     * and 22, all others 0.
     */
    public void showConsolesAndDevices(int index) {
        int id = 0;
        switch (index) {
            case 1:
                id = 20;
                break;
            case 2:
                id = 21;
                break;
            case 3:
                id = 22;
                break;
            default:
                id = 0;
        }

        drawer.closeDrawer(Gravity.START);
        ProductsFragment apiProducts = new ProductsFragment();
        apiProducts.versionid = id;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, apiProducts, "Consoles");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Maps a child position in the cards group to a versionid; positions 1 to 4 give 17, 18, 24
     * and 25, all others 0.
     */
    public void showCards(int index) {
        int id = 0;
        switch (index) {
            case 1:
                id = 17;
                break;
            case 2:
                id = 18;
                break;
            case 3:
                id = 24;
                break;
            case 4:
                id = 25;
                break;
            default:
                id = 0;
        }

        drawer.closeDrawer(Gravity.START);
        ProductsFragment fragment = new ProductsFragment();
        fragment.versionid = id;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment, "Cards");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * popBackStackImmediate empties the whole back stack, synchronously, before the replace. When
     * the stack is empty, as on the call from onCreate, it does nothing. Home is not added to the
     * back stack, so Back never returns to it.
     */
    public void showHome() {
        drawer.closeDrawer(Gravity.START);
        HomeFragment fragment = new HomeFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // No tag is given here, unlike most other screens.
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

    /**
     * Opens the static about screen on the back stack.
     */
    public void showAbout() {
        drawer.closeDrawer(Gravity.START);
        AboutUs fragment = new AboutUs();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Opens the contact screen on the back stack.
     */
    public void showContactUs() {
        drawer.closeDrawer(Gravity.START);
        ContactUs fragment = new ContactUs();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Maps a child position in the games group to a versionid for GameProductsFragment; for
     * example position 3 gives 5 and position 7 gives 1024, position 0 or above 7 gives 0.
     */
    public void showGames(int index) {
        int id = 0;
        switch (index) {
            case 1:
                id = 1;
                break;
            case 2:
                id = 2;
                break;
            case 3:
                id = 5;
                break;
            case 4:
                id = 6;
                break;
            case 5:
                id = 8;
                break;
            case 6:
                id = 9;
                break;
            case 7:
                id = 1024;
                break;
            default:
                id = 0;
        }
        drawer.closeDrawer(Gravity.START);
        GameProductsFragment fragment = new GameProductsFragment();
        fragment.versionid = id;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment, "Games");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Each call builds a new dialog and stores it in bottomSheetDialog, so the login and register
     * handlers dismiss the sheet shown last.
     */
    public void showBottomSheet(String description) {
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.bottom_sheet_dialog_view);
        ((TextView) bottomSheetDialog.findViewById(R.id.descriptionTxtView)).setVisibility(View.VISIBLE);
        ((TextView) bottomSheetDialog.findViewById(R.id.descriptionTxtView)).setText(description);
        // An empty description hides the text view with INVISIBLE, which keeps its space in the
        // layout.
        if (description.equalsIgnoreCase("")) {
            ((TextView) bottomSheetDialog.findViewById(R.id.descriptionTxtView)).setVisibility(View.INVISIBLE);
        }
        bottomSheetDialog.show();
    }

    /**
     * Runs a chain: the login call through Api, then the cart count, then the profile; each step
     * starts only if the one before reported no error.
     */
    public void loginWithFb(View view) {
        drawer.closeDrawer(Gravity.START);
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }

        Api.getInstance().loginWithFb(this, new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String error) {
                if (error == null) {
                    // The login response is a Boolean telling whether an email was obtained; it is
                    // kept for the profile step at the end of the chain.
                    final Boolean hasemail = (Boolean) response;

                    Api.getInstance().getCartCount(new Api.ApiCallbacks() {
                        @Override
                        public void OnResponse(Object response, String error) {
                            if (error == null) {
                                shoppingCartLbl.setText(response + "");
                                // The logged-in flag is saved only after the cart count request
                                // also succeeds, so a failed count leaves it unset.
                                Utilities.getInstance().saveToPreferences(mContext, Constants.LOGGED_IN, true, Utilities.ObjectType.BOOLEAN);

                                Api.getInstance().getProfileData(new Api.ApiCallbacks() {
                                    @Override
                                    public void OnResponse(Object response, String error) {
                                        if (error == null) {
                                            ProfileObject obj = new Gson().fromJson((String) response, ProfileObject.class);
                                            userNameTxtView.setText(obj.FirstName + " " + obj.LastName);
                                            // The full name is both shown in the drawer header and
                                            // saved under "username", the key initDrawer reads on
                                            // the next start.
                                            Utilities.getInstance().saveToPreferences(mContext, "username", obj.FirstName + " " + obj.LastName, Utilities.ObjectType.STRING);
                                            // Without an email the user is told confirmation
                                            // emails cannot be sent, after the name has already
                                            // been saved.
                                            if (!hasemail){
                                                new SVProgressHUD(mContext).showInfoWithStatus("Please note that you will not be able to recieve confirmation emails since we weren't able to retrieve your email please sign in with a ninostore account or register a new one if you don't have any.");
                                            }
                                        }
                                    }
                                }, mContext);
                            }
                        }
                    }, mContext);
                }
            }
        });
    }

    /**
     * The View parameter matches the form of android:onClick handlers; onGroupClick calls it with
     * null for a known user.
     */
    public void registerUser(View view) {

        drawer.closeDrawer(Gravity.START);
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
        // All registration data loading and the fragment switch happen in populateData.
        populateData();
    }

    /**
     * Unlike the other handlers, this dismisses bottomSheetDialog without a null check, so it
     * expects a sheet to have been shown first.
     */
    public void login(View view) {
        drawer.closeDrawer(Gravity.START);
        bottomSheetDialog.dismiss();
        LoginFragment fragment = new LoginFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Loads titles, genders, countries and platforms in that order, then opens RegisterFragment;
     * the first failing request shows "Error preparing data" and stops the chain.
     */
    public void populateData() {

        final SVProgressHUD currentHud = new SVProgressHUD(this);
        currentHud.showWithStatus("Preparing data..");
        Api.getInstance().getTitles(new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String error) {
                if (error == null) {

                    // The response object is written back to JSON and read as a list of
                    // LookupObject; genders and countries are converted the same way.
                    String json = new Gson().toJson(response);
                    prefixArrayList = new Gson().fromJson(json, new TypeToken<ArrayList<LookupObject>>() {
                    }.getType());

                    Api.getInstance().getGenders(new Api.ApiCallbacks() {
                        @Override
                        public void OnResponse(Object response, String error) {
                            if (error == null) {

                                String json = new Gson().toJson(response);
                                gendersArrayList = new Gson().fromJson(json, new TypeToken<ArrayList<LookupObject>>() {
                                }.getType());

                                Api.getInstance().getCountries(new Api.ApiCallbacks() {
                                    @Override
                                    public void OnResponse(Object response, String error) {
                                        if (error == null) {

                                            String json = new Gson().toJson(response);
                                            countriesArrayList = new Gson().fromJson(json, new TypeToken<ArrayList<LookupObject>>() {
                                            }.getType());

                                            Api.getInstance().getPlatforms(new Api.ApiCallbacks() {
                                                @Override
                                                public void OnResponse(Object response, String error) {
                                                    if (error == null) {

                                                        // Platforms arrive as a JSON string and are parsed
                                                        // directly, unlike the three lookups before.
                                                        platformArrayList = new Gson().fromJson((String) response, new TypeToken<ArrayList<Platform>>() {
                                                        }.getType());

                                                        if (bottomSheetDialog != null) {
                                                            bottomSheetDialog.dismiss();
                                                        }
                                                        // For a known user the profile is fetched and passed
                                                        // to the fragment; otherwise RegisterFragment opens
                                                        // without a profile object.
                                                        if (Utilities.getInstance().userExists(mContext)) {
                                                            Api.getInstance().getProfileData(new Api.ApiCallbacks() {
                                                                @Override
                                                                public void OnResponse(Object response, String error) {
                                                                    if (error == null) {
                                                                        // The HUD is dismissed only on success; on failure
                                                                        // it remains showing the error status.
                                                                        currentHud.dismiss();
                                                                        ProfileObject obj = new Gson().fromJson((String) response, ProfileObject.class);
                                                                        RegisterFragment fragment = new RegisterFragment();
                                                                        fragment.profileObject = obj;
                                                                        FragmentManager fragmentManager = getSupportFragmentManager();
                                                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                                        fragmentTransaction.replace(R.id.container_body, fragment);
                                                                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                                                        fragmentTransaction.addToBackStack(null);
                                                                        fragmentTransaction.commitAllowingStateLoss();
                                                                    } else {
                                                                        currentHud.showErrorWithStatus("Error preparing data");
                                                                    }
                                                                }
                                                            }, mContext);
                                                        } else {
                                                            currentHud.dismiss();
                                                            RegisterFragment fragment = new RegisterFragment();
                                                            FragmentManager fragmentManager = getSupportFragmentManager();
                                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                            fragmentTransaction.replace(R.id.container_body, fragment);
                                                            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                                            fragmentTransaction.addToBackStack(null);
                                                            fragmentTransaction.commitAllowingStateLoss();
                                                        }
                                                    } else {

                                                        currentHud.showErrorWithStatus("Error preparing data");
                                                    }
                                                }
                                            }, mContext, true);
                                        } else {
                                            currentHud.showErrorWithStatus("Error preparing data");
                                        }
                                    }
                                }, mContext);
                            } else {
                                currentHud.showErrorWithStatus("Error preparing data");
                            }
                        }
                    }, mContext);
                } else {
                    currentHud.showErrorWithStatus("Error preparing data");
                }
            }
        }, mContext);
    }

    /**
     * For a logged-in user loads the cart list and then the cart totals, and opens
     * ShoppingCartFragment with both; otherwise only the notice sheet appears.
     */
    public void openShoppingCart() {

        // The HUD is created for both branches but only shown when a user exists.
        final SVProgressHUD currentHud = new SVProgressHUD(this);
        if (Utilities.getInstance().userExists(this)) {
            drawer.closeDrawer(Gravity.START);
            currentHud.showWithStatus("Loading cart data...");
            Api.getInstance().getCartList(new Api.ApiCallbacks() {
                @Override
                public void OnResponse(Object response, String error) {
                    if (error == null) {
                        // Declared final so the nested getCartInfo callback can hand the list to
                        // the fragment.
                        final ArrayList<CartObject> cartObjects = new Gson().fromJson((String) response, new TypeToken<ArrayList<CartObject>>() {
                        }.getType());
                        Api.getInstance().getCartInfo(new Api.ApiCallbacks() {
                            @Override
                            public void OnResponse(Object response, String error) {
                                if (error == null) {
                                    currentHud.dismiss();
                                    CartInfo cartInfo = new Gson().fromJson((String) response, CartInfo.class);
                                    ShoppingCartFragment fragment = new ShoppingCartFragment();
                                    // The same fragment class serves the cart and the wish list;
                                    // isShoppingCart tells it which data fields were filled.
                                    fragment.isShoppingCart = true;
                                    fragment.cartInfo = cartInfo;
                                    fragment.cartObjects = cartObjects;
                                    FragmentManager fragmentManager = getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.replace(R.id.container_body, fragment);
                                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commitAllowingStateLoss();
                                } else {
                                    currentHud.showErrorWithStatus(error);
                                }
                            }
                        }, mContext);
                    } else {
                        currentHud.showErrorWithStatus(error);
                    }
                }
            }, mContext);
        } else {
            showBottomSheet("You must be a user to  perform this action.");
        }
    }

    /**
     * Fetches the wish list for a logged-in user and opens ShoppingCartFragment with
     * isShoppingCart false and only wishListObjects set.
     */
    public void openWishList() {
        final SVProgressHUD currentHud = new SVProgressHUD(this);
        if (Utilities.getInstance().userExists(this)) {

            drawer.closeDrawer(Gravity.START);
            // The status text is the same one the cart uses, although the wish list is being
            // loaded.
            currentHud.showWithStatus("Loading cart data...");

            Api.getInstance().getWishList(new Api.ApiCallbacks() {
                @Override
                public void OnResponse(Object response, String error) {
                    if (error == null) {
                        currentHud.dismiss();
                        ArrayList<WishListObject> wishListObjects = new Gson().fromJson((String) response, new TypeToken<ArrayList<WishListObject>>() {
                        }.getType());
                        ShoppingCartFragment fragment = new ShoppingCartFragment();
                        fragment.wishListObjects = wishListObjects;
                        fragment.isShoppingCart = false;
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container_body, fragment);
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commitAllowingStateLoss();
                    } else {
                        currentHud.showErrorWithStatus(error);
                    }
                }
            }, mContext);
        } else {
            showBottomSheet("You must be a user to  perform this action.");
        }
    }

    /**
     * Overload with a View parameter, matching the form of android:onClick handlers, that forwards
     * to showHome().
     */
    public void showHome(View v) {
        showHome();
    }

    /**
     * Clears the search box, then opens ProductsFragment with the query in q; versionid is not set
     * here, and the drawer is not closed.
     */
    public void performSearch(String query) {
        ((EditText) toolbar.findViewById(R.id.searchTxt)).setText("");
        ProductsFragment fragment = new ProductsFragment();
        fragment.q = query;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment, "Search");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Fetches the product by id, parses it as GameDetails and hands it to openProductDetails
     * together with isGame; errors stay on the HUD.
     */
    public void loadDetailsPage(String productId,final String isGame) {

        final SVProgressHUD currentHud = new SVProgressHUD(this);
        currentHud.showWithStatus("Loading data...");
        Api.getInstance().getItemDetails(productId, new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String error) {
                if (error == null) {
                    currentHud.dismiss();
                    GameDetails gameDetails = new Gson().fromJson((String) response, GameDetails.class);
                    openProductDetails(gameDetails,isGame);

                } else {
                    currentHud.showErrorWithStatus(error);
                }
            }
        }, mContext);
    }

    /**
     * An isGame of exactly "0", in any case, opens ProductDetailsFragment; any other value, such
     * as "1", opens GameProductDetailsFragment.
     */
    public void openProductDetails(GameDetails gDetails,String isGame) {

        if (isGame.equalsIgnoreCase("0")) {
            ProductDetailsFragment fragment = new ProductDetailsFragment();
            fragment.gameDetails = gDetails;
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_body, fragment, "Games");
            // The back stack entry is named after the fragment class, unlike the other screens,
            // which add unnamed entries.
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            GameProductDetailsFragment fragment = new GameProductDetailsFragment();
            fragment.gameDetails = gDetails;
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_body, fragment, "Games");
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Inner, not static, so onReceive can call the enclosing activity's showDialog directly.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
            // A "bg" value of 2 turns the stored content, product id and game flag into a
            // NotificationObject and shows it as a dialog.
            if (shared.getInt("bg", 0) == 2) {
                NotificationObject note = new NotificationObject(shared.getString("content",""),shared.getString("pId",""),shared.getString("isGame","0"));
                showDialog(note);
            }

            // The flag is cleared on every broadcast, so the same stored notification is not shown
            // twice, and onResume no longer sees any pending value.
            SharedPreferences.Editor editor = shared.edit();
            editor.putInt("bg", 0);
            editor.apply();
        }
    }
}
