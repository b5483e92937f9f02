/*
 * Stand-in for the exchange's servers (not a copy of them): one request as a handler of the
 * stand-in sees it. Parameters come from the query, a form body or a JSON object body, whichever
 * the program used; the session comes from "Authorization: Bearer <token>" (HttpConfig).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

public final class Req {
    public final RecordedRequest raw;
    public final String method;
    /** Host the program called (Host header, without port), e.g. "api-spot.tradehub.example". */
    public final String host;
    /** Path without query, e.g. "/api/v1/login". */
    public final String path;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final Map<String, String> form = new LinkedHashMap<>();
    /** Body as sent (form, JSON or multipart), and as text. */
    public final byte[] bodyBytes;
    public final String body;
    private JsonElement json;

    Req(RecordedRequest r) {
        raw = r;
        method = r.getMethod() == null ? "GET" : r.getMethod();
        String h = r.getHeader("Host");
        host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
        String full = r.getPath() == null ? "/" : r.getPath();
        HttpUrl url = HttpUrl.parse("https://stand-in" + full);
        path = url == null ? full : url.encodedPath();
        if (url != null) {
            for (String n : url.queryParameterNames()) query.put(n, url.queryParameter(n));
        }
        bodyBytes = r.getBodySize() > 0 ? r.getBody().readByteArray() : new byte[0];
        body = new String(bodyBytes, StandardCharsets.UTF_8);
        String type = r.getHeader("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (type.startsWith("application/x-www-form-urlencoded") && !body.isEmpty()) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(dec(k), dec(v));
            }
        } else if (type.startsWith("application/json") && !body.isEmpty()) {
            try {
                json = JsonParser.parseString(body);
            } catch (RuntimeException e) {
                json = null;
            }
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** The JSON body (object or array), or null. */
    public JsonElement json() {
        return json;
    }

    /** Query, then form, then a top-level field of a JSON object body; null when absent. */
    public String param(String name) {
        if (query.containsKey(name)) return query.get(name);
        if (form.containsKey(name)) return form.get(name);
        if (json != null && json.isJsonObject()) {
            JsonElement e = ((JsonObject) json).get(name);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return null;
    }

    public String param(String name, String def) {
        String v = param(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public double num(String name, double def) {
        try {
            return Double.parseDouble(param(name, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A parameter the request must carry; refused with the envelope's failure otherwise. */
    public String need(String name) {
        String v = param(name);
        if (v == null || v.isEmpty()) throw new Api.ApiError(Api.FAILED, "Missing parameter: " + name);
        return v;
    }

    /** The path after a registered prefix, e.g. "BTC_USDT" for "/future/api/v1/deals/BTC_USDT". */
    public String tail(String prefix) {
        return path.startsWith(prefix) ? path.substring(prefix.length()) : "";
    }

    public String header(String name) {
        return raw.getHeader(name);
    }

    /** The bearer token the program sent, or null. */
    public String token() {
        String a = raw.getHeader("Authorization");
        if (a == null) return null;
        a = a.trim();
        if (a.regionMatches(true, 0, "Bearer ", 0, 7)) a = a.substring(7).trim();
        return a.isEmpty() ? null : a;
    }

    /** The logged-in user, or null when the request carries no valid session. */
    public Accounts.User user() {
        Accounts.Session s = Accounts.session(token());
        return s == null || s.pending ? null : Accounts.byId(s.userId);
    }

    /**
     * The logged-in user; without one the request is refused with the token-expiry answer the
     * program reacts to (see Router.refuse).
     */
    public Accounts.User requireUser() {
        Accounts.User u = user();
        if (u != null) return u;
        String t = token();
        if (t == null) throw new Api.ApiError(Api.TOKEN_INVALID, "Please log in", 401);
        throw new Api.ApiError(Api.LOGIN_EXPIRED, "Your login has expired, please log in again", 401);
    }

    /** The session of a temporary (first-step) token or a full one; refused when unknown. */
    public Accounts.Session requireSession() {
        Accounts.Session s = Accounts.session(token());
        if (s == null) throw new Api.ApiError(Api.LOGIN_EXPIRED, "Your login has expired, please log in again", 401);
        return s;
    }

    @Override
    public String toString() {
        return method + " " + host + path;
    }
}
