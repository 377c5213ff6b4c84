/*
 * Shows a paged, pull-to-refresh list of store items for one category, or search results,
 * depending on the tag the fragment was added under. onViewCreated maps the tag to a product type,
 * starts the brand lookup for the filter panel, wires the refresh gesture, builds the list and its
 * adapter, and then asks for the first page. getData and getDataSearch share pageindex,
 * previousLastRow, rowsCount, total and indicatorVisible with the scroll listener, which asks for
 * the next page when the row after the data comes into view. The filter panel edits q and brandid,
 * which each getData request sends. loadDetailsPage fetches one item and replaces this fragment
 * with a details screen.
 */
package com.cylevik.ninostore.fragments;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylevik.ninostore.Adapters.ProductsAdapter;
import com.cylevik.ninostore.Adapters.SearchAdapter;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.objects.GameDetails;
import com.cylevik.ninostore.objects.ListObject;
import com.cylevik.ninostore.objects.ListObjectSearch;
import com.cylevik.ninostore.objects.LookupObject;
import com.cylevik.ninostore.objects.Product;
import com.cylevik.ninostore.objects.SearchObject;
import com.cylevik.ninostore.utilities.Api;
import com.cylevik.ninostore.utilities.Utilities;

import java.util.ArrayList;

public class ProductsFragment extends Fragment {

    /**
     * Whether the filter panel is expanded to 200dp (true) or collapsed to 50dp (false); only the
     * filterBtn handler flips it.
     */
    Boolean isOpen = false;

    ArrayList<SearchObject> searchProducts;
    ArrayList<Product> products;
    /**
     * Zero-based index of the next page to request; it grows by one after each successful response
     * and returns to 0 on refresh or on a successful details load.
     */
    int pageindex = 0;
    /**
     * rowsCount is the number of rows now held, and total is the count the server reports; the
     * scroll listener compares them to decide whether more pages remain.
     */
    int pagesize = 10, rowsCount;

    /**
     * Sent with every category request; nothing in this class changes it from 0.
     */
    public int versionid = 0;
    /**
     * Brand filter sent with each category request; clearing the filter sets it to 0, and the
     * spinner sets it to the Id of the picked brand.
     */
    int brandid = 0;
    int productType, total;

    /**
     * Last-visible position that last started a page request, so repeated scroll-state events at
     * the same position do not send the same request twice; -1 lets any position trigger after a
     * reset.
     */
    int previousLastRow = -1;

    /**
     * brandsArr holds the titles of brandsObjects in the same order; both stay null until
     * fetchData succeeds.
     */
    ArrayList<String> brandsArr;
    ArrayList<LookupObject> brandsObjects;

    /**
     * Query text sent with both list and search requests; for categories the filter panel sets it.
     */
    public String q = "";

    RecyclerView recyclerView;
    ProductsAdapter productsAdapter;
    SearchAdapter searchAdapter;

    /**
     * True from the moment the scroll listener shows the load-more row until the next response
     * arrives, whether it succeeds or fails.
     */
    Boolean indicatorVisible = false;

    SwipeRefreshLayout swipeRefreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_products, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tags other than these four, including "Search", leave productType at 0.
        switch (getTag()) {

            case "Games":
                productType = 2;
                break;

            case "Cards":
                productType = 4;
                break;

            case "Consoles":
                productType = 1;
                break;

            case "Accessories":
                productType = 5;
                break;

        }

        // Search mode has no filter panel and no brand lookup; Games (type 2) loads brands but
        // never wires the filter buttons.
        if (!getTag().equalsIgnoreCase("Search")) {
            fetchData();
            if (productType != 2)
                setupSimpleFilter(view);
        } else {
            ((RelativeLayout) view.findViewById(R.id.filterLayout)).setVisibility(View.GONE);
        }

        swipeRefreshLayout = view.findViewById(R.id.ProductsRefresh);
        // Pull-to-refresh reloads from page 0 with a HUD, in whichever mode the tag selects.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (getTag().equalsIgnoreCase("Search")) {
                    getDataSearch(true, true);
                } else {
                    getData(true, true);
                }
            }
        });

        // Must run before the first load, because it creates the lists and the adapter that the
        // response callback writes into.
        setupRecyclerView(view);

        if (getTag().equalsIgnoreCase("Search")) {
            // Not a refresh, so the first page is appended to the empty lists that
            // setupRecyclerView just built.
            getDataSearch(true, false);
        } else {
            getData(true, false);
        }
    }


    /**
     * filterBtn toggles the panel and fills its fields from q and brandid; filterNowBtn and
     * clearFilterBtn set the filter state, toggle the panel by reusing filterBtn's handler, and
     * reload from page 0.
     */
    public void setupSimpleFilter(View view) {

        final RelativeLayout filterLayout = view.findViewById(R.id.filterLayout);
        final Button filterBtn = view.findViewById(R.id.filterBtn);
        final EditText title = view.findViewById(R.id.titleValue);
        final Button filterNowBtn = view.findViewById(R.id.filterNowBtn);
        final Button clearFilterBtn = view.findViewById(R.id.clearFilterBtn);
        final Spinner publisherSpinner = view.findViewById(R.id.spinner);

        //Clear Filter Button Click Listener
        clearFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getView().requestFocus()) {
                    getView().requestFocus();
                }

                // Hides the keyboard before the list is reloaded.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                title.setText("");
                q = "";
                // Selecting index 0 fires the spinner listener only at the next layout, after the
                // request below is sent, so brandid is cleared here as well.
                publisherSpinner.setSelection(0);
                brandid = 0;

                // callOnClick runs the toggle handler below, as a tap on filterBtn would.
                filterBtn.callOnClick();

                recyclerView.scrollToPosition(0);
                // A refresh load resets paging and replaces the list once the response succeeds.
                getData(true, true);
            }
        });

        //Filter Now Button Click Listener
        filterNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getView().requestFocus()) {
                    getView().requestFocus();
                }

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                // Only the text is read here; brandid was already updated by the spinner listener
                // when a brand was picked.
                q = title.getText().toString();
                filterBtn.callOnClick();

                recyclerView.scrollToPosition(0);
                getData(true, true);
            }
        });

        //Filter Button Click Listener
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no network the panel does not toggle, and this also applies when the filter
                // and clear buttons call it.
                if (!Utilities.getInstance().isNetworkAvailable(getActivity())) {
                    return;
                }

                if (isOpen) {
                    isOpen = false;
                    // Collapse animates from the current height to 50dp over 100 ms.
                    ValueAnimator anim = ValueAnimator.ofInt(filterLayout.getHeight(), Utilities.getInstance().dp2px(50, getActivity(), true));
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            // Each animation frame writes the new height to the layout params;
                            // setLayoutParams makes the panel lay itself out again.
                            int val = (Integer) valueAnimator.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams = filterLayout.getLayoutParams();
                            layoutParams.height = val;
                            filterLayout.setLayoutParams(layoutParams);
                        }
                    });
                    anim.setDuration(100);
                    anim.start();
                } else {

                    // Maps brandid back to its spinner row by matching titles case-insensitively.
                    // If brandid matches no brand, row 0 is selected.
                    // Before the brands arrive, or after they failed, there is nothing to pick from.
                    if (brandsObjects == null || brandsArr == null) {
                        return;
                    }
                    int selectedBrandIndex = 0;
                    // Example: brands {3,"A"} and {7,"B"} with brandid 7; brand "B" matches, the
                    // inner loop finds "B", and indexOf gives row 1.
                    for (LookupObject brand : brandsObjects) {
                        if (brand.Id == brandid) {
                            for (String bName : brandsArr) {
                                if (brand.Title.equalsIgnoreCase(bName)) {
                                    selectedBrandIndex = brandsArr.indexOf(brand.Title);
                                    break;
                                }
                            }
                        }
                    }


                    title.setText(q);
                    // The spinner adapter is rebuilt from brandsArr each time the panel opens.
                    publisherSpinner.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_item_black, brandsArr));
                    publisherSpinner.setSelection(selectedBrandIndex);
                    // Maps the picked row back to a brand Id through the first brand whose title
                    // matches, so brandid changes as soon as the user picks, before Filter Now is
                    // tapped.
                    publisherSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            for (LookupObject brand : brandsObjects) {
                                if (brand.Title.equalsIgnoreCase(brandsArr.get(i))) {
                                    brandid = brand.Id;
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    isOpen = true;
                    // Expand animates from the current height to 200dp over 100 ms.
                    ValueAnimator anim = ValueAnimator.ofInt(filterLayout.getHeight(), Utilities.getInstance().dp2px(200, getActivity(), true));
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int val = (Integer) valueAnimator.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams = filterLayout.getLayoutParams();
                            layoutParams.height = val;
                            filterLayout.setLayoutParams(layoutParams);
                        }
                    });
                    anim.setDuration(100);
                    anim.start();
                }
            }
        });
    }


    /**
     * showLoading shows a blocking HUD; fromRefresh restarts paging from page 0. The old list is
     * replaced only when the response succeeds, so on failure the old rows stay while pageindex is
     * already 0.
     */
    public void getData(Boolean showLoading, final Boolean fromRefresh) {

        // A refresh stops the swipe indicator at once and restarts paging; the old rows are
        // dropped only in the success branch.
        if (fromRefresh) {
            swipeRefreshLayout.setRefreshing(false);
            pageindex = 0;
            previousLastRow = -1;
        }

        // A new HUD for each call, closed or switched to an error message only by this call's
        // response.
        final SVProgressHUD currentHud = new SVProgressHUD(getActivity());

        if (showLoading)
            currentHud.showWithStatus("Loading data...");

        //Send Request To List Items
        Api.getInstance().getListItems(productType, pagesize, pageindex, versionid, q, brandid, new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object object, String errorResponse) {

                // Cleared before the error check, so after a failed page the scroll listener can
                // show the row and ask again.
                indicatorVisible = false;

                productsAdapter.loadMore = false;

                if (errorResponse == null) {
                    currentHud.dismiss();

                    //Success Response of retrieving List Items
                    String response = (String) object;

                    if (fromRefresh) {
                        products = new ArrayList<Product>();
                    }

                    //Map Response to ListObject Model
                    ListObject listObject = new Gson().fromJson(response, new TypeToken<ListObject>() {
                    }.getType());

                    // Advances only on success, so a failed page is requested again with the same
                    // index.
                    pageindex++;
                    total = listObject.Total;
                    products.addAll(listObject.List);
                    // Example: total 23 and pagesize 10; after three pages rowsCount is 23, equal
                    // to total, and the listener stops showing the load-more row.
                    rowsCount = products.size();

                    //Update Data On The Adapter
                    productsAdapter.setProducts(products);
                    productsAdapter.notifyDataSetChanged();

                } else {
                    currentHud.showErrorWithStatus(errorResponse);
                }

            }
        }, getActivity());
    }

    /**
     * Same flow as getData, but for search mode: it sends only paging and q, and fills
     * searchProducts through searchAdapter while sharing the same paging fields.
     */
    public void getDataSearch(Boolean showLoading, final Boolean fromRefresh) {

        if (fromRefresh) {
            swipeRefreshLayout.setRefreshing(false);
            pageindex = 0;
            previousLastRow = -1;
        }

        final SVProgressHUD currentHud = new SVProgressHUD(getActivity());

        if (showLoading)
            currentHud.showWithStatus("Loading data...");

        //Send Request To Search Items
        Api.getInstance().getListItemsSearch(pagesize, pageindex, q, new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object object, String errorResponse) {

                indicatorVisible = false;

                searchAdapter.loadMore = false;

                if (errorResponse == null) {
                    currentHud.dismiss();

                    //Success Response of retrieving Search Items
                    String response = (String) object;

                    if (fromRefresh) {
                        searchProducts = new ArrayList<SearchObject>();
                    }

                    //Map Response to ListObjectSearch Model
                    ListObjectSearch listObject = new Gson().fromJson(response, new TypeToken<ListObjectSearch>() {
                    }.getType());

                    pageindex++;
                    total = listObject.Total;
                    searchProducts.addAll(listObject.List);
                    rowsCount = searchProducts.size();

                    //Update Data On The Adapter
                    searchAdapter.setSearchProducts(searchProducts);
                    searchAdapter.notifyDataSetChanged();

                } else {
                    currentHud.showErrorWithStatus(errorResponse);
                }

            }
        }, getActivity());
    }


    /**
     * Paging is reset on leaving because this fragment's view is replaced. When back navigation
     * recreates it, onViewCreated builds empty lists and loads without fromRefresh, so it must
     * start again from page 0. A failed request leaves the list and its paging as they are.
     */
    public void loadDetailsPage(String Id) {

        final SVProgressHUD currentHud = new SVProgressHUD(getActivity());
        currentHud.showWithStatus("Loading data...");

        //Send Request To Get Item Details
        Api.getInstance().getItemDetails(Id, new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object object, String errorResponse) {

                if (errorResponse == null) {
                    // Paging is reset only after a successful details response, just before the
                    // list is replaced.
                    pageindex = 0;
                    previousLastRow = -1;
                    currentHud.dismiss();

                    //Success Response of success retrieving Item Details
                    String response = (String) object;

                    //Map Response to GameDetails Model
                    GameDetails gameDetails = new Gson().fromJson(response, GameDetails.class);

                    openProductDetails(gameDetails);

                } else {
                    currentHud.showErrorWithStatus(errorResponse);
                }

            }
        }, getActivity());
    }


    /**
     * Replaces the container with a details fragment tagged "Games" and adds it to the back stack,
     * so Back recreates this fragment's view.
     */
    public void openProductDetails(GameDetails gameDetails) {
        ProductDetailsFragment productDetailsFragment = new ProductDetailsFragment();
        productDetailsFragment.gameDetails = gameDetails;
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_body, productDetailsFragment, "Games");
        transaction.addToBackStack(productDetailsFragment.getClass().getName());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }


    public void setupRecyclerView(View view) {

        // Fresh empty lists each time the view is built; the first load appends to them.
        products = new ArrayList<Product>();
        searchProducts = new ArrayList<SearchObject>();

        recyclerView = view.findViewById(R.id.recyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(linearLayoutManager);

        // Reacts only to changes of scroll state, not to each scroll step.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);

                LinearLayoutManager lm = (LinearLayoutManager) view.getLayoutManager();
                int lastRow = lm.findLastVisibleItemPosition();

                Log.d("LastRow:", lastRow + " &&RowsCount:" + rowsCount);


                // While rows remain to fetch and no row is showing, the adapter's loadMore flag is
                // set and the list is redrawn.
                if (rowsCount != total && !indicatorVisible) {

                    indicatorVisible = true;

                    if (getTag().equalsIgnoreCase("Search")) {
                        searchAdapter.loadMore = true;
                        searchAdapter.notifyDataSetChanged();
                    } else {
                        productsAdapter.loadMore = true;
                        productsAdapter.notifyDataSetChanged();
                    }

                }


                // Rows are numbered 0 to rowsCount-1, so lastRow equals rowsCount only when a row
                // past the data is visible; for example, with 10 rows, position 10 sends the
                // request for pageindex 1.
                if (lastRow == rowsCount && previousLastRow != lastRow) {
                    previousLastRow = lastRow;

                    if (getTag().equalsIgnoreCase("Search")) {
                        getDataSearch(false, false);
                    } else {
                        getData(false, false);
                    }

                }
            }

        });

        // Only the adapter for the current mode is created; the other stays null, and each path
        // uses only its own adapter.
        if (getTag().equalsIgnoreCase("Search")) {
            searchAdapter = new SearchAdapter(getActivity(), this);
            searchAdapter.setSearchProducts(searchProducts);
            recyclerView.setAdapter(searchAdapter);
        } else {
            productsAdapter = new ProductsAdapter(getActivity(), this);
            productsAdapter.setProducts(products);
            recyclerView.setAdapter(productsAdapter);
        }
    }


    public void fetchData() {

        // Loads the brands for productType; on failure both brand lists stay null, and the filter
        // panel will not open.
        Api.getInstance().getBrands(productType, new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object object, String errorResponse) {

                if (errorResponse == null) {

                    //Success Response of retrieving Brands
                    String response = (String) object;

                    brandsArr = new ArrayList<String>();
                    brandsObjects = new ArrayList<LookupObject>();

                    //Map Response to LookupObject Model
                    brandsObjects = new Gson().fromJson(response, new TypeToken<ArrayList<LookupObject>>() {
                    }.getType());

                    // Keeps the server order, so brandsArr.get(i) is the title of
                    // brandsObjects.get(i).
                    for (LookupObject brand : brandsObjects) {
                        brandsArr.add(brand.Title);
                    }

                }

            }
        }, getActivity());

    }
}
