/*
 * Shows a paged list of game products with a collapsible filter panel above it. onViewCreated
 * starts six lookup requests that fill the filter's option lists, builds both recycler views, and
 * then asks for the first page. getData sends the paging counters and every field of
 * gameFilterObject with each request; each successful response appends its rows and advances
 * pageindex. Scrolling to the row after the last product asks for the next page, and
 * previousLastRow keeps one position from asking twice. filterData and cancelFilter swap the
 * criteria, toggle the panel and reload from page zero, while loadDetailsPage swaps this list for
 * a details screen.
 */
package com.cylevik.ninostore.fragments;

import android.animation.ValueAnimator;
import android.content.Context;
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
import android.widget.Button;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylevik.ninostore.Adapters.GameProductsAdapter;
import com.cylevik.ninostore.Adapters.GamesFilterAdapter;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.objects.GameDetails;
import com.cylevik.ninostore.objects.GameFilterObject;
import com.cylevik.ninostore.objects.GameListObject;
import com.cylevik.ninostore.objects.GameProduct;
import com.cylevik.ninostore.objects.LookupObject;
import com.cylevik.ninostore.utilities.Api;
import com.cylevik.ninostore.utilities.Utilities;

import java.util.ArrayList;

public class GameProductsFragment extends Fragment {
    SwipeRefreshLayout swipeRefreshLayout;
    Button filterBtn;
    RecyclerView recyclerView;
    GamesFilterAdapter gamesFilterAdapter;
    /**
     * Each list stays null until its lookup request in fetchData succeeds, and the filter panel
     * will not open while any of them is null.
     */
    ArrayList<LookupObject> brandsObjects,ageGroups,categories,supporting_features,number_of_players,product_status;
    /**
     * Whether the filter panel is expanded; it is flipped in the click handler before the height
     * animation starts.
     */
    Boolean isOpen = false;
    GameProductsAdapter productsAdapter;
    ArrayList<GameProduct> products;
    /**
     * pageindex is the next page to request and grows by one per successful response; total is the
     * server's row count; rowsCount is products.size() after the last response and is compared
     * with total to decide whether more pages exist.
     */
    int pageindex = 0,total,pagesize = 10,rowsCount;
    /**
     * Sent unchanged in every list request; it is public so other code can set it before a load.
     */
    public int versionid = 0;
    /**
     * The last-row position that already triggered a page request; -1 means none, so a position
     * can fire again after a refresh or a failure.
     */
    int previousLastRow=-1;
    /**
     * Current criteria, read field by field on every request; setupFilterRecyclerView creates it,
     * so it exists before the first getData.
     */
    GameFilterObject gameFilterObject;
    /**
     * True once the adapter's load-more footer has been switched on; every response clears it.
     */
    public Boolean indicatorVisible = false;
    GameProductsFragment thisFragment;
    int productType;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_products_games,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = view.findViewById(R.id.ProductsRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(true,true);
            }
        });
        thisFragment =this;
        // Must be set before fetchData and getData, which both pass it to the API.
        productType =2;
        // The order matters: getData reads gameFilterObject, made in setupFilterRecyclerView, and
        // its callback uses productsAdapter, made in setupRecyclerView, so the first page is
        // requested last.
        fetchData();
        setupFilterRecyclerView(view);
        setupRecyclerView(view);
        getData(true,false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list goes with the view, so the next request after this asks for the first page again.
        pageindex = 0;
    }

    public void setupFilterRecyclerView(View v){
        // Default criteria, the same values cancelFilter restores.
        gameFilterObject = new GameFilterObject("",0,0,0,0,0,"",3);
        filterBtn = v.findViewById(R.id.filterBtn);
        final RecyclerView filterRecyclerView = v.findViewById(R.id.filterRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        filterRecyclerView.setLayoutManager(linearLayoutManager);
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network the tap is ignored in both directions, so the panel keeps its
                // state.
                if(!Utilities.getInstance().isNetworkAvailable(getActivity())){
                    return;
                }
                if(isOpen){
                    isOpen = false;
                    // Collapse: animate from the current height to 0 px over 100 ms, writing each
                    // frame's value into the layout params.
                    ValueAnimator anim = ValueAnimator.ofInt(filterRecyclerView.getHeight(),Utilities.getInstance().dp2px(0,getActivity(),false));

                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int val = (Integer) valueAnimator.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams = filterRecyclerView.getLayoutParams();
                            layoutParams.height = val;
                            filterRecyclerView.setLayoutParams(layoutParams);
                        }
                    });
                    anim.setDuration(100);
                    anim.start();
                }else{
                    // If any lookup request has not succeeded yet, the tap does nothing and isOpen
                    // stays false.
                    if(brandsObjects == null || ageGroups == null || categories == null || supporting_features == null || number_of_players == null || product_status == null){
                        return;
                    }

                    // A new adapter is built on every open from the current criteria, the six
                    // lookup lists and this fragment.
                    gamesFilterAdapter = new GamesFilterAdapter(gameFilterObject,getActivity(),brandsObjects,ageGroups,categories,supporting_features,number_of_players,product_status,thisFragment);
                    filterRecyclerView.setAdapter(gamesFilterAdapter);
                    isOpen = true;
                    // Expand to the root view's height minus 50 dp; with a 1000 px root on a
                    // screen where 50 dp is 150 px, the panel grows to 850 px.
                    ValueAnimator anim = ValueAnimator.ofInt(filterRecyclerView.getHeight(),v.getHeight() - Utilities.getInstance().dp2px(50,getActivity(),false));

                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int val = (Integer) valueAnimator.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams = filterRecyclerView.getLayoutParams();
                            layoutParams.height = val;
                            filterRecyclerView.setLayoutParams(layoutParams);
                        }
                    });
                    anim.setDuration(100);
                    anim.start();

                }
            }
        });
    }

    /**
     * showLoading decides whether the progress HUD is shown; fromRefresh restarts paging at page
     * zero and replaces the list once the response arrives.
     */
    public void getData(Boolean showLoading,Boolean fromRefresh){
        if(fromRefresh){
            // The swipe spinner is stopped at once, and the HUD stands in for it when showLoading
            // is set.
            swipeRefreshLayout.setRefreshing(false);
            pageindex =0;
            previousLastRow = -1;
        }
        // The HUD is created even when it is not shown, so the callback can dismiss it or show an
        // error; a failed background page still shows its error.
        final SVProgressHUD currentHud = new SVProgressHUD(getActivity());
        if(showLoading){
            currentHud.showWithStatus("Loading data...");
        }
        Api.getInstance().getListItems(productType,pagesize,pageindex,versionid,gameFilterObject.title,gameFilterObject.publisher, gameFilterObject.agegroup,gameFilterObject.category, gameFilterObject.supporting_feature,gameFilterObject.number_of_players,gameFilterObject.rating,gameFilterObject.product_status, new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String error) {
                // Success or failure, the footer flags are cleared so the scroll listener can show
                // the footer again.
                indicatorVisible  =false;
                productsAdapter.loadMore = false;
                if(error == null){
                    currentHud.dismiss();
                    String jsonString = (String)response;
                    // On a refresh the old rows stay on screen until the new page has arrived and
                    // then are replaced.
                    if(fromRefresh) {
                        products = new ArrayList<>();
                    }
                    GameListObject gameListObject = new Gson().fromJson(jsonString, new TypeToken<GameListObject>(){}.getType());
                    // The index moves only on success; after two good pages pageindex is 2 and
                    // rowsCount is 20.
                    pageindex++;
                    total = gameListObject.Total;
                    products.addAll(gameListObject.List);
                    rowsCount = products.size();
                    productsAdapter.setProducts(products);
                    productsAdapter.notifyDataSetChanged();
                }else{
                    // The failed page is asked for again at the next scroll to the end.
                    previousLastRow = -1;
                    currentHud.showErrorWithStatus(error);
                }
            }
        },getActivity());
    }
    public void setupRecyclerView(View view){
        // The list must exist before the adapter is given it.
        products = new ArrayList<>();
        recyclerView  =view.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs on every scroll state change, not on every scrolled pixel.
                int lastrow = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                Log.d("LastRow:",lastrow+" &&RowsCount:"+rowsCount);

                // While fewer rows are loaded than the server reports, the footer is switched on
                // once; indicatorVisible stops repeated notifies. Before the first response both
                // counts are 0, so no footer shows.
                if (rowsCount != total) {
                    if (!indicatorVisible) {
                        indicatorVisible = true;
                        productsAdapter.loadMore = true;
                        productsAdapter.notifyDataSetChanged();
                    }
                }
                // Positions 0 to rowsCount-1 hold products, so lastrow == rowsCount means the row
                // after the last product is visible (position 10 with 10 products). A failed page
                // resets previousLastRow, so the next scroll asks again.
                if(lastrow == rowsCount && previousLastRow != lastrow){
                    previousLastRow=lastrow;
                    // A background load: no HUD and no paging reset.
                    getData(false,false);
                }
            }
        });
        productsAdapter = new GameProductsAdapter(getActivity(),thisFragment);
        productsAdapter.setProducts(products);
        recyclerView.setAdapter(productsAdapter);
    }

    /**
     * Paging state is reset once the details arrive, when the details screen replaces this list;
     * a failed request leaves the list and its paging as they are.
     */
    public void loadDetailsPage(GameProduct productItem){
        final SVProgressHUD currentHud = new SVProgressHUD(getActivity());
        currentHud.showWithStatus("Loading data...");
        // Details are requested by the product's Id.
        Api.getInstance().getItemDetails(productItem.Id, new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String error) {
                if(error == null){
                    pageindex = 0;
                    previousLastRow=-1;
                    currentHud.dismiss();
                    GameDetails details = new Gson().fromJson((String)response,GameDetails.class);
                    openGameDetails(details);
                }else{
                    currentHud.showErrorWithStatus(error);
                }
            }
        },getActivity());
    }
    /**
     * Replaces the container with the details screen; the back stack entry, named after the
     * details class, brings the list back with a new view, which restarts at page zero.
     */
    public void openGameDetails(GameDetails details){
        GameProductDetailsFragment productDetailsFragment = new GameProductDetailsFragment();
        productDetailsFragment.gameDetails =details;
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_body,productDetailsFragment,"Games");
        transaction.addToBackStack(productDetailsFragment.getClass().getName());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    public void cancelFilter(){
        // Focus moves to the root view and the keyboard is hidden, so no text field keeps input
        // while the panel toggles.
        if(this.getView().requestFocus()){
            this.getView().requestFocus();
        }
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        gameFilterObject = new GameFilterObject("",0,0,0,0,0,"",3);
        // Toggles the panel through the same click handler, so its network and lookup checks apply
        // here too.
        filterBtn.callOnClick();
        recyclerView.scrollToPosition(0);
        // The list is scrolled to the top and reloaded from page zero with the HUD.
        getData(true,true);
    }

    public void filterData(GameFilterObject filterObject){
        if(this.getView().requestFocus()){
            this.getView().requestFocus();
        }
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        // The object is kept as given, and getData reads its fields on every later request.
        gameFilterObject = filterObject;
        filterBtn.callOnClick();
        recyclerView.scrollToPosition(0);
        getData(true,true);
    }

    /**
     * Six independent requests that may finish in any order; each fills its list only on success,
     * and a failure leaves that list null, which keeps the filter panel closed.
     */
    public void fetchData(){
        Api.getInstance().getBrands(productType, new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String error) {
                if(error == null){
                    brandsObjects = new ArrayList<>();
                    String json = (String)response;
                    brandsObjects = new Gson().fromJson(json, new TypeToken<ArrayList<LookupObject>>(){}.getType());
                }
            }
        },getActivity());

        Api.getInstance().getAgeGroups(new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String error) {
                if(error == null){
                    ageGroups = new ArrayList<>();
                    String jsonResponse = (String)response;
                    ageGroups = new Gson().fromJson(jsonResponse,new TypeToken<ArrayList<LookupObject>>(){}.getType());
                }
            }
        },getActivity());

        Api.getInstance().getGenres(new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String error) {
                if(error == null){
                    categories = new ArrayList<>();
                    String genreResponse = (String)response;
                    categories = new Gson().fromJson(genreResponse,new TypeToken<ArrayList<LookupObject>>(){}.getType());
                }
            }
        },getActivity());

        Api.getInstance().getSupportFeatures(productType, new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String error) {
                if(error == null){
                    supporting_features = new ArrayList<>();
                    String jsonString = (String)response;
                    supporting_features =new Gson().fromJson(jsonString ,new TypeToken<ArrayList<LookupObject>>(){}.getType());
                }
            }
        },getActivity());

        Api.getInstance().getNumberOfPlayers(productType, new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String error) {
                if(error == null){
                    number_of_players = new ArrayList<>();
                    String jsonString = (String)response;
                    number_of_players  = new Gson().fromJson(jsonString,new TypeToken<ArrayList<LookupObject>>(){}.getType());
                    // Only the player-count list gets an extra entry, with Id 0 and title "All",
                    // placed first.
                    LookupObject object = new LookupObject();
                    object.Id = 0;
                    object.Title = "All";
                    number_of_players.add(0,object);
                }
            }
        },getActivity());

        Api.getInstance().getGamesStatuses(productType, new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String error) {
                if(error == null){
                    product_status = new ArrayList<>();
                    String jsonString = (String)response;
                    product_status = new Gson().fromJson(jsonString,new TypeToken<ArrayList<LookupObject>>(){}.getType());
                }
            }
        },getActivity());
    }
}
