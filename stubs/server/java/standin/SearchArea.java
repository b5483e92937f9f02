/*
 * Stand-in for the exchange's servers (not a copy of them): the search screen's answers, as
 * search/HomeSearchPresenter, search/hot/HotEventsPresenter and index/kline/BaseKChartPresenter
 * read and send them, in base/list/BaseListData {data, total, offset, limit}:
 *   search/get-top-search: the spot pairs and futures contracts as {symbol, type "spot" | "futures"},
 *   most opened first (search/top-search posts {symbol, type} each time a K-line is opened), then
 *   by their 24-hour turnover in USDT;
 *   search/get-event-list (offset = page from 1, limit): one event per market, the largest 24-hour
 *   move first ({id, title, sub_title, url}), computed from the market at the moment asked.
 */
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SearchArea {
    private SearchArea() {
    }

    /** How often each "type/symbol" was opened since the stand-in started. */
    private static volatile Map<String, Integer> opened = new ConcurrentHashMap<>();

    public static void register(Router r) {
        opened = new ConcurrentHashMap<>();
        r.on("/api/v4/search/get-top-search", SearchArea::topSearch);
        r.on("/api/v4/search/top-search", SearchArea::postTopSearch);
        r.on("/api/v4/search/get-event-list", SearchArea::events);
    }

    static final class Entry {
        final String symbol, type, base;
        final double turnover, change, last;
        final int scale;

        Entry(String symbol, String type, String base, double turnover, double change, double last, int scale) {
            this.symbol = symbol;
            this.type = type;
            this.base = base;
            this.turnover = turnover;
            this.change = change;
            this.last = last;
            this.scale = scale;
        }
    }

    static List<Entry> entries() {
        Market m = StandIn.market();
        long now = System.currentTimeMillis();
        List<Entry> l = new ArrayList<>();
        for (Market.Pair p : m.pairs.values()) {
            Market.Candle d = m.day(p, now);
            l.add(new Entry(p.symbol, "spot", p.base, d.a * m.usdt(p.quote, now), d.o == 0 ? 0 : (d.c - d.o) / d.o, d.c, p.pricePrecision));
        }
        for (Market.Contract c : m.contracts.values()) {
            Market.Candle d = m.day(c, now);
            l.add(new Entry(c.symbol, "futures", c.base, d.a * m.usdt(c.quote, now), d.o == 0 ? 0 : (d.c - d.o) / d.o, d.c, c.priceScale));
        }
        return l;
    }

    static Object topSearch(Req q) {
        List<Entry> l = entries();
        l.sort(Comparator.comparingInt((Entry e) -> -opened.getOrDefault(e.type + "/" + e.symbol, 0))
                .thenComparingDouble(e -> -e.turnover));
        List<Object> data = new ArrayList<>();
        for (Entry e : l) data.add(Api.obj("symbol", e.symbol, "type", e.type));
        return Api.obj("data", data, "total", data.size(), "offset", 1, "limit", data.size());
    }

    /** How often the K-line of "spot" or "futures" symbol was opened. */
    public static int opened(String type, String symbol) {
        return opened.getOrDefault(type + "/" + symbol, 0);
    }

    static Object postTopSearch(Req q) {
        String symbol = q.need("symbol"), type = q.need("type").toLowerCase(Locale.ROOT);
        Market m = StandIn.market();
        boolean known = type.equals("futures") ? m.contracts.containsKey(symbol) : type.equals("spot") && m.pairs.containsKey(symbol);
        if (!known) throw new Api.ApiError(Api.FAILED, "Unknown symbol: " + symbol);
        opened.merge(type + "/" + symbol, 1, Integer::sum);
        return "success";
    }

    static Object events(Req q) {
        List<Entry> l = entries();
        l.sort(Comparator.comparingDouble((Entry e) -> -Math.abs(e.change)));
        int offset = Math.max((int) q.num("offset", 1), 1), limit = Math.max((int) q.num("limit", 20), 1);
        List<Object> page = new ArrayList<>();
        for (int i = (offset - 1) * limit; i < l.size() && page.size() < limit; i++) {
            Entry e = l.get(i);
            String market = e.type.equals("spot") ? "spot" : "perpetual";
            String title = String.format(Locale.ROOT, "%s %s %.2f%% in 24 hours (%s)", e.base,
                    e.change >= 0 ? "up" : "down", Math.abs(e.change) * 100, market);
            String sub = String.format(Locale.ROOT, "%s last %s, 24h turnover %s USDT", e.symbol.replace("_", "/"),
                    Api.num(e.last, e.scale), Api.num(e.turnover, 0));
            page.add(Api.obj("id", e.type + "-" + e.symbol, "title", title, "sub_title", sub,
                    "url", "https://dravera.com/events/" + e.type + "/" + e.symbol));
        }
        return Api.obj("data", page, "total", l.size(), "offset", offset, "limit", limit);
    }
}
