/*
 * Lazily builds the app's single Volley RequestQueue and its ImageLoader together under the class
 * lock, then hands both out from static fields. The ImageLoader caches decoded bitmaps in
 * BitmapCache, an LruCache measured in bytes.
 */
package com.altalor.shiyike.lib.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One request queue and one image loader for the whole app. getRequestQueue must run first
 * (MeApplication.onCreate), otherwise getImageLoader returns null.
 */
public class VolleyUtil {
    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;

    private VolleyUtil() {
    }

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            // Uses the application context, so the long-lived queue does not keep the calling
            // activity alive.
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
            // Created only here, so the image loader exists exactly when the queue does.
            mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
        }
        return mRequestQueue;
    }

    public static ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Memory cache of decoded images, an eighth of the heap.
     */
    private static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        BitmapCache() {
            // The limit is in bytes, e.g. a 256 MB heap gives 32 MB, so sizeOf must also return
            // bytes.
            super((int) (Runtime.getRuntime().maxMemory() / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Bytes per row times rows, e.g. a 100x100 ARGB_8888 bitmap counts 40000. LruCache
            // evicts the least recently used entries once this total exceeds the limit.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
