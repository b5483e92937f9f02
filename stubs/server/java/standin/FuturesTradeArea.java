/*
 * Stand-in for the exchange's servers (not a copy of them): futures trading.
 * USDT-margined perpetual contracts of market.json; volumes in contracts of faceValue base units.
 * Per user (Accounts.User.data "futures"): leverage and margin mode per symbol and direction,
 * positions, open limit orders, conditional (plan) orders, TP/SL (stop) orders and what they
 * leave behind (finished orders, fills, closed positions, margin changes). Money moves through
 * AssetsArea's futures USDT balance: an open order freezes its margin, a fill turns it into
 * position margin (AssetsArea "futures_position_margin"), a close pays back margin and PnL; fees
 * are the contract's taker / maker rates on the filled value.
 *
 * Prices are the stand-in's (Market.lastPrice, fairPrice, indexPrice at the moment): market
 * orders fill at the last price; a limit order that crosses it fills at once (taker), otherwise
 * it rests and fills at its own price (maker) once the last price reaches it (checked every second
 * and on every request); post-only refuses to cross, IOC cancels what can't fill, FOK refuses.
 * Conditional orders trigger when their price type reaches the trigger price; TP/SL orders close
 * their position (or their part of it) when their price is reached.
 * Margin: im = value / leverage; unrealized PnL (mark - entry) * vol * faceValue (long), the
 * reverse for short; liquidation price as the program's own FuturesUtil.calculateIsolatedLiqPrice
 * (cross margin counts the available balance as margin); margin ratio = value * mmr / (im + PnL).
 *
 * REST (/future/api/v1/private/...), in the shapes the presenters parse (answers in the futures
 * envelope):
 *   position/lvg?symbol -> [MarginLeverageData] (long, short)   position/changeLvg {symbol,
 *     positionType, openType, leverage}   position/order/calcLiqPrice {symbol, side, vol, leverage,
 *     openType, price?} -> {liquidatePrice}
 *   order/submit {symbol, side 1 open long / 2 close short / 3 open short / 4 close long, vol,
 *     leverage, openType 1 isolated / 2 cross, orderType 1 GTC / 2 post only / 3 IOC / 4 FOK /
 *     5 market, price, takeProfitPrice, profitTrend, stopLossPrice, lossTrend} -> orderId
 *   order/list/openOrders -> [OpenOrderLimitData]   order/cancel [orderId]   order/cancelAll {symbol?}
 *   order/change {orderId, price, vol}
 *   planorder/submit {.., triggerPrice, triggerType 1 >= / 2 <=, trend, executeCycle, orderType, price}
 *   planorder/list/orders -> [OpenOrderConditionalData]   planorder/cancel [{symbol, orderId}]
 *   planorder/cancelAll {symbol?}   planorder/changePrice {orderId, triggerPrice, trend, price,
 *     orderType, vol}   planorder/stopOrder/changePrice {orderId, takeProfitPrice, ..}
 *   stoporder/open_orders -> [OpenOrderTpSlData]   stoporder/place {positionId, takeProfitPrice,
 *     profitTrend, stopLossPrice, lossTrend, volType, takeProfitVol, stopLossVol, ..Reverse}
 *   stoporder/change_plan_price {stopPlanOrderId, ..}   stoporder/change_plan_order {orderId, ..}
 *   stoporder/change_price {orderId, ..} (a limit order's TP/SL)   stoporder/cancel
 *   [{stopPlanOrderId}]   stoporder/cancel_all {symbol?}
 *   position/openPositions -> [PositionsData]   position/closeAllPositions {symbol?}
 *   position/reverseDirection {symbol, positionId, vol}   position/changeMargin {positionId,
 *     amount, type ADD|SUB}   position/marginChangeDetails {positionId} -> {resultList: [{id,
 *     type, addTime, amount}], ..}   position/autoAddImSwitch {positionId, isEnabled}
 *   position/positionFees {positionId} -> {feeProfit, fundingProfit, priceProfit}
 * Pushes on the futures socket after login (FuturesSocket.pushToUser): push.user.order,
 * push.user.position, push.user.asset, push.user.plan.order, push.user.stop.planorder,
 * push.user.stop.order (a limit order's TP/SL), push.user.liquidate.risk, push.user.risk.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class FuturesTradeArea {
    private FuturesTradeArea() {
    }

    static final String P = "/future/api/v1/private/";
    static final int OPEN_LONG = 1, CLOSE_SHORT = 2, OPEN_SHORT = 3, CLOSE_LONG = 4;
    static final int LONG = 1, SHORT = 2, ISOLATED = 1, CROSS = 2;
    static final int GTC = 1, POST_ONLY = 2, IOC = 3, FOK = 4, MARKET = 5;
    static final String USDT = "USDT";
    private static final AtomicLong IDS = new AtomicLong(700000);
    private static ScheduledExecutorService matcher;

    static final class Position {
        long id;
        String symbol;
        int positionType, openType, leverage, state = 1;
        double vol, avg, im, oim, realised, fees, closeProfit, closeAvg, closedVol;
        boolean autoAdd;
        long createTime, updateTime;
    }

    static final class Order {
        String id;
        String symbol;
        int side, type, openType, leverage, state = 2;
        double price, vol, dealVol, dealAvg, fee, profit, margin;
        Double tp, sl;
        Integer tpTrend, slTrend;
        long createTime, updateTime;
    }

    static final class Plan {
        String id;
        String symbol;
        int side, openType, leverage, trend, tt, duration, orderType, state = 1;
        double vol, trigger, price;
        Double tp, sl;
        Integer tpTrend, slTrend;
        long createTime, updateTime;
    }

    static final class Stop {
        long id, positionId;
        String symbol;
        int positionType, openType, leverage, volType, tpRev = 2, slRev = 2, state = 1;
        Double tp, sl, tpVol, slVol;
        Integer tpTrend, slTrend;
        long createTime, updateTime;
    }

    static final class MarginChange {
        long id, time;
        String type;
        double amount;
    }

    static final class State {
        final Map<String, int[]> lev = new LinkedHashMap<>(); // symbol|positionType -> {leverage, openType}
        final List<Position> positions = new CopyOnWriteArrayList<>();
        final List<Position> closed = new CopyOnWriteArrayList<>();
        final List<Order> orders = new CopyOnWriteArrayList<>();
        final List<Order> history = new CopyOnWriteArrayList<>();
        final List<Plan> plans = new CopyOnWriteArrayList<>();
        final List<Stop> stops = new CopyOnWriteArrayList<>();
        final Map<Long, List<MarginChange>> marginChanges = new LinkedHashMap<>();
    }

    static State st(Accounts.User u) {
        return u.data("futures", State::new);
    }

    public static void register(Router r) {
        r.on(P + "position/lvg", q -> lvg(q.requireUser(), contract(q)));
        r.on(P + "position/changeLvg", FuturesTradeArea::changeLvg);
        r.on(P + "position/order/calcLiqPrice", FuturesTradeArea::calcLiqPrice);
        r.on(P + "order/submit", FuturesTradeArea::submit);
        r.on(P + "order/list/openOrders", q -> {
            Accounts.User u = q.requireUser();
            sweep(u);
            List<Object> l = new ArrayList<>();
            for (Order o : st(u).orders) if (matches(q, o.symbol)) l.add(orderJson(o));
            return l;
        });
        r.on(P + "order/cancel", FuturesTradeArea::cancelOrders);
        r.on(P + "order/cancelAll", q -> {
            Accounts.User u = q.requireUser();
            for (Order o : st(u).orders) if (matches(q, o.symbol)) cancel(u, o);
            return null;
        });
        r.on(P + "order/change", FuturesTradeArea::changeOrder);
        r.on(P + "planorder/submit", FuturesTradeArea::submitPlan);
        r.on(P + "planorder/list/orders", q -> {
            Accounts.User u = q.requireUser();
            sweep(u);
            List<Object> l = new ArrayList<>();
            for (Plan p : st(u).plans) if (p.state == 1 && matches(q, p.symbol)) l.add(planJson(p));
            return l;
        });
        r.on(P + "planorder/cancel", q -> {
            Accounts.User u = q.requireUser();
            for (String id : ids(q, "orderId")) for (Plan p : st(u).plans) if (p.id.equals(id)) endPlan(u, p, 2);
            return null;
        });
        r.on(P + "planorder/cancelAll", q -> {
            Accounts.User u = q.requireUser();
            for (Plan p : st(u).plans) if (p.state == 1 && matches(q, p.symbol)) endPlan(u, p, 2);
            return null;
        });
        r.on(P + "planorder/changePrice", FuturesTradeArea::changePlan);
        r.on(P + "planorder/stopOrder/changePrice", q -> {
            Accounts.User u = q.requireUser();
            Plan p = plan(u, q.need("orderId"));
            p.tp = optNum(q, "takeProfitPrice");
            p.tpTrend = p.tp == null ? null : (int) q.num("profitTrend", 1);
            p.sl = optNum(q, "stopLossPrice");
            p.slTrend = p.sl == null ? null : (int) q.num("lossTrend", 1);
            p.updateTime = System.currentTimeMillis();
            push(u, "push.user.plan.order", planJson(p));
            return null;
        });
        r.on(P + "stoporder/open_orders", q -> {
            Accounts.User u = q.requireUser();
            sweep(u);
            List<Object> l = new ArrayList<>();
            for (Stop s : st(u).stops) if (s.state == 1 && matches(q, s.symbol)) l.add(stopJson(s));
            return l;
        });
        r.on(P + "stoporder/place", FuturesTradeArea::placeStop);
        r.on(P + "stoporder/change_plan_price", q -> changeStop(q, q.need("stopPlanOrderId")));
        r.on(P + "stoporder/change_plan_order", q -> changeStop(q, q.need("orderId")));
        r.on(P + "stoporder/change_price", FuturesTradeArea::changeLimitTpSl);
        r.on(P + "stoporder/cancel", q -> {
            Accounts.User u = q.requireUser();
            for (String id : ids(q, "stopPlanOrderId")) for (Stop s : st(u).stops) if (String.valueOf(s.id).equals(id)) endStop(u, s, 2);
            return null;
        });
        r.on(P + "stoporder/cancel_all", q -> {
            Accounts.User u = q.requireUser();
            for (Stop s : st(u).stops) if (s.state == 1 && matches(q, s.symbol)) endStop(u, s, 2);
            return null;
        });
        r.on(P + "position/openPositions", q -> {
            Accounts.User u = q.requireUser();
            sweep(u);
            List<Object> l = new ArrayList<>();
            for (Position p : st(u).positions) if (matches(q, p.symbol)) l.add(positionJson(u, p));
            return l;
        });
        r.on(P + "position/closeAllPositions", q -> {
            Accounts.User u = q.requireUser();
            for (Position p : st(u).positions) if (matches(q, p.symbol)) close(u, p, p.vol, price(market(), p.symbol), true);
            return null;
        });
        r.on(P + "position/reverseDirection", FuturesTradeArea::reverse);
        r.on(P + "position/changeMargin", FuturesTradeArea::changeMargin);
        r.on(P + "position/marginChangeDetails", q -> {
            Accounts.User u = q.requireUser();
            List<Object> l = new ArrayList<>();
            List<MarginChange> mc = st(u).marginChanges.get((long) q.num("positionId", 0));
            if (mc != null) for (MarginChange m : mc) l.add(Api.obj("id", m.id, "type", m.type, "addTime", m.time, "amount", Api.round(m.amount, 4)));
            return Api.obj("resultList", l, "totalCount", l.size(), "totalPage", 1, "currentPage", 1, "pageSize", Math.max(l.size(), 1));
        });
        r.on(P + "position/autoAddImSwitch", q -> {
            Accounts.User u = q.requireUser();
            Position p = position(u, (long) q.num("positionId", 0));
            // The flag is only stored and echoed back in the position JSON, and nothing in the
            // sweep acts on it; with auto-add on, a real exchange moves balance into an isolated
            // position that nears liquidation.
            p.autoAdd = Boolean.parseBoolean(q.need("isEnabled"));
            p.updateTime = System.currentTimeMillis();
            pushPosition(u, p);
            return null;
        });
        r.on(P + "position/positionFees", q -> {
            Accounts.User u = q.requireUser();
            Position p = position(u, (long) q.num("positionId", 0));
            // fundingProfit is always "0" because this stub never settles funding; on a real
            // exchange, perpetual contracts pay or charge funding at set intervals, and that
            // figure would show it.
            return Api.obj("feeProfit", Api.num(-p.fees, 4), "fundingProfit", "0", "priceProfit", Api.num(p.closeProfit, 4));
        });
        startMatcher();
    }

    /** For tests: the user's open positions, in the shape the program reads. */
    public static List<Map<String, Object>> positions(Accounts.User u) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Position p : st(u).positions) if (p.vol > 0) l.add(positionJson(u, p));
        return l;
    }

    /** For tests: the user's resting limit orders. */
    public static List<Map<String, Object>> openOrders(Accounts.User u) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Order o : st(u).orders) l.add(orderJson(o));
        return l;
    }

    /** For tests: the user's active TP/SL orders. */
    public static List<Map<String, Object>> stops(Accounts.User u) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Stop s : st(u).stops) if (s.state == 1) l.add(stopJson(s));
        return l;
    }

    /** For tests: {leverage, openType} of the user's symbol and position type (1 long, 2 short). */
    public static int[] leverage(Accounts.User u, String symbol, int positionType) {
        return lev(u, market().contract(symbol), positionType);
    }

    // ---------------------------------------------------------------- leverage and margin mode

    static Market market() {
        return StandIn.market();
    }

    static Market.Contract contract(Req q) {
        return market().contract(q.need("symbol"));
    }

    static int[] lev(Accounts.User u, Market.Contract c, int positionType) {
        State s = st(u);
        synchronized (s.lev) {
            return s.lev.computeIfAbsent(c.symbol + "|" + positionType, k -> new int[]{20, ISOLATED});
        }
    }

    static double mmr(Market.Contract c) {
        return c.src.get("mmr").getAsDouble();
    }

    static Object lvg(Accounts.User u, Market.Contract c) {
        List<Object> l = new ArrayList<>();
        for (int t : new int[]{LONG, SHORT}) {
            int[] lv = lev(u, c, t);
            l.add(Api.obj("level", 1, "symbol", c.symbol, "imr", Api.round(1.0 / lv[0], 6), "maxLeverage", c.src.get("max_lvg").getAsInt(),
                    "maxVol", c.src.get("max_vol").getAsDouble(), "mmr", mmr(c), "openType", lv[1], "positionType", t,
                    "leverage", lv[0], "currentMmr", mmr(c), "limitByAdmin", false));
        }
        return l;
    }

    static Object changeLvg(Req q) {
        Accounts.User u = q.requireUser();
        Market.Contract c = contract(q);
        int type = (int) q.num("positionType", LONG), openType = (int) q.num("openType", ISOLATED);
        int leverage = (int) q.num("leverage", 0);
        int max = c.src.get("max_lvg").getAsInt(), min = c.src.get("min_lvg").getAsInt();
        if (leverage < min || leverage > max) throw new Api.ApiError(Api.FAILED, "Leverage must be between " + min + " and " + max);
        Position p = find(u, c.symbol, type);
        int[] lv = lev(u, c, type);
        if (p != null && p.openType != openType) throw new Api.ApiError(Api.FAILED, "Close the position before changing its margin mode");
        for (Order o : st(u).orders) {
            if (o.symbol.equals(c.symbol) && positionTypeOf(o.side) == type && o.openType != openType) {
                throw new Api.ApiError(Api.FAILED, "Cancel the open orders before changing the margin mode");
            }
        }
        if (p != null && p.openType == ISOLATED && leverage != p.leverage) {
            // The position's margin follows the new leverage: more margin is taken or some is given back.
            double want = value(c, p.avg, p.vol) / leverage;
            double diff = want - p.im;
            if (diff > 0) AssetsArea.debit(u, AssetsArea.FUTURES, USDT, diff);
            else AssetsArea.credit(u, AssetsArea.FUTURES, USDT, -diff);
            p.im = want;
            marginChange(u, p, diff >= 0 ? "LEV_ADD" : "LEV_SUB", Math.abs(diff));
        }
        lv[0] = leverage;
        lv[1] = openType;
        if (p != null) {
            p.leverage = leverage;
            p.updateTime = System.currentTimeMillis();
            pushPosition(u, p);
            pushAsset(u);
        }
        return null;
    }

    static Object calcLiqPrice(Req q) {
        Accounts.User u = q.requireUser();
        Market.Contract c = contract(q);
        int side = (int) q.num("side", OPEN_LONG);
        double vol = q.num("vol", 0);
        int leverage = (int) q.num("leverage", 20), openType = (int) q.num("openType", ISOLATED);
        double price = q.num("price", 0);
        if (price <= 0) price = price(market(), c.symbol);
        int type = positionTypeOf(side);
        Position p = find(u, c.symbol, type);
        double totalVol = vol + (p == null ? 0 : p.vol);
        double avg = p == null ? price : (p.avg * p.vol + price * vol) / totalVol;
        double im = value(c, price, vol) / leverage + (p == null ? 0 : p.im);
        if (openType == CROSS) im += AssetsArea.available(u, AssetsArea.FUTURES, USDT);
        return Api.obj("liquidatePrice", Api.round(liqPrice(c, type, avg, totalVol, im), c.priceScale));
    }

    // ---------------------------------------------------------------- orders

    static Object submit(Req q) {
        Accounts.User u = q.requireUser();
        Market.Contract c = contract(q);
        Order o = new Order();
        o.id = String.valueOf(IDS.incrementAndGet());
        o.symbol = c.symbol;
        o.side = side(q);
        o.type = (int) q.num("orderType", MARKET);
        o.vol = volume(q, c);
        int type = positionTypeOf(o.side);
        int[] lv = lev(u, c, type);
        o.leverage = (int) q.num("leverage", lv[0]);
        o.openType = (int) q.num("openType", lv[1]);
        o.tp = optNum(q, "takeProfitPrice");
        o.tpTrend = o.tp == null ? null : (int) q.num("profitTrend", 1);
        o.sl = optNum(q, "stopLossPrice");
        o.slTrend = o.sl == null ? null : (int) q.num("lossTrend", 1);
        o.createTime = o.updateTime = System.currentTimeMillis();
        double now = price(market(), c.symbol);
        if (o.type != MARKET) {
            o.price = Api.round(q.num("price", 0), c.priceScale);
            if (o.price <= 0) throw new Api.ApiError(Api.FAILED, "Please enter the price");
        }
        place(u, c, o, now);
        return o.id;
    }

    /** Checks, freezes and fills or rests an order at the price now. */
    static void place(Accounts.User u, Market.Contract c, Order o, double now) {
        boolean open = o.side == OPEN_LONG || o.side == OPEN_SHORT;
        int type = positionTypeOf(o.side);
        if (o.vol > c.src.get("max_vol").getAsDouble()) throw new Api.ApiError(Api.FAILED, "The quantity exceeds the maximum of one order");
        Position p = find(u, c.symbol, type);
        if (open) {
            if (p != null && p.openType != o.openType) throw new Api.ApiError(Api.FAILED, "The position of this direction uses another margin mode");
        } else {
            double closing = 0;
            for (Order x : st(u).orders) if (x.symbol.equals(o.symbol) && x.side == o.side) closing += x.vol - x.dealVol;
            if (p == null || o.vol > p.vol - closing + 1e-9) throw new Api.ApiError(Api.FAILED, "The quantity exceeds what can be closed");
        }
        boolean crosses = o.type == MARKET || crosses(o.side, o.price, now);
        if (o.type == POST_ONLY && crosses) throw new Api.ApiError(Api.FAILED, "A post-only order would fill at once and was not placed");
        if (o.type == FOK && !crosses) throw new Api.ApiError(Api.FAILED, "The order can't fill at once in full and was not placed");
        double fillPrice = o.type == MARKET || crosses ? now : o.price;
        if (open) {
            o.margin = value(c, o.type == MARKET ? now : o.price, o.vol) / o.leverage;
            double fee = value(c, fillPrice, o.vol) * c.src.get("taker_fee").getAsDouble();
            if (o.margin + fee > AssetsArea.available(u, AssetsArea.FUTURES, USDT) + 1e-9) {
                throw new Api.ApiError(Api.FAILED, "Insufficient available margin");
            }
            AssetsArea.freeze(u, AssetsArea.FUTURES, USDT, o.margin);
        }
        Api.log("futures order " + o.side + " " + o.vol + " " + o.symbol + (o.type == MARKET ? " at market" : " at " + o.price) + " for " + u.id);
        st(u).orders.add(0, o);
        if (crosses) {
            fill(u, c, o, fillPrice, true);
        } else if (o.type == IOC) {
            cancel(u, o);
        } else {
            push(u, "push.user.order", orderJson(o));
            pushAsset(u);
        }
    }

    static boolean crosses(int side, double price, double now) {
        boolean buy = side == OPEN_LONG || side == CLOSE_SHORT;
        return buy ? price >= now : price <= now;
    }

    /** Fills what is left of an order at a price: opens or adds to, or reduces its position. */
    static void fill(Accounts.User u, Market.Contract c, Order o, double price, boolean taker) {
        double vol = o.vol - o.dealVol;
        double fee = value(c, price, vol) * c.src.get(taker ? "taker_fee" : "maker_fee").getAsDouble();
        int type = positionTypeOf(o.side);
        long now = System.currentTimeMillis();
        State s = st(u);
        if (o.side == OPEN_LONG || o.side == OPEN_SHORT) {
            AssetsArea.spendFrozen(u, AssetsArea.FUTURES, USDT, o.margin);
            AssetsArea.debit(u, AssetsArea.FUTURES, USDT, Math.min(fee, AssetsArea.available(u, AssetsArea.FUTURES, USDT)));
            Position p = find(u, c.symbol, type);
            if (p == null) {
                p = new Position();
                p.id = IDS.incrementAndGet();
                p.symbol = c.symbol;
                p.positionType = type;
                p.openType = o.openType;
                p.leverage = o.leverage;
                p.createTime = now;
                s.positions.add(0, p);
            }
            p.avg = (p.avg * p.vol + price * vol) / (p.vol + vol);
            p.vol += vol;
            p.im += o.margin;
            p.oim += o.margin;
            p.fees += fee;
            p.realised -= fee;
            p.updateTime = now;
            if (o.tp != null || o.sl != null) {
                Stop st = new Stop();
                st.id = IDS.incrementAndGet();
                st.positionId = p.id;
                st.symbol = p.symbol;
                st.positionType = type;
                st.openType = p.openType;
                st.leverage = p.leverage;
                st.volType = 2;
                st.tp = o.tp;
                st.tpTrend = o.tpTrend;
                st.sl = o.sl;
                st.slTrend = o.slTrend;
                st.createTime = st.updateTime = now;
                s.stops.add(0, st);
                push(u, "push.user.stop.planorder", stopJson(st));
            }
            pushPosition(u, p);
        } else {
            Position p = find(u, c.symbol, type);
            if (p != null) {
                o.profit = close(u, p, vol, price, false) - fee;
                AssetsArea.debit(u, AssetsArea.FUTURES, USDT, Math.min(fee, AssetsArea.available(u, AssetsArea.FUTURES, USDT)));
                p.fees += fee;
                p.realised -= fee;
            }
        }
        o.dealAvg = price;
        o.dealVol = o.vol;
        o.fee = fee;
        o.state = 3;
        o.updateTime = now;
        s.orders.remove(o);
        s.history.add(0, o);
        updateMargin(u);
        push(u, "push.user.order", orderJson(o));
        pushAsset(u);
    }

    /**
     * Takes vol off a position at a price: pays back its share of the margin and the PnL, returns
     * the PnL. A position closed in full goes to the closed ones.
     */
    static double close(Accounts.User u, Position p, double vol, double price, boolean pushNow) {
        Market.Contract c = market().contract(p.symbol);
        vol = Math.min(vol, p.vol);
        double pnl = (p.positionType == LONG ? price - p.avg : p.avg - price) * vol * c.faceValue;
        double back = p.im * vol / p.vol;
        double oimBack = p.oim * vol / p.vol;
        AssetsArea.credit(u, AssetsArea.FUTURES, USDT, back + pnl);
        p.closeAvg = (p.closeAvg * p.closedVol + price * vol) / (p.closedVol + vol);
        p.closedVol += vol;
        p.im -= back;
        p.oim -= oimBack;
        p.vol -= vol;
        p.realised += pnl;
        p.closeProfit += pnl;
        p.updateTime = System.currentTimeMillis();
        State s = st(u);
        if (p.vol <= 1e-9) {
            p.vol = 0;
            p.state = 3;
            s.positions.remove(p);
            s.closed.add(0, p);
            for (Stop x : s.stops) if (x.positionId == p.id && x.state == 1) endStop(u, x, 2);
            for (Order x : s.orders) if (x.symbol.equals(p.symbol) && positionTypeOf(x.side) == p.positionType && (x.side == CLOSE_LONG || x.side == CLOSE_SHORT)) cancel(u, x);
        }
        if (pushNow) {
            updateMargin(u);
            pushAsset(u);
        }
        pushPosition(u, p);
        return pnl;
    }

    static void cancel(Accounts.User u, Order o) {
        State s = st(u);
        if (!s.orders.remove(o)) return;
        if (o.margin > 0) AssetsArea.unfreeze(u, AssetsArea.FUTURES, USDT, o.margin);
        o.state = 4;
        o.updateTime = System.currentTimeMillis();
        s.history.add(0, o);
        push(u, "push.user.order", orderJson(o));
        pushAsset(u);
    }

    static Object cancelOrders(Req q) {
        Accounts.User u = q.requireUser();
        for (String id : ids(q, "orderId")) for (Order o : st(u).orders) if (o.id.equals(id)) cancel(u, o);
        return null;
    }

    static Object changeOrder(Req q) {
        Accounts.User u = q.requireUser();
        Order o = null;
        for (Order x : st(u).orders) if (x.id.equals(q.need("orderId"))) o = x;
        if (o == null) throw new Api.ApiError(Api.FAILED, "The order is no longer open");
        Market.Contract c = market().contract(o.symbol);
        double price = Api.round(q.num("price", o.price), c.priceScale);
        double vol = q.num("vol", o.vol);
        if (price <= 0 || vol <= 0) throw new Api.ApiError(Api.FAILED, "Please enter the price and quantity");
        // Modifying is cancelling and placing again with the same id.
        cancel(u, o);
        st(u).history.remove(o);
        o.price = price;
        o.vol = vol;
        o.dealVol = 0;
        o.margin = 0;
        o.state = 2;
        o.updateTime = System.currentTimeMillis();
        place(u, c, o, price(market(), c.symbol));
        return null;
    }

    static Object changeLimitTpSl(Req q) {
        Accounts.User u = q.requireUser();
        for (Order o : st(u).orders) {
            if (o.id.equals(q.need("orderId"))) {
                o.tp = optNum(q, "takeProfitPrice");
                o.tpTrend = o.tp == null ? null : (int) q.num("profitTrend", 1);
                o.sl = optNum(q, "stopLossPrice");
                o.slTrend = o.sl == null ? null : (int) q.num("lossTrend", 1);
                o.updateTime = System.currentTimeMillis();
                push(u, "push.user.stop.order", Api.obj("lossTrend", o.slTrend == null ? 1 : o.slTrend, "orderId", o.id,
                        "profitTrend", o.tpTrend == null ? 1 : o.tpTrend, "stopLossPrice", o.sl, "takeProfitPrice", o.tp, "symbol", o.symbol));
                return null;
            }
        }
        throw new Api.ApiError(Api.FAILED, "The order is no longer open");
    }

    // ---------------------------------------------------------------- conditional orders

    static Object submitPlan(Req q) {
        Accounts.User u = q.requireUser();
        Market.Contract c = contract(q);
        Plan p = new Plan();
        p.id = String.valueOf(IDS.incrementAndGet());
        p.symbol = c.symbol;
        p.side = side(q);
        p.vol = volume(q, c);
        int[] lv = lev(u, c, positionTypeOf(p.side));
        p.leverage = (int) q.num("leverage", lv[0]);
        p.openType = (int) q.num("openType", lv[1]);
        p.trigger = Api.round(q.num("triggerPrice", 0), c.priceScale);
        if (p.trigger <= 0) throw new Api.ApiError(Api.FAILED, "Please enter the trigger price");
        p.tt = (int) q.num("triggerType", 1);
        p.trend = (int) q.num("trend", 1);
        p.duration = (int) q.num("executeCycle", 3) == 1 ? 24 : (int) q.num("executeCycle", 3) == 2 ? 168 : 10 * 365 * 24;
        p.orderType = (int) q.num("orderType", MARKET);
        p.price = p.orderType == MARKET ? 0 : Api.round(q.num("price", 0), c.priceScale);
        p.tp = optNum(q, "takeProfitPrice");
        p.tpTrend = p.tp == null ? null : (int) q.num("profitTrend", 1);
        p.sl = optNum(q, "stopLossPrice");
        p.slTrend = p.sl == null ? null : (int) q.num("lossTrend", 1);
        p.createTime = p.updateTime = System.currentTimeMillis();
        st(u).plans.add(0, p);
        push(u, "push.user.plan.order", planJson(p));
        return p.id;
    }

    static Plan plan(Accounts.User u, String id) {
        for (Plan p : st(u).plans) if (p.id.equals(id) && p.state == 1) return p;
        throw new Api.ApiError(Api.FAILED, "The conditional order is no longer open");
    }

    static Object changePlan(Req q) {
        Accounts.User u = q.requireUser();
        Plan p = plan(u, q.need("orderId"));
        Market.Contract c = market().contract(p.symbol);
        p.trigger = Api.round(q.num("triggerPrice", p.trigger), c.priceScale);
        p.trend = (int) q.num("trend", p.trend);
        p.orderType = (int) q.num("orderType", p.orderType);
        p.price = p.orderType == MARKET ? 0 : Api.round(q.num("price", p.price), c.priceScale);
        p.vol = q.num("vol", p.vol);
        p.updateTime = System.currentTimeMillis();
        push(u, "push.user.plan.order", planJson(p));
        return null;
    }

    static void endPlan(Accounts.User u, Plan p, int state) {
        p.state = state;
        p.updateTime = System.currentTimeMillis();
        push(u, "push.user.plan.order", planJson(p));
    }

    // ---------------------------------------------------------------- TP/SL of positions

    static Object placeStop(Req q) {
        Accounts.User u = q.requireUser();
        Position p = position(u, (long) q.num("positionId", 0));
        Stop s = new Stop();
        s.id = IDS.incrementAndGet();
        s.positionId = p.id;
        s.symbol = p.symbol;
        s.positionType = p.positionType;
        s.openType = p.openType;
        s.leverage = p.leverage;
        boolean partial = "SEPARATE".equals(q.param("profitLossVolType", ""));
        s.volType = partial ? 1 : 2;
        readStop(q, s, partial ? "takeProfitVol" : null, partial ? "stopLossVol" : null);
        if (s.tp == null && s.sl == null) throw new Api.ApiError(Api.FAILED, "Please enter a take-profit or stop-loss price");
        if (partial) checkPartial(u, p, s, null);
        s.createTime = s.updateTime = System.currentTimeMillis();
        State st = st(u);
        if (!partial) for (Stop x : st.stops) if (x.positionId == p.id && x.state == 1 && x.volType == 2) endStop(u, x, 2);
        st.stops.add(0, s);
        push(u, "push.user.stop.planorder", stopJson(s));
        return s.id;
    }

    static void readStop(Req q, Stop s, String tpVolKey, String slVolKey) {
        s.tp = optNum(q, "takeProfitPrice");
        s.tpTrend = s.tp == null ? null : (int) q.num("profitTrend", 1);
        s.sl = optNum(q, "stopLossPrice");
        s.slTrend = s.sl == null ? null : (int) q.num("lossTrend", 1);
        if (q.param("takeProfitReverse") != null) s.tpRev = (int) q.num("takeProfitReverse", 2);
        if (q.param("stopLossReverse") != null) s.slRev = (int) q.num("stopLossReverse", 2);
        if (tpVolKey != null && optNum(q, tpVolKey) != null) s.tpVol = optNum(q, tpVolKey);
        if (slVolKey != null && optNum(q, slVolKey) != null) s.slVol = optNum(q, slVolKey);
        if (s.tp == null) s.tpVol = null;
        if (s.sl == null) s.slVol = null;
    }

    /** Partial orders may together take at most the position's volume, per side. */
    static void checkPartial(Accounts.User u, Position p, Stop s, Stop except) {
        double tp = 0, sl = 0;
        for (Stop x : st(u).stops) {
            if (x == except || x.positionId != p.id || x.state != 1 || x.volType != 1) continue;
            tp += x.tpVol == null ? 0 : x.tpVol;
            sl += x.slVol == null ? 0 : x.slVol;
        }
        if ((s.tp != null && (s.tpVol == null || s.tpVol <= 0)) || (s.sl != null && (s.slVol == null || s.slVol <= 0))) {
            throw new Api.ApiError(Api.FAILED, "Please enter the quantity");
        }
        if ((s.tpVol != null && tp + s.tpVol > p.vol + 1e-9) || (s.slVol != null && sl + s.slVol > p.vol + 1e-9)) {
            throw new Api.ApiError(Api.FAILED, "The quantity exceeds what is left of the position");
        }
    }

    static Object changeStop(Req q, String id) {
        Accounts.User u = q.requireUser();
        Stop s = null;
        for (Stop x : st(u).stops) if (String.valueOf(x.id).equals(id) && x.state == 1) s = x;
        if (s == null) throw new Api.ApiError(Api.FAILED, "The TP/SL order is no longer open");
        Stop n = new Stop();
        n.tpVol = s.tpVol;
        n.slVol = s.slVol;
        n.tpRev = s.tpRev;
        n.slRev = s.slRev;
        readStop(q, n, s.volType == 1 ? "takeProfitVolume" : null, s.volType == 1 ? "stopLossVolume" : null);
        if (n.tp == null && n.sl == null) throw new Api.ApiError(Api.FAILED, "Please enter a take-profit or stop-loss price");
        if (s.volType == 1) checkPartial(u, position(u, s.positionId), n, s);
        s.tp = n.tp;
        s.tpTrend = n.tpTrend;
        s.sl = n.sl;
        s.slTrend = n.slTrend;
        s.tpVol = n.tpVol;
        s.slVol = n.slVol;
        s.tpRev = n.tpRev;
        s.slRev = n.slRev;
        s.updateTime = System.currentTimeMillis();
        push(u, "push.user.stop.planorder", stopJson(s));
        return null;
    }

    static void endStop(Accounts.User u, Stop s, int state) {
        s.state = state;
        s.updateTime = System.currentTimeMillis();
        push(u, "push.user.stop.planorder", stopJson(s));
    }

    // ---------------------------------------------------------------- positions

    static Position position(Accounts.User u, long id) {
        for (Position p : st(u).positions) if (p.id == id) return p;
        throw new Api.ApiError(Api.FAILED, "The position is closed");
    }

    static Position find(Accounts.User u, String symbol, int type) {
        for (Position p : st(u).positions) if (p.symbol.equals(symbol) && p.positionType == type) return p;
        return null;
    }

    static Object reverse(Req q) {
        Accounts.User u = q.requireUser();
        Position p = position(u, (long) q.num("positionId", 0));
        Market.Contract c = market().contract(p.symbol);
        int other = p.positionType == LONG ? SHORT : LONG;
        Position o = find(u, p.symbol, other);
        if (o != null && o.openType != p.openType) throw new Api.ApiError(Api.FAILED, "The other direction uses another margin mode");
        double vol = p.vol;
        int leverage = p.leverage, openType = p.openType;
        double now = price(market(), p.symbol);
        Order close = new Order();
        close.id = String.valueOf(IDS.incrementAndGet());
        close.symbol = p.symbol;
        close.side = p.positionType == LONG ? CLOSE_LONG : CLOSE_SHORT;
        close.type = MARKET;
        close.vol = vol;
        close.leverage = leverage;
        close.openType = openType;
        close.createTime = close.updateTime = System.currentTimeMillis();
        place(u, c, close, now);
        Order open = new Order();
        open.id = String.valueOf(IDS.incrementAndGet());
        open.symbol = p.symbol;
        open.side = other == LONG ? OPEN_LONG : OPEN_SHORT;
        open.type = MARKET;
        open.vol = vol;
        int[] lv = lev(u, c, other);
        lv[0] = leverage;
        lv[1] = openType;
        open.leverage = leverage;
        open.openType = openType;
        open.createTime = open.updateTime = System.currentTimeMillis();
        place(u, c, open, now);
        return null;
    }

    static Object changeMargin(Req q) {
        Accounts.User u = q.requireUser();
        Position p = position(u, (long) q.num("positionId", 0));
        if (p.openType != ISOLATED) throw new Api.ApiError(Api.FAILED, "Only isolated margin can be adjusted");
        double amount = q.num("amount", 0);
        if (amount <= 0) throw new Api.ApiError(Api.FAILED, "Please enter the amount");
        String type = q.need("type");
        Market.Contract c = market().contract(p.symbol);
        if ("ADD".equals(type)) {
            AssetsArea.debit(u, AssetsArea.FUTURES, USDT, amount);
            p.im += amount;
        } else if ("SUB".equals(type)) {
            // What stays must still hold the position at its leverage.
            double keep = value(c, p.avg, p.vol) / p.leverage;
            double upnl = Math.min(0, upnl(c, p, market().fairPrice(c, System.currentTimeMillis())));
            if (amount > p.im - keep + upnl + 1e-9) throw new Api.ApiError(Api.FAILED, "The amount exceeds the removable margin");
            p.im -= amount;
            AssetsArea.credit(u, AssetsArea.FUTURES, USDT, amount);
        } else {
            throw new Api.ApiError(Api.FAILED, "Unknown type: " + type);
        }
        marginChange(u, p, type, amount);
        p.updateTime = System.currentTimeMillis();
        updateMargin(u);
        pushPosition(u, p);
        pushAsset(u);
        return null;
    }

    static void marginChange(Accounts.User u, Position p, String type, double amount) {
        MarginChange m = new MarginChange();
        m.id = IDS.incrementAndGet();
        m.time = System.currentTimeMillis();
        m.type = type;
        m.amount = amount;
        State s = st(u);
        synchronized (s.marginChanges) {
            s.marginChanges.computeIfAbsent(p.id, k -> new CopyOnWriteArrayList<>()).add(0, m);
        }
    }

    /** What the positions hold as margin, for the futures account's positionMargin. */
    static void updateMargin(Accounts.User u) {
        double m = 0;
        for (Position p : st(u).positions) m += p.im;
        u.data.put("futures_position_margin", m);
    }

    // ---------------------------------------------------------------- the matcher

    private static synchronized void startMatcher() {
        if (matcher != null) return;
        matcher = Executors.newSingleThreadScheduledExecutor(t -> {
            Thread th = new Thread(t, "standin-futures-matcher");
            th.setDaemon(true);
            return th;
        });
        matcher.scheduleAtFixedRate(() -> {
            try {
                if (StandIn.running()) for (Accounts.User u : Accounts.users()) sweep(u);
            } catch (RuntimeException e) {
                Api.log("futures matcher: " + e);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /** Fills resting orders, triggers plan and TP/SL orders, and liquidates, at the prices now. */
    static synchronized void sweep(Accounts.User u) {
        State s = st(u);
        if (s.orders.isEmpty() && s.plans.isEmpty() && s.stops.isEmpty() && s.positions.isEmpty()) return;
        Market m = market();
        long now = System.currentTimeMillis();
        for (Order o : s.orders) {
            Market.Contract c = m.contract(o.symbol);
            double last = m.lastPrice(c, now);
            if (crosses(o.side, o.price, last)) {
                try {
                    fill(u, c, o, o.price, false);
                } catch (Api.ApiError e) {
                    cancel(u, o);
                }
            }
        }
        for (Plan p : s.plans) {
            if (p.state != 1) continue;
            Market.Contract c = m.contract(p.symbol);
            if (now - p.createTime > p.duration * 3_600_000L) {
                endPlan(u, p, 4);
                continue;
            }
            double px = trendPrice(m, c, p.trend, now);
            if (p.tt == 1 ? px >= p.trigger : px <= p.trigger) {
                Order o = new Order();
                o.id = String.valueOf(IDS.incrementAndGet());
                o.symbol = p.symbol;
                o.side = p.side;
                o.type = p.orderType == MARKET ? MARKET : GTC;
                o.price = p.price;
                o.vol = p.vol;
                o.leverage = p.leverage;
                o.openType = p.openType;
                o.tp = p.tp;
                o.tpTrend = p.tpTrend;
                o.sl = p.sl;
                o.slTrend = p.slTrend;
                o.createTime = o.updateTime = now;
                try {
                    place(u, c, o, m.lastPrice(c, now));
                    endPlan(u, p, 3);
                } catch (Api.ApiError e) {
                    endPlan(u, p, 5);
                }
            }
        }
        for (Stop x : s.stops) {
            if (x.state != 1) continue;
            Position p = null;
            for (Position y : s.positions) if (y.id == x.positionId) p = y;
            if (p == null) {
                endStop(u, x, 5);
                continue;
            }
            Market.Contract c = m.contract(x.symbol);
            boolean tpHit = x.tp != null && (p.positionType == LONG ? trendPrice(m, c, x.tpTrend, now) >= x.tp : trendPrice(m, c, x.tpTrend, now) <= x.tp);
            boolean slHit = x.sl != null && (p.positionType == LONG ? trendPrice(m, c, x.slTrend, now) <= x.sl : trendPrice(m, c, x.slTrend, now) >= x.sl);
            if (tpHit || slHit) {
                double vol = x.volType == 2 ? p.vol : Math.min(p.vol, tpHit ? (x.tpVol == null ? 0 : x.tpVol) : (x.slVol == null ? 0 : x.slVol));
                endStop(u, x, 3);
                if (vol > 0) {
                    close(u, p, vol, m.lastPrice(c, now), true);
                }
            }
        }
        for (Position p : s.positions) {
            Market.Contract c = m.contract(p.symbol);
            double fair = m.fairPrice(c, now);
            double liq = liqPrice(u, c, p);
            boolean hit = p.positionType == LONG ? fair <= liq : fair >= liq;
            if (hit) {
                // Liquidated: the margin is lost.
                Api.log("futures liquidation of " + p.symbol + " for " + u.id);
                double im = p.im;
                close(u, p, p.vol, liq, true);
                AssetsArea.debit(u, AssetsArea.FUTURES, USDT, Math.min(AssetsArea.available(u, AssetsArea.FUTURES, USDT), Math.max(0, im + p.closeProfit)));
                push(u, "push.user.risk", null);
            } else if (now / 1000 % 5 == 0) {
                push(u, "push.user.liquidate.risk", Api.obj("liqPri", Api.round(liq, c.priceScale), "positionId", p.id,
                        "ratio", Api.round(ratio(c, p, fair), 6), "symbol", p.symbol, "bonusLiqPri", null));
            }
        }
    }

    static double trendPrice(Market m, Market.Contract c, Integer trend, long now) {
        int t = trend == null ? 1 : trend;
        return t == 2 ? m.fairPrice(c, now) : t == 3 ? m.indexPrice(c, now) : m.lastPrice(c, now);
    }

    // ---------------------------------------------------------------- figures

    static double price(Market m, String symbol) {
        return m.lastPrice(m.contract(symbol), System.currentTimeMillis());
    }

    static double value(Market.Contract c, double price, double vol) {
        return price * vol * c.faceValue;
    }

    static double upnl(Market.Contract c, Position p, double mark) {
        return (p.positionType == LONG ? mark - p.avg : p.avg - mark) * p.vol * c.faceValue;
    }

    /** The program's FuturesUtil.calculateIsolatedLiqPrice on the stand-in's numbers. */
    static double liqPrice(Market.Contract c, int type, double avg, double vol, double im) {
        if (vol <= 0) return 0;
        double fee = c.src.get("taker_fee").getAsDouble(), mmr = mmr(c);
        double v = avg * vol * c.faceValue;
        double lp = type == LONG ? (v * (1 + mmr) - im) / (c.faceValue * vol * (1 - fee))
                : (v * (1 - mmr) + im) / (c.faceValue * vol * (1 + fee));
        return type == LONG ? Math.max(lp, 0) : lp;
    }

    static double liqPrice(Accounts.User u, Market.Contract c, Position p) {
        double im = p.im + (p.openType == CROSS ? AssetsArea.available(u, AssetsArea.FUTURES, USDT) : 0);
        return liqPrice(c, p.positionType, p.avg, p.vol, im);
    }

    static double ratio(Market.Contract c, Position p, double mark) {
        double equity = p.im + upnl(c, p, mark);
        return equity <= 0 ? 1 : value(c, mark, p.vol) * mmr(c) / equity;
    }

    static int positionTypeOf(int side) {
        return side == OPEN_LONG || side == CLOSE_LONG ? LONG : SHORT;
    }

    // ---------------------------------------------------------------- JSON

    static Map<String, Object> positionJson(Accounts.User u, Position p) {
        Market.Contract c = market().contract(p.symbol);
        double fair = market().fairPrice(c, System.currentTimeMillis());
        return Api.obj("id", p.id, "symbol", p.symbol, "positionType", p.positionType, "openType", p.openType, "state", p.state,
                "totalVol", p.vol, "holdAvgPrice", Api.round(p.avg, c.priceScale + 2), "leverage", p.leverage,
                "im", Api.round(p.im, 6), "oim", Api.round(p.oim, 6),
                "liqPri", p.vol > 0 ? Api.round(liqPrice(u, c, p), c.priceScale) : 0.0, "bonusLiqPri", null,
                "ratio", p.vol > 0 ? Api.round(ratio(c, p, fair), 6) : 0.0, "isAutoAddMargin", p.autoAdd,
                "realised", Api.round(p.realised, 6), "createTime", p.createTime, "updateTime", p.updateTime,
                "closeAvgPrice", Api.round(p.closeAvg, c.priceScale), "closeProfitLoss", Api.round(p.closeProfit, 6));
    }

    static Map<String, Object> orderJson(Order o) {
        Market.Contract c = market().contract(o.symbol);
        return Api.obj("symbol", o.symbol, "orderId", o.id, "priceStr", Api.num(o.price, c.priceScale),
                "dealAvgPriceStr", Api.num(o.dealAvg, c.priceScale), "code", 0, "createTime", o.createTime, "updateTime", o.updateTime,
                "lossType", o.slTrend, "profitType", o.tpTrend, "lossPrice", o.sl, "profitPrice", o.tp, "vol", o.vol, "dealVol", o.dealVol,
                "side", o.side, "openType", o.openType, "feeCur", USDT, "takerFee", Api.round(o.fee, 6), "makerFee", 0.0,
                "profit", Api.round(o.profit, 6), "dealMargin", Api.round(o.margin, 6), "orderMargin", Api.round(o.margin, 6),
                "type", o.type, "state", o.state, "class", 1, "leverage", o.leverage);
    }

    static Map<String, Object> planJson(Plan p) {
        return Api.obj("id", p.id, "symbol", p.symbol, "leverage", p.leverage, "side", p.side, "openType", p.openType, "vol", p.vol,
                "updateTime", p.updateTime, "tp", p.trigger, "state", p.state, "trend", p.trend, "duration", p.duration,
                "orderType", p.orderType, "price", p.price, "profitTrend", p.tpTrend, "lossTrend", p.slTrend,
                "takeProfitPrice", p.tp, "stopLossPrice", p.sl, "createTime", p.createTime, "tt", p.tt);
    }

    static Map<String, Object> stopJson(Stop s) {
        return Api.obj("id", s.id, "symbol", s.symbol, "updateTime", s.updateTime, "volType", s.volType, "positionType", s.positionType,
                "positionId", String.valueOf(s.positionId), "triggerSide", s.tp != null ? 2 : 1, "realityVol", null, "openType", s.openType,
                "takeProfitReverse", s.tpRev, "stopLossReverse", s.slRev, "leverage", s.leverage, "state", s.state,
                "createTime", s.createTime, "lossTrend", s.slTrend, "profitTrend", s.tpTrend, "stopLossPrice", s.sl,
                "takeProfitPrice", s.tp, "takeProfitVol", s.tpVol, "stopLossVol", s.slVol);
    }

    static void push(Accounts.User u, String channel, Object data) {
        FuturesSocket.pushToUser(u.id, channel, data);
    }

    static void pushPosition(Accounts.User u, Position p) {
        push(u, "push.user.position", positionJson(u, p));
    }

    static void pushAsset(Accounts.User u) {
        Object l = AssetsArea.futuresAssets(u);
        if (l instanceof List && !((List<?>) l).isEmpty()) push(u, "push.user.asset", ((List<?>) l).get(0));
    }

    // ---------------------------------------------------------------- request helpers

    static boolean matches(Req q, String symbol) {
        String s = q.param("symbol", "");
        return s.isEmpty() || s.equalsIgnoreCase(symbol);
    }

    static int side(Req q) {
        int side = (int) q.num("side", 0);
        if (side < OPEN_LONG || side > CLOSE_LONG) throw new Api.ApiError(Api.FAILED, "Unknown side");
        return side;
    }

    static double volume(Req q, Market.Contract c) {
        double vol = Api.round(q.num("vol", 0), c.volScale);
        double min = c.src.get("min_vol").getAsDouble();
        if (vol < min) throw new Api.ApiError(Api.FAILED, "The minimum quantity is " + Api.num(min, c.volScale));
        return vol;
    }

    static Double optNum(Req q, String name) {
        String v = q.param(name);
        if (v == null || v.isEmpty() || "null".equals(v)) return null;
        try {
            double d = Double.parseDouble(v);
            return d > 0 ? d : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Ids from a JSON array body: plain values or objects holding the key. */
    static List<String> ids(Req q, String key) {
        List<String> l = new ArrayList<>();
        JsonElement e = q.json();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (x.isJsonObject()) {
                    JsonObject o = x.getAsJsonObject();
                    if (o.has(key)) l.add(o.get(key).getAsString());
                } else if (!x.isJsonNull()) {
                    l.add(x.getAsString());
                }
            }
        } else {
            String v = q.param(key);
            if (v != null) l.add(v);
        }
        return l;
    }
}
