/*
 * Receives request results. onNext gets the response text and onFailed gets a message. The other
 * hooks default to doing nothing, and onFailedDeal defaults to false.
 */
package com.ice.work.lib.listener;

/**
 * 请求回调接口
 */

public interface ApiCallback {

    void onNext(String response);


    default void onComplete() {
    }

    /**
     * access_token过期和服务异常提示
     */
    default void onTokenExpired(int code) {
    }

    /**
     * 异常错误码由业务层自己处理 已处理返回true 否则false
     */
    default boolean onFailedDeal(int code,String msg) {
        return false;
    }

    void onFailed(String message);
}
