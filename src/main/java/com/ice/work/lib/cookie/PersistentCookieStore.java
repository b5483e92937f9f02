/*
 * Keeps okhttp cookies per host, in a HashMap of per-host maps, and mirrors every change into one
 * SharedPreferences file. The constructor rebuilds the maps from the file. saveCookie adds or
 * deletes one cookie, loadCookie returns matching cookies and drops expired ones on the way, and
 * the remove methods delete from memory and from the file together. Every change also rewrites the
 * host's comma-joined key list, which keeps the list and the per-cookie entries in step. All
 * public methods are synchronized on the store, since the outer HashMap is not thread-safe.
 */
package com.ice.work.lib.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies per host, kept in memory and in SharedPreferences so they outlive the process. Each
 * host's entry lists its cookie keys; each cookie is stored as a hex string of its
 * SerializableHttpCookie form.
 */
public class PersistentCookieStore implements CookieStore {

    /**
     * This is the preferences file name, and removeAllCookie clears the whole file.
     */
    private static final String COOKIE_PREFS = "CookiePrefsFile";
    /**
     * Marks per-cookie entries; entries without this prefix are host key lists.
     */
    private static final String COOKIE_NAME_PREFIX = "cookie_";

    /**
     * Maps host to (token to cookie). It is filled by the constructor and kept in step with the
     * file.
     */
    private final Map<String, ConcurrentHashMap<String, Cookie>> cookies = new HashMap<>();
    private final SharedPreferences cookiePrefs;

    public PersistentCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
            String host = entry.getKey();
            // Cookie entries and any non-string values are skipped, so only host lists build maps.
            if (host.startsWith(COOKIE_NAME_PREFIX) || !(entry.getValue() instanceof String)) {
                continue;
            }
            ConcurrentHashMap<String, Cookie> hostCookies = new ConcurrentHashMap<>();
            // Each listed key is looked up under the prefix. A missing or unreadable entry is left
            // out, but the host's map is still created even if it ends up empty.
            for (String name : TextUtils.split((String) entry.getValue(), ",")) {
                Cookie cookie = decodeCookie(cookiePrefs.getString(COOKIE_NAME_PREFIX + name, null));
                if (cookie != null) {
                    hostCookies.put(name, cookie);
                }
            }
            cookies.put(host, hostCookies);
        }
    }

    private static String cookieToken(Cookie cookie) {
        // The token joins the name, "@", the domain and the path; for example, name sid, domain d
        // and path / give "sid@d/". Cookies that differ only in value therefore replace each
        // other.
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    private static boolean isExpired(Cookie cookie) {
        // expiresAt is in epoch milliseconds and is compared with the current time.
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> cookieList) {
        // Each cookie goes through the single-cookie overload, which applies its own edit.
        for (Cookie cookie : cookieList) {
            saveCookie(url, cookie);
        }
    }

    /**
     * A cookie that arrives already expired deletes the stored one of the same name.
     */
    @Override
    public synchronized void saveCookie(HttpUrl url, Cookie cookie) {
        String host = url.host();
        ConcurrentHashMap<String, Cookie> hostCookies = cookies.get(host);
        if (hostCookies == null) {
            hostCookies = new ConcurrentHashMap<>();
            cookies.put(host, hostCookies);
        }
        String token = cookieToken(cookie);
        SharedPreferences.Editor editor = cookiePrefs.edit();
        // The stored copy is removed from memory and from the file under the same token.
        if (isExpired(cookie)) {
            hostCookies.remove(token);
            editor.remove(COOKIE_NAME_PREFIX + token);
        } else {
            hostCookies.put(token, cookie);
            editor.putString(COOKIE_NAME_PREFIX + token, encodeCookie(new SerializableHttpCookie(cookie)));
        }
        // The key list is rewritten from the map after every save, removals included, so an
        // emptied host keeps an empty list entry.
        editor.putString(host, TextUtils.join(",", hostCookies.keySet()));
        // apply() updates the in-memory preferences at once and writes the file in the background.
        editor.apply();
    }

    /**
     * The unexpired cookies of the URL's host that match the URL; expired ones are dropped.
     */
    @Override
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        ConcurrentHashMap<String, Cookie> hostCookies = cookies.get(url.host());
        // An unknown host gives an empty list, never null.
        if (hostCookies == null) {
            return result;
        }
        // The loop iterates a copy because removeCookie changes the host's map during it. The call
        // is synchronized on the same store, so this reentrant call goes through.
        for (Cookie cookie : new ArrayList<>(hostCookies.values())) {
            if (isExpired(cookie)) {
                removeCookie(url, cookie);
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    @Override
    public synchronized List<Cookie> getAllCookie() {
        // Returns every host's cookies with no expiry check and no URL matching.
        List<Cookie> result = new ArrayList<>();
        for (ConcurrentHashMap<String, Cookie> hostCookies : cookies.values()) {
            result.addAll(hostCookies.values());
        }
        return result;
    }

    @Override
    public synchronized List<Cookie> getCookie(HttpUrl url) {
        ConcurrentHashMap<String, Cookie> hostCookies = cookies.get(url.host());
        // Returns a copy of the host's cookies, expired ones included, without matching against
        // the URL.
        return hostCookies == null ? new ArrayList<>() : new ArrayList<>(hostCookies.values());
    }

    @Override
    public synchronized boolean removeCookie(HttpUrl url, Cookie cookie) {
        String host = url.host();
        ConcurrentHashMap<String, Cookie> hostCookies = cookies.get(host);
        String token = cookieToken(cookie);
        // Returns false when the host or the token is not stored, and nothing is written in that
        // case.
        if (hostCookies == null || hostCookies.remove(token) == null) {
            return false;
        }
        cookiePrefs.edit()
                .remove(COOKIE_NAME_PREFIX + token)
                .putString(host, TextUtils.join(",", hostCookies.keySet()))
                .apply();
        return true;
    }

    @Override
    public synchronized boolean removeCookie(HttpUrl url) {
        String host = url.host();
        // Removes the host's map, every cookie entry it lists, and then its key list.
        ConcurrentHashMap<String, Cookie> hostCookies = cookies.remove(host);
        if (hostCookies == null) {
            return false;
        }
        SharedPreferences.Editor editor = cookiePrefs.edit();
        for (String token : hostCookies.keySet()) {
            editor.remove(COOKIE_NAME_PREFIX + token);
        }
        editor.remove(host).apply();
        return true;
    }

    @Override
    public synchronized boolean removeAllCookie() {
        // clear() wipes every key in the file, host lists and cookie entries alike.
        cookies.clear();
        cookiePrefs.edit().clear().apply();
        return true;
    }

    private static String encodeCookie(SerializableHttpCookie cookie) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The SerializableHttpCookie wrapper is written with Java serialization, and a write
        // failure gives null.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(cookie);
        } catch (IOException e) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes.toByteArray()) {
            // Masking with 0xff keeps a negative byte to two digits; for example, -84 becomes 172
            // and is written "ac".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static Cookie decodeCookie(String hex) {
        // A string of odd length cannot be made of whole hex pairs, so it gives null.
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each two-character pair is parsed in base 16 and narrowed back to a byte; for
            // example, "ac" gives 172, which is stored as -84.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            // A read or class failure gives null, so the constructor skips that cookie.
            return ((SerializableHttpCookie) in.readObject()).getCookie();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
}
