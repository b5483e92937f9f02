/*
 * Stand-in for the exchange's servers (not a copy of them): the futures records, read
 * from what FuturesTradeArea keeps per user (finished orders, conditional and TP/SL orders, closed
 * positions). Nothing is stored here; every answer is computed from that state and the query.
 *
 * REST (/future/api/v1/private/...), pages as {resultList, totalCount, totalPage, currentPage,
 * pageSize} from page_num / page_size (the capital flow: currentPage / pageSize), filtered by
 * symbol and start_time / end_time (ms; "null" or absent: no bound):
 *   order/historyOrders {category "1,6", states "3,4,5"} -> [OpenOrderLimitData] (finished orders)
 *   order/historyOrdersAll -> the same records of every kind, each with "orderHistoryType"
 *   planorder/orders {states} -> [OpenOrderConditionalData] (conditional orders no longer waiting)
 *   stoporder/orders {state, is_finished, hide 1: no canceled ones} -> [OpenOrderTpSlData] (TP/SL
 *     orders no longer waiting)
 *   order/closeOrders {category 2 liquidation / 4 ADL} -> [] (the stand-in liquidates nobody)
 *   order/orderDeals -> [FilledHistoryData] (one fill per filled order, at its average price)
 *   order/dealDetails/{orderId} -> [FuturesOrderDetailsData] (that order's fill), a bare list
 *   position/historyPositions -> [PositionsData + closeAvgPrice, closeVol, profitRate (realised on
 *     margin), closeStatus]
 *   account/assetRecord {type FEE | CLOSE_POSITION | ...} -> [CapitalData {type, direction,
 *     updateTime, s, a, c, t}]: each fill's fee (out) and each close's PnL before its fee
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FuturesRecordArea {
    private FuturesRecordArea() {
    }

    static final String P = FuturesTradeArea.P;

    public static void register(Router r) {
        r.on(P + "order/historyOrders", q -> page(q, orders(q, false)));
        r.on(P + "order/historyOrdersAll", q -> page(q, all(q)));
        r.on(P + "planorder/orders", q -> page(q, plans(q, false)));
        r.on(P + "stoporder/orders", q -> page(q, stops(q, false)));
        r.on(P + "order/closeOrders", q -> {
            q.requireUser();
            return page(q, new ArrayList<>());
        });
        r.on(P + "order/orderDeals", q -> page(q, deals(q)));
        r.prefix(P + "order/dealDetails/", q -> {
            Accounts.User u = q.requireUser();
            String id = q.tail(P + "order/dealDetails/");
            List<Object> l = new ArrayList<>();
            for (FuturesTradeArea.Order o : st(u).history) {
                if (o.id.equals(id) && o.dealVol > 0) {
                    l.add(Api.obj("symbol", o.symbol, "side", o.side, "timestamp", o.updateTime, "fee", Api.round(o.fee, 6),
                            "profit", Api.round(o.profit, 6), "price", o.dealAvg, "taker", true, "vol", o.dealVol,
                            "feeCurrency", FuturesTradeArea.USDT));
                }
            }
            return l;
        });
        r.on(P + "position/historyPositions", q -> page(q, positions(q)));
        r.on(P + "account/assetRecord", q -> page(q, flows(q)));
    }

    static FuturesTradeArea.State st(Accounts.User u) {
        return FuturesTradeArea.st(u);
    }

    static boolean inTime(Req q, long t) {
        long from = bound(q.param("start_time", "")), to = bound(q.param("end_time", ""));
        return (from < 0 || t >= from) && (to < 0 || t <= to);
    }

    static long bound(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The comma list of a parameter as ints (empty: no filter). */
    static List<Integer> ints(Req q, String name) {
        List<Integer> l = new ArrayList<>();
        for (String s : q.param(name, "").split(",")) {
            try {
                if (!s.trim().isEmpty()) l.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return l;
    }

    static boolean keep(Req q, String symbol, long time) {
        return FuturesTradeArea.matches(q, symbol) && inTime(q, time);
    }

    static List<Object> orders(Req q, boolean tagged) {
        Accounts.User u = q.requireUser();
        FuturesTradeArea.sweep(u);
        List<Integer> states = ints(q, "states");
        List<Object> l = new ArrayList<>();
        for (FuturesTradeArea.Order o : st(u).history) {
            if (!keep(q, o.symbol, o.updateTime) || (!states.isEmpty() && !states.contains(o.state))) continue;
            Map<String, Object> m = FuturesTradeArea.orderJson(o);
            if (tagged) m.put("orderHistoryType", 1);
            l.add(m);
        }
        return l;
    }

    static List<Object> plans(Req q, boolean tagged) {
        Accounts.User u = q.requireUser();
        FuturesTradeArea.sweep(u);
        List<Integer> states = ints(q, "states");
        List<Object> l = new ArrayList<>();
        for (FuturesTradeArea.Plan p : st(u).plans) {
            if (p.state == 1 || !keep(q, p.symbol, p.updateTime) || (!states.isEmpty() && !states.contains(p.state))) continue;
            Map<String, Object> m = FuturesTradeArea.planJson(p);
            if (tagged) m.put("orderHistoryType", 2);
            l.add(m);
        }
        return l;
    }

    static List<Object> stops(Req q, boolean tagged) {
        Accounts.User u = q.requireUser();
        FuturesTradeArea.sweep(u);
        List<Integer> states = ints(q, "state");
        boolean hideCanceled = "1".equals(q.param("hide", ""));
        List<Object> l = new ArrayList<>();
        for (FuturesTradeArea.Stop s : st(u).stops) {
            if (s.state == 1 || !keep(q, s.symbol, s.updateTime) || (!states.isEmpty() && !states.contains(s.state))) continue;
            if (hideCanceled && s.state == 2) continue;
            Map<String, Object> m = FuturesTradeArea.stopJson(s);
            if (tagged) m.put("orderHistoryType", 4);
            l.add(m);
        }
        return l;
    }

    /** Every kind, newest first. */
    static List<Object> all(Req q) {
        List<Object> l = new ArrayList<>(orders(q, true));
        l.addAll(plans(q, true));
        l.addAll(stops(q, true));
        l.sort((a, b) -> Long.compare(time(b), time(a)));
        return l;
    }

    @SuppressWarnings("unchecked")
    static long time(Object o) {
        Object t = ((Map<String, Object>) o).get("updateTime");
        return t instanceof Number ? ((Number) t).longValue() : 0;
    }

    static List<Object> deals(Req q) {
        Accounts.User u = q.requireUser();
        FuturesTradeArea.sweep(u);
        List<Object> l = new ArrayList<>();
        for (FuturesTradeArea.Order o : st(u).history) {
            if (o.dealVol <= 0 || !keep(q, o.symbol, o.updateTime)) continue;
            l.add(Api.obj("symbol", o.symbol, "side", o.side, "price", o.dealAvg, "feeCurrency", FuturesTradeArea.USDT,
                    "fee", Api.round(o.fee, 6), "profit", Api.round(o.profit, 6), "category", 1, "timestamp", o.updateTime,
                    "taker", true, "vol", o.dealVol, "openType", o.openType, "leverage", o.leverage));
        }
        return l;
    }

    static List<Object> positions(Req q) {
        Accounts.User u = q.requireUser();
        FuturesTradeArea.sweep(u);
        List<Object> l = new ArrayList<>();
        for (FuturesTradeArea.Position p : st(u).closed) {
            if (!keep(q, p.symbol, p.updateTime)) continue;
            Market.Contract c = StandIn.market().contract(p.symbol);
            Map<String, Object> m = FuturesTradeArea.positionJson(u, p);
            // The realised PnL (fees included, as "realised" shows it) on the margin the closed
            // volume had at its entry price.
            double margin = FuturesTradeArea.value(c, p.avg, p.closedVol) / Math.max(p.leverage, 1);
            m.put("closeVol", p.closedVol);
            m.put("profitRate", margin > 0 ? Api.round(p.realised / margin, 6) : 0.0);
            m.put("closeStatus", 1);
            l.add(m);
        }
        return l;
    }

    static List<Object> flows(Req q) {
        Accounts.User u = q.requireUser();
        FuturesTradeArea.sweep(u);
        String type = q.param("type", "");
        List<Object> l = new ArrayList<>();
        for (FuturesTradeArea.Order o : st(u).history) {
            if (o.dealVol <= 0 || !keep(q, o.symbol, o.updateTime)) continue;
            boolean close = o.side == FuturesTradeArea.CLOSE_LONG || o.side == FuturesTradeArea.CLOSE_SHORT;
            // an order's profit has its fee taken off; the fee is a flow of its own
            double pnl = o.profit + o.fee;
            if (close && Math.abs(pnl) > 1e-9 && (type.isEmpty() || type.equals("CLOSE_POSITION"))) {
                l.add(flow("CLOSE_POSITION", o, pnl));
            }
            if (o.fee > 0 && (type.isEmpty() || type.equals("FEE"))) l.add(flow("FEE", o, -o.fee));
        }
        return l;
    }

    static Map<String, Object> flow(String type, FuturesTradeArea.Order o, double amount) {
        return Api.obj("type", type, "direction", amount >= 0 ? "IN" : "OUT", "updateTime", o.updateTime, "s", o.symbol,
                "a", Api.round(amount, 6), "c", FuturesTradeArea.USDT, "t", null);
    }

    static Map<String, Object> page(Req q, List<Object> all) {
        // the capital flow pages by currentPage / pageSize, the other records by page_num / page_size
        int size = Math.max(1, (int) q.num("page_size", q.num("pageSize", 20)));
        int num = Math.max(1, (int) q.num("page_num", q.num("currentPage", 1)));
        int from = Math.min(all.size(), (num - 1) * size), to = Math.min(all.size(), from + size);
        return Api.obj("resultList", new ArrayList<>(all.subList(from, to)), "totalCount", all.size(),
                "totalPage", (all.size() + size - 1) / size, "currentPage", num, "pageSize", size);
    }
}
