/*
 * Stand-in for the exchange's servers (not a copy of them): the user's money.
 * Balances per user, account (spot, futures, earn, funding, copy) and coin, kept in
 * Accounts.User.data; deposits, withdrawals (on-chain and internal) and transfers change them, and
 * the other areas change them through the small API below (credit, debit, freeze, ...), e.g. a
 * trade debits one coin and credits another.
 *
 * Coins and their networks are market.json's. A deposit address is made per user and network
 * (memo networks: "address:memo"); coins arriving at it (deposit(), or GET
 * /__standin/deposit?address&amount[&memo] for a run by hand) are credited to spot.
 *
 * REST (HTTP_HOST = /api/v1/, HTTP_HOST_V4 = /api/v4/), in the shapes the presenters parse:
 *   user/assetsInfo -> [NewAssetData] (spot)      user/assetsdetail?asset_code -> NewAssetData
 *   user/rechargeAddress?asset=<network value> -> {address}
 *   user/withdraw {asset, amount, address|domain, memo, password, codes} -> {id}
 *   user/internalWithdraw {address_to, address_type, asset, amount, memo, country_id, password, codes} -> {id}
 *   user/withdrawAddress GET {asset, offset, limit} -> AddressBean; POST {address, asset, memo, name, remark,
 *     secret_free_type, codes} adds one      user/deleteWithdrawAddresses {ids}
 *   user/isUserWithdrawAddress {n_address, memo, asset} -> Boolean (already saved)
 *   user/IsWithdrawAndSecretFreeAddress {n_address, memo, asset} -> {is_withdraw_address, is_secret_free_address}
 *   user/getUidByAddress {address_to, asset, address_type, memo} -> {uid} ("" when not a user's)
 *   user/withdraw-limit-info -> {asset, max_amount, current_amount} (24 h, in USDT)
 *   user/verify-withdraw-limit {amount, coin, address, chain_name}
 *   user/security -> [{ID, type}] (0 e-mail, 1 phone, 2 Google)     user/limit/status -> UserLimit
 *   user/coinToContractV2 / user/contractToCoinV2 {amount, coinId}  (spot <-> futures)
 *   v4 user/asset/rechargeLog, withdrawalLog, withdrawalLogById, cancelwithdrawalById, rechargeLogById,
 *     otherLog, transferLog (BaseListData {data, total, offset, limit}, offset is the page from 1)
 *   v4 spaceid?domain -> {address, platform}
 *   api-spot /api/v1/user/daily-pnl?pnl_type -> {profit, rate}: today's change of the held coins' value
 *   /future/api/v1/private/account/assets -> [{cur, avlBal, frzBal, bonus, positionMargin, canWithdraw}]
 *   /otc/api/v1/user/balance -> [P2PBalanceData] (funding)     /api/user/asset -> {balance, bonus} (copy)
 *   /api/activity/earn_saving/overview, topearnterms, myearnSort, myearnType: the earn account as coins
 *     held (the earn products themselves are the earn area's)
 * A withdrawal can be cancelled for 60 s (status 1, submitted), then it is sent (status 3, DONE):
 * the frozen amount leaves the account. Withdrawing needs the fund password and the verification
 * codes of the account's verifications (Accounts.verify, use_type 7; new address 14).
 * The security centre's settings (SecurityArea's "white_on", "lock_on"): with the whitelist on,
 * on-chain withdrawals go only to saved addresses; with the new-address lock on, an address saved
 * then is locked for LOCK_MS (is_lock_address, address_lock_time) and takes no withdrawal meanwhile.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class AssetsArea {
    private AssetsArea() {
    }

    public static final String SPOT = "spot";
    public static final String FUTURES = "futures";
    public static final String EARN = "earn";
    public static final String FUNDING = "funding";
    public static final String COPY = "copy";

    /** Submitted withdrawals can be cancelled this long. */
    static final long CANCEL_WINDOW_MS = 60_000;
    /** The 24-hour withdrawal limit of every user, in USDT. */
    static final double DAY_LIMIT_USDT = 1_000_000;
    static final String USE_WITHDRAW = "7";
    static final String USE_ADD_ADDRESS = "14";
    /** How long an address saved under the new-address lock stays locked. */
    static final long LOCK_MS = 24 * 3600_000L;

    private static final AtomicLong IDS = new AtomicLong(5000);

    /** One coin in one account. */
    public static final class Balance {
        public double available;
        public double frozen;
    }

    static final class Deposit {
        long id, date;
        String coin, network, address, memo, txId, fromUid;
        double amount;
        boolean internal;
    }

    static final class Withdrawal {
        long id, date;
        String coin, network, address, memo, txId;
        double amount, fee;
        boolean internal;
        int addressType = 3;
        String toUser;
        int status = 1; // 1 submitted, 3 sent, 5 cancelled
    }

    static final class Transfer {
        long date;
        String coin;
        double amount;
        int type; // TransferStatus: 1 spot->futures, 2 futures->spot
    }

    static final class Flow {
        long date;
        String coin;
        double amount;
        int type; // CapitalFlowType: 1 reward, 2 commission, 3 earn, 4 agent rebate
    }

    static final class SavedAddress {
        int id;
        String address, memo, network, coin, name;
        int secretFreeType;
        long lockUntil;
    }

    // ---------------------------------------------------------------- balance API (other areas use it)

    /** The coins of one account of a user (coin -> balance), created empty. */
    public static Map<String, Balance> account(Accounts.User u, String account) {
        Map<String, Map<String, Balance>> all = u.data("balances", LinkedHashMap::new);
        synchronized (all) {
            return all.computeIfAbsent(account, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
        }
    }

    static Balance bal(Accounts.User u, String account, String coin) {
        Map<String, Balance> acc = account(u, account);
        synchronized (acc) {
            return acc.computeIfAbsent(coin, k -> new Balance());
        }
    }

    public static double available(Accounts.User u, String account, String coin) {
        return bal(u, account, coin).available;
    }

    public static double frozen(Accounts.User u, String account, String coin) {
        return bal(u, account, coin).frozen;
    }

    /** Adds to what is available. */
    public static void credit(Accounts.User u, String account, String coin, double amount) {
        Balance b = bal(u, account, coin);
        synchronized (b) {
            b.available = Api.round(b.available + amount, 12);
        }
    }

    /** Takes from what is available; refused when there is not enough. */
    public static void debit(Accounts.User u, String account, String coin, double amount) {
        Balance b = bal(u, account, coin);
        synchronized (b) {
            if (amount > b.available + 1e-12) throw new Api.ApiError(Api.FAILED, "Insufficient balance");
            b.available = Api.round(b.available - amount, 12);
        }
    }

    /** Moves from available to frozen (an open order, a pending withdrawal); refused when there is not enough. */
    public static void freeze(Accounts.User u, String account, String coin, double amount) {
        Balance b = bal(u, account, coin);
        synchronized (b) {
            if (amount > b.available + 1e-12) throw new Api.ApiError(Api.FAILED, "Insufficient balance");
            b.available = Api.round(b.available - amount, 12);
            b.frozen = Api.round(b.frozen + amount, 12);
        }
    }

    /** Moves back from frozen to available. */
    public static void unfreeze(Accounts.User u, String account, String coin, double amount) {
        Balance b = bal(u, account, coin);
        synchronized (b) {
            double a = Math.min(amount, b.frozen);
            b.frozen = Api.round(b.frozen - a, 12);
            b.available = Api.round(b.available + a, 12);
        }
    }

    /** Takes from frozen (a filled order, a sent withdrawal). */
    public static void spendFrozen(Accounts.User u, String account, String coin, double amount) {
        Balance b = bal(u, account, coin);
        synchronized (b) {
            b.frozen = Api.round(Math.max(0, b.frozen - amount), 12);
        }
    }

    /** A line of the capital flow (otherLog): type 1 reward, 2 commission, 3 earn, 4 agent rebate. */
    public static void flow(Accounts.User u, int type, String coin, double amount) {
        Flow f = new Flow();
        f.date = System.currentTimeMillis();
        f.type = type;
        f.coin = coin;
        f.amount = amount;
        flows(u).add(0, f);
    }

    /** The user's deposit address on a network (COIN-CHAIN), made when missing ("address:memo" on memo networks). */
    public static String depositAddress(Accounts.User u, String networkValue) {
        Object[] cn = network(networkValue);
        return addressOf(u, (Market.Coin) cn[0], (JsonObject) cn[1]);
    }

    /**
     * Coins arriving at a deposit address from outside (the chain): credited to the owner's spot
     * account and listed as a deposit. Refused for an address the stand-in did not give out.
     */
    public static Deposit deposit(String address, String memo, double amount) {
        for (Accounts.User u : Accounts.users()) {
            Map<String, String> addrs = addresses(u);
            for (Map.Entry<String, String> e : addrs.entrySet()) {
                String[] a = split(e.getValue());
                if (a[0].equals(address) && (a[1].isEmpty() || a[1].equals(memo == null ? "" : memo))) {
                    String network = e.getKey();
                    String coin = network.substring(0, network.indexOf('-'));
                    Deposit d = new Deposit();
                    d.id = IDS.incrementAndGet();
                    d.date = System.currentTimeMillis();
                    d.coin = coin;
                    d.network = network;
                    d.address = a[0];
                    d.memo = a[1];
                    d.amount = amount;
                    d.txId = hex("tx" + d.id + address, 64);
                    credit(u, SPOT, coin, amount);
                    deposits(u).add(0, d);
                    Api.log("deposit of " + amount + " " + coin + " to " + u.id);
                    return d;
                }
            }
        }
        throw new Api.ApiError(Api.FAILED, "Unknown deposit address");
    }

    // ---------------------------------------------------------------- routes

    public static void register(Router r) {
        r.on("/api/v1/user/assetsInfo", q -> assetList(q.requireUser()));
        r.on("/api/v1/user/assetsdetail", q -> assetData(q.requireUser(), coinOf(q.need("asset_code"))));
        r.on("/api/v1/user/rechargeAddress", AssetsArea::rechargeAddress);
        r.on("/api/v1/user/withdraw", AssetsArea::withdraw);
        r.on("/api/v1/user/internalWithdraw", AssetsArea::internalWithdraw);
        r.on("/api/v1/user/withdrawAddress", AssetsArea::withdrawAddress);
        r.on("/api/v1/user/deleteWithdrawAddresses", AssetsArea::deleteAddresses);
        r.on("/api/v1/user/isUserWithdrawAddress", q -> findSaved(q.requireUser(), q.need("asset"), q.need("n_address"), q.param("memo")) != null);
        r.on("/api/v1/user/IsWithdrawAndSecretFreeAddress", AssetsArea::addressConfig);
        r.on("/api/v1/user/getUidByAddress", AssetsArea::uidByAddress);
        r.on("/api/v1/user/withdraw-limit-info", q -> Api.obj("asset", "USDT", "max_amount", Api.num(DAY_LIMIT_USDT, 0),
                "current_amount", Api.num(withdrawnToday(q.requireUser()), 2)));
        r.on("/api/v1/user/verify-withdraw-limit", AssetsArea::verifyLimit);
        r.on("/api/v1/user/security", q -> Accounts.userInfo(q.requireUser(), null).get("user_securities"));
        r.on("/api/v1/user/limit/status", q -> limits(q.requireUser()));
        r.on("/api/v1/user/coinToContractV2", q -> transfer(q, SPOT, FUTURES, 1));
        r.on("/api/v1/user/contractToCoinV2", q -> transfer(q, FUTURES, SPOT, 2));
        r.on("/api/v4/user/asset/rechargeLog", AssetsArea::depositLog);
        r.on("/api/v4/user/asset/rechargeLogById", q -> depositJson(q.requireUser(), findDeposit(q.requireUser(), q.need("id"))));
        r.on("/api/v4/user/asset/withdrawalLog", AssetsArea::withdrawalLog);
        r.on("/api/v4/user/asset/withdrawalLogById", q -> withdrawalJson(findWithdrawal(q.requireUser(), q.need("id"))));
        r.on("/api/v4/user/asset/cancelwithdrawalById", AssetsArea::cancelWithdrawal);
        r.on("/api/v4/user/asset/otherLog", AssetsArea::flowLog);
        r.on("/api/v4/user/asset/transferLog", AssetsArea::transferLog);
        r.on("/api/v4/spaceid", AssetsArea::domain);
        r.on("/api/v1/user/daily-pnl", AssetsArea::dailyPnl);
        r.on("/future/api/v1/private/account/assets", q -> futuresAssets(q.requireUser()));
        r.on("/otc/api/v1/user/balance", q -> fundingBalances(q.requireUser()));
        r.on("/api/user/asset", q -> {
            Accounts.User u = q.requireUser();
            return Api.obj("balance", Api.num(available(u, COPY, "USDT") + frozen(u, COPY, "USDT"), 4), "bonus", "0");
        });
        r.on("/api/activity/earn_saving/overview", q -> earnOverview(q.requireUser()));
        r.on("/api/activity/earn_saving/topearnterms", q -> new ArrayList<>());
        r.on("/api/activity/earn_saving/myearnSort", AssetsArea::earnByCoin);
        r.on("/api/activity/earn_saving/myearnType", q -> {
            q.requireUser();
            return Api.obj("flexible", new ArrayList<>(), "fixed", new ArrayList<>());
        });
        r.on("/__standin/deposit", q -> {
            Deposit d = deposit(q.need("address"), q.param("memo"), Double.parseDouble(q.need("amount")));
            return Router.Raw.json(Api.obj("id", d.id));
        });
    }

    // ---------------------------------------------------------------- per-user lists

    static Map<String, String> addresses(Accounts.User u) {
        return u.data("deposit_addresses", () -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    static List<Deposit> deposits(Accounts.User u) {
        return u.data("deposits", CopyOnWriteArrayList::new);
    }

    static List<Withdrawal> withdrawals(Accounts.User u) {
        return u.data("withdrawals", CopyOnWriteArrayList::new);
    }

    static List<Transfer> transfers(Accounts.User u) {
        return u.data("transfers", CopyOnWriteArrayList::new);
    }

    static List<Flow> flows(Accounts.User u) {
        return u.data("capital_flows", CopyOnWriteArrayList::new);
    }

    static List<SavedAddress> saved(Accounts.User u) {
        return u.data("withdraw_addresses", CopyOnWriteArrayList::new);
    }

    // ---------------------------------------------------------------- coins and networks

    static Market.Coin coinOf(String code) {
        Market.Coin c = StandIn.market().coins.get(code == null ? "" : code.toUpperCase());
        if (c == null) throw new Api.ApiError(Api.FAILED, "Unknown coin: " + code);
        return c;
    }

    /** A network's value as the program sends it back ("asset"): COIN-CHAIN. */
    static String networkValue(Market.Coin c, JsonObject n) {
        return c.code + "-" + n.get("chain").getAsString();
    }

    /** The coin and network of a network value; refused when unknown. */
    static Object[] network(String value) {
        int dash = value == null ? -1 : value.indexOf('-');
        if (dash > 0) {
            Market.Coin c = coinOf(value.substring(0, dash));
            for (JsonElement e : c.networks) {
                if (networkValue(c, e.getAsJsonObject()).equals(value)) return new Object[]{c, e.getAsJsonObject()};
            }
        }
        throw new Api.ApiError(Api.FAILED, "Unknown network: " + value);
    }

    static String regex(JsonObject n) {
        switch (n.get("chain").getAsString()) {
            case "TRC20": return "^T[1-9A-HJ-NP-Za-km-z]{33}$";
            case "ERC20": return "^0x[0-9a-fA-F]{40}$";
            case "BTC": return "^(bc1q[02-9ac-hj-np-z]{38}|[13][1-9A-HJ-NP-Za-km-z]{25,34})$";
            case "XRP": return "^r[1-9A-HJ-NP-Za-km-z]{24,34}$";
            default: return "^[1-9A-HJ-NP-Za-km-z]{32,44}$";
        }
    }

    static Map<String, Object> networkJson(Accounts.User u, Market.Coin c, JsonObject n) {
        String chain = n.get("chain").getAsString();
        boolean memo = n.get("memo").getAsBoolean();
        return Api.obj("name", chain, "value", networkValue(c, n), "has_memo", memo ? 1 : 0, "asset_code", c.code,
                "recharge_status", 1, "withdraw_max", "1000000", "withdraw_min", n.get("min_withdraw").getAsString(),
                "withdraw_fee", n.get("withdraw_fee").getAsString(), "withdraw_fee_percent", 0.0, "withdraw_status", 1,
                "regex", regex(n), "withdraw_tips", "", "recharge_tips", "", "is_show", 1,
                "is_recharge", addresses(u).containsKey(networkValue(c, n)) ? 1 : 0,
                "min_confirmation", n.get("confirmations").getAsInt(), "recharge_min_amount", n.get("min_deposit").getAsString());
    }

    static Map<String, Object> assetData(Accounts.User u, Market.Coin c) {
        List<Object> nets = new ArrayList<>();
        for (JsonElement e : c.networks) nets.add(networkJson(u, c, e.getAsJsonObject()));
        Balance b = bal(u, SPOT, c.code);
        int order = new ArrayList<>(StandIn.market().coins.keySet()).indexOf(c.code);
        return Api.obj("asset_code", c.code, "tips", "", "withdraw_tip", "", "display_order", order,
                "available", Api.num(b.available, c.precision), "freeze", Api.num(b.frozen, c.precision), "other_freeze", "0",
                "assets_id", order + 1, "precision", c.precision, "asset_icon", StandIn.market().iconUrl(c.code),
                "asset_fullname", c.name, "asset_detail", c.name, "networks", nets,
                "internal_withdraw_status", 1, "internal_withdraw_min", minInternal(c), "internal_withdraw_max", "1000000");
    }

    static String minInternal(Market.Coin c) {
        return Api.num(Math.pow(10, -c.precision), c.precision);
    }

    static List<Object> assetList(Accounts.User u) {
        List<Object> l = new ArrayList<>();
        for (Market.Coin c : StandIn.market().coins.values()) l.add(assetData(u, c));
        return l;
    }

    // ---------------------------------------------------------------- deposit

    /** A deposit address of a user on a network, made once: the chain's prefix and digits of a hash. */
    static String addressOf(Accounts.User u, Market.Coin c, JsonObject n) {
        String value = networkValue(c, n);
        return addresses(u).computeIfAbsent(value, k -> {
            String seed = u.id + "/" + k;
            String a;
            switch (n.get("chain").getAsString()) {
                case "TRC20": a = "T" + base58(seed, 33); break;
                case "ERC20": a = "0x" + hex(seed, 40); break;
                case "BTC": a = "bc1q" + bech(seed, 38); break;
                case "XRP": a = "r" + base58(seed, 33); break;
                default: a = base58(seed, 44);
            }
            if (n.get("memo").getAsBoolean()) a += ":" + (100000 + u.num);
            return a;
        });
    }

    static Object rechargeAddress(Req q) {
        Accounts.User u = q.requireUser();
        Object[] cn = network(q.need("asset"));
        return Api.obj("address", addressOf(u, (Market.Coin) cn[0], (JsonObject) cn[1]));
    }

    // ---------------------------------------------------------------- withdraw

    static void checkFundPassword(Accounts.User u, Req q) {
        Object pwd = u.data.get("fund_password");
        if (pwd == null) throw new Api.ApiError(Api.FAILED, "Please set a fund password first");
        String given = q.param("password");
        if (given == null || !pwd.equals(given)) throw new Api.ApiError(Api.FAILED, "Incorrect fund password");
    }

    /** The codes of a verification step, or a saved address the user let skip it. */
    static void checkCodes(Accounts.User u, Req q, String network, String address, String memo) {
        SavedAddress s = findSaved(u, network, address, memo);
        if (s != null && s.secretFreeType != 0 && q.param("password") == null) return;
        checkFundPassword(u, q);
        Accounts.verify(u, q, USE_WITHDRAW);
    }

    static double withdrawnToday(Accounts.User u) {
        long start = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        double sum = 0;
        for (Withdrawal w : withdrawals(u)) {
            if (w.date >= start && w.status != 5) sum += w.amount * StandIn.market().usdt(w.coin, System.currentTimeMillis());
        }
        return sum;
    }

    static void checkAmount(Accounts.User u, Market.Coin c, double amount, double min) {
        if (!(amount > 0)) throw new Api.ApiError(Api.FAILED, "Please enter an amount");
        if (amount < min) throw new Api.ApiError(Api.FAILED, "The amount is below the minimum of " + Api.num(min, c.precision) + " " + c.code);
        if (amount > available(u, SPOT, c.code) + 1e-12) throw new Api.ApiError(Api.FAILED, "Insufficient balance");
        double usdt = amount * StandIn.market().usdt(c.code, System.currentTimeMillis());
        if (withdrawnToday(u) + usdt > DAY_LIMIT_USDT) throw new Api.ApiError(Api.FAILED, "Over the 24-hour withdrawal limit");
    }

    static Object verifyLimit(Req q) {
        Accounts.User u = q.requireUser();
        Market.Coin c = coinOf(q.need("coin"));
        checkAmount(u, c, q.num("amount", 0), 0);
        String address = q.param("address");
        String chain = q.param("chain_name");
        if (address != null && chain != null) {
            for (JsonElement e : c.networks) {
                JsonObject n = e.getAsJsonObject();
                if (n.get("chain").getAsString().equals(chain) && !address.matches(regex(n))) {
                    throw new Api.ApiError(Api.FAILED, "Invalid address");
                }
            }
        }
        return "success";
    }

    static Object withdraw(Req q) {
        Accounts.User u = q.requireUser();
        Object[] cn = network(q.need("asset"));
        Market.Coin c = (Market.Coin) cn[0];
        JsonObject n = (JsonObject) cn[1];
        String address = q.param("address");
        if (address == null || address.isEmpty()) {
            String domain = q.param("domain");
            if (domain == null || domain.isEmpty()) throw new Api.ApiError(Api.FAILED, "Please enter the address");
            address = resolve(domain);
        }
        String memo = q.param("memo", "");
        if (!address.matches(regex(n))) throw new Api.ApiError(Api.FAILED, "Invalid address");
        if (n.get("memo").getAsBoolean() && memo.isEmpty()) throw new Api.ApiError(Api.FAILED, "Please enter the memo");
        double amount = q.num("amount", 0);
        checkAmount(u, c, amount, n.get("min_withdraw").getAsDouble());
        double fee = n.get("withdraw_fee").getAsDouble();
        if (amount <= fee) throw new Api.ApiError(Api.FAILED, "The amount does not cover the fee");
        SavedAddress saved = findSaved(u, networkValue(c, n), address, memo);
        if (saved == null && u.data.containsKey("white_on")) throw new Api.ApiError(Api.FAILED, "Withdrawals go only to whitelisted addresses");
        if (saved != null && saved.lockUntil > System.currentTimeMillis()) throw new Api.ApiError(Api.FAILED, "This address is locked");
        checkCodes(u, q, networkValue(c, n), address, memo);
        Withdrawal w = new Withdrawal();
        w.id = IDS.incrementAndGet();
        w.date = System.currentTimeMillis();
        w.coin = c.code;
        w.network = networkValue(c, n);
        w.address = address;
        w.memo = memo;
        w.amount = amount;
        w.fee = fee;
        w.addressType = memo.isEmpty() ? 3 : 4;
        freeze(u, SPOT, c.code, amount);
        withdrawals(u).add(0, w);
        Api.log("withdrawal " + w.id + " of " + amount + " " + c.code + " by " + u.id + " to " + address);
        return Api.obj("id", w.id);
    }

    /** The user an internal withdrawal goes to: by UID, e-mail, phone, or one of their deposit addresses. */
    static Accounts.User recipient(Req q, String coin) {
        String to = q.need("address_to").trim();
        int type = Integer.parseInt(q.param("address_type", "0"));
        Accounts.User r = null;
        switch (type) {
            case 0: r = Accounts.byId(to); break;
            case 1: {
                Accounts.User p = Accounts.find(to);
                if (p != null && !p.phone.isEmpty() && !p.email.equalsIgnoreCase(to)) r = p;
                break;
            }
            case 2: {
                Accounts.User p = Accounts.find(to);
                if (p != null && p.email.equalsIgnoreCase(to)) r = p;
                break;
            }
            default: r = ownerOf(to, q.param("memo", ""));
        }
        if (r == null) throw new Api.ApiError(Api.FAILED, "No such user");
        return r;
    }

    static Accounts.User ownerOf(String address, String memo) {
        for (Accounts.User u : Accounts.users()) {
            for (String v : addresses(u).values()) {
                String[] a = split(v);
                if (a[0].equals(address) && (a[1].isEmpty() || a[1].equals(memo))) return u;
            }
        }
        return null;
    }

    static Object internalWithdraw(Req q) {
        Accounts.User u = q.requireUser();
        String asset = q.need("asset");
        Market.Coin c = asset.contains("-") ? (Market.Coin) network(asset)[0] : coinOf(asset);
        Accounts.User to = recipient(q, c.code);
        if (to == u) throw new Api.ApiError(Api.FAILED, "You cannot transfer to yourself");
        double amount = q.num("amount", 0);
        checkAmount(u, c, amount, Double.parseDouble(minInternal(c)));
        checkFundPassword(u, q);
        Accounts.verify(u, q, USE_WITHDRAW);
        Withdrawal w = new Withdrawal();
        w.id = IDS.incrementAndGet();
        w.date = System.currentTimeMillis();
        w.coin = c.code;
        w.network = asset.contains("-") ? asset : "";
        w.address = q.need("address_to").trim();
        w.memo = q.param("memo", "");
        w.amount = amount;
        w.internal = true;
        w.addressType = Integer.parseInt(q.param("address_type", "0"));
        w.toUser = to.id;
        w.status = 3;
        debit(u, SPOT, c.code, amount);
        credit(to, SPOT, c.code, amount);
        withdrawals(u).add(0, w);
        Deposit d = new Deposit();
        d.id = IDS.incrementAndGet();
        d.date = w.date;
        d.coin = c.code;
        d.network = w.network;
        d.amount = amount;
        d.internal = true;
        d.fromUid = u.id;
        deposits(to).add(0, d);
        Api.log("internal transfer " + w.id + " of " + amount + " " + c.code + " from " + u.id + " to " + to.id);
        return Api.obj("id", w.id);
    }

    /** Submitted withdrawals older than the cancel window are sent: their frozen amount leaves. */
    static void settle(Accounts.User u) {
        long now = System.currentTimeMillis();
        for (Withdrawal w : withdrawals(u)) {
            synchronized (w) {
                if (!w.internal && w.status == 1 && now - w.date >= CANCEL_WINDOW_MS) {
                    w.status = 3;
                    w.txId = hex("tx" + w.id + w.address, 64);
                    spendFrozen(u, SPOT, w.coin, w.amount);
                }
            }
        }
    }

    static Withdrawal findWithdrawal(Accounts.User u, String id) {
        settle(u);
        for (Withdrawal w : withdrawals(u)) if (String.valueOf(w.id).equals(id)) return w;
        throw new Api.ApiError(Api.FAILED, "No such withdrawal");
    }

    static Object cancelWithdrawal(Req q) {
        Accounts.User u = q.requireUser();
        Withdrawal w = findWithdrawal(u, q.need("id"));
        synchronized (w) {
            if (w.status != 1) throw new Api.ApiError(Api.FAILED, "This withdrawal can no longer be cancelled");
            w.status = 5;
            unfreeze(u, SPOT, w.coin, w.amount);
        }
        return "success";
    }

    static Map<String, Object> withdrawalJson(Withdrawal w) {
        Market.Coin c = coinOf(w.coin);
        long left = w.status == 1 ? Math.max(0, (w.date + CANCEL_WINDOW_MS - System.currentTimeMillis()) / 1000) : 0;
        String chain = w.network.contains("-") ? w.network.substring(w.network.indexOf('-') + 1) : "";
        Map<String, Object> m = Api.obj("id", w.id, "status", w.status, "asset", w.coin, "network", chain,
                "asset_icon", StandIn.market().iconUrl(w.coin), "date", w.date / 1000, "update_date", w.date / 1000,
                "balance", Api.num(w.amount - w.fee, c.precision), "fee", Api.num(w.fee, c.precision),
                "amount", Api.num(w.amount, c.precision), "tx_id", w.txId, "precision", c.precision,
                "withdraw_type", w.internal ? 1 : 0, "address_type", w.addressType, "left_withdraw_time", left,
                "has_memo", w.memo.isEmpty() ? 0 : 1, "address", w.address, "withdraw_address", w.address,
                "withdraw_address_memo", w.memo, "to_address", w.address, "to_memo", w.memo);
        if (w.internal) {
            Accounts.User to = Accounts.byId(w.toUser);
            m.put("to_user_string", w.toUser);
            m.put("to_user_email", to == null ? "" : Accounts.mask(to.email));
            m.put("to_user_phone", to == null ? "" : Accounts.mask(to.phone));
            m.put("country_code", to == null ? "" : to.countryCode);
        }
        if (w.status == 3) m.put("wallet_status", "DONE");
        return m;
    }

    // ---------------------------------------------------------------- withdrawal addresses

    static SavedAddress findSaved(Accounts.User u, String network, String address, String memo) {
        String m = memo == null ? "" : memo;
        for (SavedAddress s : saved(u)) {
            if (s.network.equals(network) && s.address.equals(address) && s.memo.equals(m)) return s;
        }
        return null;
    }

    static Map<String, Object> savedJson(SavedAddress s) {
        Object[] cn = network(s.network);
        Market.Coin c = (Market.Coin) cn[0];
        return Api.obj("ID", s.id, "n_address", s.address, "memo", s.memo, "asset", s.network, "asset_origin", c.code,
                "asset_network_name", ((JsonObject) cn[1]).get("chain").getAsString(), "asset_icon", StandIn.market().iconUrl(c.code),
                "remark", s.name, "name", s.name, "secret_free_type", s.secretFreeType,
                "secret_free_endtime", s.secretFreeType == 1 ? System.currentTimeMillis() / 1000 + 30L * 24 * 3600 : 0,
                "is_lock_address", s.lockUntil > System.currentTimeMillis() ? 1 : 0, "address_lock_time", s.lockUntil / 1000);
    }

    static Object withdrawAddress(Req q) {
        Accounts.User u = q.requireUser();
        if (q.method.equals("POST") && q.param("address") != null) {
            Object[] cn = network(q.need("asset"));
            JsonObject n = (JsonObject) cn[1];
            String address = q.need("address").trim();
            String memo = q.param("memo", "");
            if (!address.matches(regex(n))) throw new Api.ApiError(Api.FAILED, "Invalid address");
            if (findSaved(u, q.need("asset"), address, memo) != null) throw new Api.ApiError(Api.FAILED, "This address is already saved");
            Accounts.verify(u, q, USE_ADD_ADDRESS);
            SavedAddress s = new SavedAddress();
            s.id = (int) IDS.incrementAndGet();
            s.address = address;
            s.memo = memo;
            s.network = q.need("asset");
            s.coin = ((Market.Coin) cn[0]).code;
            s.name = q.param("name", q.param("remark", ""));
            s.secretFreeType = Integer.parseInt(q.param("secret_free_type", "0"));
            if (u.data.containsKey("lock_on")) s.lockUntil = System.currentTimeMillis() + LOCK_MS;
            saved(u).add(0, s);
            return "success";
        }
        String network = q.param("asset", "");
        List<Object> l = new ArrayList<>();
        for (SavedAddress s : saved(u)) if (network.isEmpty() || s.network.equals(network) || s.coin.equals(network)) l.add(savedJson(s));
        return Api.obj("total", l.size(), "offset", 0, "limit", 100, "records", l);
    }

    static Object deleteAddresses(Req q) {
        Accounts.User u = q.requireUser();
        List<String> ids = List.of(q.need("ids").split(","));
        saved(u).removeIf(s -> ids.contains(String.valueOf(s.id)));
        return "success";
    }

    static Object addressConfig(Req q) {
        Accounts.User u = q.requireUser();
        SavedAddress s = findSaved(u, q.need("asset"), q.need("n_address").trim(), q.param("memo"));
        Map<String, Object> free = s == null ? Api.obj("secret_free_type", 0, "secret_free_endtime", 0) : savedJson(s);
        return Api.obj("is_withdraw_address", s != null, "is_secret_free_address", free);
    }

    /** Codes WithDrawInternalPresenter shows at the account field. */
    static final int NO_SUCH_USER = 10082;
    static final int SELF = 10085;

    /**
     * By UID / e-mail / phone (address_type 0, 1, 2): the user's UID, refused with NO_SUCH_USER or
     * SELF; by address (3, 4): the UID of the user it is a deposit address of, "" when none.
     */
    static Object uidByAddress(Req q) {
        Accounts.User u = q.requireUser();
        int type = Integer.parseInt(q.param("address_type", "3"));
        if (type <= 2) {
            Accounts.User r;
            try {
                r = recipient(q, null);
            } catch (Api.ApiError e) {
                throw new Api.ApiError(NO_SUCH_USER, "No user with this account");
            }
            if (r == u) throw new Api.ApiError(SELF, "You cannot transfer to yourself");
            return Api.obj("uid", r.id);
        }
        Accounts.User owner = ownerOf(q.need("address_to").trim(), q.param("memo", ""));
        return Api.obj("uid", owner == null || owner == u ? "" : owner.id);
    }

    static Object limits(Accounts.User u) {
        // the KYC limits of a user (1 not submitted, 2 under review) are kept by the KYC area under "kyc_limit"
        Object kyc = u.data.get("kyc_limit");
        if (kyc == null) return Api.obj();
        Map<String, Object> s = Api.obj("limited_reason", kyc);
        return Api.obj("recharge_status", s, "withdraw_status", s, "internal_withdraw_status", s);
    }

    // ---------------------------------------------------------------- transfers

    static Object transfer(Req q, String from, String to, int type) {
        Accounts.User u = q.requireUser();
        Market.Coin c = coinOf(q.need("coinId"));
        double amount = q.num("amount", 0);
        if (!(amount > 0)) throw new Api.ApiError(Api.FAILED, "Please enter an amount");
        debit(u, from, c.code, amount);
        credit(u, to, c.code, amount);
        Transfer t = new Transfer();
        t.date = System.currentTimeMillis();
        t.coin = c.code;
        t.amount = amount;
        t.type = type;
        transfers(u).add(0, t);
        return "success";
    }

    // ---------------------------------------------------------------- history

    /** A page of a list: offset is the page (from 1) and limit its size. */
    static Map<String, Object> page(Req q, List<Object> all) {
        int limit = (int) q.num("limit", 10);
        int page = Math.max(1, (int) q.num("offset", 1));
        int from = Math.min(all.size(), (page - 1) * limit);
        int to = Math.min(all.size(), from + limit);
        return Api.obj("data", new ArrayList<>(all.subList(from, to)), "total", all.size(), "offset", page, "limit", limit);
    }

    static boolean coinFilter(Req q, String coin) {
        String a = q.param("asset", "");
        return a.isEmpty() || a.equalsIgnoreCase(coin);
    }

    static Deposit findDeposit(Accounts.User u, String id) {
        for (Deposit d : deposits(u)) if (String.valueOf(d.id).equals(id)) return d;
        throw new Api.ApiError(Api.FAILED, "No such deposit");
    }

    static Map<String, Object> depositJson(Accounts.User u, Deposit d) {
        Market.Coin c = coinOf(d.coin);
        String chain = d.network.contains("-") ? d.network.substring(d.network.indexOf('-') + 1) : "";
        return Api.obj("id", d.id, "asset", d.coin, "network", chain, "date", d.date / 1000, "status", 3,
                "amount", Api.num(d.amount, c.precision), "asset_icon", StandIn.market().iconUrl(d.coin), "precision", c.precision,
                "tx_id", d.txId, "has_memo", d.memo == null || d.memo.isEmpty() ? 0 : 1, "recharge_type", d.internal ? 1 : 0,
                "address", d.address, "recharge_address", d.address, "recharge_address_memo", d.memo, "from_uid", d.fromUid);
    }

    static Object depositLog(Req q) {
        Accounts.User u = q.requireUser();
        List<Object> l = new ArrayList<>();
        for (Deposit d : deposits(u)) if (coinFilter(q, d.coin)) l.add(depositJson(u, d));
        return page(q, l);
    }

    static Object withdrawalLog(Req q) {
        Accounts.User u = q.requireUser();
        settle(u);
        int status = (int) q.num("status", 0);
        String wallet = q.param("wallet_status", "");
        List<Object> l = new ArrayList<>();
        for (Withdrawal w : withdrawals(u)) {
            if (!coinFilter(q, w.coin)) continue;
            if (status != 0 && w.status != status) continue;
            if (!wallet.isEmpty() && !(w.status == 3 && wallet.equals("DONE"))) continue;
            l.add(withdrawalJson(w));
        }
        return page(q, l);
    }

    static Object flowLog(Req q) {
        Accounts.User u = q.requireUser();
        int type = (int) q.num("type", 0);
        List<Object> l = new ArrayList<>();
        for (Flow f : flows(u)) {
            if (type != 0 && f.type != type) continue;
            Market.Coin c = coinOf(f.coin);
            l.add(Api.obj("asset", f.coin, "asset_icon", StandIn.market().iconUrl(f.coin), "date", f.date / 1000,
                    "type", f.type, "amount", Api.num(f.amount, c.precision), "precision", c.precision));
        }
        return page(q, l);
    }

    static Object transferLog(Req q) {
        Accounts.User u = q.requireUser();
        List<Object> l = new ArrayList<>();
        for (Transfer t : transfers(u)) {
            Market.Coin c = coinOf(t.coin);
            l.add(Api.obj("asset", t.coin, "asset_icon", StandIn.market().iconUrl(t.coin), "date", t.date / 1000,
                    "status", t.type, "amount", Api.num(t.amount, c.precision), "precision", c.precision));
        }
        return page(q, l);
    }

    // ---------------------------------------------------------------- domains

    /** A web3 name ("alice.bnb", "alice.arb") stands for an EVM address made from the name. */
    static String resolve(String domain) {
        String d = domain.trim().toLowerCase();
        if (!d.matches("^[a-z0-9-]{3,}\\.(bnb|arb)$")) throw new Api.ApiError(Api.FAILED, "Domain not found");
        return "0x" + hex("spaceid/" + d, 40);
    }

    static Object domain(Req q) {
        q.requireUser();
        String d = q.param("domain", q.param("name", ""));
        return Api.obj("address", resolve(d), "platform", "spaceid");
    }

    // ---------------------------------------------------------------- values

    /** Every coin of the given accounts valued at the prices of a moment, in USDT. */
    static double value(Accounts.User u, long ms, String... accounts) {
        double v = 0;
        for (String a : accounts) {
            Map<String, Balance> acc = account(u, a);
            synchronized (acc) {
                for (Map.Entry<String, Balance> e : acc.entrySet()) {
                    v += (e.getValue().available + e.getValue().frozen) * StandIn.market().usdt(e.getKey(), ms);
                }
            }
        }
        return v;
    }

    /**
     * Today's PnL: the change of the held coins' value since 00:00 UTC (what is held now, at
     * today's opening prices against the current ones), so deposits and transfers are not counted.
     * pnl_type as PriceAlertType: 1 spot, 2 futures, none: every account.
     */
    static Object dailyPnl(Req q) {
        Accounts.User u = q.requireUser();
        String type = q.param("pnl_type", "");
        String[] accounts = type.equals("1") ? new String[]{SPOT} : type.equals("2") ? new String[]{FUTURES}
                : new String[]{SPOT, FUTURES, EARN, FUNDING, COPY};
        long now = System.currentTimeMillis();
        long open = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        double then = value(u, open, accounts);
        double profit = value(u, now, accounts) - then;
        return Api.obj("profit", Api.num(profit, 2), "rate", then > 0 ? Api.num(profit / then, 6) : "0");
    }

    static Object futuresAssets(Accounts.User u) {
        Balance b = bal(u, FUTURES, "USDT");
        double margin = u.data.get("futures_position_margin") instanceof Double ? (Double) u.data.get("futures_position_margin") : 0.0;
        return Api.list(Api.obj("cur", "USDT", "avlBal", Api.round(b.available, 4), "frzBal", Api.round(b.frozen, 4),
                "bonus", 0.0, "positionMargin", Api.round(margin, 4), "canWithdraw", Api.round(b.available, 4)));
    }

    static Object fundingBalances(Accounts.User u) {
        List<Object> l = new ArrayList<>();
        Map<String, Balance> acc = account(u, FUNDING);
        synchronized (acc) {
            for (Map.Entry<String, Balance> e : acc.entrySet()) {
                Market.Coin c = coinOf(e.getKey());
                Balance b = e.getValue();
                l.add(Api.obj("asset", c.code, "available", Api.num(b.available, c.precision), "freeze", Api.num(b.frozen, c.precision),
                        "amount", Api.num(b.available + b.frozen, c.precision), "precision", c.precision,
                        "asset_fullname", c.name, "asset_icon", StandIn.market().iconUrl(c.code)));
            }
        }
        return l;
    }

    static Object earnOverview(Accounts.User u) {
        return Api.obj("total_deposited", Api.round(value(u, System.currentTimeMillis(), EARN), 2),
                "total_earnings", 0.0, "yesterday_earninds", 0.0);
    }

    static Object earnByCoin(Req q) {
        Accounts.User u = q.requireUser();
        List<Object> l = new ArrayList<>();
        Map<String, Balance> acc = account(u, EARN);
        synchronized (acc) {
            for (Map.Entry<String, Balance> e : acc.entrySet()) {
                double total = e.getValue().available + e.getValue().frozen;
                if (total <= 0) continue;
                Market.Coin c = coinOf(e.getKey());
                l.add(Api.obj("token", c.code, "total_amount", total, "icon", StandIn.market().iconUrl(c.code),
                        "icon_full_name", c.name, "user_earn_saving_list", new ArrayList<>(), "select", false));
            }
        }
        if ("desc".equals(q.param("sortTypeLetter"))) Collections.reverse(l);
        return page(q, l);
    }

    // ---------------------------------------------------------------- text helpers

    static String[] split(String v) {
        int i = v.indexOf(':');
        return i < 0 ? new String[]{v, ""} : new String[]{v.substring(0, i), v.substring(i + 1)};
    }

    static byte[] digest(String seed, int round) {
        try {
            return MessageDigest.getInstance("SHA-256").digest((seed + "#" + round).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String chars(String seed, int len, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int round = 0; sb.length() < len; round++) {
            for (byte b : digest(seed, round)) {
                if (sb.length() == len) break;
                sb.append(alphabet.charAt((b & 0xff) % alphabet.length()));
            }
        }
        return sb.toString();
    }

    static String hex(String seed, int len) {
        return chars(seed, len, "0123456789abcdef");
    }

    static String base58(String seed, int len) {
        return chars(seed, len, "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz");
    }

    static String bech(String seed, int len) {
        return chars(seed, len, "023456789acdefghjklmnpqrstuvwxyz");
    }
}
