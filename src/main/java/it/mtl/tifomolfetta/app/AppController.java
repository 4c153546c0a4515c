/*
 * Application subclass that stores itself in a static field during onCreate. Other code can then
 * reach the Volley request queue, the image loader and the analytics tracker without a Context.
 * Each of the three is created on first request and reused afterwards. The image loader is built
 * on getRequestQueue, so images and other requests share one queue. getInstance returns null until
 * onCreate has run.
 */
package it.mtl.tifomolfetta.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import it.mtl.tifomolfetta.BuildConfig;

public class AppController extends Application {

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private Tracker mTracker;

    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // The application context is used so the queue does not keep any activity alive.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // Menu icons kept in memory, at most 50 of them
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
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
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            // Every call after the first returns this same tracker, keyed by the application id.
            mTracker = GoogleAnalytics.getInstance(this).newTracker(BuildConfig.APPLICATION_ID);
        }
        return mTracker;
    }
}
