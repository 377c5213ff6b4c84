/*
 * Shows one horizontal row of games for the current platform, and the tag the fragment was added
 * under decides which kind of row it is. onViewCreated builds the list with an empty adapter and
 * then sends one of three Api requests. Each callback parses the JSON reply with Gson into a new
 * list and hands it to the adapter. It then shows or hides both this view and the matching heading
 * on the parent HomeFragment. The parent calls the same three methods again when the platform
 * changes, so they share the gamesArray field and the thisView reference kept from onViewCreated.
 */
package com.cylevik.ninostore.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylevik.ninostore.Adapters.GamesCollectionAdapter;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.activities.Application;
import com.cylevik.ninostore.objects.Game;
import com.cylevik.ninostore.utilities.Api;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GamesCollectionsFragment extends Fragment {

    /**
     * The list currently shown; each successful reply replaces it as a whole rather than editing
     * it in place.
     */
    ArrayList<Game> gamesArray;
    GamesCollectionAdapter gamesAdapter;
    RecyclerView recyclerView;
    /**
     * The root view is kept so the callbacks, which run after onViewCreated returns, can hide or
     * show it.
     */
    View thisView;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_games_collections, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        thisView = view;
        // Starts empty so the adapter has a list to draw before any reply arrives.
        gamesArray = new ArrayList<Game>();
        setupRecyclerView(view);


        // This id is used when no platform has been picked yet; the Id of a picked platform
        // replaces it.
        int platformId = 2;

        if (Application.SELECTED_PLATFORM != null) {
            platformId = Application.SELECTED_PLATFORM.Id;
        }


        // The fragment's tag picks the list to load. A tag outside the three cases loads nothing,
        // and a null tag makes the String switch throw.
        switch (this.getTag()){
            case "ComingSoonFrag":
                //call Api to fetch coming soon
                getComingSoonGames(platformId);
                break;

            case "TopGamesFrag":
                //call Api to fetch topGames
                getTopGames(platformId);
                break;

            case "BestSellingFrag":
                getBestSellingGames(platformId);
                //call Api to fetch Best selling
                break;
        }


    }

    public void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recycleview);
        // Horizontal and not reversed, so the games scroll sideways in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets this fragment as well as the activity.
        gamesAdapter = new GamesCollectionAdapter(getActivity(),this);
        gamesAdapter.setGamesArray(gamesArray);
        recyclerView.setAdapter(gamesAdapter);
    }

    public void getBestSellingGames(int platformId){
        Api.getInstance().getBestSellingGames(platformId + "", new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String errorMessage) {
                // On an error the old list and the current visibility stay as they are.
                if(errorMessage == null){
                    String responseJsonStr = (String) response;

                    gamesArray = new ArrayList<Game>();
                    Type listType = new TypeToken<ArrayList<Game>>(){}.getType();
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds Game objects rather than plain maps.
                    gamesArray = new Gson().fromJson(responseJsonStr, listType);

                    // The view is shown first so that a row hidden by an earlier empty reply comes
                    // back when games arrive.
                    thisView.setVisibility(View.VISIBLE);
                    ((HomeFragment)getParentFragment()).bestSellingTxtV.setVisibility(View.VISIBLE);
                    // An empty reply hides this row and its heading, so a platform with zero best
                    // sellers loses the whole section. The cast needs this fragment to be a child
                    // of HomeFragment.
                    if(gamesArray.size() == 0){
                        thisView.setVisibility(View.GONE);

                        ((HomeFragment)getParentFragment()).bestSellingTxtV.setVisibility(View.GONE);
                    }

                    // The adapter must be given the new list reference before the redraw; changing
                    // only the field would leave the adapter drawing the old list.
                    gamesAdapter.setGamesArray(gamesArray);
                    gamesAdapter.notifyDataSetChanged();
                }
            }
        },getActivity());
    }

    public void getTopGames(int platformId){
        Api.getInstance().getTopGames(platformId + "", new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String errorMessage) {
                // Same flow as the best-selling request, but this one drives the top games
                // heading.
                if(errorMessage == null){
                    String responseJsonStr = (String) response;

                    gamesArray = new ArrayList<Game>();
                    Type listType = new TypeToken<ArrayList<Game>>(){}.getType();
                    gamesArray = new Gson().fromJson(responseJsonStr, listType);

                    thisView.setVisibility(View.VISIBLE);
                    ((HomeFragment)getParentFragment()).topGamesTxtV.setVisibility(View.VISIBLE);
                    // An empty reply hides both this row and the top games heading.
                    if(gamesArray.size() == 0){
                        thisView.setVisibility(View.GONE);

                        ((HomeFragment)getParentFragment()).topGamesTxtV.setVisibility(View.GONE);
                    }
                    gamesAdapter.setGamesArray(gamesArray);
                    gamesAdapter.notifyDataSetChanged();
                }
            }
        },getActivity());
    }

    public void getComingSoonGames(int platformId){
        Api.getInstance().getComingSoon(platformId + "", new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String errorMessage) {
                // Same flow again, this time driving the coming soon heading.
                if(errorMessage == null){
                    String responseJsonStr = (String) response;

                    gamesArray = new ArrayList<Game>();
                    Type listType = new TypeToken<ArrayList<Game>>(){}.getType();
                    gamesArray = new Gson().fromJson(responseJsonStr, listType);
                    thisView.setVisibility(View.VISIBLE);
                    ((HomeFragment)getParentFragment()).comingSoonTxtV.setVisibility(View.VISIBLE);

                    if(gamesArray.size() == 0){
                        thisView.setVisibility(View.GONE);

                        ((HomeFragment)getParentFragment()).comingSoonTxtV.setVisibility(View.GONE);
                    }

                    // Hands the new list to the adapter and redraws it, as in the other two
                    // callbacks.
                    gamesAdapter.setGamesArray(gamesArray);
                    gamesAdapter.notifyDataSetChanged();
                }
            }
        },getActivity());
    }
}
