/*
 * Stand-in for the exchange's servers (not a copy of them): earn products, subscriptions,
 * redemptions and interest. Products and their terms are stubs/server/earn.json; what a
 * user subscribes is kept in Accounts.User.data and moves money between the spot and earn accounts
 * of AssetsArea. ACTIVITY_HOST = /api/activity/earn_saving/ (the spot envelope):
 *   allearnterms -> BaseListData<index.earn.EarningsData> (totals subscribed so far included)
 *   topearnterms -> [EarningItem] (the best rate of each product)
 *   earndetail?asset -> EarningsData      getAllRate?earn_saving_id -> [EarnAllRate {step, rate, start, end}]
 *   order/create {amount, earn_saving_id} -> earn.buy.BuySuccessData; refused under the term's minimum,
 *     over its capacity, or over the spot balance
 *   instancedetail?instance_id -> earn.myearnings.EarnDetailData
 *   redeem/create {instance_id, amount} (flexible, part or all)     redeem/earlyCreate {instance_id}
 *     (fixed, all of it, the interest paid so far is taken back)
 *   earnSaving/list, redeem/list, profit/list?asset -> BaseListData of the history rows
 *   overview -> MyEarnOverViewData; myearnSort, myearnType: the positions by coin and by type
 * Interest: amount * rate / 365 a day, paid into the earn account at each full day after the value
 * date (the day after subscribing); a fixed position ends at its maturity, principal and interest
 * going back to spot.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class EarnArea {
    private EarnArea() {
    }

    static final long DAY = 24L * 3600 * 1000;
    private static final AtomicLong IDS = new AtomicLong(70000);
    private static volatile JsonArray products;

    /** One subscription of a user. */
    public static final class Position {
        public String id;
        String asset, type;
        int termId, productId, days;
        public double amount;
        double rate, paid;
        long subscribed, valueDate, end;
        int paidDays;
        public boolean closed;
    }

    public static void register(Router r) {
        String p = "/api/activity/earn_saving/";
        r.on(p + "allearnterms", EarnArea::allTerms);
        r.on(p + "topearnterms", q -> popular());
        r.on(p + "earndetail", q -> product(q.need("asset")));
        r.on(p + "getAllRate", q -> rates(term((int) q.num("earn_saving_id", -1))));
        r.on(p + "order/create", EarnArea::subscribe);
        r.on(p + "instancedetail", q -> detail(position(q.requireUser(), q.need("instance_id"))));
        r.on(p + "redeem/create", EarnArea::redeem);
        r.on(p + "redeem/earlyCreate", EarnArea::redeemEarly);
        r.on(p + "earnSaving/list", q -> page(q, rows(q.requireUser(), "subscriptions", q)));
        r.on(p + "redeem/list", q -> page(q, rows(q.requireUser(), "redemptions", q)));
        r.on(p + "profit/list", q -> page(q, rows(q.requireUser(), "interest", q)));
        r.on(p + "overview", q -> overview(q.requireUser()));
        r.on(p + "myearnSort", EarnArea::byCoin);
        r.on(p + "myearnType", EarnArea::byType);
    }

    // ---------------------------------------------------------------- products

    static JsonArray products() {
        if (products == null) {
            try {
                String s = new String(Files.readAllBytes(StandIn.dataDir().resolve("earn.json")), StandardCharsets.UTF_8);
                products = JsonParser.parseString(s).getAsJsonObject().getAsJsonArray("products");
            } catch (Exception e) {
                throw new IllegalStateException("earn.json: " + e);
            }
        }
        return products;
    }

    static JsonObject term(int id) {
        for (JsonElement p : products()) {
            for (JsonElement t : p.getAsJsonObject().getAsJsonArray("terms")) {
                if (t.getAsJsonObject().get("earn_saving_id").getAsInt() == id) return t.getAsJsonObject();
            }
        }
        throw new Api.ApiError(Api.FAILED, "No such product");
    }

    static JsonObject productOf(int termId) {
        for (JsonElement p : products()) {
            for (JsonElement t : p.getAsJsonObject().getAsJsonArray("terms")) {
                if (t.getAsJsonObject().get("earn_saving_id").getAsInt() == termId) return p.getAsJsonObject();
            }
        }
        throw new Api.ApiError(Api.FAILED, "No such product");
    }

    /** What every user has subscribed to a term and not redeemed. */
    static double subscribed(int termId) {
        double sum = 0;
        for (Accounts.User u : Accounts.users()) {
            for (Position x : positions(u)) if (!x.closed && x.termId == termId) sum += x.amount;
        }
        return sum;
    }

    static Map<String, Object> item(JsonObject p, JsonObject t) {
        long now = System.currentTimeMillis();
        long value = startOfDay(now) + DAY;
        int days = t.get("term_amount").getAsInt();
        boolean fixed = "Fixed".equals(t.get("type").getAsString());
        String asset = p.get("asset").getAsString();
        return Api.obj("asset", asset, "earn_saving_id", t.get("earn_saving_id").getAsInt(),
                "icon", StandIn.market().iconUrl(asset), "name", p.get("name").getAsString(),
                "rate", t.get("rate").getAsDouble(), "type", t.get("type").getAsString(), "term_amount", days,
                "activity_type", t.get("activity_type").getAsString(), "flag_icon", t.get("flag_icon").getAsString(),
                "flag_name", t.get("flag_name").getAsString(), "input_min", t.get("input_min").getAsDouble(),
                "total_input_max", t.get("total_input_max").getAsDouble(),
                "total_current_input", Api.round(subscribed(t.get("earn_saving_id").getAsInt()), 8),
                "status", t.get("status").getAsInt(),
                "schedule", Api.obj("subscription_unix", sec(now), "interest_accrual_unix", sec(value),
                        "interest_distribution_unix", sec(value + DAY), "expiration_unix", fixed ? sec(value + days * DAY) : null,
                        "arrival_date_unix", sec(fixed ? value + days * DAY : now)));
    }

    static Map<String, Object> productJson(JsonObject p) {
        List<Object> terms = new ArrayList<>();
        double min = Double.MAX_VALUE, max = 0;
        for (JsonElement t : p.getAsJsonArray("terms")) {
            terms.add(item(p, t.getAsJsonObject()));
            double rate = t.getAsJsonObject().get("rate").getAsDouble();
            min = Math.min(min, rate);
            max = Math.max(max, rate);
        }
        String apy = min == max ? Api.num(max * 100, 2) + "%" : Api.num(min * 100, 2) + "%~" + Api.num(max * 100, 2) + "%";
        String asset = p.get("asset").getAsString();
        return Api.obj("asset", asset, "apy_rate", apy, "earn_saving_id", p.get("earn_saving_id").getAsInt(), "explain", false,
                "icon", StandIn.market().iconUrl(asset), "name", p.get("name").getAsString(), "earn_save_list", terms,
                "deposit_asset", asset);
    }

    static Object allTerms(Req q) {
        List<Object> all = new ArrayList<>();
        String asset = q.param("asset", "");
        for (JsonElement p : products()) {
            if (asset.isEmpty() || asset.equalsIgnoreCase(p.getAsJsonObject().get("asset").getAsString())) {
                all.add(productJson(p.getAsJsonObject()));
            }
        }
        return page(q, all);
    }

    static Object popular() {
        List<Object> l = new ArrayList<>();
        for (JsonElement e : products()) {
            JsonObject p = e.getAsJsonObject(), best = null;
            for (JsonElement t : p.getAsJsonArray("terms")) {
                if (best == null || t.getAsJsonObject().get("rate").getAsDouble() > best.get("rate").getAsDouble()) best = t.getAsJsonObject();
            }
            if (best != null) l.add(item(p, best));
        }
        return l;
    }

    static Object product(String asset) {
        for (JsonElement p : products()) {
            if (p.getAsJsonObject().get("asset").getAsString().equalsIgnoreCase(asset)) return productJson(p.getAsJsonObject());
        }
        throw new Api.ApiError(Api.FAILED, "No earn product for " + asset);
    }

    static Object rates(JsonObject t) {
        List<Object> l = new ArrayList<>();
        int step = 1;
        for (JsonElement e : t.getAsJsonArray("rates")) {
            JsonObject x = e.getAsJsonObject();
            l.add(Api.obj("step", String.valueOf(step++), "rate", x.get("rate").getAsString(), "start", x.get("start").getAsString(),
                    "end", x.get("end").getAsString(), "check", false));
        }
        return l;
    }

    // ---------------------------------------------------------------- positions

    public static List<Position> positions(Accounts.User u) {
        return u.data("earn_positions", CopyOnWriteArrayList::new);
    }

    static List<Map<String, Object>> history(Accounts.User u, String kind) {
        return u.data("earn_" + kind, CopyOnWriteArrayList::new);
    }

    static Position position(Accounts.User u, String id) {
        settle(u);
        for (Position x : positions(u)) if (x.id.equals(id) && !x.closed) return x;
        throw new Api.ApiError(Api.FAILED, "No such position");
    }

    /** The program reads the dates of earn answers as Unix seconds. */
    static long sec(long ms) {
        return ms / 1000;
    }

    static long startOfDay(long ms) {
        return ms - Math.floorMod(ms, DAY);
    }

    /** Pays the interest of every full day passed and ends fixed positions at maturity. */
    static void settle(Accounts.User u) {
        long now = System.currentTimeMillis();
        for (Position x : positions(u)) {
            synchronized (x) {
                if (x.closed) continue;
                long until = x.end > 0 ? Math.min(now, x.end) : now;
                int days = until < x.valueDate ? 0 : (int) ((until - x.valueDate) / DAY);
                while (x.paidDays < days) {
                    x.paidDays++;
                    double interest = Api.round(x.amount * x.rate / 365, 8);
                    x.paid = Api.round(x.paid + interest, 8);
                    AssetsArea.credit(u, AssetsArea.EARN, x.asset, interest);
                    history(u, "interest").add(0, Api.obj("token", x.asset, "amount", Api.num(interest, 8),
                            "create_at_unix", sec(x.valueDate + x.paidDays * DAY), "status", "complete"));
                }
                if (x.end > 0 && now >= x.end) {
                    close(u, x, x.amount + x.paid, x.amount, x.end);
                }
            }
        }
    }

    /** Ends (part of) a position: what is paid out leaves earn for spot, a redemption row is kept. */
    static void close(Accounts.User u, Position x, double payout, double principal, long when) {
        AssetsArea.debit(u, AssetsArea.EARN, x.asset, payout);
        AssetsArea.credit(u, AssetsArea.SPOT, x.asset, payout);
        history(u, "redemptions").add(0, Api.obj("token", x.asset, "term_type", x.type, "principal_redeemed", Api.num(principal, 8),
                "amount", Api.num(principal, 8), "original_amount", Api.num(payout, 8), "interest_paid", Api.num(payout - principal, 8),
                "create_at_unix", sec(System.currentTimeMillis()), "status", "complete", "redemption_date_unix", sec(when)));
        x.amount = Api.round(x.amount - principal, 12);
        if (x.amount <= 1e-12) x.closed = true;
    }

    static Object subscribe(Req q) {
        Position x = subscribe(q.requireUser(), (int) q.num("earn_saving_id", -1), q.num("amount", 0));
        return Api.obj("subscription_amount", Api.num(x.amount, 8), "earn_type", x.type, "APR_voucher", "0", "interest_coin", x.asset,
                "duration", x.days, "subscription_date", sec(x.subscribed), "value_date", sec(x.valueDate), "interest_distribution", sec(x.valueDate + DAY),
                "interest_end_date", sec(x.end), "redemption_date", sec(x.end > 0 ? x.end : x.subscribed), "APR", String.valueOf(x.rate));
    }

    /** Subscribes an amount of the user's spot coins to a term (also for tests); refused as the answer is. */
    public static Position subscribe(Accounts.User u, int termId, double amount) {
        JsonObject t = term(termId), p = productOf(termId);
        if (!(amount > 0)) throw new Api.ApiError(Api.FAILED, "Please enter an amount");
        if (t.get("status").getAsInt() != 1) throw new Api.ApiError(Api.FAILED, "This product is not open for subscription");
        if (amount < t.get("input_min").getAsDouble()) {
            throw new Api.ApiError(Api.FAILED, "The minimum subscription is " + t.get("input_min").getAsString());
        }
        String asset = p.get("asset").getAsString();
        Position x = new Position();
        synchronized (EarnArea.class) {
            if (subscribed(termId) + amount > t.get("total_input_max").getAsDouble() + 1e-12) {
                throw new Api.ApiError(Api.FAILED, "The product's quota is used up");
            }
            AssetsArea.debit(u, AssetsArea.SPOT, asset, amount);
            AssetsArea.credit(u, AssetsArea.EARN, asset, amount);
            long now = System.currentTimeMillis();
            x.id = String.valueOf(IDS.incrementAndGet());
            x.asset = asset;
            x.type = t.get("type").getAsString();
            x.termId = termId;
            x.productId = p.get("earn_saving_id").getAsInt();
            x.days = t.get("term_amount").getAsInt();
            x.amount = amount;
            x.rate = t.get("rate").getAsDouble();
            x.subscribed = now;
            x.valueDate = startOfDay(now) + DAY;
            x.end = "Fixed".equals(x.type) ? x.valueDate + x.days * DAY : 0;
            positions(u).add(x);
        }
        history(u, "subscriptions").add(0, Api.obj("time", String.valueOf(sec(x.subscribed)), "term_type", x.type, "token", asset,
                "amount", Api.num(amount, 8), "lock_period", x.days, "create_at_unix", sec(x.subscribed)));
        Api.log("earn subscription " + x.id + " of " + u.id + ": " + amount + " " + asset + " (" + x.type + ")");
        return x;
    }

    static Object detail(Position x) {
        long now = System.currentTimeMillis();
        boolean open = term(x.termId).get("status").getAsInt() == 1;
        return Api.obj("type", x.type, "is_selling", open ? 1 : 0, "interest_paid", "Daily", "early_redeem_sub_profit", x.paid,
                "term_amount", x.days, "asset", x.asset, "icon", StandIn.market().iconUrl(x.asset),
                "redemption_date", sec(x.end > 0 ? x.end : now), "subscribe_at_unix", sec(x.subscribed), "rate", x.rate,
                "amount", Api.num(x.amount, 8), "lock_period", String.valueOf(x.days), "interest_end_day", sec(x.end),
                "accrue_days", String.valueOf(x.paidDays), "cumulative_interest", Api.num(x.paid, 8), "earn_saving_id", x.termId);
    }

    static Object redeem(Req q) {
        Accounts.User u = q.requireUser();
        Position x = position(u, q.need("instance_id"));
        if (!"Flexible".equals(x.type)) throw new Api.ApiError(Api.FAILED, "A fixed position is redeemed early as a whole");
        double amount = q.num("amount", 0);
        if (!(amount > 0)) throw new Api.ApiError(Api.FAILED, "Please enter an amount");
        synchronized (x) {
            if (amount > x.amount + 1e-12) throw new Api.ApiError(Api.FAILED, "More than the redeemable amount");
            close(u, x, amount, amount, System.currentTimeMillis());
        }
        return Api.obj();
    }

    static Object redeemEarly(Req q) {
        Accounts.User u = q.requireUser();
        Position x = position(u, q.need("instance_id"));
        if (!"Fixed".equals(x.type)) throw new Api.ApiError(Api.FAILED, "Only a fixed position is redeemed early");
        synchronized (x) {
            // the interest paid so far is taken back: the principal alone returns
            double taken = x.paid;
            AssetsArea.debit(u, AssetsArea.EARN, x.asset, taken);
            if (taken > 0) {
                history(u, "interest").add(0, Api.obj("token", x.asset, "amount", Api.num(-taken, 8),
                        "create_at_unix", sec(System.currentTimeMillis()), "status", "cancel"));
            }
            x.paid = 0;
            close(u, x, x.amount, x.amount, System.currentTimeMillis());
        }
        return Api.obj();
    }

    // ---------------------------------------------------------------- lists and totals

    static List<Object> rows(Accounts.User u, String kind, Req q) {
        settle(u);
        String asset = q.param("asset", "");
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> m : history(u, kind)) {
            if (asset.isEmpty() || asset.equalsIgnoreCase(String.valueOf(m.get("token")))) l.add(m);
        }
        return l;
    }

    static Map<String, Object> page(Req q, List<Object> all) {
        int limit = Math.max(1, (int) q.num("limit", 20));
        int page = Math.max(1, (int) q.num("offset", 1));
        int from = Math.min(all.size(), (page - 1) * limit);
        int to = Math.min(all.size(), from + limit);
        return Api.obj("data", new ArrayList<>(all.subList(from, to)), "total", all.size(), "offset", page, "limit", limit);
    }

    static Object overview(Accounts.User u) {
        settle(u);
        long now = System.currentTimeMillis();
        double deposited = 0, earned = 0, yesterday = 0;
        Market m = StandIn.market();
        for (Position x : positions(u)) {
            if (!x.closed) deposited += x.amount * m.usdt(x.asset, now);
        }
        long today = startOfDay(now);
        for (Map<String, Object> r : history(u, "interest")) {
            double v = Double.parseDouble(String.valueOf(r.get("amount"))) * m.usdt(String.valueOf(r.get("token")), now);
            earned += v;
            long at = ((Number) r.get("create_at_unix")).longValue() * 1000;
            if (at >= today - DAY && at < today) yesterday += v;
        }
        return Api.obj("total_deposited", Api.round(deposited, 2), "total_earnings", Api.round(earned, 2), "yesterday_earninds", Api.round(yesterday, 2));
    }

    static Map<String, Object> myEarn(Position x) {
        double usdt = StandIn.market().usdt(x.asset, System.currentTimeMillis());
        return Api.obj("token", x.asset, "duration", x.days, "icon", StandIn.market().iconUrl(x.asset), "earn_saving_id", x.termId,
                "total_earnings", Api.num(x.paid, 8), "amount", x.amount, "apy_rate", x.rate, "term_type", x.type,
                "instance_id", x.id, "currencyAmount", Api.round(x.amount * usdt, 2));
    }

    static Object byCoin(Req q) {
        Accounts.User u = q.requireUser();
        settle(u);
        Map<String, List<Object>> coins = new LinkedHashMap<>();
        Map<String, Double> totals = new LinkedHashMap<>();
        for (Position x : positions(u)) {
            if (x.closed) continue;
            coins.computeIfAbsent(x.asset, k -> new ArrayList<>()).add(myEarn(x));
            totals.merge(x.asset, x.amount, Double::sum);
        }
        List<Object> l = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : coins.entrySet()) {
            Market.Coin c = AssetsArea.coinOf(e.getKey());
            l.add(Api.obj("token", c.code, "total_amount", totals.get(c.code), "icon", StandIn.market().iconUrl(c.code),
                    "icon_full_name", c.name, "user_earn_saving_list", e.getValue(), "select", false));
        }
        if ("desc".equals(q.param("sortTypeLetter"))) java.util.Collections.reverse(l);
        return page(q, l);
    }

    static Object byType(Req q) {
        Accounts.User u = q.requireUser();
        settle(u);
        List<Object> flexible = new ArrayList<>(), fixed = new ArrayList<>();
        for (Position x : positions(u)) {
            if (!x.closed) ("Fixed".equals(x.type) ? fixed : flexible).add(myEarn(x));
        }
        return Api.obj("flexible", flexible, "fixed", fixed);
    }
}
