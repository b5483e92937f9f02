/*
 * Stand-in for the exchange's servers and for the third-party payment providers behind them (not a
 * copy of any): buying crypto with fiat through a provider (home/buycrypto). Fiats are
 * market.json's fiat_per_usd, coins its coins (first network), prices its USDT prices; each
 * provider adds its own spread and fee. HTTP_HOST = /api/v1/ (spot envelope):
 *   third/getConfig -> [FaitCoinData {fiat_code, fiat_img, coins: [{coin_img, name, network}]}]
 *   third/getSource?fiat&crypto&network -> [ChannelData {name, price, coin_max, coin_min, fiat_max, fiat_min, select}]
 *   third/getRate?fiat&crypto&amount&source&network -> BuyDetailData {amount (fiat spent), fund (coin received), price}
 *   user/third/placeOrder?fiat&crypto&amount&side&network&country&payment&source -> {url, orderNo}
 *   user/third/getOrderHistory?page&limit[&fiat][&status] -> BaseListData<record.RecordData>
 * The order's url is the provider's checkout page, answered here too: GET /__standin/checkout/<orderNo>
 * shows it; POST to it pays (status 3, the coins reach the user's spot account), ?cancel=1 cancels (4).
 * Order status: 0 submitted, 1 paid, 2 failed, 3 done, 4 cancelled.
 */
package standin;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A provider's price is the coin's current USDT price, times the fiat's per-USD rate, times one
 * plus the provider's spread. A quote first checks the fiat amount against the provider's USD
 * limits converted into that fiat, with 1e-9 slack. It then takes the fee as the fee share of the
 * amount, rounded to 2 places, and divides what is left by the price: 100 at price 50 with share
 * 0.015 gives a fee of 1.5 and 98.5 / 50 = 1.97 coins. Orders are stored twice: in a global map
 * keyed by order number, which the checkout route reads, and newest-first in the user's own list,
 * which history reads. Checkout locks the order and acts only while it is in status 0. A cancel
 * parameter takes precedence over POST, and only payment credits the coins to spot. Statuses 1 and
 * 2 are never set here. History pages from 1 and formats times in UTC.
 */
public final class BuyCryptoArea {
    private BuyCryptoArea() {
    }

    /** Providers: name, spread over the market price, fee share, fiat limits in USD. */
    static final Object[][] PROVIDERS = {
            {"Banxa", 0.012, 0.015, 30.0, 15000.0},
            {"Alchemy", 0.008, 0.02, 20.0, 10000.0},
            {"Advcash", 0.015, 0.01, 50.0, 20000.0},
    };
    static final String CHECKOUT = "/__standin/checkout/";
    private static final AtomicLong IDS = new AtomicLong(880000);
    static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();

    static final class Order {
        String no, userId, fiat, crypto, network, source, address;
        double amount, fee, price, cryptoAmount;
        long created;
        int status;
    }

    public static void register(Router r) {
        r.on("/api/v1/third/getConfig", q -> config());
        r.on("/api/v1/third/getSource", BuyCryptoArea::sources);
        r.on("/api/v1/third/getRate", BuyCryptoArea::rate);
        r.on("/api/v1/user/third/placeOrder", BuyCryptoArea::place);
        r.on("/api/v1/user/third/getOrderHistory", BuyCryptoArea::history);
        r.prefix(CHECKOUT, BuyCryptoArea::checkout);
    }

    static String fiatIcon(String fiat) {
        return "https://asset-bucket.example/static/fiat/" + fiat + ".png";
    }

    static Object config() {
        Market m = StandIn.market();
        List<Object> fiats = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : m.data.getAsJsonObject("fiat_per_usd").entrySet()) {
            List<Object> coins = new ArrayList<>();
            for (Market.Coin c : m.coins.values()) {
                if (c.networks == null || c.networks.size() == 0) continue;
                coins.add(Api.obj("coin_img", m.iconUrl(c.code), "name", c.code,
                        "network", c.networks.get(0).getAsJsonObject().get("chain").getAsString()));
            }
            fiats.add(Api.obj("fiat_code", e.getKey(), "fiat_img", fiatIcon(e.getKey()), "coins", coins));
        }
        return fiats;
    }

    static double perUsd(String fiat) {
        JsonElement v = StandIn.market().data.getAsJsonObject("fiat_per_usd").get(fiat == null ? "" : fiat.toUpperCase());
        if (v == null) throw new Api.ApiError(Api.FAILED, "Unsupported currency: " + fiat);
        return v.getAsDouble();
    }

    static Object[] provider(String name) {
        for (Object[] p : PROVIDERS) if (((String) p[0]).equalsIgnoreCase(name)) return p;
        throw new Api.ApiError(Api.FAILED, "Unknown provider: " + name);
    }

    /** The provider's price of one coin in the fiat. */
    static double price(Object[] p, String fiat, Market.Coin c) {
        return c.usdtPrice > 0 ? StandIn.market().usdt(c.code, System.currentTimeMillis()) * perUsd(fiat) * (1 + (Double) p[1]) : 0;
    }

    static Object sources(Req q) {
        String fiat = q.need("fiat");
        Market.Coin c = AssetsArea.coinOf(q.need("crypto"));
        double rate = perUsd(fiat);
        List<Object> l = new ArrayList<>();
        for (Object[] p : PROVIDERS) {
            double price = price(p, fiat, c);
            double min = (Double) p[3] * rate, max = (Double) p[4] * rate;
            l.add(Api.obj("name", p[0], "price", Api.num(price, 2), "coin_min", Api.num(min / price, c.precision),
                    "coin_max", Api.num(max / price, c.precision), "fiat_min", Api.num(min, 2), "fiat_max", Api.num(max, 2), "select", false));
        }
        return l;
    }

    /** Amount received, fee and price of spending an amount of fiat; refused outside the provider's limits. */
    static double[] quote(Req q, Object[] p, Market.Coin c) {
        String fiat = q.need("fiat");
        double amount = q.num("amount", 0);
        double rate = perUsd(fiat);
        if (amount < (Double) p[3] * rate - 1e-9 || amount > (Double) p[4] * rate + 1e-9) {
            throw new Api.ApiError(Api.FAILED, "The amount must be between " + Api.num((Double) p[3] * rate, 2) + " and "
                    + Api.num((Double) p[4] * rate, 2) + " " + fiat.toUpperCase());
        }
        double price = price(p, fiat, c);
        double fee = Api.round(amount * (Double) p[2], 2);
        return new double[]{amount, fee, price, Api.round((amount - fee) / price, c.precision)};
    }

    static Object rate(Req q) {
        Market.Coin c = AssetsArea.coinOf(q.need("crypto"));
        double[] v = quote(q, provider(q.need("source")), c);
        return Api.obj("amount", Api.num(v[0], 2), "fund", Api.num(v[3], c.precision), "price", Api.num(v[2], 2));
    }

    static Object place(Req q) {
        Accounts.User u = q.requireUser();
        if (!"buy".equals(q.param("side", "buy"))) throw new Api.ApiError(Api.FAILED, "Only buying is offered");
        Object[] p = provider(q.need("source"));
        Market.Coin c = AssetsArea.coinOf(q.need("crypto"));
        double[] v = quote(q, p, c);
        Order o = new Order();
        o.no = "TP" + IDS.incrementAndGet();
        o.userId = u.id;
        o.fiat = q.need("fiat").toUpperCase();
        o.crypto = c.code;
        o.network = q.param("network", c.networks.get(0).getAsJsonObject().get("chain").getAsString());
        o.source = (String) p[0];
        o.amount = v[0];
        o.fee = v[1];
        o.price = v[2];
        o.cryptoAmount = v[3];
        o.created = System.currentTimeMillis();
        o.address = "spot account " + u.id;
        ORDERS.put(o.no, o);
        orders(u).add(0, o);
        Api.log("buy-crypto order " + o.no + " of " + u.id + ": " + o.amount + " " + o.fiat + " -> " + o.cryptoAmount + " " + o.crypto + " via " + o.source);
        return Api.obj("url", "https://www.tradehub.example" + CHECKOUT + o.no, "orderNo", o.no);
    }

    static List<Order> orders(Accounts.User u) {
        return u.data("third_orders", CopyOnWriteArrayList::new);
    }

    static Object history(Req q) {
        Accounts.User u = q.requireUser();
        String fiat = q.param("fiat", ""), status = q.param("status", "");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<Object> all = new ArrayList<>();
        for (Order o : orders(u)) {
            if (!fiat.isEmpty() && !fiat.equalsIgnoreCase(o.fiat)) continue;
            if (!status.isEmpty() && !status.equals(String.valueOf(o.status))) continue;
            all.add(Api.obj("currency", o.fiat, "ecurrency", o.crypto, "create_time", f.format(new Date(o.created)),
                    "crypto_amount", Api.num(o.cryptoAmount, AssetsArea.coinOf(o.crypto).precision), "status", String.valueOf(o.status),
                    "address", o.address, "source", o.source, "coin_image", StandIn.market().iconUrl(o.crypto),
                    "fiat_image", fiatIcon(o.fiat), "fee", Api.num(o.fee, 2), "price", Api.num(o.price, 2),
                    "amount", Api.num(o.amount, 2), "order_id", o.no));
        }
        int limit = Math.max(1, (int) q.num("limit", 10));
        int page = Math.max(1, (int) q.num("page", 1));
        int from = Math.min(all.size(), (page - 1) * limit), to = Math.min(all.size(), from + limit);
        return Api.obj("data", new ArrayList<>(all.subList(from, to)), "total", all.size(), "offset", page, "limit", limit);
    }

    /** The provider's checkout page (answered as it is): shows the order, pays or cancels it. */
    static Object checkout(Req q) {
        Order o = ORDERS.get(q.tail(CHECKOUT));
        if (o == null) return html("Unknown order");
        synchronized (o) {
            if (o.status == 0 && "1".equals(q.param("cancel"))) {
                o.status = 4;
            } else if (o.status == 0 && q.method.equals("POST")) {
                o.status = 3;
                AssetsArea.credit(Accounts.byId(o.userId), AssetsArea.SPOT, o.crypto, o.cryptoAmount);
                Api.log("buy-crypto order " + o.no + " paid: " + o.cryptoAmount + " " + o.crypto + " credited");
            }
        }
        String state = o.status == 0 ? "<form method='post'><button>Pay</button></form><a href='?cancel=1'>Cancel</a>"
                : o.status == 3 ? "Paid: " + o.cryptoAmount + " " + o.crypto + " sent." : "Cancelled.";
        return html("<h3>" + o.source + " checkout</h3><p>" + o.amount + " " + o.fiat + " (fee " + o.fee + ") for "
                + o.cryptoAmount + " " + o.crypto + "</p>" + state);
    }

    static Router.Raw html(String body) {
        return new Router.Raw("text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
