/*
 * Shows a carousel of announcements. The view starts with an empty adapter, then fetches the list
 * as JSON through Api, parses it with Gson and hands it to a FragmentStatePagerAdapter. Each page
 * is an ArrayListFragment whose index and announcement travel in its arguments, and it loads its
 * image through Volley. While a page is visible, it starts a four-second timer that moves to the
 * next page; on the last page, the timer re-sets the adapter so the carousel starts again. Leaving
 * a page cancels its pending timer.
 */
package com.cylevik.ninostore.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.objects.Announcement;
import com.cylevik.ninostore.utilities.Api;
import com.cylevik.ninostore.utilities.Constants;
import com.cylevik.ninostore.utilities.VolleyQueue;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

public class AnnouncementsFragment extends Fragment {


    /**
     * Shared with the adapter; page fragments read its size to tell whether they are the last
     * page.
     */
    private ArrayList<Announcement> announcements;
    private ViewPager mPager;
    private MyAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_announcements, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setObjects must run before setAdapter because getCount reads objects.size(); the empty
        // list makes the pager show zero pages until the request answers.
        announcements=new ArrayList<>();
        mAdapter = new MyAdapter(getChildFragmentManager(), AnnouncementsFragment.this);
        mPager = view.findViewById(R.id.announcementPager);
        mPager.setEnabled(true);
        mAdapter.setObjects(announcements);
        mPager.setAdapter(mAdapter);
        getAnnouncement();
    }

    public void getAnnouncement(){
        Api.getInstance().getAnnouncements(new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String error) {
                // On an error nothing changes, and the pager keeps whatever list it had.
                if(error==null)
                {
                    String announcementsJson=(String) response;
                    announcements =new ArrayList<>();
                    // The TypeToken carries the generic type so that Gson builds Announcement
                    // items rather than generic maps.
                    announcements=new Gson().fromJson(announcementsJson,  new TypeToken<ArrayList<Announcement>>(){}.getType());
                    // The field and the adapter now hold the same new list, so the last-page test
                    // in the timers uses the fresh size.
                    mAdapter.setObjects(announcements);
                    mAdapter.notifyDataSetChanged();
                }
            }
        },getActivity());
    }

    public static class ArrayListFragment extends Fragment {
        /**
         * Page index in the pager, read from the arguments in onCreate.
         */
        int mNum;
        private AnnouncementsFragment parent;
        Announcement announcement;
        Runnable runnable;
        /**
         * Set once the page is hidden; a timer that fires afterwards checks it and does nothing.
         */
        Boolean swiped=false;
        /**
         * Created without a looper, this Handler binds to the creating thread's looper, so the
         * timer code runs there.
         */
        Handler handler = new Handler();
        /**
         * Create a new instance of ArrayListFragment, providing "num"
         * and the announcement as arguments.
         */
        static ArrayListFragment newInstance(int num, Announcement announcement) {
            ArrayListFragment f = new ArrayListFragment();
            Bundle args = new Bundle();
            args.putInt("num", num);
            // The announcement travels as JSON in the arguments so the page can be rebuilt when
            // the state adapter recreates it.
            String announcementStr = new Gson().toJson(announcement);
            args.putString("announcement", announcementStr);
            f.setArguments(args);

            return f;
        }
        public void setParent(AnnouncementsFragment parent) {
            this.parent = parent;
        }
        /**
         * The pager calls this as a page becomes current or stops being current. If the super call
         * throws, the method returns without scheduling anything.
         */
        public void setUserVisibleHint(final boolean isVisibleToUser) {
            try {
                super.setUserVisibleHint(isVisibleToUser);
            }
            catch (Exception e)
            {
                Log.d("FRAGG->Announc","Deallocated");
                return;
            }
            if (!isVisibleToUser) {
                // Hiding the page cancels its pending advance so a page the user swiped away
                // cannot move the pager.
                swiped=true;
                if(runnable!=null)
                    handler.removeCallbacks(runnable);
            }
            else{
                swiped=false;
                runnable=new Runnable() {
                    @Override
                    public void run() {
                        if (!isVisibleToUser)
                            return;
                        if(!swiped) {
                            // Example: with 3 announcements, page 0 moves to 1 after 4 s, page 1
                            // moves to 2, and page 2 (mNum == 2 == size - 1) re-sets the adapter,
                            // which brings back page 0.
                            if (parent!=null && mNum == parent.announcements.size() - 1) {
                                try {
                                    // Pager calls that throw IllegalStateException are logged and
                                    // dropped, so a late timer has no further effect.
                                    parent.mPager.setAdapter(parent.mAdapter);
                                } catch (IllegalStateException e) {
                                    Log.d("CRASHH", "Catched");
                                }
                            } else if(parent!=null){
                                try {
                                    parent.mPager.setCurrentItem(mNum + 1);
                                } catch (IllegalStateException e) {
                                    Log.d("CRASHH", "Catched");
                                }
                            }
                        }
                    }
                };
                handler.postDelayed(runnable, 4000);
            }
        }

        /**
         * When creating, retrieve this instance's number from its arguments.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the index falls back to 1.
            mNum = getArguments() != null ? getArguments().getInt("num") : 1;
            // Rebuilds the announcement from the JSON written in newInstance.
            announcement = new Gson().fromJson((String)getArguments().get("announcement"), Announcement.class);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // A page gone while its advance is pending must not drive the pager afterwards.
            handler.removeCallbacks(runnable);
        }

        /**
         * The Fragment's UI is a network image showing the announcement.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_announcements_item, container, false);
            String imageUrl=announcement.ImageURL;
                        /* Encode spaces and special characters but not slashes */
            try {
                // The multi-argument URI constructor quotes illegal characters in each part; for
                // example, a path "a b.png" becomes "a%20b.png" while the slashes stay.
                URL url = new URL(imageUrl);                         /* Convert to URL object          */
                URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(),
                        url.getPort(), url.getPath(), url.getQuery(), url.getRef());
                /* Convert to URI                 */
                url = uri.toURL();

                NetworkImageView imageView=v.findViewById(R.id.announcement);
                // Only the encoded path is kept and joined to Constants.IMAGES_HOST_URL, so the
                // host, query and fragment of ImageURL are not used.
                imageView.setImageUrl(Constants.IMAGES_HOST_URL+url.getPath(), VolleyQueue.getInstance(getActivity()).getImageLoader());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return v;
        }
    }


    /**
     * Inner class so that pages created here can be given the owning fragment as their parent.
     */
    public class MyAdapter extends FragmentStatePagerAdapter {
        ArrayList<Announcement> objects;
        AnnouncementsFragment announcementsFragment;
        public MyAdapter(FragmentManager fm, AnnouncementsFragment fragment) {
            super(fm);
            announcementsFragment = fragment;
        }

        public void setObjects(ArrayList<Announcement> objects) {
            this.objects = objects;
        }

        @Override
        public int getCount() {
            // The page count always follows the list last passed to setObjects.
            return objects.size();
        }

        @Override
        public Fragment getItem(int position) {
            ArrayListFragment arrayListFragment= ArrayListFragment.newInstance(position, objects.get(position));
            // The parent is set directly because the timer needs it to reach the pager and the
            // list.
            arrayListFragment.parent=announcementsFragment;
            return arrayListFragment;
        }
    }
}
