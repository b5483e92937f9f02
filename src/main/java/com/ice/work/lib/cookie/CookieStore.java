/*
 * Declares how okhttp cookies are kept per HttpUrl: saving one or many, reading them back by url
 * or all at once, and removing a single cookie, a url's cookies or every cookie, where each
 * removal reports a boolean result.
 */
package com.ice.work.lib.cookie;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {

    /**
     * 保存url下所有的cookie
     */
    void saveCookie(HttpUrl url, List<Cookie> cookie);

    /**
     * 保存url下的cookie
     */
    void saveCookie(HttpUrl url,Cookie cookie);

    /**
     * 读取url下所有的cookie
     */
    List<Cookie> loadCookie(HttpUrl url);

    /**
     * 获取所有的cookie
     */
    List<Cookie> getAllCookie();

    /**
     * 获取url下所有的指定cookie
     */
    List<Cookie> getCookie(HttpUrl url);

    /**
     * 删除和url下指定的cookie
     */
    boolean removeCookie(HttpUrl url, Cookie cookie);

    /**
     * 删除url下的所有cookie
     */
    boolean removeCookie(HttpUrl url);

    /**
     * 删除所有cookie
     */
    boolean removeAllCookie();
}
