/*
 * Shows a vertical pager of featured game items for the selected platform that moves to the next
 * page every six seconds, plus a button that opens the current page's game. onViewCreated wires
 * the button and the pager with an empty list, then loads the items for the platform. MyAdapter
 * builds one ArrayListFragment per item; a page that becomes visible posts a delayed task that
 * moves its parent's pager on, or puts the adapter back after the last page so it starts over.
 * openDetails and the refresh callback cast the parent to HomeFragment, so this fragment must be
 * nested in one.
 */
package com.cylevik.ninostore.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.activities.Application;
import com.cylevik.ninostore.objects.GameDetails;
import com.cylevik.ninostore.objects.TheaterObject;
import com.cylevik.ninostore.utilities.Api;
import com.cylevik.ninostore.utilities.Utilities;
import com.cylevik.ninostore.utilities.VolleyQueue;

import java.util.ArrayList;

import me.kaelaela.verticalviewpager.VerticalViewPager;

public class GameTheaterFragment extends Fragment {
    private VerticalViewPager mPager;
    private MyAdapter mAdapter;
    /**
     * The items the pager shows; each successful load replaces the list, and pages read its size
     * to spot the last page.
     */
    ArrayList<TheaterObject> theaterObjects;
    /**
     * Position of the selected page, kept by onPageSelected and used by the button.
     */
    private int currentIndex;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_theater,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Button)view.findViewById(R.id.theaterItmBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the data arrives, or after it failed, there is no item to open.
                if(!Utilities.getInstance().isNetworkAvailable(getActivity()) || currentIndex >= theaterObjects.size())
                {
                    return;
                }
                TheaterObject object = theaterObjects.get(currentIndex);
                openDetails(object);
            }
        });
        theaterObjects = new ArrayList<>();
        mAdapter = new MyAdapter(getChildFragmentManager(),this);
        mPager = view.findViewById(R.id.pager);
        mPager.setEnabled(false);
        // The empty list is set before the adapter is attached so getCount has a list to measure.
        mAdapter.setObjects(theaterObjects);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Uses the selected platform's Id, or 2 when none is selected.
        getGameTheaterData(Application.SELECTED_PLATFORM !=null?Application.SELECTED_PLATFORM.Id:2);
    }

    public void getGameTheaterData(int platformId){
        Api.getInstance().getGameTheater(platformId+"", new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String error) {
                ((HomeFragment)GameTheaterFragment.this.getParentFragment()).swipeRefreshLayout.setRefreshing(false);
                if(error == null){
                    String json = (String)response;
                    theaterObjects = new ArrayList<>();
                    theaterObjects = new Gson().fromJson(json,new TypeToken<ArrayList<TheaterObject>>(){}.getType());
                    mAdapter.setObjects(theaterObjects);
                    // Setting the adapter again rebuilds the pages from the new list, starting at
                    // the first page.
                    mPager.setAdapter(mAdapter);
                }
            }
        },getActivity());
    }

    /**
     * A FragmentStatePagerAdapter page is destroyed when off screen and recreated from its saved
     * arguments.
     */
    public class MyAdapter extends FragmentStatePagerAdapter {
        ArrayList<TheaterObject> objects;
        GameTheaterFragment gameTheaterFragment;
        public MyAdapter(FragmentManager fm, GameTheaterFragment fragment) {

            super(fm);
            this.gameTheaterFragment =fragment;
        }

        public void setObjects(ArrayList<TheaterObject> objects) {
            this.objects = objects;
        }

        @Override
        public int getCount() {
            return objects.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Position and item travel in the arguments, and parent is set directly. A page the
            // framework recreates from saved state takes its parent in onCreate.
            ArrayListFragment arrayListFragment  = ArrayListFragment.newInstance(position,objects.get(position));
            arrayListFragment.setParent(gameTheaterFragment);
            return arrayListFragment;
         }
    }

    public static class ArrayListFragment extends Fragment {
        /**
         * mNum is this page's position in the pager; parent owns the pager this page drives.
         */
        int mNum;
        GameTheaterFragment parent;
        /**
         * The Handler binds to the looper of the thread that creates the page, so the advance runs
         * there.
         */
        Handler handler = new Handler();
        Runnable runnable;
        TheaterObject theaterObject;
        /**
         * Create a new instance, providing "num" and the serialized
         * theater object as arguments.
         */
        static ArrayListFragment newInstance(int num,TheaterObject obj) {
            ArrayListFragment f = new ArrayListFragment();

            // Supply num input as an argument.
            Bundle args = new Bundle();
            args.putInt("num", num);
            // The item is stored as JSON so it survives in the arguments when the framework
            // recreates the page; onCreate parses it back.
            args.putString("theaterObj",new Gson().toJson(obj));
            f.setArguments(args);

            return f;
        }

        public void setParent(GameTheaterFragment fragment) {
            parent = fragment;
        }



        @Override
        public void setUserVisibleHint(final boolean isVisibleToUser){
            // If the framework call throws, the page logs it and schedules nothing.
            try {
                super.setUserVisibleHint(isVisibleToUser);
            }catch (Exception e){
                Log.d("FRAGG->GameTheater","Deallocated");
                return;
            }
            // A hidden page cancels its pending advance so that only the visible page moves the
            // pager.
            if(!isVisibleToUser && runnable != null){
                handler.removeCallbacks(runnable);
            }
            if(isVisibleToUser){
                // Advance to the next page after a delay, restarting from the first page after the last one
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if(!isVisibleToUser){
                            return;
                        }
                        // With 5 items, page 4 re-sets the adapter and the pager goes back to page
                        // 0, while page 2 moves to page 3.
                        if(parent != null && mNum == parent.theaterObjects.size()-1){
                            // An IllegalStateException here is logged and that advance is skipped.
                            try {
                                parent.mPager.setAdapter(parent.mAdapter);
                            }catch (IllegalStateException e){
                                Log.d("CRASHH","CATCHED");
                            }
                        }else{
                            if(parent != null){
                                try {
                                    parent.mPager.setCurrentItem(mNum + 1);
                                }catch (IllegalStateException e){
                                    Log.d("CRASHH" ,"CATCHED");
                                }
                            }
                        }
                    }
                };
                // Each visible page waits 6000 ms before moving on.
                handler.postDelayed(runnable,6000);
            }
        }

        /**
         * When creating, retrieve this instance's number and theater object from its arguments.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mNum = getArguments() != null ? getArguments().getInt("num") : 1;
            theaterObject = new Gson().fromJson((String)getArguments().get("theaterObj"),TheaterObject.class);
            // The adapter was made with the child fragment manager, so the parent fragment here is
            // the GameTheaterFragment.
            parent = (GameTheaterFragment) getParentFragment();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // A page gone while its advance is pending must not drive the pager afterwards.
            handler.removeCallbacks(runnable);
        }

        /**
         * Shows the theater object's logo, cover image and title.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_game_theater_item, container, false);
            final ImageView logoImgV = v.findViewById(R.id.logo);

            VolleyQueue.getInstance(getActivity()).getImageLoader().get(theaterObject.ThumbImage.replaceAll(" ", "%20").replaceFirst("^http://","https://"), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                   // An immediate callback for an image not yet cached carries a null bitmap,
                   // which leaves the view empty until the download arrives.
                   logoImgV.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            final ImageView thumbImageView = v.findViewById(R.id.thumb);
            VolleyQueue.getInstance(getActivity()).getImageLoader().get(theaterObject.CoverImage.replaceAll(" ", "%20").replaceFirst("^http://","https://"), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    thumbImageView.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            ((TextView) v.findViewById(R.id.title)).setText(theaterObject.ProductTitle);

            return v;
        }
    }

    public void openDetails(TheaterObject theaterObject){

        final SVProgressHUD currentHud = new SVProgressHUD(getActivity());
        currentHud.showWithStatus("Loading data ...");
        // Details are asked for by ProductId, VersionId and ZoneId joined with dashes: 12, 3 and 1
        // give "12-3-1".
        Api.getInstance().getItemDetails(theaterObject.ProductId+"-"+theaterObject.VersionId+"-"+theaterObject.ZoneId, new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String error) {
                if(error != null){
                    currentHud.showErrorWithStatus(error);
                    return;
                }
                HomeFragment fragment = (HomeFragment) GameTheaterFragment.this.getParentFragment();
                currentHud.dismiss();
                // If the parent has lost its activity by the time the response arrives, the HUD is
                // dismissed and nothing opens.
                if (fragment.getActivity() == null) return;
                GameDetails gameDetails = new Gson().fromJson((String)response,GameDetails.class);
                GameProductDetailsFragment gameProductDetailsFragment = new GameProductDetailsFragment();
                gameProductDetailsFragment.gameDetails =gameDetails;
                FragmentTransaction transaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container_body,gameProductDetailsFragment,"Games");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // An unnamed back stack entry, so going back returns to the screen that held this
                // pager.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        },getActivity());
    }
}
