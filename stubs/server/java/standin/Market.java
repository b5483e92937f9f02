/*
 * Stand-in for the exchange's servers (not a copy of them): the market of the stand-in, read from
 * stubs/server/market.json. Every coin's USDT price follows a deterministic random walk over time
 * (smooth value noise on scales from 15 s to 30 days around the file's anchor price), so any
 * moment's price is the same for every caller and changes as time passes; tickers, depth, deals
 * and klines of spot pairs and futures contracts are computed from it when asked.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Market {

    public static final class Coin {
        public String code, name;
        public int precision;
        public double usdtPrice, volatility;
        public JsonArray networks;
        long seed;
    }

    /** A spot pair, e.g. BTC_USDT. */
    public static final class Pair {
        public int id;
        public String symbol, base, quote;
        public int pricePrecision, amountPrecision;
        public double tick, minQuantity, vol24;
        public JsonObject src;
        long seed;
    }

    /** A futures contract; volumes are in contracts of faceValue base units. */
    public static final class Contract {
        public int id;
        public String symbol, base, quote, settle;
        public double faceValue, fundingRate, basis, vol24, holdVol;
        public int priceScale, volScale;
        public JsonObject src;
        long seed;

        public double tick() {
            return Math.pow(10, -priceScale);
        }
    }

    public final JsonObject data;
    public final Map<String, Coin> coins = new LinkedHashMap<>();
    public final Map<String, Pair> pairs = new LinkedHashMap<>();
    public final Map<String, Contract> contracts = new LinkedHashMap<>();

    public Market(Path file) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("coins")) {
            JsonObject o = e.getAsJsonObject();
            Coin c = new Coin();
            c.code = o.get("code").getAsString();
            c.name = o.get("name").getAsString();
            c.precision = o.get("precision").getAsInt();
            c.usdtPrice = o.get("usdt_price").getAsDouble();
            c.volatility = o.get("volatility").getAsDouble();
            c.networks = o.getAsJsonArray("networks");
            c.seed = seedOf(c.code);
            coins.put(c.code, c);
        }
        for (JsonElement e : data.getAsJsonArray("spot")) {
            JsonObject o = e.getAsJsonObject();
            Pair p = new Pair();
            p.src = o;
            p.id = o.get("id").getAsInt();
            p.symbol = o.get("symbol").getAsString();
            p.base = o.get("base").getAsString();
            p.quote = o.get("quote").getAsString();
            p.pricePrecision = o.get("price_precision").getAsInt();
            p.amountPrecision = o.get("amount_precision").getAsInt();
            p.tick = o.get("tick_size").getAsDouble();
            p.minQuantity = o.get("min_quantity").getAsDouble();
            p.vol24 = o.get("vol24").getAsDouble();
            p.seed = seedOf("spot:" + p.symbol);
            pairs.put(p.symbol, p);
        }
        for (JsonElement e : data.getAsJsonArray("futures")) {
            JsonObject o = e.getAsJsonObject();
            Contract c = new Contract();
            c.src = o;
            c.id = o.get("id").getAsInt();
            c.symbol = o.get("symbol").getAsString();
            c.base = o.get("base").getAsString();
            c.quote = o.get("quote").getAsString();
            c.settle = o.get("settle").getAsString();
            c.faceValue = o.get("face_value").getAsDouble();
            c.priceScale = o.get("price_scale").getAsInt();
            c.volScale = o.get("vol_scale").getAsInt();
            c.fundingRate = o.get("funding_rate").getAsDouble();
            c.basis = o.get("basis").getAsDouble();
            c.vol24 = o.get("vol24").getAsDouble();
            c.holdVol = o.get("hold_vol").getAsDouble();
            c.seed = seedOf("futures:" + c.symbol);
            contracts.put(c.symbol, c);
        }
    }

    public Pair pair(String symbol) {
        Pair p = symbol == null ? null : pairs.get(symbol.toUpperCase());
        if (p == null) throw new Api.ApiError(Api.FAILED, "Unknown symbol: " + symbol);
        return p;
    }

    public Contract contract(String symbol) {
        Contract c = symbol == null ? null : contracts.get(symbol.toUpperCase());
        if (c == null) throw new Api.ApiError(Api.FAILED, "Unknown contract: " + symbol);
        return c;
    }

    public String iconUrl(String coin) {
        return data.get("icon_base").getAsString() + coin + ".png";
    }

    // ---------------------------------------------------------------- the walk

    private static final double[][] SCALES = {
            {15, 0.0006}, {120, 0.0015}, {900, 0.003}, {3600, 0.006},
            {14400, 0.01}, {86400, 0.02}, {604800, 0.04}, {2592000, 0.08}};

    /** A coin's USDT price at a moment (ms). */
    public double usdt(String coin, long ms) {
        Coin c = coins.get(coin);
        if (c == null) return 0;
        if (c.volatility == 0) return c.usdtPrice;
        double t = ms / 1000.0, l = 0;
        for (int k = 0; k < SCALES.length; k++) {
            l += SCALES[k][1] * noise(c.seed + k * 7919L, t / SCALES[k][0]);
        }
        return c.usdtPrice * Math.exp(c.volatility * l);
    }

    /** Spot price of a pair (quote per base), rounded to its tick. */
    public double price(Pair p, long ms) {
        double q = usdt(p.quote, ms);
        return toTick(q == 0 ? 0 : usdt(p.base, ms) / q, p.tick);
    }

    /** Index price of a contract: the spot walk of its base. */
    public double indexPrice(Contract c, long ms) {
        return Api.round(usdt(c.base, ms) / Math.max(usdt(c.quote, ms), 1e-12), c.priceScale);
    }

    /** Last traded price of a contract: the index with the contract's basis. */
    public double lastPrice(Contract c, long ms) {
        return toTick(usdt(c.base, ms) / Math.max(usdt(c.quote, ms), 1e-12) * (1 + c.basis), c.tick());
    }

    /** Fair (mark) price: half way between index and last. */
    public double fairPrice(Contract c, long ms) {
        return Api.round(usdt(c.base, ms) / Math.max(usdt(c.quote, ms), 1e-12) * (1 + c.basis / 2), c.priceScale);
    }

    /** Funding rate of the current 8-hour period. */
    public double fundingRate(Contract c, long ms) {
        long period = ms / (8 * 3600_000L);
        return Api.round(c.fundingRate + 0.0001 * (u(c.seed, period, 11) - 0.5), 6);
    }

    public static long nextFundingMs(long ms) {
        long p = 8 * 3600_000L;
        return (ms / p + 1) * p;
    }

    static double toTick(double v, double tick) {
        if (tick <= 0) return v;
        int scale = Math.max(0, (int) Math.round(-Math.log10(tick)));
        return Api.round(Math.round(v / tick) * tick, scale);
    }

    private static double noise(long seed, double x) {
        long i = (long) Math.floor(x);
        double f = x - i, s = f * f * (3 - 2 * f);
        double a = u(seed, i, 1) * 2 - 1, b = u(seed, i + 1, 1) * 2 - 1;
        return a + (b - a) * s;
    }

    /** A uniform number in [0,1) from three integers. */
    static double u(long a, long b, long c) {
        long z = a * 0x9E3779B97F4A7C15L + b * 0xC2B2AE3D27D4EB4FL + c * 0x165667B19E3779F9L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z = z ^ (z >>> 31);
        return (z >>> 11) * 0x1.0p-53;
    }

    private static long seedOf(String s) {
        long h = 1125899906842597L;
        for (int i = 0; i < s.length(); i++) h = 31 * h + s.charAt(i);
        return h;
    }

    // ---------------------------------------------------------------- volumes

    /** Base volume traded in one hour (of 24 h volume vol24). */
    private static double hourVolume(long seed, double vol24, long hour) {
        return vol24 / 24 * (0.4 + 1.2 * u(seed, hour, 3));
    }

    private static double minuteVolume(long seed, double vol24, long minute) {
        long hour = Math.floorDiv(minute, 60);
        double sum = 0;
        for (int m = 0; m < 60; m++) sum += 0.2 + u(seed, hour * 60 + m, 4);
        return hourVolume(seed, vol24, hour) * (0.2 + u(seed, minute, 4)) / sum;
    }

    /** Volume traded in [fromMs, toMs) (not past now). */
    static double volume(long seed, double vol24, long fromMs, long toMs) {
        double v = 0;
        long t = fromMs;
        while (t < toMs) {
            if (t % 3600_000L == 0 && t + 3600_000L <= toMs) {
                v += hourVolume(seed, vol24, t / 3600_000L);
                t += 3600_000L;
            } else {
                long minute = Math.floorDiv(t, 60_000L);
                long end = Math.min((minute + 1) * 60_000L, toMs);
                v += minuteVolume(seed, vol24, minute) * (end - t) / 60_000.0;
                t = end;
            }
        }
        return v;
    }

    // ---------------------------------------------------------------- candles

    /** One candle: time (seconds), open, close, high, low, volume (base or contracts), amount (quote). */
    public static final class Candle {
        public long t;
        public double o, c, h, l, v, a;
    }

    interface PriceFn {
        double at(long ms);
    }

    private static Candle candle(PriceFn f, long seed, double vol24, long t0, long t1, long now, double volUnit) {
        long end = Math.min(t1, now);
        Candle k = new Candle();
        k.t = t0 / 1000;
        k.o = f.at(t0);
        k.c = f.at(end);
        k.h = Math.max(k.o, k.c);
        k.l = Math.min(k.o, k.c);
        int n = 12;
        for (int i = 1; i < n; i++) {
            double p = f.at(t0 + (end - t0) * i / n);
            k.h = Math.max(k.h, p);
            k.l = Math.min(k.l, p);
        }
        k.v = volume(seed, vol24, t0, end) / volUnit;
        k.a = k.v * volUnit * (k.o + k.c) / 2;
        return k;
    }

    private static List<Candle> candles(PriceFn f, long seed, double vol24, long intervalS, long startS, long endS, double volUnit) {
        long now = System.currentTimeMillis();
        long iv = Math.max(1, intervalS) * 1000L;
        long from = Math.floorDiv(startS * 1000L, iv) * iv;
        long to = Math.min(endS * 1000L, now);
        List<Candle> out = new ArrayList<>();
        if (to - from > iv * 2000) from = Math.floorDiv(to - iv * 2000, iv) * iv; // at most 2000 candles
        for (long t = from; t <= to; t += iv) out.add(candle(f, seed, vol24, t, t + iv, now, volUnit));
        return out;
    }

    /** Spot candles over [startS, endS] (seconds); volume in base, amount in quote. */
    public List<Candle> candles(Pair p, long intervalS, long startS, long endS) {
        return candles(ms -> price(p, ms), p.seed, p.vol24, intervalS, startS, endS, 1);
    }

    /** Futures candles of a price kind ("", "fairPrice/", "indexPrice/"); volume in contracts. */
    public List<Candle> candles(Contract c, String kind, long intervalS, long startS, long endS) {
        PriceFn f = kind.startsWith("fair") ? ms -> fairPrice(c, ms) : kind.startsWith("index") ? ms -> indexPrice(c, ms) : ms -> lastPrice(c, ms);
        return candles(f, c.seed, c.vol24 * c.faceValue, intervalS, startS, endS, c.faceValue);
    }

    /** The 24-hour figures ending now, as one candle (open 24 h ago, high, low, volume, amount). */
    public Candle day(Pair p, long now) {
        return day(ms -> price(p, ms), p.seed, p.vol24, now, 1);
    }

    public Candle day(Contract c, long now) {
        return day(ms -> lastPrice(c, ms), c.seed, c.vol24 * c.faceValue, now, c.faceValue);
    }

    private static Candle day(PriceFn f, long seed, double vol24, long now, double volUnit) {
        long t0 = now - 86400_000L;
        Candle k = new Candle();
        k.t = t0 / 1000;
        k.o = f.at(t0);
        k.c = f.at(now);
        k.h = Math.max(k.o, k.c);
        k.l = Math.min(k.o, k.c);
        for (long t = t0; t < now; t += 900_000L) {
            double p = f.at(t);
            k.h = Math.max(k.h, p);
            k.l = Math.min(k.l, p);
        }
        k.v = volume(seed, vol24, t0, now) / volUnit;
        k.a = k.v * volUnit * (k.o + k.c) / 2;
        return k;
    }

    /**
     * Interval of a kline request in seconds: a number of seconds ("60"), or a name such as
     * "Min1", "Min15", "Hour4", "Day1", "Week1", "Month1", "1m", "4h", "1d", "1w", "1M".
     */
    public static long intervalSeconds(String s) {
        if (s == null || s.isEmpty()) return 60;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException ignored) {
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)^([a-z]*?)(\\d+)([a-zA-Z]*)$").matcher(s.trim());
        if (!m.find()) return 60;
        String unit = (m.group(1) + m.group(3));
        long n = Long.parseLong(m.group(2));
        if (unit.equals("M") || unit.equalsIgnoreCase("month") || unit.equalsIgnoreCase("mon")) return n * 30 * 86400;
        switch (unit.toLowerCase()) {
            case "s": case "sec": return n;
            case "m": case "min": return n * 60;
            case "h": case "hour": return n * 3600;
            case "d": case "day": return n * 86400;
            case "w": case "week": return n * 7 * 86400;
            default: return n * 60;
        }
    }

    // ---------------------------------------------------------------- depth and deals

    /** One side of a book: [price, amount] levels, best first. */
    public static List<double[]> side(double mid, double step, double tick, int levels, boolean asks, long seed, double size, long now) {
        step = Math.max(step, tick);
        int scale = Math.max(0, (int) Math.round(-Math.log10(tick)));
        List<double[]> out = new ArrayList<>();
        double first = asks ? Math.floor(mid / step) * step + step : Math.ceil(mid / step) * step - step;
        long slot = now / 2000;
        for (int i = 0; i < levels; i++) {
            double price = Api.round(first + (asks ? i : -i) * step, scale);
            if (price <= 0) break;
            double amt = size * (0.2 + u(seed, slot * 1000 + i, asks ? 5 : 6)) * (1 + i * 0.15);
            out.add(new double[]{price, amt});
        }
        return out;
    }

    /** Spot book around the current price; amounts in base. */
    public List<double[]> depth(Pair p, boolean asks, double step, int levels, long now) {
        double size = p.vol24 / 1440 / 4;
        List<double[]> l = side(price(p, now), step, p.tick, levels, asks, p.seed, size, now);
        for (double[] d : l) d[1] = Api.round(d[1], p.amountPrecision);
        return l;
    }

    /** Futures book around the last price; amounts in contracts. */
    public List<double[]> depth(Contract c, boolean asks, double step, int levels, long now) {
        double size = c.vol24 / 1440 / 4;
        List<double[]> l = side(lastPrice(c, now), step, c.tick(), levels, asks, c.seed, size, now);
        for (double[] d : l) d[1] = Math.max(1, Math.round(d[1]));
        return l;
    }

    /** One trade: time (ms), price, amount (base or contracts), buy. */
    public static final class Deal {
        public long t;
        public double price, amount;
        public boolean buy;
    }

    /** Trades of the last seconds, newest first: about one every two seconds. */
    private static List<Deal> deals(PriceFn f, long seed, double vol24, int max, long now, long sinceMs) {
        List<Deal> out = new ArrayList<>();
        long s = now / 1000;
        for (long i = s; i > s - max * 6L && out.size() < max; i--) {
            if (u(seed, i, 7) >= 0.5) continue;
            long t = i * 1000 + (long) (u(seed, i, 8) * 999);
            if (t > now) continue;
            if (t <= sinceMs) break;
            Deal d = new Deal();
            d.t = t;
            d.price = f.at(t);
            d.amount = minuteVolume(seed, vol24, Math.floorDiv(t, 60_000L)) / 30 * (0.2 + 1.6 * u(seed, i, 9));
            d.buy = d.price >= f.at(t - 2000) ? u(seed, i, 10) < 0.7 : u(seed, i, 10) < 0.3;
            out.add(d);
        }
        return out;
    }

    public List<Deal> deals(Pair p, int max, long now, long sinceMs) {
        List<Deal> l = deals(ms -> price(p, ms), p.seed, p.vol24, max, now, sinceMs);
        for (Deal d : l) d.amount = Math.max(Api.round(d.amount, p.amountPrecision), p.minQuantity);
        return l;
    }

    public List<Deal> deals(Contract c, int max, long now, long sinceMs) {
        List<Deal> l = deals(ms -> lastPrice(c, ms), c.seed, c.vol24 * c.faceValue, max, now, sinceMs);
        for (Deal d : l) d.amount = Math.max(1, Math.round(d.amount / c.faceValue));
        return l;
    }
}
