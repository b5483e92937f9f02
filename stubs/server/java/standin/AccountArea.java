/*
 * Stand-in for the exchange's servers (not a copy of them): the account answers, in the shapes
 * the program's presenters read:
 *   URL_LOGIN (password Base64 as LoginPresenter sends it) -> a temporary token for the 2FA step
 *   with the account's open verifications; URL_LOGIN_CODE sends a code (Bearer token);
 *   URL_SAFE_LOGIN_SASY checks it and answers the user (tools/bean/UserInfo) with a full token;
 *   URL_REGISTER_CHECK (code 10019: account exists), URL_CODE (register / forgotten password codes),
 *   URL_REGISTER; URL_GET_FORGET_USERINFO (masked addresses and a reset token),
 *   URL_GET_FORGET_SUBMIT_RESETPASSWORD (every open verification must be given);
 *   URL_COUNTRY and URL_GET_IP (country from the "lang" header); URL_USERINFO_GET, URL_LOGIN_OUT,
 *   URL_GET_IDENTITY_STATUS; the captcha (CaptchaGate). (Scan-to-login's answers are HomeArea's.)
 * Codes are made and printed by Accounts.sendCode; the purpose of a code is the request's
 * use_type (0 register, 1 login, 2 forgotten password), so a code only works for its own step.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountArea {
    private AccountArea() {
    }

    /** RegisterPresenter reads this code as "account already registered". */
    static final int ACCOUNT_EXISTS = 10019;
    static final String USE_REGISTER = "0";
    static final String USE_LOGIN = "1";
    static final String USE_FORGET = "2";

    /** Countries: ID, calling code, ISO code, English and Chinese name, shown for register / KYC / elsewhere. */
    static final Object[][] COUNTRIES = {
            {1, "+65", "SG", "Singapore", "新加坡", 1, 1, 1},
            {2, "+44", "GB", "United Kingdom", "英國", 1, 1, 1},
            {3, "+49", "DE", "Germany", "德國", 1, 1, 1},
            {4, "+33", "FR", "France", "法國", 1, 1, 1},
            {5, "+81", "JP", "Japan", "日本", 1, 1, 1},
            {6, "+82", "KR", "South Korea", "韓國", 1, 1, 1},
            {7, "+886", "TW", "Taiwan", "台灣", 1, 1, 1},
            {8, "+90", "TR", "Turkey", "土耳其", 1, 1, 1},
            {9, "+7", "RU", "Russia", "俄羅斯", 1, 1, 1},
            {10, "+351", "PT", "Portugal", "葡萄牙", 1, 1, 1},
            {11, "+34", "ES", "Spain", "西班牙", 1, 1, 1},
            {12, "+39", "IT", "Italy", "義大利", 1, 1, 1},
            {13, "+84", "VN", "Vietnam", "越南", 1, 1, 1},
            {14, "+380", "UA", "Ukraine", "烏克蘭", 1, 1, 1},
            {15, "+62", "ID", "Indonesia", "印尼", 1, 1, 1},
            {16, "+63", "PH", "Philippines", "菲律賓", 1, 1, 1},
            {17, "+1", "US", "United States", "美國", 0, 0, 1},
    };

    /** The country the "lang" header points to (getIso). */
    static final Map<String, String> LANG_COUNTRY = Map.ofEntries(Map.entry("en", "GB"), Map.entry("zh", "TW"),
            Map.entry("zh-hant", "TW"), Map.entry("ko", "KR"), Map.entry("ja", "JP"), Map.entry("tr", "TR"),
            Map.entry("ru", "RU"), Map.entry("pt", "PT"), Map.entry("es", "ES"), Map.entry("es-es", "ES"),
            Map.entry("pt-pt", "PT"), Map.entry("de", "DE"), Map.entry("it", "IT"), Map.entry("vi", "VN"),
            Map.entry("vi-vn", "VN"), Map.entry("uk", "UA"), Map.entry("id", "ID"), Map.entry("fil", "PH"));

    /** Forgotten-password lookups: reset token -> user, and the masked address shown -> user. */
    private static final Map<String, String> RESET_TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, String> MASKED = new ConcurrentHashMap<>();
    private static final SecureRandom RND = new SecureRandom();

    public static void register(Router r) {
        r.on("/api/v1/login", AccountArea::login);
        r.on("/api/v1/user/SMS", AccountArea::userCode);
        r.on("/api/v1/user/safeLoginEasy", AccountArea::safeLogin);
        r.on("/api/v1/register/check", AccountArea::registerCheck);
        r.on("/api/v1/SMS", AccountArea::code);
        r.on("/api/v1/register", AccountArea::register);
        r.on("/api/v1/forgetPassword/getUserInfo", AccountArea::forgetUser);
        r.on("/api/v1/forgetPasswordTwoStep", AccountArea::forgetReset);
        r.on("/api/v1/country", q -> countries());
        r.on("/api/v1/getIso", q -> Api.obj("code", isoOf(q.header("lang"))));
        r.on("/api/v1/user", q -> Accounts.userInfo(q.requireUser(), null));
        r.on("/api/v1/user/logout", q -> {
            Accounts.logout(q.token());
            return "success";
        });
        r.on("/api/v1/user/identity-info", q -> identity(q.requireUser()));
        CaptchaGate.register(r);
    }

    /** Forgets the lookups of an earlier run (a new stand-in start). */
    static void reset() {
        RESET_TOKENS.clear();
        MASKED.clear();
        CaptchaGate.reset();
    }

    static Object login(Req q) {
        String pwd;
        try {
            pwd = new String(Base64.getDecoder().decode(q.need("password")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Api.ApiError(Api.FAILED, "Incorrect account or password");
        }
        Accounts.Session s = Accounts.login(q.need("username"), pwd);
        Accounts.User u = Accounts.byId(s.userId);
        return Api.obj("token", s.token, "token_expire", s.expire, "user_securities", Accounts.userInfo(u, null).get("user_securities"),
                "email", Accounts.mask(u.email), "phone", Accounts.mask(u.phone), "need_safe", "1");
    }

    /** URL_LOGIN_CODE: a code to the session's own phone ("type" 0) or e-mail (1); the login step needs the captcha's proof. */
    static Object userCode(Req q) {
        Accounts.Session s = q.requireSession();
        Accounts.User u = Accounts.byId(s.userId);
        String useType = q.need("use_type");
        if (s.pending) {
            if (!USE_LOGIN.equals(useType)) throw new Api.ApiError(Api.FAILED, "Not allowed before the login is verified");
            CaptchaGate.requireProof(q);
        }
        boolean phone = "0".equals(q.param("type"));
        String target = phone ? u.phone : u.email;
        if (target.isEmpty()) throw new Api.ApiError(Api.FAILED, phone ? "No phone number is bound" : "No e-mail is bound");
        Accounts.sendCode(phone ? "SMS" : "e-mail", target, useType);
        return "success";
    }

    /** URL_SAFE_LOGIN_SASY: one right code of the account's open verifications ends the 2FA step. */
    static Object safeLogin(Req q) {
        Accounts.Session s = q.requireSession();
        if (!s.pending) throw new Api.ApiError(Api.FAILED, "Already logged in");
        Accounts.User u = Accounts.byId(s.userId);
        Accounts.verify(u, q, USE_LOGIN);
        Accounts.logout(s.token);
        Accounts.Session full = Accounts.grant(u);
        Api.log("user " + u.id + " logged in");
        return Accounts.userInfo(u, full);
    }

    static Object registerCheck(Req q) {
        String name = q.need("username").trim();
        if (Accounts.find(name) != null) throw new Api.ApiError(ACCOUNT_EXISTS, "Account already registered");
        checkNewAccount(q, name);
        return "success";
    }

    private static void checkNewAccount(Req q, String name) {
        String pwd = q.need("password");
        if (!pwd.equals(q.param("password_confirmation"))) throw new Api.ApiError(Api.FAILED, "The passwords do not match");
        if (!pwd.matches("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[!@#$%^&*_-]).{9,128}$"))
            throw new Api.ApiError(Api.FAILED, "The password must have 9 to 128 characters with upper and lower case letters, a number and a symbol");
        if (!name.contains("@") && country(q.param("country_id")) == null) throw new Api.ApiError(Api.FAILED, "Please choose a country");
        String referral = q.param("recommend_code");
        if (referral != null && !referral.trim().isEmpty() && Accounts.byId(referral.trim()) == null)
            throw new Api.ApiError(Api.FAILED, "Unknown referral code");
    }

    /**
     * URL_CODE: register (use_type 0: to the new address typed) and forgotten password (2: to the
     * account's address, which the program names by its masked form); both need the captcha's proof.
     */
    static Object code(Req q) {
        String useType = q.need("use_type");
        String name = q.need("username").trim();
        if (USE_REGISTER.equals(useType)) {
            CaptchaGate.requireProof(q);
            if (Accounts.find(name) != null) throw new Api.ApiError(ACCOUNT_EXISTS, "Account already registered");
            Accounts.sendCode(name.contains("@") ? "e-mail" : "SMS", name, USE_REGISTER);
            return "success";
        }
        if (USE_FORGET.equals(useType)) {
            CaptchaGate.requireProof(q);
            Accounts.User u = Accounts.byId(MASKED.get(name));
            if (u == null) u = Accounts.find(name);
            if (u == null) throw new Api.ApiError(Api.FAILED, "Account does not exist");
            boolean email = name.contains("@");
            Accounts.sendCode(email ? "e-mail" : "SMS", email ? u.email : u.phone, USE_FORGET);
            return "success";
        }
        Accounts.User u = q.requireUser();
        boolean email = name.contains("@");
        Accounts.sendCode(email ? "e-mail" : "SMS", email ? u.email : u.phone, useType);
        return "success";
    }

    /** URL_REGISTER: the code sent to the new address; answers the new user, logged in. */
    static Object register(Req q) {
        String name = q.need("username").trim();
        if (Accounts.find(name) != null) throw new Api.ApiError(ACCOUNT_EXISTS, "Account already registered");
        checkNewAccount(q, name);
        if (!Accounts.checkCode(name, USE_REGISTER, q.param("code"))) throw new Api.ApiError(Api.CODE_WRONG, "Incorrect verification code");
        boolean email = name.contains("@");
        Accounts.User u = Accounts.register(email ? name : null, email ? null : name, q.need("password"));
        if (!email) {
            Object[] c = country(q.param("country_id"));
            u.countryId = (Integer) c[0];
            u.countryCode = ((String) c[1]).replace("+", "");
        }
        String referral = q.param("recommend_code");
        if (referral != null && !referral.trim().isEmpty()) u.data.put("referrer", referral.trim());
        return Accounts.userInfo(u, Accounts.grant(u));
    }

    /** URL_GET_FORGET_USERINFO (after the captcha): the account's masked addresses and a reset token. */
    static Object forgetUser(Req q) {
        CaptchaGate.requireProof(q);
        Accounts.User u = Accounts.find(q.need("username"));
        if (u == null) throw new Api.ApiError(Api.FAILED, "Account does not exist");
        String token = newToken();
        RESET_TOKENS.put(token, u.id);
        if (!u.email.isEmpty()) MASKED.put(Accounts.mask(u.email), u.id);
        if (!u.phone.isEmpty()) MASKED.put(Accounts.mask(u.phone), u.id);
        Map<String, Object> info = Accounts.userInfo(u, null);
        info.put("token", token);
        return info;
    }

    /** URL_GET_FORGET_SUBMIT_RESETPASSWORD: the reset token and a right code of every open verification. */
    static Object forgetReset(Req q) {
        Accounts.User u = Accounts.find(q.need("username"));
        if (u == null) throw new Api.ApiError(Api.FAILED, "Account does not exist");
        String token = q.param("token");
        if (token == null || !u.id.equals(RESET_TOKENS.get(token))) throw new Api.ApiError(Api.FAILED, "The reset has expired, please start again");
        String pwd = q.need("password");
        if (!pwd.equals(q.param("password_confirmation"))) throw new Api.ApiError(Api.FAILED, "The passwords do not match");
        List<String> missing = new ArrayList<>();
        if (!u.email.isEmpty() && empty(q.param("email_code"))) missing.add("e-mail");
        if (!u.phone.isEmpty() && empty(q.param("sms_code"))) missing.add("SMS");
        if (u.googleSecret != null && empty(q.param("two_step_code"))) missing.add("Google");
        if (!missing.isEmpty()) throw new Api.ApiError(Api.CODE_WRONG, "Verification code required: " + String.join(", ", missing));
        Accounts.verify(u, q, USE_FORGET);
        RESET_TOKENS.remove(token);
        u.setPassword(pwd);
        Accounts.logoutAll(u);
        Api.log("user " + u.id + " reset the password");
        return "success";
    }

    static Object identity(Accounts.User u) {
        Map<String, Object> info = u.data("identity", () -> new ConcurrentHashMap<>(Api.obj("status", 0, "remark", "", "step", 0,
                "user_identity_status", 0, "user_identity_step", 0, "is_business", 0)));
        return Api.obj("info", info, "images", new ArrayList<>());
    }

    static List<Object> countries() {
        List<Object> out = new ArrayList<>();
        for (Object[] c : COUNTRIES) {
            out.add(Api.obj("ID", c[0], "area_code", c[1], "code", c[2], "name_en", c[3], "name_cn", c[4],
                    "is_show_reg", c[5], "is_show_kyc", c[6], "is_show", c[7]));
        }
        return out;
    }

    static Object[] country(String id) {
        for (Object[] c : COUNTRIES) {
            if (String.valueOf(c[0]).equals(id)) return c;
        }
        return null;
    }

    static String isoOf(String lang) {
        String l = lang == null ? "en" : lang.trim().toLowerCase(Locale.ROOT);
        String c = LANG_COUNTRY.get(l);
        if (c == null && l.contains("-")) c = LANG_COUNTRY.get(l.substring(0, l.indexOf('-')));
        return c == null ? "GB" : c;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String newToken() {
        byte[] b = new byte[18];
        RND.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
