/*
 * Stand-in for the exchange's servers (not a copy of them): the spot websocket of the stand-in,
 * wss://<spot ws host>/ws, as ws/spot/SpotWebSocketManager speaks it. The program sends
 * {"method":..,"id":..,"params":[..]}; requests are answered {"error":null,"result":..,"id":<id>},
 * pushes are {"method":"<x>.update","params":[..],"id":null}:
 *   server.ping -> "pong"; server.auth [token, "android"] logs the connection in;
 *   tickers.subscribe -> tickers.update [{s,t,h,o,l,c,v,q}, ...] every second;
 *   depth.subscribe [symbol, count, precision, 1] -> depth.update [true, {asks, bids}, symbol];
 *   deals.subscribe [symbol] -> deals.update [symbol, [{id,time,price,amount,type}, ...]] (new ones);
 *   kline.subscribe [symbol, interval s] -> kline.update [[t, o, c, h, l, volume, amount, symbol]];
 *   order.subscribe / asset.subscribe (after auth): pushed by the areas through pushToUser.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SpotSocket extends Conn {
    private static final com.google.gson.Gson WITH_NULLS = Api.GSON.newBuilder().serializeNulls().create();
    private volatile boolean tickers, orders, assets;
    private volatile String depthSymbol, dealsSymbol, klineSymbol;
    private volatile int depthCount = 20;
    private volatile double depthStep;
    private volatile long klineInterval = 60, lastDealMs;

    public static void register(Router r) {
        r.socket("/ws", req -> new SpotSocket());
    }

    /** Sends a push to every spot connection of a user that subscribed to it (order / asset). */
    public static void pushToUser(String userId, String method, List<Object> params) {
        for (SpotSocket s : of(SpotSocket.class)) {
            if (userId == null || !userId.equals(s.userId)) continue;
            if (method.startsWith("order.") && !s.orders) continue;
            if (method.startsWith("asset.") && !s.assets) continue;
            s.push(method, params);
        }
    }

    private void push(String method, Object params) {
        sendJson(Api.obj("method", method, "params", params, "id", null));
    }

    private void reply(int id, Object result, Object error) {
        Map<String, Object> m = Api.obj("error", error, "result", result, "id", id);
        send(WITH_NULLS.toJson(m));
    }

    @Override
    protected void onText(String text) {
        JsonObject o = JsonParser.parseString(text).getAsJsonObject();
        String method = o.has("method") ? o.get("method").getAsString() : "";
        int id = o.has("id") && !o.get("id").isJsonNull() ? o.get("id").getAsInt() : 0;
        JsonArray p = o.has("params") && o.get("params").isJsonArray() ? o.getAsJsonArray("params") : new JsonArray();
        Market m = StandIn.market();
        long now = System.currentTimeMillis();
        Object ok = Api.obj("status", "success");
        switch (method) {
            case "server.ping":
                reply(id, "pong", null);
                break;
            case "server.auth": {
                Accounts.Session s = Accounts.session(p.size() > 0 ? p.get(0).getAsString() : null);
                if (s == null || s.pending) {
                    reply(id, null, Api.obj("code", 6, "message", "auth failed"));
                } else {
                    userId = s.userId;
                    reply(id, ok, null);
                }
                break;
            }
            case "tickers.subscribe":
                tickers = true;
                reply(id, ok, null);
                pushTickers(m, now);
                break;
            case "depth.subscribe":
                depthSymbol = m.pair(p.get(0).getAsString()).symbol;
                depthCount = p.size() > 1 ? Math.max(1, Math.min(100, p.get(1).getAsInt())) : 20;
                depthStep = p.size() > 2 ? parse(p.get(2).getAsString()) : 0;
                reply(id, ok, null);
                pushDepth(m, now);
                break;
            case "depth.unsubscribe":
                depthSymbol = null;
                reply(id, ok, null);
                break;
            case "deals.subscribe":
                dealsSymbol = m.pair(p.get(0).getAsString()).symbol;
                lastDealMs = 0;
                reply(id, ok, null);
                pushDeals(m, now);
                break;
            case "deals.unsubscribe":
                dealsSymbol = null;
                reply(id, ok, null);
                break;
            case "kline.subscribe":
                klineSymbol = m.pair(p.get(0).getAsString()).symbol;
                klineInterval = p.size() > 1 ? Math.max(1, p.get(1).getAsLong()) : 60;
                reply(id, ok, null);
                pushKline(m, now);
                break;
            case "kline.unsubscribe":
                klineSymbol = null;
                reply(id, ok, null);
                break;
            case "order.subscribe":
            case "asset.subscribe":
                if (userId == null) {
                    reply(id, null, Api.obj("code", 6, "message", "require auth"));
                    break;
                }
                if (method.startsWith("order")) orders = true;
                else assets = true;
                reply(id, ok, null);
                break;
            case "order.unsubscribe":
                orders = false;
                reply(id, ok, null);
                break;
            case "asset.unsubscribe":
                assets = false;
                reply(id, ok, null);
                break;
            default:
                reply(id, null, Api.obj("code", 3, "message", "method not found"));
        }
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    @Override
    protected void tick(long now) {
        Market m = StandIn.market();
        if (tickers) pushTickers(m, now);
        if (depthSymbol != null) pushDepth(m, now);
        if (dealsSymbol != null) pushDeals(m, now);
        if (klineSymbol != null) pushKline(m, now);
    }

    /** One pair's 24-hour ticker as the push carries it (SpotTickerData). */
    static Map<String, Object> ticker(Market m, Market.Pair p, long now) {
        Market.Candle d = m.day(p, now);
        return Api.obj("s", p.symbol, "t", now / 1000, "h", Api.num(d.h, p.pricePrecision), "o", Api.num(d.o, p.pricePrecision),
                "l", Api.num(d.l, p.pricePrecision), "c", Api.num(d.c, p.pricePrecision),
                "v", Api.num(d.v, p.amountPrecision), "q", Api.num(d.a, p.pricePrecision));
    }

    private void pushTickers(Market m, long now) {
        List<Object> l = new ArrayList<>();
        for (Market.Pair p : m.pairs.values()) l.add(ticker(m, p, now));
        push("tickers.update", l);
    }

    private void pushDepth(Market m, long now) {
        Market.Pair p = m.pairs.get(depthSymbol);
        if (p == null) return;
        push("depth.update", Api.list(true, Api.obj("asks", levels(m.depth(p, true, depthStep, depthCount, now), p),
                "bids", levels(m.depth(p, false, depthStep, depthCount, now), p)), p.symbol));
    }

    static List<Object> levels(List<double[]> side, Market.Pair p) {
        List<Object> l = new ArrayList<>();
        for (double[] d : side) l.add(Api.list(Api.num(d[0], p.pricePrecision), Api.num(d[1], p.amountPrecision)));
        return l;
    }

    private void pushDeals(Market m, long now) {
        Market.Pair p = m.pairs.get(dealsSymbol);
        if (p == null) return;
        List<Market.Deal> deals = m.deals(p, 40, now, lastDealMs);
        if (deals.isEmpty()) return;
        lastDealMs = deals.get(0).t;
        push("deals.update", Api.list(p.symbol, dealRows(deals, p)));
    }

    /** Deals as DealBean reads them, newest first. */
    static List<Object> dealRows(List<Market.Deal> deals, Market.Pair p) {
        List<Object> l = new ArrayList<>();
        for (Market.Deal d : deals) {
            l.add(Api.obj("id", String.valueOf(d.t), "time", d.t / 1000.0, "price", Api.num(d.price, p.pricePrecision),
                    "amount", Api.num(d.amount, p.amountPrecision), "type", d.buy ? "buy" : "sell"));
        }
        return l;
    }

    private void pushKline(Market m, long now) {
        Market.Pair p = m.pairs.get(klineSymbol);
        if (p == null) return;
        long s = now / 1000;
        List<Market.Candle> c = m.candles(p, klineInterval, s - 1, s);
        if (c.isEmpty()) return;
        push("kline.update", Api.list(klineRow(c.get(c.size() - 1), p)));
    }

    /** [time s, open, close, high, low, volume, amount, symbol] as SpotKLinePresenter and the push read it. */
    static List<Object> klineRow(Market.Candle k, Market.Pair p) {
        int pp = p.pricePrecision;
        return Api.list(k.t, Api.num(k.o, pp), Api.num(k.c, pp), Api.num(k.h, pp), Api.num(k.l, pp),
                Api.num(k.v, p.amountPrecision), Api.num(k.a, pp), p.symbol);
    }
}
