/*
 * Holds process-wide HTTP client settings behind a lazily created singleton and builds the common
 * request headers. Setters chain by returning this and ignore non-positive values, which leaves
 * the field at its -1 sentinel. Each getter maps that sentinel to a class default, so an unset
 * value reads as the default. The header map is rebuilt on every call from the stored token and
 * the app's version, language and user agent, so a token change takes effect on the next request.
 */
package com.ice.work.lib;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;

public class HttpConfig {

    private static final String BASE_URL_DEFAULT = "https://www.tradehub.example/";//線上版地址

    private static final long CONNECT_TIMEOUT = 60;
    private static final long READ_TIMEOUT = 60;
    private static final long WRITE_TIMEOUT = 60;
    private final static int RETRY_COUNT = 3;
    private final static int RETRY_INTERVAL = 3 * 1000;//单位毫秒

    private final static long CACHE_MAX_SIZE = 10 * 1024 * 1024;//缓存文件最大限制大小10Mb
    private final static int MAX_CACHE_INTERVAL = 60 * 60;//缓存有效期，默认1小时
    /**
     * 接口基地址
     */
    private String mBaseUrl;
    /**
     * 读取超时
     */
    private long mReadTimeOut = -1;
    /**
     * 写入超时
     */
    private long mWriteTimeOut = -1;
    /**
     * 连接超时
     */
    private long mConnectTimeOut = -1;
    /**
     * 网络拦截器
     */
    private Interceptor mNetWorkIntercepr;
    /**
     * 重试机制
     */
    private int mRetryCount = -1;
    /**
     * Retry count and interval are only ever set together by setRetryParams; -1 means unset.
     */
    private int mRetryInterval = -1;
    private boolean isCacheEnable = true;
    private long mCacheSize = -1;
    private int mCacheTime = -1;
    private boolean isCookiePersistance;
    private static String mHost;
    private String ceritiPath;

    private static HttpConfig mHttpConfig;


    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner one stops two threads that both saw null from each building an instance.
     */
    public static HttpConfig getConfig() {
        if (mHttpConfig == null) {
            synchronized (HttpConfig.class) {
                if (mHttpConfig == null) {
                    mHttpConfig = new HttpConfig();
                }
            }
        }
        return mHttpConfig;
    }

    public String getHost() {
        return mHost;
    }

    /**
     * 配置okhttp缓存支持
     *
     * @param enable
     * @return
     */
    public HttpConfig setCacheEnable(boolean enable) {
        isCacheEnable = enable;
        return this;
    }

    public boolean isCacheEnable() {
        return isCacheEnable;
    }


    /**
     * 设置cookie是否持久化
     *
     * @param cookiePersistance
     * @return
     */
    public HttpConfig setCookiePersistance(boolean cookiePersistance) {
        isCookiePersistance = cookiePersistance;
        return this;
    }

    public boolean isCookiePersistance() {
        return isCookiePersistance;
    }

    public static Map<String, String> getHeadParams() {
        Map<String, String> headMap = new HashMap<>();
        String token = BaseConstants.getAccessStr();
        headMap.put("Content-Type", "application/json");
        headMap.put("version", BaseApplication.INSTANCE.getInstance().getAppVersion());
        headMap.put("Accept", "application/json");
        headMap.put("X-SITE-ID", "127");
        headMap.put("lang", BaseApplication.INSTANCE.getInstance().getLanguage());
        headMap.put("platform", "android");
        String userAgent = BaseApplication.INSTANCE.getInstance().getUserAgent();
        // User-Agent is left out, rather than sent empty, when the application reports none.
        if (!TextUtils.isEmpty(userAgent)) {
            headMap.put("User-Agent", userAgent);
        }
        // The header is always present. With no stored token its value is the empty string; with
        // token abc it is "Bearer abc".
        headMap.put("Authorization", TextUtils.isEmpty(token) ? "" : "Bearer " + token);
        return headMap;
    }

    public HttpConfig setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
        return this;
    }

    public String getBaseUrl() {
        // Null and empty both fall back to the default, so setBaseUrl("") restores it.
        if (TextUtils.isEmpty(mBaseUrl)) {
            return BASE_URL_DEFAULT;
        }
        return mBaseUrl;
    }

    /**
     * 读取超时，单位妙
     *
     * @param readTimeOut
     * @return
     */
    public HttpConfig setReadTimeOut(long readTimeOut) {
        // Zero or negative values are ignored and the earlier value is kept. For example,
        // setReadTimeOut(0) on a fresh config still reads back 60.
        if (readTimeOut > 0) {
            mReadTimeOut = readTimeOut;
        }
        return this;
    }

    /**
     * These getters return bare numbers; whoever builds the client applies the time unit.
     */
    public long getReadTimeOut() {
        return mReadTimeOut <= -1 ? READ_TIMEOUT : mReadTimeOut;
    }

    public long getWriteTimeout() {
        return mWriteTimeOut <= -1 ? WRITE_TIMEOUT : mWriteTimeOut;
    }

    public HttpConfig setWriteTimeOut(long writeTimeout) {
        if (writeTimeout > 0) {
            mWriteTimeOut = writeTimeout;
        }
        return this;
    }

    /**
     * 连接超时，单位秒
     *
     * @param connectTimeOut
     * @return
     */
    public HttpConfig setConncetTimeOut(long connectTimeOut) {
        if (connectTimeOut > 0) {
            mConnectTimeOut = connectTimeOut;
        }
        return this;
    }

    public long getConnectTimeOut() {
        return mConnectTimeOut < 0 ? CONNECT_TIMEOUT : mConnectTimeOut;
    }

    /**
     * 配置哦重试机制
     *
     * @param retryCount    重试次数，默认3次
     * @param retryInterval 重试间隔，单位毫秒，默认3000ms
     * @return
     */
    public HttpConfig setRetryParams(int retryCount, int retryInterval) {
        // Both values must be positive or neither changes. On a fresh config, setRetryParams(5, 0)
        // leaves the count at 3 and the interval at 3000 ms.
        if (retryCount > 0 && retryInterval > 0) {
            mRetryCount = retryCount;
            mRetryInterval = retryInterval;
        }
        return this;
    }

    public int getRetryCount() {
        return mRetryCount > -1 ? mRetryCount : RETRY_COUNT;
    }

    /**
     * 获取重试间隔
     *
     * @return
     */
    public int getRetryInterval() {
        return mRetryInterval > -1 ? mRetryInterval : RETRY_INTERVAL;
    }


    /**
     * 设置缓存时间，默认是1小时缓存
     *
     * @param maxCacheTime   缓存时间
     * @param maxCacheSize   缓存文件大小限制
     */
    public HttpConfig setCacheTime(int maxCacheTime, int maxCacheSize) {
        // Same all-or-nothing rule as the retry settings; the int size is widened into the long
        // field.
        if (maxCacheTime > 0 && maxCacheSize > 0) {
            mCacheTime = maxCacheTime;
            mCacheSize = maxCacheSize;
        }
        return this;
    }

    public long getCacheSize() {
        // With nothing set, this returns 10 * 1024 * 1024 = 10,485,760 bytes, and getCacheTime
        // returns 60 * 60 = 3600.
        return mCacheSize <= 0 ? CACHE_MAX_SIZE : mCacheSize;
    }


    public int getCacheTime() {
        return mCacheTime <= 0 ? MAX_CACHE_INTERVAL : mCacheTime;
    }

    /**
     * 添加自定义拦截器拦截器
     *
     * @param netWorkIntercepr
     * @return
     */
    public HttpConfig setNetWorkInterceptor(Interceptor netWorkIntercepr) {
        mNetWorkIntercepr = netWorkIntercepr;
        return this;
    }

    /**
     * Returns null until setNetWorkInterceptor has been called with a value.
     */
    public Interceptor getNetWorkInterceptr() {
        return mNetWorkIntercepr;
    }


}
