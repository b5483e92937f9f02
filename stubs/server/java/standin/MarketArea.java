/*
 * Stand-in for the exchange's servers (not a copy of them): the REST market data of the
 * stand-in, computed from Market at the moment asked:
 *   futures: detailV2 (the contracts, as newfutures.NewFuturesData reads them; short keys, see
 *   contract()), ticker/list (FuturesTickerData), depth/priceStep/<symbol> (DepthData),
 *   deals/<symbol> (NewFutureRecentTradesData), kline/[fairPrice/|indexPrice/]<symbol>
 *   (NewKlineData: time[], o[], c[], h[], l[], v[] contracts, a[] quote), fundingRate/<symbol>
 *   (FundingRateData);
 *   spot: kline/query (rows [t, open, close, high, low, volume, amount, symbol]).
 */
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MarketArea {
    private MarketArea() {
    }

    public static void register(Router r) {
        r.on("/future/api/v1/detailV2", MarketArea::contracts);
        r.on("/future/api/v1/ticker/list", q -> {
            Market m = StandIn.market();
            long now = System.currentTimeMillis();
            List<Object> l = new ArrayList<>();
            for (Market.Contract c : m.contracts.values()) l.add(FuturesSocket.ticker(m, c, now));
            return l;
        });
        r.prefix("/future/api/v1/depth/priceStep/", q -> {
            Market m = StandIn.market();
            Market.Contract c = m.contract(q.tail("/future/api/v1/depth/priceStep/"));
            return FuturesSocket.depthData(m, c, q.param("priceStep"), (int) q.num("limit", 50), System.currentTimeMillis());
        });
        r.prefix("/future/api/v1/deals/", q -> {
            Market m = StandIn.market();
            Market.Contract c = m.contract(q.tail("/future/api/v1/deals/"));
            List<Object> l = new ArrayList<>();
            for (Market.Deal d : m.deals(c, (int) q.num("limit", 50), System.currentTimeMillis(), 0)) l.add(FuturesSocket.deal(d));
            return l;
        });
        r.prefix("/future/api/v1/kline/", MarketArea::futuresKline);
        r.prefix("/future/api/v1/fundingRate/", q -> {
            Market m = StandIn.market();
            Market.Contract c = m.contract(q.tail("/future/api/v1/fundingRate/"));
            long now = System.currentTimeMillis();
            return Api.obj("symbol", c.symbol, "fundingRate", m.fundingRate(c, now), "nextSettleTs", Market.nextFundingMs(now), "timestamp", now);
        });
        r.on("/api/v1/kline/query", MarketArea::spotKline);
    }

    static Object contracts(Req q) {
        Market m = StandIn.market();
        List<Object> l = new ArrayList<>();
        for (Market.Contract c : m.contracts.values()) l.add(contract(m, c));
        return l;
    }

    /**
     * One contract in the short keys of the contract list. Names: symbol, dn / dne (display
     * names), pot (position open type), base / quote (coins), bcn / qcn (their names),
     * ft (future type), sc (settle coin), cs (face value), minL / maxL (leverage), ps / vs / as
     * (price / volume / amount scale), pu / vu (price / volume unit), minV / maxV (volume),
     * tfr / mfr (taker / maker fee rate), mmr / imr, rbv / riv / rim / rii / rll (risk base
     * volume, increments of volume, mmr, imr, and the risk level limit), state, in / ih / ihd
     * (new, hot, hidden), rlt (risk limit type), moml (market order max level), sac (show app
     * countdown), ad (auto delivery), dsl (depth steps), lmv (limit max volume), bciu (base coin
     * icon url), sort.
     */
    static Map<String, Object> contract(Market m, Market.Contract c) {
        JsonObject s = c.src;
        Market.Coin base = m.coins.get(c.base), quote = m.coins.get(c.quote);
        return Api.obj("symbol", c.symbol, "dn", c.base + c.quote + " Perpetual", "dne", c.base + c.quote + " Perpetual",
                "pot", 3, "base", c.base, "quote", c.quote, "bcn", base == null ? c.base : base.name, "qcn", quote == null ? c.quote : quote.name,
                "ft", 1, "sc", c.settle, "cs", c.faceValue, "minL", s.get("min_lvg").getAsInt(), "maxL", s.get("max_lvg").getAsInt(),
                "ps", c.priceScale, "vs", c.volScale, "as", s.get("amount_scale").getAsInt(), "pu", c.tick(), "vu", Math.pow(10, -c.volScale),
                "minV", s.get("min_vol").getAsDouble(), "maxV", s.get("max_vol").getAsDouble(),
                "tfr", s.get("taker_fee").getAsDouble(), "mfr", s.get("maker_fee").getAsDouble(),
                "mmr", s.get("mmr").getAsDouble(), "imr", s.get("imr").getAsDouble(),
                "rbv", s.get("risk_base_vol").getAsDouble(), "riv", s.get("risk_incr_vol").getAsDouble(),
                "rim", s.get("risk_incr_mmr").getAsDouble(), "rii", s.get("risk_incr_imr").getAsDouble(),
                "rll", s.get("risk_levels").getAsInt(), "state", 0,
                "in", s.get("new").getAsBoolean(), "ih", s.get("hot").getAsBoolean(), "ihd", false,
                "rlt", "BY_VOLUME", "moml", 20, "sac", 0, "ad", 0, "dsl", s.get("depth_steps"),
                "lmv", s.get("limit_max_vol").getAsDouble(), "bciu", m.iconUrl(c.base), "sort", s.get("sort").getAsInt());
    }

    static Object futuresKline(Req q) {
        Market m = StandIn.market();
        String tail = q.tail("/future/api/v1/kline/");
        String kind = tail.startsWith("fairPrice/") ? "fairPrice/" : tail.startsWith("indexPrice/") ? "indexPrice/" : "";
        Market.Contract c = m.contract(tail.substring(kind.length()));
        long now = System.currentTimeMillis() / 1000;
        long iv = Market.intervalSeconds(q.param("interval", "Min1"));
        long end = (long) q.num("end", now), start = (long) q.num("start", end - 300 * iv);
        List<Object> time = new ArrayList<>(), o = new ArrayList<>(), cl = new ArrayList<>(), h = new ArrayList<>(),
                l = new ArrayList<>(), v = new ArrayList<>(), a = new ArrayList<>();
        for (Market.Candle k : m.candles(c, kind, iv, start, end)) {
            time.add(k.t);
            o.add(Api.round(k.o, c.priceScale));
            cl.add(Api.round(k.c, c.priceScale));
            h.add(Api.round(k.h, c.priceScale));
            l.add(Api.round(k.l, c.priceScale));
            v.add(Math.round(k.v));
            a.add(Api.round(k.a, 4));
        }
        return Api.obj("time", time, "o", o, "c", cl, "h", h, "l", l, "v", v, "a", a);
    }

    static Object spotKline(Req q) {
        Market m = StandIn.market();
        Market.Pair p = m.pair(q.need("symbol"));
        long now = System.currentTimeMillis() / 1000;
        long iv = Market.intervalSeconds(q.param("interval", "60"));
        long end = (long) q.num("end", now), start = (long) q.num("start", end - 300 * iv);
        List<Object> rows = new ArrayList<>();
        for (Market.Candle k : m.candles(p, iv, start, end)) rows.add(SpotSocket.klineRow(k, p));
        return rows;
    }
}
