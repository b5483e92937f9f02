/*
 * Stand-in for the exchange's servers (not a copy of them): the answers of the Me / settings area.
 *   URL_POST_LOG (/api/v10/android-log): the diagnostic log About us uploads, a form field "data"
 *     that DevicesInfo encrypted (AES-GCM, Base64 of IV + ciphertext) with the key NativeKeys.getSeU
 *     gives; the native stand-in reads that key from the system property "getSeU", and so does
 *     this area. A log that can't be read with it is refused; one that can is kept (logs()).
 *   The web pages the program opens in WebActivity (Constants' WEBURL_* and H5_* pages on the web
 *     host, the kickstarter site and the help centre): a plain HTML page per path whose title says
 *     which page it is, in the language of the LANG cookie or the help-centre path, listing the
 *     page-to-app bridge calls (WebInterface.webBridge) its links make, with this market's coins
 *     and pairs as parameters.
 * Push settings (URL_PUSH_NOTIFICATION_SETTINGS_*) are StartArea's; the upgrade check too.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SettingsArea {
    private SettingsArea() {
    }

    /** Titles of the web pages by path (web host and kickstarter site). */
    static final Map<String, String> PAGES = new LinkedHashMap<>();

    static {
        PAGES.put("/Novice", "Rewards hub");
        PAGES.put("/user-center/invitation", "Referral");
        PAGES.put("/p2p/market", "P2P trading");
        PAGES.put("/Launchpad", "Launchpad");
        PAGES.put("/ieo", "IEO");
        PAGES.put("/business/listings", "Token listing");
        PAGES.put("/kickstarter", "Kickstarter");
        PAGES.put("/blog", "Blog");
        PAGES.put("/dao", "DAO");
        PAGES.put("/institutional", "Institutional");
        PAGES.put("/actpage", "About the exchange");
        PAGES.put("/about", "About us");
        PAGES.put("/download", "Download the app");
        PAGES.put("/copy-trading", "Copy trading");
        PAGES.put("/futures-information", "Futures information");
        PAGES.put("/futures-bonus", "Futures bonus");
        PAGES.put("/sign-up", "Sign up");
    }

    private static final List<JsonObject> LOGS = Collections.synchronizedList(new ArrayList<>());

    public static void register(Router r) {
        LOGS.clear();
        r.on("/api/v10/android-log", SettingsArea::log);
        for (String p : PAGES.keySet()) r.on(p, SettingsArea::page);
        r.prefix("/hc/", SettingsArea::page);
    }

    /** The logs received so far, decrypted, oldest first. */
    public static List<JsonObject> logs() {
        synchronized (LOGS) {
            return new ArrayList<>(LOGS);
        }
    }

    static Object log(Req q) {
        String data = q.need("data");
        String key = System.getProperty("getSeU", "");
        JsonObject log;
        try {
            byte[] all = Base64.getDecoder().decode(data.trim());
            byte[] k = Base64.getDecoder().decode(key);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new GCMParameterSpec(128, all, 0, 12));
            String text = new String(c.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
            log = JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception e) {
            throw new Api.ApiError(Api.FAILED, "The log could not be read");
        }
        // DevicesInfo serialises an org.json.JSONObject with Gson: the fields sit under "nameValuePairs"
        JsonObject fields = log.has("nameValuePairs") ? log.getAsJsonObject("nameValuePairs") : log;
        LOGS.add(fields);
        Api.log("log received from device " + fields.get("di") + " (" + fields.get("pm") + ")");
        return Api.obj("received", LOGS.size());
    }

    /** One web page: its title, its language and the bridge calls its links make. */
    static Object page(Req q) {
        String title = PAGES.get(q.path);
        String lang = cookie(q, "LANG");
        if (q.path.startsWith("/hc/")) {
            String[] seg = q.path.split("/");
            lang = seg.length > 2 ? seg[2] : "en-us";
            String last = seg[seg.length - 1];
            title = seg.length > 4 && seg[3].equals("articles")
                    ? last.replaceFirst("^\\d+-?", "").replace('-', ' ').trim()
                    : "Announcements";
            if (title.isEmpty()) title = "Help centre article " + last;
        }
        if (title == null) return null;
        if (lang == null || lang.isEmpty()) lang = "en";
        Market m = StandIn.market();
        String coin = m.coins.keySet().stream().filter(c -> !c.equals("USDT")).findFirst().orElse("USDT");
        String pair = m.pairs.isEmpty() ? "" : m.pairs.keySet().iterator().next();
        String contract = m.contracts.isEmpty() ? "" : m.contracts.keySet().iterator().next();
        List<String[]> bridge = new ArrayList<>();
        bridge.add(new String[]{"Deposit " + coin, "toPage", json("router", "deposit", "params", Api.obj("coin", coin))});
        bridge.add(new String[]{"Wallet", "toPage", json("router", "wallet", "params", Api.obj("type", "spot"))});
        bridge.add(new String[]{"Transfer USDT", "toPage", json("router", "transfer", "params", Api.obj("from", "spot", "to", "futures", "asset", "USDT"))});
        bridge.add(new String[]{"Trade " + contract + " futures", "toPage", json("router", "futures_trade", "params", Api.obj("symbol", contract))});
        bridge.add(new String[]{"Trade " + pair, "toPage", json("router", "spot_trade", "params", Api.obj("symbol", pair))});
        bridge.add(new String[]{"Log in", "toPage", json("router", "login")});
        bridge.add(new String[]{"Sign up", "toPage", json("router", "sign_up")});
        bridge.add(new String[]{"Coupons", "toPage", json("router", "coupon")});
        bridge.add(new String[]{"Verify identity", "toPage", json("router", "kyc")});
        bridge.add(new String[]{"Security center", "toPage", json("router", "security-center")});
        bridge.add(new String[]{"Earn", "toPage", json("router", "earn", "params", Api.obj("pageType", "product"))});
        bridge.add(new String[]{"Save poster", "downloadImg", json("img", "https://" + q.host + "/static/poster" + q.path.replace('/', '-') + ".png")});
        StringBuilder h = new StringBuilder();
        h.append("<!DOCTYPE html>\n<html lang=\"").append(esc(lang)).append("\"><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width\"><title>").append(esc(title)).append("</title>")
                .append("<script>var session = window.WebInterface ? WebInterface.webBridge('token', '') : '';</script>")
                .append("</head><body><h1>").append(esc(title)).append("</h1>\n<ul>\n");
        for (String[] b : bridge) {
            h.append("<li><a class=\"bridge\" href=\"#\" data-type=\"").append(b[1]).append("\" data-data=\"").append(esc(b[2]))
                    .append("\" onclick=\"WebInterface.webBridge(this.dataset.type, this.dataset.data); return false;\">")
                    .append(esc(b[0])).append("</a></li>\n");
        }
        h.append("</ul>\n<p><a href=\"tg:resolve?domain=stand_in_community\">Community on Telegram</a></p>\n</body></html>\n");
        return new Router.Raw("text/html; charset=utf-8", h.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String json(Object... kv) {
        return Api.GSON.toJson(Api.obj(kv));
    }

    private static String cookie(Req q, String name) {
        String all = q.header("Cookie");
        if (all == null) return null;
        for (String c : all.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) return kv[1];
        }
        return null;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
