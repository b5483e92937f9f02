/*
 * Keeps one process-wide Retrofit and builds the OkHttp client behind it. Calls must come in
 * order: init stores the context, then getInstance().setHttpConfig builds client and Retrofit
 * once, and only then can getServerServiceApi or getCustomApi create service proxies. Earlier
 * calls throw IllegalStateException.
 */
package com.ice.work.lib.biz;

import android.content.Context;

import com.elvishew.xlog.XLog;
import com.ice.work.lib.HttpConfig;
import com.ice.work.lib.cookie.CookieJarImpl;
import com.ice.work.lib.cookie.PersistentCookieStore;
import com.ice.work.lib.serviceapi.IServiceApi;

import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public class HttpManager {

  private static HttpManager           httpInstance;
  private        Context               mContext;
  private        Retrofit mCommonRetrofit;

  private HttpManager(Context context) {
    this.mContext = context;
  }

  /**
   * Only the first call creates the instance; later calls keep the first context and just log.
   */
  public static void init(Context context) {
    if (httpInstance == null) {
      synchronized (HttpManager.class) {
        if (httpInstance == null) {
          httpInstance = new HttpManager(context);
        }
      }
    }
    XLog.d("init HttpManager");
  }

  public void setHttpConfig(HttpConfig httpConfig, String temp, String str, boolean isTestNet,NetworkStatusIntercept.OnNetWorkCodeIllegal onNetWorkCodeIllegal) {
    // Built once, so a later call with another config changes nothing: base URL, timeouts and
    // interceptors stay as first set.
    if (mCommonRetrofit == null) {
      mCommonRetrofit = getRetrofit(httpConfig, temp, str, isTestNet,onNetWorkCodeIllegal);
    }
  }

  public static HttpManager getInstance() {
    if (httpInstance == null) {
      throw new IllegalStateException("You Have not init HttpManager");
    }
    return httpInstance;
  }

  private OkHttpClient getHeaderClient(HttpConfig httpConfig, String temp, String str,
      boolean isTestNet,NetworkStatusIntercept.OnNetWorkCodeIllegal onNetWorkCodeIllegal) {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    // The cache sits in the context's cache directory with the configured size. The config's
    // network interceptor is added only in this branch, so it is absent when caching is off.
    if (httpConfig.isCacheEnable()) {
      Cache cache = new Cache(mContext.getCacheDir(), httpConfig.getCacheSize());
      builder.cache(cache);
      if (httpConfig.getNetWorkInterceptr() != null){
        builder.addNetworkInterceptor(httpConfig.getNetWorkInterceptr());
      }
    }
    // PersistentCookieStore keeps cookies through the context; SimpleCookieJar holds them in
    // memory for this client only.
    if (httpConfig.isCookiePersistance()) {
      builder.cookieJar(new CookieJarImpl(new PersistentCookieStore(mContext)));//持久化管理cookie
    } else {
      builder.cookieJar(new SimpleCookieJar());//一次性cookie
    }
    NetworkStatusIntercept networkStatusIntercept = new NetworkStatusIntercept();
    networkStatusIntercept.setListener(onNetWorkCodeIllegal);

    // Application interceptors run in the order added: DefaultInterceptor adds headers first, so
    // LogInterceptor logs the final headers, and NetworkStatusIntercept sees the response first on
    // the way back. Timeouts are in seconds.
    return builder.addInterceptor(new DefaultInterceptor())
        .addInterceptor(new LogInterceptor()).addInterceptor(networkStatusIntercept)
        .readTimeout(httpConfig.getReadTimeOut(), TimeUnit.SECONDS)
        .writeTimeout(httpConfig.getWriteTimeout(), TimeUnit.SECONDS)
        .connectTimeout(httpConfig.getConnectTimeOut(), TimeUnit.SECONDS)
        .build();
  }

  public IServiceApi getServerServiceApi() {
    if (mCommonRetrofit == null) {
      throw new IllegalStateException("you have not init HttpManager");
    }
    // create returns a new proxy on each call, and all proxies share the one client.
    return mCommonRetrofit.create(IServiceApi.class);
  }

  public <T> T getCustomApi(Class<T> clazz) {
    if (mCommonRetrofit == null) {
      throw new IllegalStateException("you have not init HttpManager");
    }
    return mCommonRetrofit.create(clazz);
  }

  private Retrofit getRetrofit(HttpConfig httpConfig, String temp, String str, boolean isTestNet,NetworkStatusIntercept.OnNetWorkCodeIllegal onNetWorkCodeIllegal) {
    // Bodies are converted with fastjson, and service methods may return RxJava2 types.
    return new Retrofit.Builder()
        .baseUrl(httpConfig.getBaseUrl())
        .client(getHeaderClient(httpConfig, temp, str, isTestNet,onNetWorkCodeIllegal))
        .addConverterFactory(FastJsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build();
  }
}
