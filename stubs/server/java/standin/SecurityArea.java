/*
 * Stand-in for the exchange's servers (not a copy of them): the security centre's answers, in the
 * shapes the program's screens read (person/security, index/safevalidate):
 *   user/bindPhone, updatePhone, bindEmail, updateEmail: the code sent to the new address ("code"
 *     or *_code, purpose = the step's use_type) and the codes of the open verifications;
 *   user/twoStepAuthKey -> {secret, url} (a new secret kept pending), user/twoStep binds it when
 *     two_step_code is that secret's current code; closePhone/closeEmail/closeTwoStep turn a
 *     method off, reopen turns it on again, deleteTwoStep forgets the secret;
 *   user/resetPassword (origin_password, password, password_confirmation): ends every session;
 *   user/createWithdrawPassword, resetWithdrawPassword: the fund password (6 digits);
 *   user/antiPhishingCode; user/security/whiteWithdraw (is_lock_address 1 turns the lock on with it,
 *     off ends both) and lockAddress: [{type}] while on; user/security lists {type 3} while the
 *     whitelist is on;
 *   user/getMultiDevice: the user's sessions as devices, getMultiDeviceDetail: the logins of a
 *     platform, deleteMultiDevice: ends that session;
 *   user/overview: the USDT value of the user's balances; user/disableAccount, user/cancelAccount:
 *     after the codes of the open verifications, the account can no longer log in.
 * State: Accounts.User.data ("sec_off", "google_pending", "anti_phishing_code", "white_on",
 * "lock_on", "devices", "closed").
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SecurityArea {
    private SecurityArea() {
    }

    /** use_type of the steps (SafeValidateDialog.UseType). */
    static final String BIND_GOOGLE = "3", BIND_PHONE = "4", BIND_EMAIL = "5", ADD_FUND = "6", CLOSE_PHONE = "8",
            CLOSE_EMAIL = "9", CLOSE_GOOGLE = "10", CHANGE_FUND = "11", CLOSE_ACCOUNT = "20", UPDATE_PHONE = "22",
            UPDATE_EMAIL = "23", DELETE_GOOGLE = "24", CLOSE_WHITE = "26", CLOSE_LOCK = "30";

    public static void register(Router r) {
        String p = "/api/v1/user/";
        r.on(p + "security", SecurityArea::security);
        r.on(p + "SMS", SecurityArea::code);
        r.on(p + "bindPhone", q -> bindAddress(q, false, BIND_PHONE));
        r.on(p + "updatePhone", q -> bindAddress(q, false, UPDATE_PHONE));
        r.on(p + "bindEmail", q -> bindAddress(q, true, BIND_EMAIL));
        r.on(p + "updateEmail", q -> bindAddress(q, true, UPDATE_EMAIL));
        r.on(p + "twoStepAuthKey", SecurityArea::googleKey);
        r.on(p + "twoStep", SecurityArea::bindGoogle);
        r.on(p + "closePhone", q -> close(q, 1, CLOSE_PHONE));
        r.on(p + "closeEmail", q -> close(q, 0, CLOSE_EMAIL));
        r.on(p + "closeTwoStep", q -> close(q, 2, CLOSE_GOOGLE));
        r.on(p + "reopen", SecurityArea::reopen);
        r.on(p + "deleteTwoStep", SecurityArea::deleteGoogle);
        r.on(p + "resetPassword", SecurityArea::password);
        r.on(p + "createWithdrawPassword", q -> fundPassword(q, false));
        r.on(p + "resetWithdrawPassword", q -> fundPassword(q, true));
        r.on(p + "antiPhishingCode", SecurityArea::antiPhishing);
        r.on(p + "security/whiteWithdraw", q -> toggle(q, "white_on", CLOSE_WHITE));
        r.on(p + "security/lockAddress", q -> toggle(q, "lock_on", CLOSE_LOCK));
        r.on(p + "getMultiDevice", SecurityArea::devices);
        r.on(p + "getMultiDeviceDetail", SecurityArea::deviceDetail);
        r.on(p + "deleteMultiDevice", SecurityArea::deviceLogout);
        r.on(p + "overview", q -> overview(q.requireUser()));
        r.on(p + "disableAccount", q -> closeAccount(q, "disabled"));
        r.on(p + "cancelAccount", q -> closeAccount(q, "deleted"));
    }

    // ---------------------------------------------------------------- verifications

    /** Methods the user turned off (type: 0 e-mail, 1 phone, 2 Google, as UserInfo reads them). */
    static Set<Integer> off(Accounts.User u) {
        return u.data("sec_off", ConcurrentHashMap::newKeySet);
    }

    /** The open verifications [{ID, type}]: bound and not turned off. */
    static List<Object> securities(Accounts.User u) {
        List<Object> out = new ArrayList<>();
        Set<Integer> off = off(u);
        if (!u.email.isEmpty() && !off.contains(0)) out.add(Api.obj("ID", out.size() + 1, "type", 0));
        if (!u.phone.isEmpty() && !off.contains(1)) out.add(Api.obj("ID", out.size() + 1, "type", 1));
        if (u.googleSecret != null && !off.contains(2)) out.add(Api.obj("ID", out.size() + 1, "type", 2));
        return out;
    }

    /** URL_SECURITY: the open verifications, and {type 3} while the withdrawal whitelist is on. */
    static Object security(Req q) {
        Accounts.User u = q.requireUser();
        List<Object> out = securities(u);
        if (u.data.containsKey("white_on")) out.add(Api.obj("ID", out.size() + 1, "type", 3));
        return out;
    }

    /** Every open verification must come with its right code (purpose = the step's use_type). */
    static void verifyOpen(Accounts.User u, Req q, String purpose) {
        verifyOpen(u, q, purpose, -1);
    }

    /** As verifyOpen, leaving out the method of type skip (the one being bound). */
    static void verifyOpen(Accounts.User u, Req q, String purpose, int skip) {
        Set<Integer> off = off(u);
        boolean email = !u.email.isEmpty() && !off.contains(0) && skip != 0;
        boolean phone = !u.phone.isEmpty() && !off.contains(1) && skip != 1;
        boolean google = u.googleSecret != null && !off.contains(2) && skip != 2;
        List<String> missing = new ArrayList<>();
        if (email && empty(q, "email_code", "email_verifycode")) missing.add("e-mail");
        if (phone && empty(q, "sms_code", "sms_verifycode")) missing.add("SMS");
        if (google && empty(q, "two_step_code", "google_verifycode")) missing.add("Google");
        if (!missing.isEmpty()) throw new Api.ApiError(Api.CODE_WRONG, "Verification code required: " + String.join(", ", missing));
        if (email && !Accounts.checkCode(u.email, purpose, first(q, "email_code", "email_verifycode")))
            throw new Api.ApiError(Api.CODE_WRONG, "Incorrect e-mail verification code");
        if (phone && !Accounts.checkCode(u.phone, purpose, first(q, "sms_code", "sms_verifycode")))
            throw new Api.ApiError(Api.CODE_WRONG, "Incorrect SMS verification code");
        if (google && !Accounts.checkGoogle(u, first(q, "two_step_code", "google_verifycode")))
            throw new Api.ApiError(Api.CODE_WRONG, "Incorrect Google verification code");
    }

    private static boolean empty(Req q, String a, String b) {
        String v = q.param(a);
        if (v == null || v.trim().isEmpty()) v = q.param(b);
        return v == null || v.trim().isEmpty();
    }

    /**
     * URL_LOGIN_CODE: for binding or changing the phone / e-mail the code goes to the new address
     * the request names ("phone" / "email"); every other step is AccountArea's.
     */
    static Object code(Req q) {
        String use = q.param("use_type");
        boolean toNew = BIND_PHONE.equals(use) || BIND_EMAIL.equals(use) || UPDATE_PHONE.equals(use) || UPDATE_EMAIL.equals(use);
        boolean phone = "0".equals(q.param("type"));
        String target = phone ? q.param("phone") : q.param("email");
        if (!toNew || target == null || target.trim().isEmpty()) return AccountArea.userCode(q);
        Accounts.User u = q.requireUser();
        Accounts.User other = Accounts.find(target);
        if (other != null && other != u) throw new Api.ApiError(Api.FAILED, "Already bound to another account");
        Accounts.sendCode(phone ? "SMS" : "e-mail", target.trim(), use);
        return "success";
    }

    /**
     * Bind (the new address's code in sms_code / email_code) or change (its code in "code", the old
     * address's in sms_code / email_code); the other open verifications too.
     */
    static Object bindAddress(Req q, boolean email, String purpose) {
        Accounts.User u = q.requireUser();
        boolean update = UPDATE_PHONE.equals(purpose) || UPDATE_EMAIL.equals(purpose);
        String target = email ? q.param("email") : q.param("phone");
        if (target == null || target.trim().isEmpty()) throw new Api.ApiError(Api.FAILED, email ? "Please enter the e-mail" : "Please enter the phone number");
        target = target.trim();
        Accounts.User other = Accounts.find(target);
        if (other != null && other != u) throw new Api.ApiError(Api.FAILED, "Already bound to another account");
        String code = q.param(update ? "code" : email ? "email_code" : "sms_code");
        if (!Accounts.checkCode(target, purpose, code)) throw new Api.ApiError(Api.CODE_WRONG, "Incorrect verification code of the new address");
        verifyOpen(u, q, purpose, update ? -1 : email ? 0 : 1);
        if (email) u.email = target;
        else {
            u.phone = target;
            Object[] c = AccountArea.country(q.param("country_id"));
            if (c != null) {
                u.countryId = (Integer) c[0];
                u.countryCode = ((String) c[1]).replace("+", "");
            }
        }
        off(u).remove(email ? 0 : 1);
        Api.log("user " + u.id + (email ? " bound e-mail " : " bound phone ") + target);
        return "success";
    }

    static String first(Req q, String... names) {
        for (String n : names) {
            String v = q.param(n);
            if (v != null && !v.trim().isEmpty()) return v.trim();
        }
        return null;
    }

    static Object googleKey(Req q) {
        Accounts.User u = q.requireUser();
        String secret = Accounts.newGoogleSecret();
        u.data.put("google_pending", secret);
        String label = u.email.isEmpty() ? u.phone : u.email;
        return Api.obj("secret", secret, "url", "otpauth://totp/" + label + "?secret=" + secret);
    }

    /** Binds the pending secret: two_step_code is its current code, plus the open verifications. */
    static Object bindGoogle(Req q) {
        Accounts.User u = q.requireUser();
        String secret = (String) u.data.get("google_pending");
        if (secret == null) throw new Api.ApiError(Api.FAILED, "Please get a key first");
        if (!Accounts.checkTotp(secret, q.param("two_step_code"), u.id)) throw new Api.ApiError(Api.CODE_WRONG, "Incorrect Google verification code");
        verifyOpen(u, q, BIND_GOOGLE, 2);
        u.googleSecret = secret;
        u.data.remove("google_pending");
        off(u).remove(2);
        Api.log("user " + u.id + " bound Google authenticator");
        return "success";
    }

    static Object close(Req q, int type, String purpose) {
        Accounts.User u = q.requireUser();
        verifyOpen(u, q, purpose);
        if (securities(u).size() <= 1) throw new Api.ApiError(Api.FAILED, "At least one verification must stay on");
        off(u).add(type);
        return "success";
    }

    /** URL_REOPEN_VALI: "type" in the server's numbering (0 e-mail, 1 phone, 2 Google). */
    static Object reopen(Req q) {
        off(q.requireUser()).remove(Integer.parseInt(q.need("type")));
        return "success";
    }

    static Object deleteGoogle(Req q) {
        Accounts.User u = q.requireUser();
        verifyOpen(u, q, DELETE_GOOGLE);
        if (u.email.isEmpty() && u.phone.isEmpty()) throw new Api.ApiError(Api.FAILED, "At least one verification must stay on");
        u.googleSecret = null;
        off(u).remove(2);
        return "success";
    }

    // ---------------------------------------------------------------- passwords

    static Object password(Req q) {
        Accounts.User u = q.requireUser();
        if (!u.checkPassword(q.need("origin_password"))) throw new Api.ApiError(Api.FAILED, "The current password is incorrect");
        String pwd = q.need("password");
        if (!pwd.equals(q.param("password_confirmation"))) throw new Api.ApiError(Api.FAILED, "The passwords do not match");
        if (!pwd.matches("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[!@#$%^&*_-]).{9,128}$"))
            throw new Api.ApiError(Api.FAILED, "The password must have 9 to 128 characters with upper and lower case letters, a number and a symbol");
        u.setPassword(pwd);
        Accounts.logoutAll(u);
        Api.log("user " + u.id + " changed the password");
        return "success";
    }

    static Object fundPassword(Req q, boolean change) {
        Accounts.User u = q.requireUser();
        String pwd = first(q, "password", "withdraw_password");
        if (pwd == null || !pwd.matches("\\d{6}")) throw new Api.ApiError(Api.FAILED, "The fund password must have 6 digits");
        String confirm = first(q, "password_confirmation", "withdraw_password_confirmation");
        if (confirm != null && !confirm.equals(pwd)) throw new Api.ApiError(Api.FAILED, "The passwords do not match");
        if (change != u.data.containsKey("fund_password")) throw new Api.ApiError(Api.FAILED, change ? "Please set a fund password first" : "The fund password is already set");
        verifyOpen(u, q, change ? CHANGE_FUND : ADD_FUND);
        u.data.put("fund_password", pwd);
        return "success";
    }

    static Object antiPhishing(Req q) {
        Accounts.User u = q.requireUser();
        String code = q.need("anti_phishing_code").trim();
        if (!code.matches("[A-Za-z0-9]{1,6}")) throw new Api.ApiError(Api.FAILED, "The anti-phishing code must have 1 to 6 letters or digits");
        u.data.put("anti_phishing_code", code);
        return "success";
    }

    /** GET: [{type}] while on (type 0); POST with "open" 1/0 turns it on, or off after the codes. */
    static Object toggle(Req q, String key, String purpose) {
        Accounts.User u = q.requireUser();
        if ("POST".equals(q.method)) {
            boolean on = !"0".equals(first(q, "open", "status"));
            if (!on) verifyOpen(u, q, purpose);
            if (on) u.data.put(key, Boolean.TRUE);
            else u.data.remove(key);
            // the whitelist turned on with is_lock_address 1 locks new addresses too; off ends both
            if ("white_on".equals(key) && (!on || "1".equals(q.param("is_lock_address")))) {
                if (on) u.data.put("lock_on", Boolean.TRUE);
                else u.data.remove("lock_on");
            }
        }
        List<Object> out = new ArrayList<>();
        if (u.data.containsKey(key)) out.add(Api.obj("ID", 1, "type", 0));
        return out;
    }

    // ---------------------------------------------------------------- devices

    static final class Device {
        int id;
        String token, platform, ip = "127.0.0.1", location = "Localhost";
        long time;
        boolean app;
    }

    /** The user's devices by session token, made when a session is first seen. */
    static Map<String, Device> devices(Accounts.User u) {
        return u.data("devices", () -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    static void see(Accounts.User u, Req q) {
        String agent = q.header("User-Agent");
        seen(u, q.token(), agent != null && agent.contains("Mozilla") ? "Web" : "Android");
    }

    /** A session of the user was used from a device of this platform ("Android" is the app). */
    public static void seen(Accounts.User u, String token, String platform) {
        Map<String, Device> all = devices(u);
        synchronized (all) {
            all.computeIfAbsent(token, t -> {
                Device d = new Device();
                d.id = all.size() + 1;
                d.token = t;
                d.platform = platform;
                d.app = "Android".equals(platform);
                d.time = System.currentTimeMillis() / 1000;
                return d;
            });
        }
    }

    static Object devices(Req q) {
        Accounts.User u = q.requireUser();
        see(u, q);
        List<Object> out = new ArrayList<>();
        synchronized (devices(u)) {
            for (Device d : devices(u).values()) {
                boolean live = Accounts.session(d.token) != null;
                out.add(Api.obj("id", d.id, "ip", d.ip, "location", d.location, "platform", d.platform,
                        "last_login_time", d.time, "is_app", d.app ? 1 : 0, "login_status", live ? 1 : 0));
            }
        }
        return out;
    }

    static Object deviceDetail(Req q) {
        Accounts.User u = q.requireUser();
        see(u, q);
        String name = q.param("deviceName");
        List<Object> rows = new ArrayList<>();
        synchronized (devices(u)) {
            for (Device d : devices(u).values()) {
                if (name == null || name.isEmpty() || name.equals(d.platform))
                    rows.add(Api.obj("platform", d.platform, "last_login_time", d.time, "location", d.location, "ip", d.ip));
            }
        }
        return Api.obj("data", rows, "total", rows.size(), "offset", 1, "limit", rows.size());
    }

    static Object deviceLogout(Req q) {
        Accounts.User u = q.requireUser();
        String id = q.need("id");
        synchronized (devices(u)) {
            for (Device d : devices(u).values()) {
                if (String.valueOf(d.id).equals(id)) {
                    Accounts.logout(d.token);
                    return "success";
                }
            }
        }
        throw new Api.ApiError(Api.FAILED, "No such device");
    }

    // ---------------------------------------------------------------- account

    static Object overview(Accounts.User u) {
        Market m = StandIn.market();
        long now = System.currentTimeMillis();
        double spot = 0, futures = 0;
        for (Map.Entry<String, AssetsArea.Balance> e : AssetsArea.account(u, AssetsArea.SPOT).entrySet())
            spot += (e.getValue().available + e.getValue().frozen) * m.usdt(e.getKey(), now);
        for (Map.Entry<String, AssetsArea.Balance> e : AssetsArea.account(u, AssetsArea.FUTURES).entrySet())
            futures += (e.getValue().available + e.getValue().frozen) * m.usdt(e.getKey(), now);
        return Api.obj("future", Api.num(futures, 2), "seconds", "0", "earning", "0", "copytrading", "0",
                "exchange", Api.num(spot, 2), "otc", "0", "total_balance", Api.num(spot + futures, 2));
    }

    /** Disable / delete: the codes of the open verifications and a reason; the account can't log in after. */
    static Object closeAccount(Req q, String how) {
        Accounts.User u = q.requireUser();
        String reason = q.param("disable_reason");
        if (reason == null || reason.trim().isEmpty()) throw new Api.ApiError(Api.FAILED, "Please give a reason");
        verifyOpen(u, q, CLOSE_ACCOUNT);
        u.data.put("closed", how);
        Accounts.logoutAll(u);
        Api.log("user " + u.id + " " + how + " the account: " + reason);
        return true;
    }
}
