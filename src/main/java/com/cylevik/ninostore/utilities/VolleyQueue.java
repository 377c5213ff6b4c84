package com.cylevik.ninostore.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's single Volley request queue, with an image loader over the same queue. Only the
 * application context is kept, so passing an Activity does not leak it.
 */
public class VolleyQueue {
    private static VolleyQueue ourInstance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    /**
     * The first call creates the queue; later calls return the same instance whatever context
     * they pass.
     */
    public static synchronized VolleyQueue getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new VolleyQueue(context);
        }
        return ourInstance;
    }

    private VolleyQueue(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());

        // A small in-memory cache of decoded bitmaps, keyed by Volley's cache key (url and size).
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public <T> void addToRequestQueue(Request<T> req) {
        requestQueue.add(req);
    }

    /**
     * Used by every NetworkImageView.setImageUrl and by direct ImageLoader.get calls.
     */
    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
