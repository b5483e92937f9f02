/*
 * Stand-in for the exchange's servers (not a copy of them): the Home tab's answers
 * (index/home/parent/NewHomePresenter2, home/article, index/mail, index/ScanLoginActivity), from
 * stubs/server/home.json and per-user state:
 *   URL_BANNER: [{jumpUrlStr, imageUrl, titleStr, categoryStr}] (data/BannerData);
 *   URL_ANNOUNCE (GET offset, limit, type): {data:[{title, resume, time}], total, offset, limit};
 *   URL_MAIL_LIST (GET type 0 = all, offset, limit): the user's mails, newest first, as MailData;
 *   URL_MAIL_UNREAD_COUNT: [{type, count}] per mail type; URL_MAIL_READ (id, or type): marks read;
 *   URL_HOME as StartArea answers it, unless failHome(n) made the next n requests fail (503);
 *   URL_SCAN_LOGIN_INFO (token) / URL_SCAN_LOGIN_CONFIRM / URL_SCAN_LOGIN_CANCEL: a web login
 *   waiting for the app (made by newScanLogin, as a web page showing its QR code would).
 * A new account's inbox starts with home.json's welcome mails; mail() adds one (other areas may
 * call it) and tells the user's inner socket ({"payload":"mail"} on the PrivateSingle channel).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class HomeArea {
    private HomeArea() {
    }

    private static volatile JsonObject home;
    /** How many of the next URL_HOME requests fail (HTTP 503), as when the server is down. */
    private static final AtomicInteger HOME_FAILURES = new AtomicInteger();
    private static final AtomicInteger MAIL_IDS = new AtomicInteger(1000);
    /** Web logins waiting for the app: token -> {ip, device, location, state, userId}. */
    static final Map<String, Map<String, Object>> SCANS = new ConcurrentHashMap<>();

    public static void register(Router r) {
        try {
            home = JsonParser.parseString(new String(Files.readAllBytes(StandIn.dataDir().resolve("home.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stubs/server/home.json: " + e, e);
        }
        SCANS.clear();
        HOME_FAILURES.set(0);
        r.on("/v1/home", q -> {
            if (HOME_FAILURES.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                return new okhttp3.mockwebserver.MockResponse().setResponseCode(503).setBody("service unavailable");
            }
            return StartArea.home(q);
        });
        r.on("/api/v1/banner", q -> home.get("banners"));
        r.on("/api/v4/articleList", HomeArea::articles);
        r.on("/message/api/user/internal/message/list", HomeArea::mailList);
        r.on("/message/api/user/internal/message/unread/count", HomeArea::unread);
        r.on("/message/api/user/internal/message/readed", HomeArea::read);
        r.on("/api/v1/getScanInfo", HomeArea::scanInfo);
        r.on("/api/v1/user/scanLogin", q -> scanEnd(q, "confirmed"));
        r.on("/api/v1/cancelScan", q -> scanEnd(q, "cancelled"));
    }

    static Object articles(Req q) {
        JsonArray all = home.getAsJsonArray("articles");
        int offset = Math.max(1, (int) q.num("offset", 1)), limit = Math.max(1, (int) q.num("limit", 10));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        List<Object> page = new ArrayList<>();
        for (int i = (offset - 1) * limit; i < all.size() && page.size() < limit; i++) {
            JsonObject a = all.get(i).getAsJsonObject();
            long at = System.currentTimeMillis() - a.get("days_ago").getAsLong() * 86_400_000L;
            page.add(Api.obj("title", a.get("title").getAsString(), "resume", a.get("resume").getAsString(), "time", day.format(new Date(at))));
        }
        return Api.obj("data", page, "total", all.size(), "offset", offset, "limit", limit);
    }

    /** The user's mails, newest first; a new account gets the welcome mails. */
    static List<Map<String, Object>> mails(Accounts.User u) {
        return u.data("mails", () -> {
            List<Map<String, Object>> list = new CopyOnWriteArrayList<>();
            long now = System.currentTimeMillis() / 1000;
            for (JsonElement e : home.getAsJsonArray("welcome_mails")) {
                JsonObject m = e.getAsJsonObject();
                list.add(newMail(m.get("type").getAsInt(), m.get("title").getAsString(), m.get("content").getAsString(),
                        m.get("jump_type").getAsInt(), str(m, "symbol"), str(m, "link"), now - list.size() * 60));
            }
            return list;
        });
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : null;
    }

    private static Map<String, Object> newMail(int type, String title, String content, int jumpType, String symbol, String link, long time) {
        Map<String, Object> m = new ConcurrentHashMap<>(Api.obj("id", MAIL_IDS.incrementAndGet(), "task_id", 0, "type", type,
                "title", title, "content", content, "time", time, "is_read", 1, "jump_type", jumpType));
        if (symbol != null) m.put("symbol", symbol);
        if (link != null) m.put("link", link);
        return m;
    }

    /** Puts a mail into the user's inbox and tells the app over the inner socket. */
    public static void mail(Accounts.User u, int type, String title, String content, int jumpType, String symbol, String link) {
        mails(u).add(0, newMail(type, title, content, jumpType, symbol, link, System.currentTimeMillis() / 1000));
        InnerSocket.push(u.id, InnerSocket.PRIVATE_SINGLE, "{\"payload\":\"mail\"}");
    }

    private static boolean ofType(Map<String, Object> m, int type) {
        return type == 0 || ((Integer) m.get("type")) == type;
    }

    static Object mailList(Req q) {
        List<Map<String, Object>> all = mails(q.requireUser());
        int type = (int) q.num("type", 0);
        int offset = Math.max(1, (int) q.num("offset", 1)), limit = Math.max(1, (int) q.num("limit", 10));
        List<Map<String, Object>> sel = new ArrayList<>();
        for (Map<String, Object> m : all) if (ofType(m, type)) sel.add(m);
        List<Object> page = new ArrayList<>();
        for (int i = (offset - 1) * limit; i < sel.size() && page.size() < limit; i++) page.add(sel.get(i));
        return Api.obj("data", page, "total", sel.size(), "offset", offset, "limit", limit);
    }

    static Object unread(Req q) {
        Map<Integer, Integer> counts = new java.util.TreeMap<>();
        for (Map<String, Object> m : mails(q.requireUser())) {
            if (((Integer) m.get("is_read")) != 2) counts.merge((Integer) m.get("type"), 1, Integer::sum);
        }
        List<Object> out = new ArrayList<>();
        counts.forEach((t, c) -> out.add(Api.obj("type", t, "count", c)));
        return out;
    }

    static Object read(Req q) {
        List<Map<String, Object>> all = mails(q.requireUser());
        String id = q.param("id");
        int type = (int) q.num("type", 0);
        int n = 0;
        for (Map<String, Object> m : all) {
            boolean hit = id != null && !id.isEmpty() ? String.valueOf(m.get("id")).equals(id) : ofType(m, type);
            if (hit && ((Integer) m.get("is_read")) != 2) {
                m.put("is_read", 2);
                n++;
            }
        }
        if (id != null && !id.isEmpty() && n == 0 && all.stream().noneMatch(m -> String.valueOf(m.get("id")).equals(id))) {
            throw new Api.ApiError(Api.FAILED, "Message not found");
        }
        return Api.obj("read", n);
    }

    /** The next n requests of the start's home data (URL_HOME) fail with HTTP 503. */
    public static void failHome(int n) {
        HOME_FAILURES.set(n);
    }

    /** A web page's login request waiting for the app to scan its QR code; returns the code's token. */
    public static String newScanLogin(String ip, String device, String location) {
        String token = UUID.randomUUID().toString();
        SCANS.put(token, new ConcurrentHashMap<>(Api.obj("ip", ip, "device", device, "location", location, "state", "waiting")));
        Api.log("web login waiting for a scan: token " + token);
        return token;
    }

    /** waiting, confirmed or cancelled; null for an unknown token. */
    public static Object scanState(String token) {
        Map<String, Object> s = SCANS.get(token);
        return s == null ? null : s.get("state");
    }

    static Map<String, Object> scan(Req q) {
        q.requireUser();
        Map<String, Object> s = SCANS.get(q.param("token", ""));
        if (s == null || !"waiting".equals(s.get("state"))) throw new Api.ApiError(Api.FAILED, "QR code expired");
        return s;
    }

    static Object scanInfo(Req q) {
        Map<String, Object> s = scan(q);
        return Api.obj("ip", s.get("ip"), "device", s.get("device"), "location", s.get("location"), "token", q.param("token"));
    }

    static Object scanEnd(Req q, String state) {
        Map<String, Object> s = scan(q);
        s.put("state", state);
        s.put("userId", q.requireUser().id);
        Api.log("web login " + state + " by user " + q.requireUser().id);
        return "success";
    }
}
