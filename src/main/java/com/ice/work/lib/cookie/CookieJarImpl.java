/*
 * Passes okhttp's cookie calls straight to the CookieStore given at construction; the jar itself
 * holds no cookies.
 */
package com.ice.work.lib.cookie;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * okhttp's cookie jar over a CookieStore: cookies a response sets are kept and sent with the next
 * request to the same URL.
 */
public class CookieJarImpl implements CookieJar {

    private final CookieStore cookieStore;

    public CookieJarImpl(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    /**
     * Both methods are synchronized on the jar, so saving and loading never overlap through one
     * instance.
     */
    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieStore.saveCookie(url, cookies);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        return cookieStore.loadCookie(url);
    }
}
