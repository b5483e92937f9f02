/*
 * Rewrites the caching headers of every response after it comes back from the chain, choosing the
 * max-age from the device's connectivity at that moment. The response body and status pass through
 * untouched.
 */
package com.ice.work.lib.biz;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Network interceptor behind the HTTP cache. While the device is online a stored response is
 * always fetched again (max-age=0); a response received while it reports no network stays usable
 * from the cache for maxAgeSeconds.
 */
public class NetworkIntercept implements Interceptor {

    private final int maxAgeSeconds;
    private final Context context;

    public NetworkIntercept(int maxAgeSeconds, Context context) {
        this.maxAgeSeconds = maxAgeSeconds;
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // For example, with maxAgeSeconds 60 and no network the header becomes "public,
        // max-age=60".
        int maxAge = isOnline() ? 0 : maxAgeSeconds;
        return response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", "public, max-age=" + maxAge)
                .build();
    }

    @SuppressWarnings("deprecation")
    private boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or a missing active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
