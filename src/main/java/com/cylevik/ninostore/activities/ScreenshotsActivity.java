/*
 * Shows a swipeable gallery of remote images listed in the launching intent. onCreate reads the
 * URL list, falls back to an empty one, and hands it to a ViewPager through the inner
 * PagerAdapter. That adapter builds each page on demand as a new NetworkImageView loaded through
 * the shared Volley image loader, adds it to the pager, and removes it again when the pager drops
 * the page.
 */
package com.cylevik.ninostore.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.utilities.VolleyQueue;

import java.util.ArrayList;

/**
 * Pages through the image URLs of the "screenshots" String-ArrayList extra, one per page. A
 * missing extra shows no pages.
 */
public class ScreenshotsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshots);

        ArrayList<String> screenshots = getIntent().getStringArrayListExtra("screenshots");
        // An empty list keeps getCount from failing on null, so the pager just has zero pages.
        if (screenshots == null) {
            screenshots = new ArrayList<>();
        }

        ViewPager pager = findViewById(R.id.screenshotsPager);
        pager.setAdapter(new ScreenshotsPagerAdapter(screenshots));
    }

    /**
     * One NetworkImageView per URL, created when the page is instantiated.
     */
    private class ScreenshotsPagerAdapter extends PagerAdapter {

        private ArrayList<String> urls;

        ScreenshotsPagerAdapter(ArrayList<String> urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is enough here.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            NetworkImageView imageView = new NetworkImageView(ScreenshotsActivity.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // FIT_CENTER shows the whole screenshot at any aspect ratio, letterboxed against the
            // grey background.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Plain placeholder colour until the image arrives.
            imageView.setBackgroundColor(Color.parseColor("#DDDDDD"));
            imageView.setImageUrl(urls.get(position), VolleyQueue.getInstance(ScreenshotsActivity.this).getImageLoader());
            // The pager expects instantiateItem to add the view to the container itself;
            // destroyItem undoes exactly this add.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
