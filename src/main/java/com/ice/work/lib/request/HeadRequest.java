/*
 * Sends a request through the service api's getHead with the query map only. execute applies
 * io_main scheduling, and executeIt subscribes an ApiDisposable to that observable and returns it.
 */
package com.ice.work.lib.request;

import com.ice.work.lib.biz.HttpManager;
import com.ice.work.lib.subscriber.ApiDisposable;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.Map;

/**
 * 封装head请求
 */

public class HeadRequest extends HttpRequest {
    public HeadRequest(String url) {
        super(url);
    }

    @Override
    public Observable execute(){
        String mUrl = this.mUrl;
        Map<String, Object> params = getParams();
        return HttpManager.getInstance().getServerServiceApi().getHead(mUrl, params).compose(io_main());
    }

    @Override
    public Disposable executeIt() {
        ApiDisposable<String> disposable = new ApiDisposable<>(mCallback,mUrl);
        execute().subscribe(disposable);
        return disposable;
    }
}
