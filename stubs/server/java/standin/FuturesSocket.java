/*
 * Stand-in for the exchange's servers (not a copy of them): the futures websocket of the
 * stand-in, wss://<futures ws host>/future/websocket, as ws/future/FuturesWebSocketManager speaks
 * it. The program sends {"method":..,"params":{..}|null}; every answer and push is
 * {"channel":..,"data":..} (plus "s" = symbol on depth and deal pushes, "ts" on funding rate):
 *   ping -> pong; login {token} -> response.login (then the program sends "user");
 *   subscribe.tickers -> push.tickers [FuturesTickerData, ...] every second;
 *   subscribe.depth.step {symbol, step} -> push.depth.step {asks:[[p,v,orders]], bids};
 *   subscribe.deal {symbol} -> push.deal {p, v, t, T, O, M} per new trade;
 *   subscribe.kline(.fair.price|.index.price) {symbol, interval} -> response.subscribe.kline(..) then
 *     push.kline(..) {symbol, interval, t (s), o, c, h, l, a (quote), q (contracts)};
 *   subscribe.funding.rate {symbol} -> push.funding.rate {symbol, fundingRate, nextSettleTs};
 *   subscribe.fair.price {symbol} -> push.fair.price {symbol, price};
 *   user pushes (push.user.*) are sent by the areas through pushToUser.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FuturesSocket extends Conn {
    private volatile boolean tickers, user;
    private final Map<String, String> depth = new ConcurrentHashMap<>();
    private final Map<String, Long> deals = new ConcurrentHashMap<>();
    /** "kind|symbol|interval" for kind "", "fair.price", "index.price". */
    private final Set<String> klines = ConcurrentHashMap.newKeySet();
    private final Set<String> funding = ConcurrentHashMap.newKeySet();
    private final Set<String> fair = ConcurrentHashMap.newKeySet();

    public static void register(Router r) {
        r.socket("/future/websocket", req -> new FuturesSocket());
    }

    /** Sends {"channel":channel,"data":data} to every futures connection of a user that asked for its user streams. */
    public static void pushToUser(String userId, String channel, Object data) {
        for (FuturesSocket s : of(FuturesSocket.class)) {
            if (userId != null && userId.equals(s.userId) && s.user) s.push(channel, data);
        }
    }

    /** Whether a futures connection of this user has asked for its user streams (tests wait for it before trading). */
    public static boolean userStreams(String userId) {
        for (FuturesSocket s : of(FuturesSocket.class)) {
            if (userId.equals(s.userId) && s.user) return true;
        }
        return false;
    }

    private void push(String channel, Object data) {
        sendJson(Api.obj("channel", channel, "data", data, "ts", System.currentTimeMillis()));
    }

    @Override
    protected void onText(String text) {
        JsonObject o = JsonParser.parseString(text).getAsJsonObject();
        String method = o.has("method") ? o.get("method").getAsString() : "";
        JsonObject p = o.has("params") && o.get("params").isJsonObject() ? o.getAsJsonObject("params") : new JsonObject();
        String symbol = p.has("symbol") ? p.get("symbol").getAsString() : null;
        Market m = StandIn.market();
        long now = System.currentTimeMillis();
        switch (method) {
            case "ping":
                push("pong", now);
                break;
            case "login": {
                Accounts.Session s = Accounts.session(p.has("token") ? p.get("token").getAsString() : null);
                if (s == null || s.pending) {
                    push("response.error", "login failed: invalid token");
                } else {
                    userId = s.userId;
                    push("response.login", "success");
                }
                break;
            }
            case "user":
                user = userId != null;
                push(user ? "response.user" : "response.error", user ? "success" : "login first");
                break;
            case "subscribe.tickers":
                tickers = true;
                pushTickers(m, now);
                break;
            case "unsubscribe.tickers":
                tickers = false;
                break;
            case "subscribe.depth.step":
                depth.put(m.contract(symbol).symbol, p.has("step") ? p.get("step").getAsString() : "");
                push("response.subscribe.depth.step", "success");
                pushDepth(m, symbol.toUpperCase(), now);
                break;
            case "unsubscribe.depth.step":
                if (symbol != null) depth.remove(symbol.toUpperCase());
                break;
            case "subscribe.deal":
                deals.put(m.contract(symbol).symbol, now - 10_000);
                push("response.subscribe.deal", "success");
                break;
            case "unsubscribe.deal":
                if (symbol != null) deals.remove(symbol.toUpperCase());
                break;
            case "subscribe.funding.rate":
                funding.add(m.contract(symbol).symbol);
                push("response.subscribe.funding.rate", "success");
                pushFunding(m, symbol.toUpperCase(), now);
                break;
            case "unsubscribe.funding.rate":
                if (symbol != null) funding.remove(symbol.toUpperCase());
                break;
            case "subscribe.fair.price":
                fair.add(m.contract(symbol).symbol);
                push("response.subscribe.fair.price", "success");
                break;
            case "unsubscribe.fair.price":
                if (symbol != null) fair.remove(symbol.toUpperCase());
                break;
            default:
                if (method.startsWith("subscribe.kline") || method.startsWith("unsubscribe.kline")) {
                    String kind = method.substring(method.indexOf("kline") + 5).replaceFirst("^\\.", "");
                    String key = kind + "|" + m.contract(symbol).symbol + "|" + (p.has("interval") ? p.get("interval").getAsString() : "Min1");
                    if (method.startsWith("subscribe")) {
                        klines.add(key);
                        push("response." + method, "success");
                        pushKline(m, key, now);
                    } else {
                        klines.remove(key);
                    }
                } else {
                    push("response.error", "unknown method " + method);
                }
        }
    }

    @Override
    protected void tick(long now) {
        Market m = StandIn.market();
        if (tickers) pushTickers(m, now);
        for (String s : depth.keySet()) pushDepth(m, s, now);
        for (Map.Entry<String, Long> e : deals.entrySet()) pushDeals(m, e.getKey(), e.getValue(), now);
        for (String k : klines) pushKline(m, k, now);
        if (now / 1000 % 5 == 0) for (String s : funding) pushFunding(m, s, now);
        for (String s : fair) {
            Market.Contract c = m.contracts.get(s);
            if (c != null) push("push.fair.price", Api.obj("symbol", c.symbol, "price", m.fairPrice(c, now)));
        }
    }

    /** One contract's ticker as FuturesTickerData reads it (REST ticker/list and push.tickers). */
    static Map<String, Object> ticker(Market m, Market.Contract c, long now) {
        Market.Candle d = m.day(c, now);
        double last = m.lastPrice(c, now);
        List<double[]> asks = m.depth(c, true, 0, 1, now), bids = m.depth(c, false, 0, 1, now);
        return Api.obj("contractId", c.id, "symbol", c.symbol,
                "bid1", bids.isEmpty() ? last : bids.get(0)[0], "ask1", asks.isEmpty() ? last : asks.get(0)[0],
                "volume24", Math.round(d.v), "amount24", Api.round(d.a, 4), "holdVol", Math.round(c.holdVol),
                "lowest24Price", Api.round(d.l, c.priceScale), "highest24Price", Api.round(d.h, c.priceScale),
                "riseFallRate", d.o == 0 ? 0 : Api.round((last - d.o) / d.o, 4),
                "indexPrice", m.indexPrice(c, now), "fairPrice", m.fairPrice(c, now),
                "fundingRate", m.fundingRate(c, now), "curPrice", last);
    }

    private void pushTickers(Market m, long now) {
        List<Object> l = new ArrayList<>();
        for (Market.Contract c : m.contracts.values()) l.add(ticker(m, c, now));
        push("push.tickers", l);
    }

    /** A book as DepthData reads it: {asks:[[price, contracts]], bids:[..]}. */
    static Map<String, Object> depthData(Market m, Market.Contract c, String step, int levels, long now) {
        double st = 0;
        try {
            st = step == null || step.isEmpty() ? 0 : Double.parseDouble(step);
        } catch (NumberFormatException ignored) {
        }
        List<Object> asks = new ArrayList<>(), bids = new ArrayList<>();
        // a level is [price, contracts, orders]: the K-line and trade books read all three
        for (double[] d : m.depth(c, true, st, levels, now)) asks.add(Api.list(d[0], d[1], Math.max(1, Math.round(Math.sqrt(d[1])))));
        for (double[] d : m.depth(c, false, st, levels, now)) bids.add(Api.list(d[0], d[1], Math.max(1, Math.round(Math.sqrt(d[1])))));
        return Api.obj("asks", asks, "bids", bids);
    }

    private void pushDepth(Market m, String symbol, long now) {
        Market.Contract c = m.contracts.get(symbol);
        if (c == null) return;
        sendJson(Api.obj("channel", "push.depth.step", "s", c.symbol, "data", depthData(m, c, depth.get(symbol), 20, now), "ts", now));
    }

    /** A trade as NewFutureRecentTradesData reads it: T 1 buy / 2 sell, t in ms. */
    static Map<String, Object> deal(Market.Deal d) {
        return Api.obj("p", d.price, "v", d.amount, "t", d.t, "T", d.buy ? 1 : 2, "O", 3, "M", 2);
    }

    private void pushDeals(Market m, String symbol, long since, long now) {
        Market.Contract c = m.contracts.get(symbol);
        if (c == null) return;
        List<Market.Deal> l = m.deals(c, 20, now, since);
        if (l.isEmpty()) return;
        deals.put(symbol, l.get(0).t);
        for (int i = l.size() - 1; i >= 0; i--) {
            sendJson(Api.obj("channel", "push.deal", "s", c.symbol, "data", deal(l.get(i)), "ts", now));
        }
    }

    private void pushKline(Market m, String key, long now) {
        String[] k = key.split("\\|", 3);
        Market.Contract c = m.contracts.get(k[1]);
        if (c == null) return;
        long s = now / 1000;
        List<Market.Candle> l = m.candles(c, k[0].startsWith("fair") ? "fairPrice/" : k[0].startsWith("index") ? "indexPrice/" : "",
                Market.intervalSeconds(k[2]), s - 1, s);
        if (l.isEmpty()) return;
        Market.Candle d = l.get(l.size() - 1);
        int ps = c.priceScale;
        push(k[0].isEmpty() ? "push.kline" : "push.kline." + k[0], Api.obj("symbol", c.symbol, "interval", k[2], "t", d.t,
                "o", Api.round(d.o, ps), "c", Api.round(d.c, ps), "h", Api.round(d.h, ps), "l", Api.round(d.l, ps),
                "a", Api.round(d.a, 4), "q", Math.round(d.v)));
    }

    private void pushFunding(Market m, String symbol, long now) {
        Market.Contract c = m.contracts.get(symbol);
        if (c == null) return;
        push("push.funding.rate", Api.obj("symbol", c.symbol, "fundingRate", m.fundingRate(c, now), "nextSettleTs", Market.nextFundingMs(now)));
    }
}
