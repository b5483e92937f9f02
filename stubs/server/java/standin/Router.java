/*
 * Stand-in for the exchange's servers (not a copy of them): the MockWebServer Dispatcher of the
 * stand-in. A registry of path -> handler (exact paths and path prefixes, any host), websocket
 * upgrades by path, and the answer envelope chosen by path the way the program's
 * DefaultInterceptor.getRequestType2 / ApiDisposable read it:
 *   Spot, APISpot, OTC, AliYun paths: {"code":0,"message":"","result":<data>}  (400/401 token expired, 11011 login expired)
 *   Futures paths (/future/api, /bonus/api/ticket/v2): {"code":0,"success":true,"message":"","data":<data>}
 *   Copy trading paths (/api/user): {"code":200,"msg":"","data":<data>}
 *   anything else (and /api/ja3): the handler's answer as it is.
 * A later registration of the same path replaces the earlier one, so an area can take over a path.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class Router extends Dispatcher {

    /** What a handler does with one request: returns the data to wrap (a map, list, string, ...), a Raw, or a MockResponse. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Creates the server side of one websocket connection. */
    public interface Socket {
        WebSocketListener open(Req r);
    }

    /** An answer sent as it is, without the envelope. */
    public static final class Raw {
        final String type;
        final byte[] bytes;

        public Raw(String contentType, byte[] bytes) {
            this.type = contentType;
            this.bytes = bytes;
        }

        public static Raw json(Object o) {
            return new Raw("application/json; charset=utf-8", Api.GSON.toJson(o).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    public enum Kind { SPOT, FUTURES, COPY, RAW }

    private final Map<String, Handler> exact = new ConcurrentHashMap<>();
    private final List<String[]> prefixes = new CopyOnWriteArrayList<>();
    private final Map<String, Handler> prefixHandlers = new ConcurrentHashMap<>();
    private final List<Handler> fallbacks = new CopyOnWriteArrayList<>();
    private final Map<String, Socket> sockets = new ConcurrentHashMap<>();

    /** Registers an exact path for any method, e.g. on("/api/v1/login", r -> ...). */
    public Router on(String path, Handler h) {
        exact.put(path, h);
        return this;
    }

    /** Registers every path under a prefix, e.g. prefix("/future/api/v1/deals/", ...); the longest prefix wins. */
    public Router prefix(String pathPrefix, Handler h) {
        if (!prefixHandlers.containsKey(pathPrefix)) prefixes.add(new String[]{pathPrefix});
        prefixHandlers.put(pathPrefix, h);
        return this;
    }

    /** Tried in order when no path matches; returns null to pass. */
    public Router fallback(Handler h) {
        fallbacks.add(h);
        return this;
    }

    /** Registers a websocket endpoint by path, e.g. socket("/ws", ...). */
    public Router socket(String path, Socket s) {
        sockets.put(path, s);
        return this;
    }

    /** The envelope the program expects for a path (DefaultInterceptor.getRequestType2). */
    public static Kind kindOf(String path) {
        if (path.startsWith("/api/ja3")) return Kind.RAW;
        if (path.startsWith("/otc/api/v1")) return Kind.SPOT;
        if (path.startsWith("/api/user")) return Kind.COPY;
        if (path.startsWith("/v1/home") || path.startsWith("/message/api/user") || path.startsWith("/api/v1/user")
                || path.startsWith("/api/sms-check") || path.startsWith("/price/price-alerts")) return Kind.SPOT;
        if (path.startsWith("/api/v1") || path.startsWith("/api/activity") || path.startsWith("/api/v4")) return Kind.SPOT;
        if (path.startsWith("/future/api") || path.startsWith("/bonus/api/ticket/v2")) return Kind.FUTURES;
        if (path.startsWith("/static/icon.json")) return Kind.SPOT;
        return Kind.RAW;
    }

    @Override
    public MockResponse dispatch(RecordedRequest rr) {
        Req r;
        try {
            r = new Req(rr);
        } catch (RuntimeException e) {
            return new MockResponse().setResponseCode(400);
        }
        try {
            String upgrade = rr.getHeader("Upgrade");
            if (upgrade != null && upgrade.equalsIgnoreCase("websocket")) {
                Socket s = sockets.get(r.path);
                if (s == null) return notFound(r);
                Api.log("websocket " + r.host + r.path);
                return new MockResponse().withWebSocketUpgrade(s.open(r));
            }
            Handler h = exact.get(r.path);
            if (h == null) {
                String best = null;
                for (String[] p : prefixes) {
                    if (r.path.startsWith(p[0]) && (best == null || p[0].length() > best.length())) best = p[0];
                }
                if (best != null) h = prefixHandlers.get(best);
            }
            Object out = null;
            boolean handled = false;
            if (h != null) {
                out = h.handle(r);
                handled = true;
            } else {
                for (Handler f : fallbacks) {
                    out = f.handle(r);
                    if (out != null) {
                        handled = true;
                        break;
                    }
                }
            }
            if (!handled) return notFound(r);
            return answer(r, out);
        } catch (Api.ApiError e) {
            return refuse(r, e);
        } catch (Exception e) {
            Api.log("error in " + r + ": " + e);
            e.printStackTrace(System.out);
            return refuse(r, new Api.ApiError(Api.FAILED, "Server error: " + e.getMessage()));
        }
    }

    private MockResponse notFound(Req r) {
        Api.log("no route: " + r);
        return new MockResponse().setResponseCode(404).setBody("not found: " + r.path);
    }

    /** Wraps a handler's data in the envelope of its path. */
    static MockResponse answer(Req r, Object out) {
        if (out instanceof MockResponse) return (MockResponse) out;
        if (out instanceof Raw) {
            Raw raw = (Raw) out;
            return new MockResponse().setHeader("Content-Type", raw.type).setHeader("Cache-Control", "no-store")
                    .setBody(new Buffer().write(raw.bytes));
        }
        Object env;
        switch (kindOf(r.path)) {
            case SPOT:
                env = Api.obj("code", Api.OK, "message", "success", "result", out);
                break;
            case FUTURES:
                env = Api.obj("code", 0, "success", true, "message", "success", "data", out);
                break;
            case COPY:
                env = Api.obj("code", 200, "msg", "success", "data", out);
                break;
            default:
                env = out;
        }
        return json(200, env);
    }

    /**
     * A refusal in the envelope of its path. Token problems (401 / 11011) go in the spot envelope's
     * code; the futures and copy-trading envelopes can't say it, so those get HTTP 401, which
     * ApiDisposable.onError also takes as an expired token.
     */
    static MockResponse refuse(Req r, Api.ApiError e) {
        Kind k = kindOf(r.path);
        if (e.httpStatus != 0 && k != Kind.SPOT) {
            return json(e.httpStatus, Api.obj("code", e.code, "success", false, "message", e.getMessage(), "msg", e.getMessage()));
        }
        Object env;
        switch (k) {
            case FUTURES:
                env = Api.obj("code", e.code, "success", false, "message", e.getMessage());
                break;
            case COPY:
                env = Api.obj("code", e.code, "msg", e.getMessage());
                break;
            default:
                env = Api.obj("code", e.code, "message", e.getMessage(), "result", null);
        }
        Api.log("refused " + r + ": " + e.code + " " + e.getMessage());
        return json(200, env);
    }

    private static MockResponse json(int status, Object body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setHeader("Cache-Control", "no-store")
                .setBody(Api.GSON.toJson(body));
    }

    /** Paths registered so far (for the log). */
    List<String> paths() {
        List<String> l = new ArrayList<>(exact.keySet());
        for (String[] p : prefixes) l.add(p[0] + "*");
        l.addAll(sockets.keySet());
        return l;
    }
}
