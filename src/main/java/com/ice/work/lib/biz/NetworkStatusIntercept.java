/*
 * Watches each response on its way back and calls the listener when the status is outside 200 to
 * 299. For example, a 404 is reported as 404 with the full request URL. With no listener set,
 * nothing is reported.
 */
package com.ice.work.lib.biz;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reports every response whose HTTP status is not 2xx to the listener, with the request's URL; the
 * response itself passes on unchanged.
 */
public class NetworkStatusIntercept implements Interceptor {

    public interface OnNetWorkCodeIllegal {
        void onCodeIllegal(int code, String url);
    }

    private OnNetWorkCodeIllegal listener;

    public void setListener(OnNetWorkCodeIllegal listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // isSuccessful covers codes 200 to 299, so a 3xx that reaches this point is reported as
        // well as errors.
        if (!response.isSuccessful() && listener != null) {
            listener.onCodeIllegal(response.code(), request.url().toString());
        }
        return response;
    }
}
