/*
 * Stand-in for the exchange's servers (not a copy of them): the answers the program's start asks
 * for (SplashActivity, App, index/MainActivity + MainPresenter), in the shapes their Gson classes
 * read: the home data that fills the database (data/NewHome, tools/bean/HomeCoin), the fiat icon
 * list (tools/utils/CurrencyIcons), popup (index/HomeActivityData), IP restriction
 * (data.HomeRestrictions), KYC withdraw ranges (person/new_kyc/KycConfig), earn products
 * (base/list/BaseListData), push settings (index/push_setting/PushSettingData), favourites
 * (data/FavoriteData), config (data/ConfigData), the upgrade check (NewHome.UpgradeData), and the
 * pictures the answers name (a generated PNG for any image path, a GIF for a .gif path).
 * Popups, upgrade, restrictions and earn products are read from market.json's data on every
 * request, so a test can change them through StandIn.market().data.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class StartArea {
    private StartArea() {
    }

    public static void register(Router r) {
        r.on("/v1/home", StartArea::home);
        r.on("/static/icon.json", StartArea::fiatIcons);
        r.on("/api/v1/popup-banner", q -> StandIn.market().data.get("popups"));
        r.on("/api/v1/restrictions", q -> StandIn.market().data.get("restrictions"));
        r.on("/api/v1/user/restrictions", q -> {
            q.requireUser();
            return StandIn.market().data.get("restrictions");
        });
        r.on("/api/v1/identity-withdraw-range", q -> StandIn.market().data.get("kyc_withdraw_range"));
        r.on("/api/activity/earn_saving/allearnterms", StartArea::earnProducts);
        r.on("/api/v1/app/upgrade", q -> StandIn.market().data.get("android"));
        r.on("/api/v1/config/get", q -> Api.obj("future_activity_config", Api.obj("target_type", 1, "target", "")));
        r.on("/api/v1/user/notification/setting/info", q -> pushSettings(q.requireUser()));
        r.on("/api/v1/user/notification/setting/update", StartArea::updatePushSettings);
        r.on("/api/v1/user/favorite/list", StartArea::favorites);
        r.on("/api/v1/user/favorite/add", q -> changeFavorites(q, true));
        r.on("/api/v1/user/favorite/del", q -> changeFavorites(q, false));
        r.fallback(StartArea::image);
    }

    /** URL_HOME: NewHome with every spot pair as a HomeCoin and its live 24-hour figures. */
    static Object home(Req q) {
        Market m = StandIn.market();
        long now = System.currentTimeMillis();
        JsonObject d = m.data;
        List<Object> assets = new ArrayList<>();
        for (Market.Coin c : m.coins.values()) assets.add(Api.obj("asset_code", c.code, "precision", c.precision));
        List<Object> currency = new ArrayList<>();
        currency.add(Api.obj("base", "USDT", "quote", "USD", "rate", 1.0));
        for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("fiat_per_usd").entrySet()) {
            if (!e.getKey().equals("USD")) currency.add(Api.obj("base", "USD", "quote", e.getKey(), "rate", e.getValue().getAsDouble()));
        }
        List<Object> symbols = new ArrayList<>();
        for (Market.Pair p : m.pairs.values()) symbols.add(homeCoin(m, p, now));
        return Api.obj("android", d.get("android"), "assets", assets, "currency", currency, "symbol", symbols,
                "symbol_class", d.get("symbol_classes"), "favorite_recommend", d.get("favorite_recommend"));
    }

    /** One spot pair as HomeCoin reads it (numbers of the 24 hours as text). */
    static Map<String, Object> homeCoin(Market m, Market.Pair p, long now) {
        Market.Candle day = m.day(p, now);
        JsonObject s = p.src;
        int pp = p.pricePrecision;
        List<Object> classes = new ArrayList<>();
        StringBuilder concat = new StringBuilder();
        JsonArray cl = s.getAsJsonArray("classes");
        for (JsonElement e : cl) {
            int id = e.getAsInt();
            String name = "";
            for (JsonElement c : m.data.getAsJsonArray("symbol_classes")) {
                if (c.getAsJsonObject().get("ID").getAsInt() == id) name = c.getAsJsonObject().get("shorthand").getAsString();
            }
            classes.add(Api.obj("symbol_class_id", id, "shorthand", name));
            concat.append(concat.length() == 0 ? "" : ",").append(name);
        }
        Market.Coin base = m.coins.get(p.base);
        return Api.obj("ID", p.id, "symbol", p.symbol, "base_asset", p.base, "quote_asset", p.quote,
                "base_asset_precision", p.amountPrecision, "quote_asset_precision", pp,
                "base_asset_name", base == null ? p.base : base.name, "asset_icon", m.iconUrl(p.base),
                "open", Api.num(day.o, pp), "last", Api.num(day.c, pp), "high", Api.num(day.h, pp), "low", Api.num(day.l, pp),
                "deal", Api.num(day.a, pp), "volume", Api.num(day.v, p.amountPrecision),
                "list_search_black", "", "flag", s.get("flag").getAsString(), "flag_order", s.get("flag_order").getAsInt(),
                "concat_classes", concat.toString(), "gear", s.get("gear").getAsInt(), "recommend", s.get("recommend").getAsInt(),
                "classes", classes, "allowdeal_at", 1700000000L, "display_order", s.get("display_order").getAsInt(),
                "tick_size", p.tick, "status", 1, "min_quantity", p.minQuantity);
    }

    /** The fiat currencies' icons (CurrencyIcons: host, icons [{file_url, fiat_name, fiat_full_name}], path). */
    static Object fiatIcons(Req q) {
        JsonObject names = StandIn.market().data.getAsJsonObject("fiat_names");
        List<Object> icons = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : names.entrySet()) {
            icons.add(Api.obj("file_url", "https://asset-bucket.example/static/fiat/" + e.getKey() + ".png",
                    "fiat_name", e.getKey(), "fiat_full_name", e.getValue().getAsString()));
        }
        return Api.obj("host", "https://asset-bucket.example", "icons", icons, "path", "/static/fiat/");
    }

    static Object earnProducts(Req q) {
        JsonArray all = StandIn.market().data.getAsJsonArray("earn");
        int offset = (int) q.num("offset", 1), limit = (int) q.num("limit", 20);
        List<JsonElement> page = new ArrayList<>();
        for (int i = (Math.max(offset, 1) - 1) * limit; i < all.size() && page.size() < limit; i++) page.add(all.get(i));
        return Api.obj("data", page, "total", all.size(), "offset", offset, "limit", limit);
    }

    static Map<String, Object> pushSettings(Accounts.User u) {
        return u.data("push_settings", () -> new ConcurrentHashMap<>(Api.obj("language", "en",
                "trading_notifications", true, "system_notifications", true, "market_movement_alerts", true)));
    }

    static Object updatePushSettings(Req q) {
        Map<String, Object> s = pushSettings(q.requireUser());
        for (String k : new String[]{"trading_notifications", "system_notifications", "market_movement_alerts"}) {
            String v = q.param(k);
            if (v != null) s.put(k, v.equals("1") || v.equalsIgnoreCase("true"));
        }
        String lang = q.param("language");
        if (lang != null && !lang.isEmpty()) s.put("language", lang);
        return s;
    }

    /** A user's favourites, newest first: {symbol, market_type} with market_type 1 spot, 2 futures. */
    static List<Map<String, Object>> favoriteList(Accounts.User u) {
        return u.data("favorites", java.util.concurrent.CopyOnWriteArrayList::new);
    }

    static Object favorites(Req q) {
        List<Map<String, Object>> all = favoriteList(q.requireUser());
        List<Object> spot = new ArrayList<>(), future = new ArrayList<>();
        for (Map<String, Object> f : all) (Integer.valueOf(2).equals(f.get("market_type")) ? future : spot).add(f);
        return Api.obj("all", all, "spot", spot, "future", future);
    }

    /** FAVORITE_ADD / FAVORITE_DEL: a JSON list of {symbol, market_type}. */
    static Object changeFavorites(Req q, boolean add) {
        List<Map<String, Object>> all = favoriteList(q.requireUser());
        JsonElement body = q.json();
        JsonArray items = body != null && body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
        synchronized (all) {
            for (JsonElement e : items) {
                JsonObject o = e.getAsJsonObject();
                String symbol = o.get("symbol").getAsString();
                int type = o.has("market_type") && !o.get("market_type").isJsonNull() ? o.get("market_type").getAsInt() : 1;
                all.removeIf(f -> f.get("symbol").equals(symbol) && f.get("market_type").equals(type));
                if (add) all.add(0, Api.obj("symbol", symbol, "market_type", type));
            }
        }
        return "success";
    }

    private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();

    /** Any GET of a picture path answers a generated PNG (a coloured disc per name), a .gif path a GIF of it. */
    static Object image(Req q) throws Exception {
        String p = q.path.toLowerCase();
        if (!(p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".webp") || p.endsWith(".gif"))) return null;
        String type = p.endsWith(".gif") ? "gif" : "png";
        byte[] bytes = IMAGES.computeIfAbsent(q.path, n -> disc(n, type));
        return new Router.Raw("image/" + type, bytes);
    }

    private static byte[] disc(String name, String type) {
        try {
            int h = name.hashCode();
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.getHSBColor((h & 0xffff) / 65535f, 0.55f, 0.85f));
            g.fillOval(2, 2, 60, 60);
            g.setColor(Color.WHITE);
            g.fillOval(22, 22, 20, 20);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, type, out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
