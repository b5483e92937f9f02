/*
 * Refuses a request while one with the same URL is still running through this interceptor
 * instance, tracking running URLs in a concurrent map.
 */
package com.ice.work.lib.biz;

import com.ice.work.lib.exception.RequestGoingException;
import com.ice.work.lib.utils.LogUtil;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DuplicateRequestInterceptor implements Interceptor {
    private final ConcurrentHashMap<String, Boolean> ongoingRequests = new ConcurrentHashMap<>();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // The key includes the query but not the method or body, so two POSTs to one URL with
        // different bodies clash.
        String requestKey = originalRequest.url().toString(); // 根据请求 URL 来生成唯一标识

        // 如果请求已经在进行中，拒绝重复的请求
        Boolean previousQuestStatus = ongoingRequests.putIfAbsent(requestKey, true);

        // putIfAbsent is atomic, so of two racing calls only one sees null and proceeds.
        if (previousQuestStatus != null) {
            // 请求已经在进行中
            LogUtil.d("DuplicateRequestInterceptor", "Duplicate request detected for key: " + requestKey);

            //抛出异常
            throw new RequestGoingException("Request already in progress: " + requestKey);
        }

        try {
            // 处理请求并在请求结束后移除标识
            return chain.proceed(originalRequest);
        } finally {
            ongoingRequests.remove(requestKey); // 请求完成后移除标识
        }
    }
}
