/*
 * Stand-in for the exchange's servers (not a copy of them): spot trading.
 * Keeps each user's spot orders (Accounts.User.data "spot_orders"), fills them against the
 * stand-in's own price (Market.price) or rests them, and moves the money through AssetsArea's
 * balance API (spot account): an open order freezes what it may spend, a fill spends it and
 * credits the other coin less a fee of FEE_RATE. Changes are pushed on the spot socket:
 * order.update [event, {market, id, type, side}] (1 placed, 2 filled in part or changed,
 * 3 finished) and asset.update [{coin: {available, freeze}}].
 *
 * Matching: a limit buy at or above the price (a sell at or below) fills at once at the price,
 * as a taker; otherwise it rests and fills at its own price, as a maker, once the price reaches
 * it (checked every second and on every request). A market buy spends a quote amount, a market
 * sell sells a base amount, both at the price.
 *
 * REST (HTTP_HOST = /api/v1/, HTTP_HOST_V4 = /api/v4/), as the presenters send and parse them:
 *   user/trade/limit {market, side 1 sell / 2 buy, amount (base), price}
 *   user/trade/market {market, side, amount (buy: quote to spend, sell: base)}
 *   user/trade/cancel {order_id, market}       v4 user/trade/clickCancel {market ("" all), side?}
 *   v4 user/order/changeLimit {symbol, order_id, side, price, amount (what is left to fill)}
 *   v4 user/order/openOrders, orderHistory {start, end (s), hide 1 = no cancelled ones},
 *     tradeHistory {start, end}: BaseListData {data, total, offset (page from 1), limit},
 *     filtered by market and side when sent      v4 user/order/deals {order_id} -> DetailListData
 *   announcement {currency, business} -> [AnnouncementData] (the stand-in has none: [])
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class SpotTradeArea {
    private SpotTradeArea() {
    }

    static final double FEE_RATE = 0.001;
    public static final int SELL = 1, BUY = 2, LIMIT = 1, MARKET = 2;
    /** Order status as the history reads it: 0 open, 1 filled, 2 partly filled (then cancelled), 3 cancelled. */
    public static final int OPEN = 0, FILLED = 1, PARTIAL = 2, CANCELED = 3;
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() % 1_000_000 * 1000);
    private static ScheduledExecutorService matcher;

    static final class Deal {
        long time;
        double price, amount, fee;
        boolean maker;
    }

    public static final class Order {
        public long id;
        public String market;
        public int side, type, status = OPEN;
        /** Limit price; for a market order the average filled price. */
        public double price;
        /** Base amount ordered; a market buy orders a quote amount (quoteAmount) instead. */
        public double amount, quoteAmount;
        public double filled, dealMoney, fee;
        /** What the order still holds frozen (quote for a buy, base for a sell). */
        double frozen;
        long ctime, ftime;
        final List<Deal> deals = new ArrayList<>();
    }

    public static List<Order> orders(Accounts.User u) {
        return u.data("spot_orders", CopyOnWriteArrayList::new);
    }

    public static void register(Router r) {
        r.on("/api/v1/user/trade/limit", SpotTradeArea::limit);
        r.on("/api/v1/user/trade/market", SpotTradeArea::market);
        r.on("/api/v1/user/trade/cancel", SpotTradeArea::cancel);
        r.on("/api/v4/user/trade/clickCancel", SpotTradeArea::cancelAll);
        r.on("/api/v4/user/order/changeLimit", SpotTradeArea::change);
        r.on("/api/v4/user/order/openOrders", q -> page(q, open(q), SpotTradeArea::openJson));
        r.on("/api/v4/user/order/orderHistory", q -> page(q, history(q), SpotTradeArea::historyJson));
        r.on("/api/v4/user/order/tradeHistory", SpotTradeArea::tradeHistory);
        r.on("/api/v4/user/order/deals", SpotTradeArea::detail);
        r.on("/api/v1/announcement", q -> new ArrayList<>());
        startMatcher();
    }

    private static synchronized void startMatcher() {
        if (matcher != null) return;
        matcher = Executors.newSingleThreadScheduledExecutor(t -> {
            Thread th = new Thread(t, "standin-spot-matcher");
            th.setDaemon(true);
            return th;
        });
        matcher.scheduleAtFixedRate(() -> {
            try {
                if (StandIn.running()) for (Accounts.User u : Accounts.users()) matchResting(u);
            } catch (RuntimeException e) {
                Api.log("spot matcher: " + e);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    // ---------------------------------------------------------------- placing

    static Object limit(Req q) {
        Accounts.User u = q.requireUser();
        Market.Pair p = StandIn.market().pair(q.need("market"));
        int side = side(q);
        double price = Api.round(positive(q, "price"), p.pricePrecision);
        double amount = Api.round(positive(q, "amount"), p.amountPrecision);
        if (price <= 0) throw new Api.ApiError(Api.FAILED, "Please enter a valid price");
        checkMin(p, amount);
        Order o = newOrder(p, side, LIMIT);
        o.price = price;
        o.amount = amount;
        o.frozen = side == BUY ? Api.round(amount * price, 12) : amount;
        AssetsArea.freeze(u, AssetsArea.SPOT, side == BUY ? p.quote : p.base, o.frozen);
        orders(u).add(0, o);
        Api.log("spot limit " + (side == BUY ? "buy " : "sell ") + amount + " " + p.base + " at " + price + " for " + u.id + " (#" + o.id + ")");
        pushOrder(u, 1, o);
        double now = StandIn.market().price(p, System.currentTimeMillis());
        if (crosses(o, now)) fill(u, p, o, now, o.amount - o.filled, false);
        pushAssets(u, p);
        return openJson(o);
    }

    static Object market(Req q) {
        Accounts.User u = q.requireUser();
        Market.Pair p = StandIn.market().pair(q.need("market"));
        int side = side(q);
        double amount = positive(q, "amount");
        double price = StandIn.market().price(p, System.currentTimeMillis());
        Order o = newOrder(p, side, MARKET);
        double base;
        if (side == BUY) {
            o.quoteAmount = Api.round(amount, p.pricePrecision);
            base = Math.floor(o.quoteAmount / price * Math.pow(10, p.amountPrecision)) / Math.pow(10, p.amountPrecision);
            checkMin(p, base);
            o.frozen = o.quoteAmount;
            AssetsArea.freeze(u, AssetsArea.SPOT, p.quote, o.frozen);
        } else {
            base = Api.round(amount, p.amountPrecision);
            checkMin(p, base);
            o.frozen = base;
            AssetsArea.freeze(u, AssetsArea.SPOT, p.base, o.frozen);
        }
        o.amount = base;
        orders(u).add(0, o);
        Api.log("spot market " + (side == BUY ? "buy " : "sell ") + base + " " + p.base + " at " + price + " for " + u.id + " (#" + o.id + ")");
        fill(u, p, o, price, base, false);
        pushAssets(u, p);
        return historyJson(o);
    }

    private static Order newOrder(Market.Pair p, int side, int type) {
        Order o = new Order();
        o.id = IDS.incrementAndGet();
        o.market = p.symbol;
        o.side = side;
        o.type = type;
        o.ctime = System.currentTimeMillis();
        return o;
    }

    private static int side(Req q) {
        String s = q.need("side");
        if ("1".equals(s)) return SELL;
        if ("2".equals(s)) return BUY;
        throw new Api.ApiError(Api.FAILED, "Unknown side: " + s);
    }

    private static double positive(Req q, String name) {
        double v;
        try {
            v = Double.parseDouble(q.need(name));
        } catch (NumberFormatException e) {
            throw new Api.ApiError(Api.FAILED, "Please enter a valid " + name);
        }
        if (!(v > 0)) throw new Api.ApiError(Api.FAILED, "Please enter a valid " + name);
        return v;
    }

    private static void checkMin(Market.Pair p, double base) {
        if (base + 1e-12 < p.minQuantity) {
            throw new Api.ApiError(Api.FAILED, "The minimum order amount is " + Api.num(p.minQuantity, p.amountPrecision) + " " + p.base);
        }
    }

    // ---------------------------------------------------------------- matching

    static boolean crosses(Order o, double price) {
        return o.type == LIMIT && o.status == OPEN && (o.side == BUY ? price <= o.price : price >= o.price);
    }

    /** Fills part or all of an order at a price and moves the money. */
    static synchronized void fill(Accounts.User u, Market.Pair p, Order o, double price, double base, boolean maker) {
        if (o.status != OPEN || base <= 0) return;
        double money = Api.round(base * price, 12);
        Deal d = new Deal();
        d.time = System.currentTimeMillis();
        d.price = price;
        d.amount = base;
        d.maker = maker;
        if (o.side == BUY) {
            double spend = o.type == MARKET ? Math.min(money, o.frozen) : money;
            AssetsArea.spendFrozen(u, AssetsArea.SPOT, p.quote, spend);
            o.frozen = Api.round(o.frozen - spend, 12);
            d.fee = Api.round(base * FEE_RATE, p.amountPrecision + 2);
            AssetsArea.credit(u, AssetsArea.SPOT, p.base, Api.round(base - d.fee, 12));
        } else {
            AssetsArea.spendFrozen(u, AssetsArea.SPOT, p.base, base);
            o.frozen = Api.round(o.frozen - base, 12);
            d.fee = Api.round(money * FEE_RATE, p.pricePrecision + 2);
            AssetsArea.credit(u, AssetsArea.SPOT, p.quote, Api.round(money - d.fee, 12));
        }
        o.deals.add(d);
        o.filled = Api.round(o.filled + base, 12);
        o.dealMoney = Api.round(o.dealMoney + money, 12);
        o.fee = Api.round(o.fee + d.fee, 12);
        if (o.type == MARKET) o.price = price;
        if (o.filled + 1e-12 >= o.amount || o.type == MARKET) {
            // what a limit buy froze above its fill price, and a market buy's rounding, go back
            release(u, p, o);
            o.status = FILLED;
            o.ftime = d.time;
            pushOrder(u, 3, o);
        } else {
            pushOrder(u, 2, o);
        }
        Api.log("spot fill #" + o.id + ": " + base + " " + p.base + " at " + price + (maker ? " (maker)" : " (taker)"));
    }

    private static void release(Accounts.User u, Market.Pair p, Order o) {
        if (o.frozen > 0) AssetsArea.unfreeze(u, AssetsArea.SPOT, o.side == BUY ? p.quote : p.base, o.frozen);
        o.frozen = 0;
    }

    /** Fills the user's resting orders that the price has reached, at their own price. */
    static void matchResting(Accounts.User u) {
        long now = System.currentTimeMillis();
        Market m = StandIn.market();
        for (Order o : orders(u)) {
            if (o.status != OPEN) continue;
            Market.Pair p = m.pairs.get(o.market);
            if (p != null && crosses(o, m.price(p, now))) {
                fill(u, p, o, o.price, Api.round(o.amount - o.filled, 12), true);
                pushAssets(u, p);
            }
        }
    }

    // ---------------------------------------------------------------- cancel and change

    static Object cancel(Req q) {
        Accounts.User u = q.requireUser();
        Order o = find(u, q.need("order_id"));
        if (o.status != OPEN) throw new Api.ApiError(Api.FAILED, "The order is already finished");
        cancel(u, o);
        return "Order canceled";
    }

    static synchronized void cancel(Accounts.User u, Order o) {
        Market.Pair p = StandIn.market().pair(o.market);
        release(u, p, o);
        o.status = o.filled > 0 ? PARTIAL : CANCELED;
        o.ftime = System.currentTimeMillis();
        pushOrder(u, 3, o);
        pushAssets(u, p);
        Api.log("spot cancel #" + o.id + " for " + u.id);
    }

    static Object cancelAll(Req q) {
        Accounts.User u = q.requireUser();
        String market = q.param("market", "");
        String side = q.param("side", "");
        int n = 0;
        for (Order o : orders(u)) {
            if (o.status != OPEN) continue;
            if (!market.isEmpty() && !market.equalsIgnoreCase(o.market)) continue;
            if (!side.isEmpty() && !side.equals(String.valueOf(o.side))) continue;
            cancel(u, o);
            n++;
        }
        if (n == 0) throw new Api.ApiError(Api.FAILED, "No open orders to cancel");
        return n + " orders canceled";
    }

    static synchronized Object change(Req q) {
        Accounts.User u = q.requireUser();
        Order o = find(u, q.need("order_id"));
        if (o.status != OPEN || o.type != LIMIT) throw new Api.ApiError(Api.FAILED, "The order can no longer be changed");
        Market.Pair p = StandIn.market().pair(o.market);
        double price = Api.round(positive(q, "price"), p.pricePrecision);
        double left = Api.round(positive(q, "amount"), p.amountPrecision);
        checkMin(p, left);
        String coin = o.side == BUY ? p.quote : p.base;
        double need = o.side == BUY ? Api.round(left * price, 12) : left;
        // the old hold goes back first; the new one is refused (and the old one kept) when the balance is short
        AssetsArea.unfreeze(u, AssetsArea.SPOT, coin, o.frozen);
        try {
            AssetsArea.freeze(u, AssetsArea.SPOT, coin, need);
        } catch (Api.ApiError e) {
            AssetsArea.freeze(u, AssetsArea.SPOT, coin, o.frozen);
            throw e;
        }
        o.frozen = need;
        o.price = price;
        o.amount = Api.round(o.filled + left, 12);
        pushOrder(u, 2, o);
        double now = StandIn.market().price(p, System.currentTimeMillis());
        if (crosses(o, now)) fill(u, p, o, now, left, false);
        pushAssets(u, p);
        return openJson(o);
    }

    private static Order find(Accounts.User u, String id) {
        for (Order o : orders(u)) if (String.valueOf(o.id).equals(id)) return o;
        throw new Api.ApiError(Api.FAILED, "Order not found");
    }

    // ---------------------------------------------------------------- lists

    interface Json {
        Object of(Order o);
    }

    /** One page of a list as BaseListData; offset is the page, from 1. */
    static Object page(Req q, List<?> all, Json json) {
        int limit = Math.max(1, (int) q.num("limit", 10));
        int page = Math.max(1, (int) q.num("offset", 1));
        List<Object> data = new ArrayList<>();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
            Object x = all.get(i);
            data.add(x instanceof Order ? json.of((Order) x) : x);
        }
        return Api.obj("data", data, "total", all.size(), "offset", page, "limit", limit);
    }

    private static boolean matches(Req q, Order o) {
        String market = q.param("market", "");
        String side = q.param("side", "");
        return (market.isEmpty() || market.equalsIgnoreCase(o.market)) && (side.isEmpty() || side.equals(String.valueOf(o.side)));
    }

    static List<Order> open(Req q) {
        Accounts.User u = q.requireUser();
        matchResting(u);
        List<Order> l = new ArrayList<>();
        for (Order o : orders(u)) if (o.status == OPEN && matches(q, o)) l.add(o);
        return l;
    }

    /** Start and end in seconds; either may be absent. */
    private static boolean inTime(Req q, long ms) {
        double start = q.num("start", -1), end = q.num("end", -1);
        return (start < 0 || ms / 1000 >= start) && (end < 0 || ms / 1000 <= end);
    }

    static List<Order> history(Req q) {
        Accounts.User u = q.requireUser();
        matchResting(u);
        boolean hide = "1".equals(q.param("hide"));
        List<Order> l = new ArrayList<>();
        for (Order o : orders(u)) {
            if (o.status == OPEN || !matches(q, o) || !inTime(q, o.ctime)) continue;
            if (hide && o.status == CANCELED) continue;
            l.add(o);
        }
        l.sort((a, b) -> Long.compare(b.ftime, a.ftime));
        return l;
    }

    static Object tradeHistory(Req q) {
        Accounts.User u = q.requireUser();
        matchResting(u);
        Market m = StandIn.market();
        List<Object[]> rows = new ArrayList<>();
        for (Order o : orders(u)) {
            if (!matches(q, o)) continue;
            for (Deal d : o.deals) if (inTime(q, d.time)) rows.add(new Object[]{o, d});
        }
        rows.sort((a, b) -> Long.compare(((Deal) b[1]).time, ((Deal) a[1]).time));
        List<Object> json = new ArrayList<>();
        for (Object[] r : rows) {
            Order o = (Order) r[0];
            Deal d = (Deal) r[1];
            Market.Pair p = m.pair(o.market);
            json.add(Api.obj("side", o.side, "market", o.market, "role", d.maker ? 1 : 2,
                    "deal_fee", Api.num(d.fee, 8), "total", Api.num(d.amount * d.price, p.pricePrecision + p.amountPrecision),
                    "filled", Api.num(d.amount, p.amountPrecision), "base_asset", p.base, "quote_asset", p.quote,
                    "base_asset_precision", p.amountPrecision, "quote_asset_precision", p.pricePrecision,
                    "price", Api.num(d.price, p.pricePrecision), "ftime", d.time / 1000.0, "type", o.type));
        }
        return page(q, json, null);
    }

    static Map<String, Object> openJson(Order o) {
        Market.Pair p = StandIn.market().pair(o.market);
        return Api.obj("id", o.id, "market", o.market, "ctime", o.ctime / 1000.0, "filled", Api.num(o.filled, p.amountPrecision),
                "base_asset_precision", p.amountPrecision, "quote_asset_precision", p.pricePrecision,
                "price", Api.num(o.price, p.pricePrecision), "type", o.type, "side", o.side, "total", Api.num(o.amount, p.amountPrecision));
    }

    static Map<String, Object> historyJson(Order o) {
        Market.Pair p = StandIn.market().pair(o.market);
        double avg = o.filled > 0 ? o.dealMoney / o.filled : 0;
        return Api.obj("id", o.id, "market", o.market, "status", o.status, "filled", Api.num(o.filled, p.amountPrecision),
                "base_asset_precision", p.amountPrecision, "type", o.type, "side", o.side,
                "price", Api.num(o.type == LIMIT ? o.price : avg, p.pricePrecision), "avg_price", Api.num(avg, p.pricePrecision),
                "quote_asset_precision", p.pricePrecision, "ctime", o.ctime / 1000.0, "ftime", o.ftime / 1000.0,
                "total", Api.num(o.type == MARKET && o.side == BUY ? o.filled : o.amount, p.amountPrecision));
    }

    static Object detail(Req q) {
        Accounts.User u = q.requireUser();
        Order o = find(u, q.need("order_id"));
        Market.Pair p = StandIn.market().pair(o.market);
        double avg = o.filled > 0 ? o.dealMoney / o.filled : 0;
        List<Object> deals = new ArrayList<>();
        for (Deal d : o.deals) {
            deals.add(Api.obj("time", d.time / 1000.0, "role", d.maker ? 1 : 2, "fee", Api.num(d.fee, 8),
                    "deal", Api.num(d.amount * d.price, p.pricePrecision + p.amountPrecision),
                    "amount", Api.num(d.amount, p.amountPrecision), "price", Api.num(d.price, p.pricePrecision)));
        }
        double orderTotal = o.type == MARKET && o.side == BUY ? o.quoteAmount : o.amount * o.price;
        return Api.obj("market", o.market, "type", o.type, "quote_asset", p.quote, "base_asset", p.base,
                "deal_fee", Api.num(o.fee, 8), "side", o.side, "f_order_total", Api.num(o.dealMoney, p.pricePrecision),
                "fprice", Api.num(avg, p.pricePrecision), "filled", Api.num(o.filled, p.amountPrecision),
                "amount", Api.num(o.amount, p.amountPrecision), "cprice", Api.num(o.type == LIMIT ? o.price : avg, p.pricePrecision),
                "c_order_total", Api.num(orderTotal, p.pricePrecision), "ctime", o.ctime / 1000.0,
                "quote_asset_precision", p.pricePrecision, "base_asset_precision", p.amountPrecision,
                "Deals", deals, "status", o.status);
    }

    // ---------------------------------------------------------------- pushes

    static void pushOrder(Accounts.User u, int event, Order o) {
        SpotSocket.pushToUser(u.id, "order.update", Api.list(event, Api.obj("market", o.market, "id", o.id, "type", o.type, "side", o.side)));
    }

    static void pushAssets(Accounts.User u, Market.Pair p) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String coin : new String[]{p.base, p.quote}) {
            m.put(coin, Api.obj("available", AssetsArea.available(u, AssetsArea.SPOT, coin), "freeze", AssetsArea.frozen(u, AssetsArea.SPOT, coin)));
        }
        SpotSocket.pushToUser(u.id, "asset.update", Api.list(m));
    }
}
