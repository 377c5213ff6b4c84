/*
 * Home screen: a platform header, a bottom-sheet platform picker, and child fragments that each
 * load one section for the selected platform. onActivityCreated loads the platform list. It then
 * picks the platform already chosen in Application or, failing that, the one with Id 2, and fills
 * the header. Pull-to-refresh calls refreshData. refreshData updates the header and asks each
 * child, found by tag, to send its own request for the platform's Id. The heading TextViews are
 * package-visible so the GamesCollectionsFragment children can hide them. onDestroyView removes
 * the child fragments found by their container ids.
 */
package com.cylevik.ninostore.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylevik.ninostore.Adapters.PlatformsAdapter;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.activities.Application;
import com.cylevik.ninostore.custom.FontTextView;
import com.cylevik.ninostore.objects.Platform;
import com.cylevik.ninostore.utilities.Api;
import com.cylevik.ninostore.utilities.VolleyQueue;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class HomeFragment extends Fragment{

    RecyclerView recyclerView;
    PlatformsAdapter platformsAdapter;
    ArrayList<Platform> platforms;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The platform whose data is shown. It is null until the platform list loads, and refreshData
     * can set it back to null.
     */
    Platform selectedPlatform;
    FontTextView platformTitle;
    NetworkImageView platformLogo;
    /**
     * Holds the most recently opened picker so that refreshData can dismiss it.
     */
    BottomSheetDialog bottomSheetDialog;
    /**
     * Package-visible so that GamesCollectionsFragment can hide this heading when its list comes
     * back empty.
     */
    TextView comingSoonTxtV;
    TextView bestSellingTxtV;
    TextView topGamesTxtV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("TAG", "");
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The HUD stays on screen until the platform reply arrives; on an error it switches to the
        // error message instead of closing.
        final SVProgressHUD currentHud = new SVProgressHUD(getActivity());
        currentHud.showWithStatus("Loading platforms...");
        Api.getInstance().getPlatforms(new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String errorMsg) {
                if (errorMsg == null) {
                    String responseJson = (String) response;
                    Type listType = new TypeToken<ArrayList<Platform>>() {
                    }.getType();
                    platforms = new Gson().fromJson(responseJson, listType);

                    //get selected platform from application class

                    if (Application.SELECTED_PLATFORM != null) {
                        // A platform picked earlier in the app takes priority over the default.
                        selectedPlatform = Application.SELECTED_PLATFORM;
                    }else{

                        // With no earlier pick, every platform with Id 2 is taken in turn and also
                        // stored as DEFAULT_PLATFORM, so if several match the last one wins. If
                        // none match, selectedPlatform keeps its previous value. Id 2 is the same
                        // fallback id GamesCollectionsFragment uses.
                        for (Platform platform:platforms){
                            if(platform.Id == 2){
                                selectedPlatform = platform;

                                //set default platform for future
                                Application.DEFAULT_PLATFORM = platform;
                            }
                        }

                    }

                    // onViewCreated runs before onActivityCreated, so the header views are already
                    // found by this point.
                    updateHeader();

                    currentHud.dismiss();
                } else {
                    currentHud.showErrorWithStatus(errorMsg);
                }
            }
        }, getActivity(), false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        platformTitle = view.findViewById(R.id.platformTitle);
        platformLogo = view.findViewById(R.id.platformLogo);
        Button platformBtn = view.findViewById(R.id.platformBtn);
        comingSoonTxtV = view.findViewById(R.id.comingSoon);
        bestSellingTxtV = view.findViewById(R.id.bestSellingTxtView);
        topGamesTxtV = view.findViewById(R.id.topGamesTxtView);

        //handler when clicked
        platformBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //here create and show bottomPlatformPicker
                openBottomSheet();
            }
        });

        // An empty list until the reply arrives, so a picker opened early shows no rows. The reply
        // then replaces this field, and the next sheet opened uses the new list.
        platforms = new ArrayList<Platform>();
        swipeRefreshLayout = view.findViewById(R.id.homeRefresh);
        // Pull-to-refresh reloads everything for the current platform; while no platform is set,
        // refreshData only stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //reload data for the selected platform
                refreshData(selectedPlatform);
            }
        });
    }

    /**
     * Must run after the dialog's content view is set, because the RecyclerView is looked up
     * inside the dialog rather than in the fragment's view.
     */
    public void setupRecyclerView(BottomSheetDialog sheetDialog) {
        recyclerView = sheetDialog.findViewById(R.id.platformRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        platformsAdapter = new PlatformsAdapter(HomeFragment.this);
        recyclerView.setAdapter(platformsAdapter);

        platformsAdapter.setPlatforms(platforms);
        platformsAdapter.notifyDataSetChanged();
    }

    //opens bottom dialog
    public void openBottomSheet() {
        // Each click builds a new dialog, and the field keeps only the newest one.
        bottomSheetDialog = new BottomSheetDialog(getActivity());
        bottomSheetDialog.setContentView(R.layout.bottom_sheet_platform_picker_view);

        //setup recycler view
        setupRecyclerView(bottomSheetDialog);
        bottomSheetDialog.show();
    }

    //updates this fragment header i.e top title and platform logo
    public void updateHeader() {
        //fill textView s and NetworkImageView's
        platformTitle.setText(selectedPlatform.Title);
        // The logo is fetched by URL through the shared Volley image loader. Like the title line,
        // this needs selectedPlatform to be non-null.
        platformLogo.setImageUrl(selectedPlatform.Logo, VolleyQueue.getInstance(getActivity()).getImageLoader());
    }

    //call this function when new platform is selected and update all necessary views
    public void refreshData(Platform newPlatform) {

        // Closes the picker if one was opened, so choosing a platform also closes the sheet.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }


        selectedPlatform = newPlatform;
        // A null platform only stops the refresh spinner and leaves the header and child sections
        // untouched.
        if(selectedPlatform == null){
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        updateHeader();


        // Children are found by the tags they were added under. The three GamesCollectionsFragment
        // tags are the same strings its onViewCreated switches on.
        GameTheaterFragment gameTheaterFragment = (GameTheaterFragment) getChildFragmentManager().findFragmentByTag("gameTheaterFrag");
        AnnouncementsFragment announcementsFragment = (AnnouncementsFragment) getChildFragmentManager().findFragmentByTag("announcementFrag");

        GamesCollectionsFragment bestSellingGamesFragment = (GamesCollectionsFragment) getChildFragmentManager().findFragmentByTag("BestSellingFrag");
        GamesCollectionsFragment topGamesFragment = (GamesCollectionsFragment) getChildFragmentManager().findFragmentByTag("TopGamesFrag");
        GamesCollectionsFragment comingSoonGamesFragment = (GamesCollectionsFragment) getChildFragmentManager().findFragmentByTag("ComingSoonFrag");

        //perform all necessary server request here for data

        gameTheaterFragment.getGameTheaterData(newPlatform.Id);
        announcementsFragment.getAnnouncement();

        // Each child sends its own request and updates its own section when its reply arrives,
        // independently of the others.
        bestSellingGamesFragment.getBestSellingGames(newPlatform.Id);
        topGamesFragment.getTopGames(newPlatform.Id);
        comingSoonGamesFragment.getComingSoonGames(newPlatform.Id);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Here the children are found by their container ids, not by tag as in refreshData.
        FragmentManager childFragmentManager = getChildFragmentManager();
        Fragment gameTheaterFragment = childFragmentManager.findFragmentById(R.id.gameTheater);
        Fragment announcementFragment = childFragmentManager.findFragmentById(R.id.announcement);
        Fragment browseFragment = childFragmentManager.findFragmentById(R.id.browse);
        Fragment topGamesFrag = childFragmentManager.findFragmentById(R.id.tgames);
        Fragment bestSellingFrag = childFragmentManager.findFragmentById(R.id.bgames);
        Fragment comingSoonFrag = childFragmentManager.findFragmentById(R.id.cgames);

        // All six fragments are removed in a single transaction, so they go together.
        FragmentTransaction ft = childFragmentManager.beginTransaction();
        ft.remove(gameTheaterFragment);
        ft.remove(announcementFragment);
        ft.remove(browseFragment);
        ft.remove(topGamesFrag);
        ft.remove(bestSellingFrag);
        ft.remove(comingSoonFrag);
        // commitAllowingStateLoss lets the commit go ahead even after the activity's state has
        // been saved.
        ft.commitAllowingStateLoss();

    }
}
