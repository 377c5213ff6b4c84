/*
 * Shows one remote image filling the screen: onCreate sets the layout, then passes the "url" extra
 * to a NetworkImageView with the shared Volley image loader, which fetches and caches it.
 */
package com.cylevik.ninostore.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.toolbox.NetworkImageView;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.utilities.VolleyQueue;

/**
 * Shows the image of the "url" String extra, used as given, filling the screen.
 */
public class FullScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);

        // setContentView must run first, or this lookup finds nothing.
        NetworkImageView fullScreenImg = findViewById(R.id.fullScreenImg);
        fullScreenImg.setImageUrl(getIntent().getStringExtra("url"), VolleyQueue.getInstance(this).getImageLoader());
    }
}
