/*
 * Stand-in for the exchange's servers (not a copy of them): logging in on the web by scanning a
 * QR code with the app (index/ScanLoginActivity, NewHomeFragment2).
 * The web side (what a browser page would call; here for a console user or a test):
 *   /api/v1/scan/qr-code (device: the browser's name) -> {token, qr}: qr is the text the page
 *   shows as a QR code, {"type":"scan_login","data":{"token":...}};
 *   /api/v1/scan/qr-status (token) -> {status: waiting | scanned | confirmed | cancelled,
 *   web_token: the web session's token once confirmed}.
 * The app's side, each needing a logged-in user:
 *   URL_SCAN_LOGIN_INFO (token) -> the login waiting there (data/ScanLoginData: ip, device,
 *   location, token), now marked scanned by this user; URL_SCAN_LOGIN_CONFIRM (token) gives the web
 *   side a session of that user; URL_SCAN_LOGIN_CANCEL (token) ends it.
 * A QR is good for QR_MS.
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ScanLogins {
    private ScanLogins() {
    }

    static final long QR_MS = 3 * 60_000L;

    static final class Pending {
        final String token;
        final String ip;
        final String device;
        final long expires;
        volatile String status = "waiting";
        volatile String userId;
        volatile String webToken;

        Pending(String token, String ip, String device) {
            this.token = token;
            this.ip = ip;
            this.device = device;
            this.expires = System.currentTimeMillis() + QR_MS;
        }
    }

    private static final Map<String, Pending> PENDING = new ConcurrentHashMap<>();

    static void reset() {
        PENDING.clear();
    }

    static void register(Router r) {
        r.on("/api/v1/scan/qr-code", ScanLogins::newQr);
        r.on("/api/v1/scan/qr-status", q -> {
            Pending p = find(q);
            return Api.obj("status", p.status, "web_token", p.webToken == null ? "" : p.webToken);
        });
        r.on("/api/v1/getScanInfo", ScanLogins::info);
        r.on("/api/v1/user/scanLogin", ScanLogins::confirm);
        r.on("/api/v1/cancelScan", ScanLogins::cancel);
    }

    static Object newQr(Req q) {
        String token = AccountArea.newToken();
        // the stand-in listens on loopback: the browser is on the address it connected to
        String ip = q.raw.getRequestUrl() == null ? "127.0.0.1" : q.raw.getRequestUrl().host();
        Pending p = new Pending(token, ip, q.param("device", "Web browser"));
        PENDING.put(token, p);
        String qr = Api.GSON.toJson(Api.obj("type", "scan_login", "data", Api.obj("token", token)));
        Api.log("web login QR " + token + " for " + p.device);
        return Api.obj("token", token, "qr", qr);
    }

    private static Pending find(Req q) {
        Pending p = PENDING.get(q.need("token"));
        if (p == null || p.expires < System.currentTimeMillis()) throw new Api.ApiError(Api.FAILED, "The QR code has expired, please refresh it on the web");
        return p;
    }

    static Object info(Req q) {
        Accounts.User u = q.requireUser();
        Pending p = find(q);
        if (!"waiting".equals(p.status) && !u.id.equals(p.userId)) throw new Api.ApiError(Api.FAILED, "The QR code has been used");
        p.userId = u.id;
        p.status = "scanned";
        return Api.obj("ip", p.ip, "device", p.device, "location", location(p.ip), "token", p.token);
    }

    static Object confirm(Req q) {
        Accounts.User u = q.requireUser();
        Pending p = find(q);
        if (!"scanned".equals(p.status) || !u.id.equals(p.userId)) throw new Api.ApiError(Api.FAILED, "Scan the QR code again");
        p.webToken = Accounts.grant(u).token;
        p.status = "confirmed";
        Api.log("web login " + p.token + " confirmed by user " + u.id);
        return "success";
    }

    static Object cancel(Req q) {
        Accounts.User u = q.requireUser();
        Pending p = find(q);
        if (u.id.equals(p.userId) || "waiting".equals(p.status)) p.status = "cancelled";
        return "success";
    }

    private static String location(String ip) {
        return ip.startsWith("127.") || ip.equals("::1") || ip.startsWith("10.") || ip.startsWith("192.168.") ? "Local network" : "Unknown";
    }
}
