/*
 * Base class for the request kinds. It holds the url, callback, query map, entity object and
 * custom headers, which subclasses read when execute builds the network observable. Its setters
 * return this cast to T so calls can be chained. The nested Builder collects the same values; in
 * build it picks the POST, GET or HEAD class by method and copies everything into the new request.
 * The transformer methods move subscription to the io scheduler and delivery to the Android main
 * thread.
 */
package com.ice.work.lib.request;

import com.ice.work.lib.HttpConfig;
import com.ice.work.lib.listener.ApiCallback;

import io.reactivex.MaybeTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求抽象类
 *
 */

public abstract class HttpRequest<T extends HttpRequest> {
    protected String mUrl;
    /**
     * 回调接口
     */
    protected ApiCallback mCallback;
    /**
     * Starts as an empty map and cannot become null through these setters, because addParams
     * ignores null. That way getParams always gives subclasses a map to read, and addParam can
     * write into it.
     */
    private Map<String, Object> mQueryMap = new HashMap<>();
    private Object entityData = null;
    /**
     * Stays null until addCusHeaders receives a non-null map. GetRequest relies on that null to
     * choose the call without headers.
     */
    private Map<String, String> cusHeaders;

    public HttpRequest() {
    }

    public HttpRequest(String url) {
        mUrl = url;
    }

    public T setCallback(ApiCallback callback) {
        mCallback = callback;
        return (T) this;
    }

    public <VH> ObservableTransformer<VH, VH> io_main() {
        // Subscribes and disposes on the io scheduler, then delivers items on the Android main
        // thread so callbacks can update the UI.
        return observable -> observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * io线程订阅，主线程接收
     */
    public <VH> ObservableTransformer<VH, VH> io_retry() {
        HttpConfig.getConfig();
        // Same scheduling as io_main: subscribe and dispose on io, observe on the main thread.
        return observable -> observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Used by GetRequest.executeIt(int); it returns the same scheduling as io_retry().
     */
    public <VH> ObservableTransformer<VH, VH> io_retry(int retryCount) {
        HttpConfig.getConfig();
        return observable -> observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public <VH> MaybeTransformer<VH, VH> io_main2() {
        // The Maybe counterpart of io_main, with the same thread switching.
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 请求参数设置
     */
    protected T addParams(Map<String, Object> mQueryMap) {

        // A null map is ignored, so the current map stays. A non-null map replaces it by
        // reference, so later addParam calls write into the caller's map.
        if (mQueryMap != null) {
            this.mQueryMap = mQueryMap;
        }
        return (T) this;
    }

    protected T addEntityParams(Object object) {

        // Null is ignored. When an entity is set, PostRequest serializes it instead of the query
        // map on the JSON path.
        if (object != null) {
            this.entityData = object;
        }
        return (T) this;
    }

    protected T addCusHeaders(Map<String, String> headers) {

        // Null is ignored, which leaves cusHeaders null and selects the header-free overloads.
        if (headers != null) {
            this.cusHeaders = headers;
        }
        return (T) this;
    }


    protected T addParam(String key, String value) {

        // Writes into the current map, which may be the one handed to addParams.
        mQueryMap.put(key, value);
        return (T) this;
    }

    protected Map<String, Object> getParams() {
        return mQueryMap;
    }

    protected Map<String, String> getHeaders() {
        return cusHeaders;
    }

    protected Object getEntityParams() {
        return entityData;
    }


    /**
     * Subclasses build the network observable here without subscribing to it.
     */
    public abstract Observable<String> execute();

    /**
     * Subscribes to the request, routing results to mCallback, and returns the handle used to
     * cancel it.
     */
    public abstract Disposable executeIt();

    /**
     * By default retryCount plays no part and this behaves like executeIt(). GetRequest overrides
     * it.
     */
    public Disposable executeIt(int retryCount) {
        return executeIt();
    }


    /**
     * 封装request构建
     */
    public static class Builder {
        private String url;
        private Map<String, Object> queryMap;
        private Object postJsonEntityParams;
        private ApiCallback callback;
        /**
         * Created by the first putHeader or putHeaders call.
         */
        private Map<String, String> headersParams;
        //支持post,get,head
        private HttpMethod method;
        //是否是json请求
        private boolean isJsonRequest;


        public Builder() {
        }

        /**
         * The first map passed is adopted by reference, so later putHeader calls add to the
         * caller's map. After that, new maps are merged in and their keys override existing ones.
         */
        public Builder putHeaders(HashMap<String, String> otherParams) {
            if (headersParams != null) {
                headersParams.putAll(otherParams);
            } else {
                headersParams = otherParams;
            }
            return this;
        }

        public Builder putHeader(String key, String value) {
            // When there is no map yet, it wraps the pair in a new map and hands it to putHeaders,
            // which adopts it.
            if (headersParams != null) {
                headersParams.put(key, value);
            } else {
                HashMap<String, String> otherParams = new HashMap<>();
                otherParams.put(key, value);
                putHeaders(otherParams);
            }
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setCallback(ApiCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Copies the string map into a new map the builder owns. A null argument leaves the
         * current map unchanged.
         */
        public Builder setMap(Map<String, String> params) {
            if (params != null) {
                this.queryMap = new HashMap<>(params);
            }
            return this;
        }

        public Builder setObjectParams(Object object) {
            this.postJsonEntityParams = object;
            return this;
        }

        /**
         * Unlike setMap, this keeps the caller's map by reference, and null clears it; build then
         * creates an empty map.
         */
        public Builder setMapObject(Map<String, Object> params) {
            this.queryMap = params;
            return this;
        }

        /**
         * Required: build returns null when no method is set.
         */
        public Builder setMthod(HttpMethod method) {
            this.method = method;
            return this;
        }

        /**
         * Read only when the method is POST, where it selects a JSON body instead of a form or
         * multipart body.
         */
        public Builder setJsonRequest(boolean jsonRequest) {
            isJsonRequest = jsonRequest;
            return this;
        }

        public HttpRequest build() {
            // Ensures the request receives a non-null map, so subclasses can iterate over it and
            // add to it.
            if (queryMap == null) {
                queryMap = new HashMap<>();
            }

            if (method != null) {
                HttpRequest httpRequest = null;
                // Compares value codes. Any method other than POST or GET, which here means
                // GET_HEAD, produces a HeadRequest.
                if (method.value == HttpMethod.POST.value) {
                    httpRequest = new PostRequest(url, isJsonRequest);
                } else if (method.value == HttpMethod.GET.value) {
                    httpRequest = new GetRequest(url);
                } else {
                    httpRequest = new HeadRequest(url);
                }
                // A null callback is stored as null. The request's setters skip a null entity and
                // null headers, so those keep their defaults.
                httpRequest.setCallback(callback);
                httpRequest.addParams(queryMap);
                httpRequest.addEntityParams(postJsonEntityParams);
                httpRequest.addCusHeaders(headersParams);

                return httpRequest;
            }
            // With no method set there is no request, and callers must handle the null.
            return null;
        }
    }

}
