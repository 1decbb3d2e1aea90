/*
 * Application subclass that publishes itself through a static instance, installs MultiDex, sets up
 * the networking library on an OkHttp client that retries failed connections, and lazily creates
 * one shared Volley request queue.
 */
package myapps.com.livetranistatus;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.androidnetworking.AndroidNetworking;

import okhttp3.OkHttpClient;

public class AppController extends Application {
    private static Context appContext;
    public static final String TAG = AppController.class.getSimpleName();
    private static AppController instance;
    private RequestQueue requestQueue;

    public static synchronized AppController getInstance() {
        // Null until onCreate has run for the application.
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // A null or empty tag falls back to TAG, so every queued request carries a tag that
        // cancelAll can match.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Must run here, before onCreate, so that classes in secondary dex files can be loaded.
        MultiDex.install(this);
    }

    public RequestQueue getRequestQueue() {
        if (this.requestQueue == null) {
            // The disk cache is capped at 10485760 bytes, that is 10 × 1024 × 1024 = 10 MB. The
            // queue is built and started on the first call only, and start launches its dispatcher
            // threads.
            this.requestQueue = new RequestQueue(new DiskBasedCache(getApplicationContext().getCacheDir(), 10485760), new BasicNetwork(new HurlStack()));
            this.requestQueue.start();
        }
        return this.requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        AndroidNetworking.initialize(getApplicationContext(), new OkHttpClient().newBuilder().retryOnConnectionFailure(true).build());
    }
}
