/*
 * Sorts each outgoing OkHttp request by the path of its URL and adds headers that depend on that
 * sort before passing it on. intercept asks getRequestType2 for a RequestType2, where the first
 * matching prefix test wins. FP, AliYun and NULL requests go through unchanged, the other kinds
 * get the common headers, and Spot requests also get device and Host headers. The common headers
 * are read from HttpConfig.getHeadParams() on every call, so changes there reach the next request.
 */
package com.ice.work.lib.biz;

import android.text.TextUtils;

import com.ice.work.lib.BaseApplication;
import com.ice.work.lib.HttpConfig;
import com.ice.work.lib.utils.BaseTools;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DefaultInterceptor implements Interceptor {

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    HttpUrl httpUrl = request.url();
    String url = httpUrl.url().toString();
    // Headers go onto a builder copy, and the rebuilt request is the one sent down the chain.
    Request.Builder requestBuilder = request.newBuilder();
    RequestType2 requestType2 = getRequestType2(url);
    switch (requestType2) {
      case FP:
        break;
      case NULL:
        break;
      case AliYun:
        break;
      case APISpot: {
        addCommonHeader(requestBuilder);
        break;
      }
      case OTC:
      case Futures:
      case CopyTrading: {
        addCommonHeader(requestBuilder);
        break;
      }
      case Spot: {
        addCommonHeader(requestBuilder);
        addSpotHeader(requestBuilder, httpUrl);
        break;
      }
    }
    return chain.proceed(requestBuilder.build());
  }

  /**
   * Builds one underscore-joined string, e.g. android_<app version>_<brand> <model>_<OS
   * release>_<device id>, then a comma and a second BaseApplication id. Host is set to the URL's
   * host name without a port.
   */
  private void addSpotHeader(Request.Builder requestBuilder, HttpUrl httpUrl) {
    String deviceInfo = "android" + "_" + BaseApplication.getInstance().getAppVersion() + "_" +
        BaseTools.getPhoneBrand() + " " + BaseTools.getPhoneModel() + "_" +
        BaseTools.getVersionRelease() + "_" + BaseApplication.getInstance().getDevicesId() + ","
        + BaseApplication.getInstance().getOneSignalUserId();
    requestBuilder.addHeader("X-DEVICE-INFO", deviceInfo);
    requestBuilder.addHeader("Host", httpUrl.host());
  }

  /**
   * Skips any entry whose key or value is empty, then always appends the api-version header.
   */
  private void addCommonHeader(Request.Builder requestBuilder) {
    Map<String, String> headersParams = HttpConfig.getHeadParams();
    Set<Entry<String, String>> entries = headersParams.entrySet();
    for (Entry<String, String> entry : entries) {
      String key = entry.getKey();
      String value = entry.getValue();
      if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
        continue;
      }
      // The configured Authorization is added only when the request has none yet, so a token set
      // on the individual call wins. build() is called here just to read the current headers.
      if (key.equals("Authorization")) {
        if (requestBuilder.build().headers("Authorization").isEmpty()) {
          requestBuilder.addHeader(entry.getKey(), entry.getValue());
        }
      } else {
        // addHeader appends rather than replaces, so a name already on the request is sent with
        // both values.
        requestBuilder.addHeader(entry.getKey(), entry.getValue());
      }
    }
    requestBuilder.addHeader("api-version", "2002");
  }

  /**
   * The first match wins, so order matters: /api/v1/user is APISpot although it also starts with
   * /api/v1 (Spot). A string java.net.URL cannot parse yields NULL.
   */
  public static RequestType2 getRequestType2(String url) {
    RequestType2 requestType;
    try {
      URL url1 = new URL(url);
      String path = url1.getPath();
      if (isFpRequest(path)) {
        requestType = RequestType2.FP;

      } else if (isOTCRequest(path)) {
        requestType = RequestType2.OTC;
      } else if (isCopyTradingRequest(path)) {
        requestType = RequestType2.CopyTrading;
      } else if (isAPISpotRequest(path)) {
        requestType = RequestType2.APISpot;
      } else if (isSpotRequest(path)) {
        requestType = RequestType2.Spot;
      } else if (isFutures(path)) {
        requestType = RequestType2.Futures;
      } else if (isAliYun(path)) {
        requestType = RequestType2.AliYun;
      } else {
        requestType = RequestType2.NULL;
      }
    } catch (MalformedURLException e) {
      requestType = RequestType2.NULL;
    }

    return requestType;
  }

  private static boolean isFpRequest(String path) {
    return path.startsWith("/api/ja3");
  }

  private static boolean isOTCRequest(String path) {
    return path.startsWith("/otc/api/v1");
  }

  private static boolean isCopyTradingRequest(String path) {
    return path.startsWith("/api/user");
  }

  private static boolean isAPISpotRequest(String path) {
    return path.startsWith("/v1/home") ||
        path.startsWith("/message/api/user") ||
        path.startsWith("/api/v1/user") ||
        path.startsWith("/api/sms-check") ||
        path.startsWith("/price/price-alerts");
  }

  private static boolean isSpotRequest(String path) {
    return path.startsWith("/api/v1") ||
        path.startsWith("/api/v10") ||
        path.startsWith("/api/activity") ||
        path.startsWith("/api/v4");
  }

  private static boolean isFutures(String path) {
    return path.startsWith("/future/api") || path.startsWith("/bonus/api/ticket/v2");
  }

  private static boolean isAliYun(String path) {
    return path.startsWith("/static/icon.json");
  }

  /**
   * NULL means no known prefix matched or the URL was malformed, and intercept leaves such
   * requests untouched.
   */
  public enum RequestType2 {
    Futures,
    Spot,
    OTC,
    CopyTrading,
    APISpot,
    AliYun,
    FP,
    NULL
  }

}
