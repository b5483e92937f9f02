/*
 * Stand-in for the exchange's servers (not a copy of them): the price alerts of a user and the
 * few REST answers the K-line screens add to the market data.
 *   GET  /price/price-alerts?biz_type&symbol  -> [{biz_type, list:[{symbol, icon, fold, price_scale,
 *        list:[alert]}]}] (index.alert.AlertQueryData / PriceAlertData)
 *   POST /price/price-alerts {symbol, biz_type, trigger_type, indicator, threshold, frequency} -> alert
 *   POST /price/price-alerts/<id> {trigger_type, indicator, threshold, frequency} or {status}
 *   POST /price/price-alerts/delete {ids:[..]}
 *   GET  /price/price-alerts/kline?biz_type&symbol -> [alert] (the lines on the chart)
 *   GET  /price/price-alerts/limitation -> {upper_limit, symbol_upper_limit}
 *   alert: {id, biz_type, symbol, indicator (1 price, 2 24h change %), trigger_type (1 above,
 *   2 below, 3 reaches), threshold, frequency (1 repeat, 2 once), status (1 on, 2 off), price_scale}
 *   (klinelib.entity.PriceAlertItemData)
 *   GET  /api/v1/symbolAllowedAt/<symbol> -> {allowdeal_at (s), now_timestamp (s)}
 *   GET  /api/v1/assetIntro/<coin> -> index.kline.TokenInfoData, from coin_intro.json and market.json
 *        (release_time as the local ISO time the About tab parses: yyyy-MM-ddTHH:mm:ss)
 *   GET  /api/v1/user/recommend -> {invite_code, links:[register link]}
 * biz_type 1 is spot (market.json pairs), 2 futures (contracts).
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
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class PriceAlertArea {
    private PriceAlertArea() {
    }

    /** All alerts of a user; the per-symbol limit is the lower one. */
    static final int UPPER_LIMIT = 20;
    static final int SYMBOL_UPPER_LIMIT = 5;
    static final int SPOT = 1;
    static final int FUTURES = 2;
    private static final AtomicInteger IDS = new AtomicInteger(1000);
    private static volatile JsonObject intro;

    public static final class Alert {
        public int id;
        public int bizType;
        public String symbol;
        public int indicator;
        public int triggerType;
        public String threshold;
        public int frequency;
        public int status = 1;
    }

    public static void register(Router r) {
        r.on("/price/price-alerts", PriceAlertArea::alerts);
        r.on("/price/price-alerts/delete", PriceAlertArea::delete);
        r.on("/price/price-alerts/kline", PriceAlertArea::klineAlerts);
        r.on("/price/price-alerts/limitation", q -> Api.obj("upper_limit", UPPER_LIMIT, "symbol_upper_limit", SYMBOL_UPPER_LIMIT));
        r.prefix("/price/price-alerts/", PriceAlertArea::change);
        r.prefix("/api/v1/symbolAllowedAt/", PriceAlertArea::allowedAt);
        r.prefix("/api/v1/assetIntro/", PriceAlertArea::assetIntro);
        r.on("/api/v1/user/recommend", PriceAlertArea::recommend);
    }

    public static List<Alert> of(Accounts.User u) {
        return u.data("price_alerts", CopyOnWriteArrayList::new);
    }

    /** An alert "price above threshold, repeat" kept for u, as a create request makes it. */
    public static Alert add(Accounts.User u, int biz, String symbol, String threshold) {
        Alert a = new Alert();
        a.id = IDS.incrementAndGet();
        a.bizType = biz;
        a.symbol = canonical(StandIn.market(), biz, symbol);
        a.indicator = 1;
        a.triggerType = 1;
        a.threshold = threshold;
        a.frequency = 1;
        of(u).add(a);
        return a;
    }

    // ---------------------------------------------------------------- alerts

    static Object alerts(Req q) {
        Accounts.User u = q.requireUser();
        if (q.method.equals("POST")) return create(q, u);
        String biz = q.param("biz_type");
        String symbol = q.param("symbol");
        Market m = StandIn.market();
        // groups by biz type, then by symbol, in the order the alerts were made
        Map<Integer, Map<String, List<Object>>> groups = new LinkedHashMap<>();
        for (Alert a : of(u)) {
            if (biz != null && !biz.isEmpty() && !String.valueOf(a.bizType).equals(biz)) continue;
            if (symbol != null && !symbol.isEmpty() && !a.symbol.equalsIgnoreCase(symbol)) continue;
            groups.computeIfAbsent(a.bizType, k -> new LinkedHashMap<>())
                    .computeIfAbsent(a.symbol, k -> new ArrayList<>()).add(json(m, a));
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, Map<String, List<Object>>> g : groups.entrySet()) {
            List<Object> symbols = new ArrayList<>();
            for (Map.Entry<String, List<Object>> s : g.getValue().entrySet()) {
                symbols.add(Api.obj("symbol", s.getKey(), "icon", m.iconUrl(base(m, g.getKey(), s.getKey())),
                        "fold", false, "price_scale", priceScale(m, g.getKey(), s.getKey()), "list", s.getValue()));
            }
            out.add(Api.obj("biz_type", g.getKey(), "list", symbols));
        }
        return out;
    }

    static Object create(Req q, Accounts.User u) {
        Market m = StandIn.market();
        int biz = (int) q.num("biz_type", 0);
        if (biz != SPOT && biz != FUTURES) throw new Api.ApiError(Api.FAILED, "Unknown business type");
        String symbol = canonical(m, biz, q.need("symbol"));
        Alert a = new Alert();
        a.bizType = biz;
        a.symbol = symbol;
        fill(a, q);
        List<Alert> list = of(u);
        synchronized (list) {
            if (list.size() >= UPPER_LIMIT) {
                throw new Api.ApiError(Api.FAILED, "You can set up to " + UPPER_LIMIT + " price alerts");
            }
            long same = list.stream().filter(x -> x.bizType == biz && x.symbol.equals(symbol)).count();
            if (same >= SYMBOL_UPPER_LIMIT) {
                throw new Api.ApiError(Api.FAILED, "You can set up to " + SYMBOL_UPPER_LIMIT + " price alerts for " + symbol);
            }
            a.id = IDS.incrementAndGet();
            list.add(a);
        }
        Api.log("price alert " + a.id + " for " + u.id + ": " + symbol + " " + a.indicator + "/" + a.triggerType + " " + a.threshold);
        return json(m, a);
    }

    /** Type, threshold and frequency from a create or edit request, checked as the program sends them. */
    static void fill(Alert a, Req q) {
        int indicator = (int) q.num("indicator", 0);
        int trigger = (int) q.num("trigger_type", 0);
        boolean ok = (indicator == 1 && trigger >= 1 && trigger <= 3) || (indicator == 2 && (trigger == 1 || trigger == 2));
        if (!ok) throw new Api.ApiError(Api.FAILED, "Unknown alert type");
        String threshold = q.need("threshold");
        double value;
        try {
            value = Double.parseDouble(threshold);
        } catch (NumberFormatException e) {
            throw new Api.ApiError(Api.FAILED, "Invalid value: " + threshold);
        }
        if (!(value > 0)) throw new Api.ApiError(Api.FAILED, "The value must be greater than 0");
        int frequency = (int) q.num("frequency", 0);
        if (frequency != 1 && frequency != 2) throw new Api.ApiError(Api.FAILED, "Unknown frequency");
        a.indicator = indicator;
        a.triggerType = trigger;
        a.threshold = threshold;
        a.frequency = frequency;
    }

    static Object change(Req q) {
        Accounts.User u = q.requireUser();
        String tail = q.tail("/price/price-alerts/");
        int id;
        try {
            id = Integer.parseInt(tail);
        } catch (NumberFormatException e) {
            throw new Api.ApiError(Api.FAILED, "Unknown price alert: " + tail);
        }
        Alert a = find(u, id);
        if (q.param("status") != null && q.param("indicator") == null) {
            int status = (int) q.num("status", -1);
            if (status != 1 && status != 2) throw new Api.ApiError(Api.FAILED, "Unknown status");
            a.status = status;
        } else {
            Alert edited = new Alert();
            fill(edited, q);
            a.indicator = edited.indicator;
            a.triggerType = edited.triggerType;
            a.threshold = edited.threshold;
            a.frequency = edited.frequency;
        }
        return json(StandIn.market(), a);
    }

    static Object delete(Req q) {
        Accounts.User u = q.requireUser();
        JsonElement body = q.json();
        JsonArray ids = body != null && body.isJsonObject() && body.getAsJsonObject().has("ids")
                ? body.getAsJsonObject().getAsJsonArray("ids") : null;
        if (ids == null || ids.size() == 0) throw new Api.ApiError(Api.FAILED, "Missing parameter: ids");
        List<Alert> list = of(u);
        List<Alert> gone = new ArrayList<>();
        for (JsonElement e : ids) gone.add(find(u, e.getAsInt()));
        list.removeAll(gone);
        return Api.obj("deleted", gone.size());
    }

    static Object klineAlerts(Req q) {
        Accounts.User u = q.requireUser();
        Market m = StandIn.market();
        int biz = (int) q.num("biz_type", 0);
        String symbol = q.need("symbol");
        List<Object> out = new ArrayList<>();
        for (Alert a : of(u)) {
            if (a.bizType == biz && a.symbol.equalsIgnoreCase(symbol)) out.add(json(m, a));
        }
        return out;
    }

    static Alert find(Accounts.User u, int id) {
        for (Alert a : of(u)) if (a.id == id) return a;
        throw new Api.ApiError(Api.FAILED, "Unknown price alert: " + id);
    }

    static Map<String, Object> json(Market m, Alert a) {
        return Api.obj("id", a.id, "biz_type", a.bizType, "symbol", a.symbol, "indicator", a.indicator,
                "trigger_type", a.triggerType, "threshold", a.threshold, "frequency", a.frequency,
                "status", a.status, "price_scale", priceScale(m, a.bizType, a.symbol));
    }

    static String canonical(Market m, int biz, String symbol) {
        return biz == SPOT ? m.pair(symbol).symbol : m.contract(symbol).symbol;
    }

    static String base(Market m, int biz, String symbol) {
        return biz == SPOT ? m.pair(symbol).base : m.contract(symbol).base;
    }

    static int priceScale(Market m, int biz, String symbol) {
        return biz == SPOT ? m.pair(symbol).pricePrecision : m.contract(symbol).priceScale;
    }

    // ---------------------------------------------------------------- K-line screen extras

    /**
     * When trading of a pair opens: a pair may carry "allowdeal_at" (seconds) in market.json; the
     * others have been open for a day.
     */
    static Object allowedAt(Req q) {
        Market.Pair p = StandIn.market().pair(q.tail("/api/v1/symbolAllowedAt/"));
        long now = System.currentTimeMillis() / 1000;
        long at = p.src != null && p.src.has("allowdeal_at") ? p.src.get("allowdeal_at").getAsLong() : now - 86400;
        return Api.obj("allowdeal_at", at, "now_timestamp", now);
    }

    static Object assetIntro(Req q) throws IOException {
        Market m = StandIn.market();
        String code = q.tail("/api/v1/assetIntro/").toUpperCase();
        Market.Coin coin = m.coins.get(code);
        if (coin == null) throw new Api.ApiError(Api.FAILED, "Unknown coin: " + code);
        JsonObject all = intro();
        JsonObject i = all.has(code) ? all.getAsJsonObject(code) : new JsonObject();
        int id = new ArrayList<>(m.coins.keySet()).indexOf(code) + 1;
        return Api.obj("ID", id, "CreatedAt", str(i, "release_time", ""), "UpdatedAt", str(i, "updated", ""),
                "asset_code", coin.code, "full_name", coin.name, "icon", m.iconUrl(coin.code), "lang", "en",
                "desc", str(i, "desc", coin.name), "detail", str(i, "detail", str(i, "desc", coin.name)),
                "erc", str(i, "erc", ""), "founding_team", str(i, "founding_team", ""),
                "official_website", str(i, "official_website", ""), "white_paper", str(i, "white_paper", ""),
                "block_query", str(i, "block_query", ""), "recommend_organization", str(i, "recommend_organization", ""),
                "release_time", i.has("release_time") ? i.get("release_time").getAsString() + "T00:00:00" : null,
                "release_total", str(i, "release_total", ""), "circulation_total", str(i, "circulation_total", ""));
    }

    private static String str(JsonObject o, String key, String def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    private static JsonObject intro() throws IOException {
        JsonObject i = intro;
        if (i == null) {
            Path f = StandIn.dataDir().resolve("coin_intro.json");
            i = Files.exists(f) ? JsonParser.parseString(new String(Files.readAllBytes(f), StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
            intro = i;
        }
        return i;
    }

    /** The user's invite code (made once from the UID) and the register link that carries it. */
    static Object recommend(Req q) {
        Accounts.User u = q.requireUser();
        String code = u.data("invite_code", () -> Long.toString(Long.parseLong(u.id) * 7919L % 60466176L + 60466176L, 36).toUpperCase());
        return Api.obj("invite_code", code, "links", Api.list("https://" + q.host + "/register?inviteCode=" + code));
    }
}
