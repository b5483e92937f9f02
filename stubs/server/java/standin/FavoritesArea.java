/*
 * Stand-in for the exchange's servers (not a copy of them): a logged-in user's favourites, as
 * index/MainPresenter, coin/bitcoin/market/base_child/favorites/FavoriteMarketPresenter,
 * coin/bitcoin/editfavorite/EditFavoritePresenter and newfutures/NewFuturesPresenter send and read
 * them (data/FavoriteData: all, spot, future, each [{symbol, market_type}], market_type 1 spot,
 * 2 futures). Per user: the "all" order (the list StartArea keeps under "favorites", newest first)
 * and an order of its own for the spot and for the futures list.
 *   favorite/list: the three lists; favorite/add, favorite/del: a JSON list of {symbol, market_type};
 *   favorite/update: {all, future, spot} after the edit page's reorder or delete, each the new order;
 *   favorite/pin: {symbol, type "spot" | "future" | "all" (then market_type)} moves it to the top;
 *   futures private/account/batch_add_preferred_symbol: a JSON list of contract symbols.
 * Symbols the market doesn't list, and pins of a symbol that is no favourite, are refused.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FavoritesArea {
    private FavoritesArea() {
    }

    public static final int SPOT = 1, FUTURES = 2;

    public static void register(Router r) {
        r.on("/api/v1/user/favorite/list", q -> lists(q.requireUser()));
        r.on("/api/v1/user/favorite/add", q -> change(q, true));
        r.on("/api/v1/user/favorite/del", q -> change(q, false));
        r.on("/api/v1/user/favorite/update", FavoritesArea::update);
        r.on("/api/v1/user/favorite/pin", FavoritesArea::pin);
        r.on("/future/api/v1/private/account/batch_add_preferred_symbol", FavoritesArea::futuresBatchAdd);
    }

    /** The "all" order: [{symbol, market_type}], newest first (shared with StartArea). */
    public static List<Map<String, Object>> all(Accounts.User u) {
        return StartArea.favoriteList(u);
    }

    /** The own order of one market's list: symbols, first shown first. */
    static List<String> order(Accounts.User u, int type) {
        return u.data(type == FUTURES ? "favorites_future" : "favorites_spot", CopyOnWriteArrayList::new);
    }

    static Object lists(Accounts.User u) {
        synchronized (u) {
            return Api.obj("all", new ArrayList<>(all(u)), "spot", typed(u, SPOT), "future", typed(u, FUTURES));
        }
    }

    /** One market's favourites in its own order; any the order misses follow in the "all" order. */
    public static List<Object> typed(Accounts.User u, int type) {
        List<String> symbols = new ArrayList<>();
        for (String s : order(u, type)) if (has(u, s, type) && !symbols.contains(s)) symbols.add(s);
        for (Map<String, Object> f : all(u)) {
            String s = (String) f.get("symbol");
            if (Integer.valueOf(type).equals(f.get("market_type")) && !symbols.contains(s)) symbols.add(s);
        }
        List<Object> out = new ArrayList<>();
        for (String s : symbols) out.add(Api.obj("symbol", s, "market_type", type));
        return out;
    }

    static boolean has(Accounts.User u, String symbol, int type) {
        for (Map<String, Object> f : all(u)) if (f.get("symbol").equals(symbol) && Integer.valueOf(type).equals(f.get("market_type"))) return true;
        return false;
    }

    /** Refuses a symbol the market doesn't list for that type. */
    static void known(String symbol, int type) {
        Market m = StandIn.market();
        boolean ok = type == FUTURES ? m.contracts.containsKey(symbol) : m.pairs.containsKey(symbol);
        if (!ok) throw new Api.ApiError(Api.FAILED, "Unknown symbol: " + symbol);
    }

    public static void add(Accounts.User u, String symbol, int type) {
        known(symbol, type);
        remove(u, symbol, type);
        all(u).add(0, Api.obj("symbol", symbol, "market_type", type));
        order(u, type).add(0, symbol);
    }

    static void remove(Accounts.User u, String symbol, int type) {
        all(u).removeIf(f -> f.get("symbol").equals(symbol) && Integer.valueOf(type).equals(f.get("market_type")));
        order(u, type).remove(symbol);
    }

    static int typeOf(JsonObject o, int def) {
        JsonElement t = o.get("market_type");
        return t == null || t.isJsonNull() ? def : t.getAsInt();
    }

    static Object change(Req q, boolean add) {
        Accounts.User u = q.requireUser();
        JsonElement body = q.json();
        if (body == null || !body.isJsonArray()) throw new Api.ApiError(Api.FAILED, "A list of favourites is expected");
        synchronized (u) {
            for (JsonElement e : body.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                String symbol = o.get("symbol").getAsString();
                int type = typeOf(o, SPOT);
                if (add) add(u, symbol, type);
                else remove(u, symbol, type);
            }
        }
        return "success";
    }

    /** The edit page's save: each list given is the new order; favourites left out of "all" are removed. */
    static Object update(Req q) {
        Accounts.User u = q.requireUser();
        JsonElement body = q.json();
        if (body == null || !body.isJsonObject()) throw new Api.ApiError(Api.FAILED, "The favourite lists are expected");
        JsonObject o = body.getAsJsonObject();
        synchronized (u) {
            if (o.has("all") && o.get("all").isJsonArray()) {
                List<Map<String, Object>> next = new ArrayList<>();
                for (JsonElement e : o.getAsJsonArray("all")) {
                    JsonObject f = e.getAsJsonObject();
                    String symbol = f.get("symbol").getAsString();
                    int type = typeOf(f, SPOT);
                    known(symbol, type);
                    next.removeIf(x -> x.get("symbol").equals(symbol) && Integer.valueOf(type).equals(x.get("market_type")));
                    next.add(Api.obj("symbol", symbol, "market_type", type));
                }
                List<Map<String, Object>> all = all(u);
                all.clear();
                all.addAll(next);
            }
            reorder(u, o.get("spot"), SPOT);
            reorder(u, o.get("future"), FUTURES);
        }
        return lists(u);
    }

    private static void reorder(Accounts.User u, JsonElement list, int type) {
        if (list == null || !list.isJsonArray()) return;
        List<String> next = new ArrayList<>();
        for (JsonElement e : list.getAsJsonArray()) {
            String s = e.getAsJsonObject().get("symbol").getAsString();
            if (has(u, s, type) && !next.contains(s)) next.add(s);
        }
        List<String> order = order(u, type);
        order.clear();
        order.addAll(next);
    }

    static Object pin(Req q) {
        Accounts.User u = q.requireUser();
        String symbol = q.need("symbol");
        String kind = q.param("type", "all");
        synchronized (u) {
            if (kind.equals("all")) {
                int type = (int) q.num("market_type", SPOT);
                if (!has(u, symbol, type)) throw new Api.ApiError(Api.FAILED, symbol + " is not in your favourites");
                List<Map<String, Object>> all = all(u);
                Map<String, Object> f = null;
                for (Map<String, Object> x : all) if (x.get("symbol").equals(symbol) && Integer.valueOf(type).equals(x.get("market_type"))) f = x;
                all.remove(f);
                all.add(0, f);
            } else {
                int type = kind.equals("future") || kind.equals("futures") ? FUTURES : SPOT;
                if (!has(u, symbol, type)) throw new Api.ApiError(Api.FAILED, symbol + " is not in your favourites");
                List<String> now = new ArrayList<>();
                for (Object f : typed(u, type)) now.add((String) ((Map<?, ?>) f).get("symbol"));
                now.remove(symbol);
                now.add(0, symbol);
                List<String> order = order(u, type);
                order.clear();
                order.addAll(now);
            }
        }
        return "success";
    }

    static Object futuresBatchAdd(Req q) {
        Accounts.User u = q.requireUser();
        JsonElement body = q.json();
        if (body == null || !body.isJsonArray()) throw new Api.ApiError(Api.FAILED, "A list of symbols is expected");
        JsonArray a = body.getAsJsonArray();
        synchronized (u) {
            for (int i = a.size() - 1; i >= 0; i--) add(u, a.get(i).getAsString(), FUTURES);
        }
        return true;
    }
}
