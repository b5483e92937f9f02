/*
 * Keeps one client's cookies in memory and returns those whose domain, path and secure flag match
 * each request URL.
 */
package com.ice.work.lib.biz;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class SimpleCookieJar implements CookieJar {

    private final List<Cookie> allCookies = new ArrayList<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Cookies are appended as received and never removed, and matches does not check expiry.
        allCookies.addAll(cookies);

    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> list = new ArrayList<>();
        for (Cookie cookie :
                allCookies) {
            if (cookie.matches(url)) {
                list.add(cookie);
            }
        }
        return list;
    }

}
