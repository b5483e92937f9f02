/*
 * Sends a GET through the service api held by HttpManager, with the query map and, when set, the
 * custom headers. execute builds the observable with io_retry scheduling. executeIt subscribes an
 * ApiDisposable, which relays results to the callback, and returns it so the caller can cancel.
 * The variant that takes retryCount builds the same call with io_retry(retryCount).
 */
package com.ice.work.lib.request;

import com.ice.work.lib.biz.HttpManager;
import com.ice.work.lib.subscriber.ApiDisposable;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.Map;

/**
 * 封装get请求
 */

public class GetRequest extends HttpRequest {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public Observable execute() {
        String mUrl = this.mUrl;
        Map<String, Object> params = getParams();
        Map<String, String> headers = getHeaders();
        // Only a null headers map selects the overload without headers. An empty map still goes to
        // the header overload.
        if (headers!=null){
            return HttpManager.getInstance().getServerServiceApi().get(mUrl, params, headers).compose(io_retry());
        }else {
            return HttpManager.getInstance().getServerServiceApi().get(mUrl, params).compose(io_retry());
        }

    }

    @Override
    public Disposable executeIt() {
        ApiDisposable<String> disposable = new ApiDisposable<>(mCallback,mUrl);
        execute().subscribe(disposable);
        return disposable;
    }

    @Override
    public Disposable executeIt(int retryCount) {
        // Repeats the branch from execute rather than calling it, so that this transformer can be
        // given retryCount.
        ApiDisposable<String> disposable = new ApiDisposable<>(mCallback,mUrl);
        Map<String, Object> params = getParams();
        Map<String, String> headers = getHeaders();
        if (headers!=null){
            HttpManager.getInstance().getServerServiceApi().get(mUrl, params, headers).compose(io_retry(retryCount)).subscribe(disposable);
        }else {
            HttpManager.getInstance().getServerServiceApi().get(mUrl, params).compose(io_retry(retryCount)).subscribe(disposable);
        }
        return disposable;
    }

}
