/*
 * Entry point that hands callers a fresh HttpRequest.Builder for each request.
 */
package com.ice.work.lib;

import com.ice.work.lib.request.HttpRequest;

public class HttpProxy {
    /**
     * 创建一个http请求代理
     *
     * @return
     */
    public static HttpRequest.Builder createBuilder() {
        return new HttpRequest.Builder();
    }
}
