/*
 * Stand-in for the exchange's servers (not a copy of them): users, sessions and verification
 * codes of the stand-in, all in memory.
 * - Users: registered through register(); each keeps a free map (data) where an area stores its
 *   own per-user state (favourites, balances, orders, ...) without changing this class.
 * - Sessions: login() gives a temporary token for the login's 2FA step (pending) and
 *   grant() a full one; Req.requireUser() refuses requests without a full one.
 * - Codes: sendCode() makes a 6-digit SMS / e-mail code and prints it to the log (that is the
 *   "sending"); checkCode() takes it once. Google codes are TOTP (RFC 6238, 30 s, 6 digits) on the
 *   user's secret; the log prints the current one whenever one is checked or asked for.
 */
package standin;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Accounts {
    private Accounts() {
    }

    public static final class User {
        public final int num;
        /** The user's UID as the program shows it (UserInfo.id). */
        public final String id;
        public volatile String email = "";
        public volatile String phone = "";
        public volatile String countryCode = "";
        public volatile int countryId;
        /** SHA-256 of the password as the program sends it. */
        volatile String passwordHash;
        /** Base32 secret of the Google authenticator, or null while not bound. */
        public volatile String googleSecret;
        /** On the Korean whitelist (the exchange's decision): Korean and KRW are offered to this user. */
        public volatile boolean koreanWhite;
        /** Free per-user state of the areas, e.g. data("favorites", ArrayList::new). */
        public final Map<String, Object> data = new ConcurrentHashMap<>();

        User(int num) {
            this.num = num;
            this.id = String.valueOf(10000000 + num);
        }

        @SuppressWarnings("unchecked")
        public <T> T data(String key, Supplier<T> init) {
            return (T) data.computeIfAbsent(key, k -> init.get());
        }

        public boolean checkPassword(String pwd) {
            return pwd != null && hash(pwd).equals(passwordHash);
        }

        public void setPassword(String pwd) {
            passwordHash = hash(pwd);
        }
    }

    public static final class Session {
        public final String token;
        public final String userId;
        /** Expiry in seconds (UserInfo.token_expire). */
        public final long expire;
        /** True for the temporary token of a login's first step. */
        public final boolean pending;

        Session(String token, String userId, long expire, boolean pending) {
            this.token = token;
            this.userId = userId;
            this.expire = expire;
            this.pending = pending;
        }
    }

    private static final Map<String, User> USERS = new ConcurrentHashMap<>();
    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static final SecureRandom RND = new SecureRandom();
    public static final long SESSION_SECONDS = 7 * 24 * 3600;
    public static final long PENDING_SECONDS = 10 * 60;

    /** Forgets everything (a new stand-in start). */
    static void reset() {
        USERS.clear();
        SESSIONS.clear();
        CODES.clear();
        SEQ.set(0);
        AccountArea.reset();
    }

    /** Registers a user by e-mail and/or phone; the password as the program sends it. */
    public static User register(String email, String phone, String password) {
        if (find(email) != null || find(phone) != null) throw new Api.ApiError(Api.FAILED, "Account already registered");
        User u = new User(SEQ.incrementAndGet());
        u.email = email == null ? "" : email.trim();
        u.phone = phone == null ? "" : phone.trim();
        u.setPassword(password);
        USERS.put(u.id, u);
        Api.log("registered user " + u.id + " " + u.email + " " + u.phone);
        return u;
    }

    /** A user by UID, e-mail or phone (ignoring case and a leading "+"); null when none. */
    public static User find(String name) {
        if (name == null || name.trim().isEmpty()) return null;
        String n = name.trim();
        User byId = USERS.get(n);
        if (byId != null) return byId;
        String bare = n.startsWith("+") ? n.substring(1) : n;
        for (User u : USERS.values()) {
            if (u.email.equalsIgnoreCase(n)) return u;
            String p = u.phone.startsWith("+") ? u.phone.substring(1) : u.phone;
            if (!p.isEmpty() && (p.equals(bare) || (u.countryCode + p).equals(bare))) return u;
        }
        return null;
    }

    public static User byId(String id) {
        return id == null ? null : USERS.get(id);
    }

    public static List<User> users() {
        return new ArrayList<>(USERS.values());
    }

    /** A session for the token, or null when unknown or expired. */
    public static Session session(String token) {
        if (token == null) return null;
        Session s = SESSIONS.get(token);
        if (s == null) return null;
        if (s.expire < System.currentTimeMillis() / 1000) {
            SESSIONS.remove(token);
            return null;
        }
        return s;
    }

    /** First login step: checks the password and gives a temporary token for the 2FA step. */
    public static Session login(String name, String password) {
        User u = find(name);
        if (u == null || !u.checkPassword(password)) throw new Api.ApiError(Api.FAILED, "Incorrect account or password");
        if (u.data.containsKey("closed")) throw new Api.ApiError(Api.FAILED, "This account has been " + u.data.get("closed"));
        return newSession(u, true);
    }

    /** A full session (after the 2FA step, or straight away where the program needs no step). */
    public static Session grant(User u) {
        return newSession(u, false);
    }

    public static void logout(String token) {
        if (token != null) SESSIONS.remove(token);
    }

    /** Ends every session of the user (e.g. after a password reset). */
    public static void logoutAll(User u) {
        SESSIONS.values().removeIf(s -> s.userId.equals(u.id));
    }

    private static Session newSession(User u, boolean pending) {
        byte[] b = new byte[24];
        RND.nextBytes(b);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        long exp = System.currentTimeMillis() / 1000 + (pending ? PENDING_SECONDS : SESSION_SECONDS);
        Session s = new Session(token, u.id, exp, pending);
        SESSIONS.put(token, s);
        return s;
    }

    /** "Sends" a code to a phone or e-mail: makes it, keeps it for (target, purpose) and prints it. */
    public static String sendCode(String channel, String target, String purpose) {
        String code = String.format("%06d", RND.nextInt(1_000_000));
        CODES.put(key(target, purpose), code);
        Api.log(channel + " code for " + target + " (" + purpose + "): " + code);
        return code;
    }

    /** The code last sent to target for purpose and not yet used, as the log shows it; null when none. */
    public static String sentCode(String target, String purpose) {
        return CODES.get(key(target, purpose));
    }

    /** Takes a code sent for (target, purpose); true once per code. */
    public static boolean checkCode(String target, String purpose, String code) {
        String k = key(target, purpose);
        String want = CODES.get(k);
        if (want != null && want.equals(code == null ? "" : code.trim())) {
            CODES.remove(k);
            return true;
        }
        return false;
    }

    private static String key(String target, String purpose) {
        return (target == null ? "" : target.trim().toLowerCase()) + "|" + purpose;
    }

    /**
     * Checks the codes a verification step sends for a user (sms_code / email_code /
     * two_step_code, or the *_verifycode names); every one present must be right, and at least
     * one must be present. Refused with the wrong-code answer otherwise.
     */
    public static void verify(User u, Req r, String purpose) {
        int seen = 0;
        String sms = first(r, "sms_code", "sms_verifycode");
        String email = first(r, "email_code", "email_verifycode");
        String google = first(r, "two_step_code", "google_verifycode");
        if (sms != null) {
            seen++;
            if (!checkCode(u.phone, purpose, sms)) throw new Api.ApiError(Api.CODE_WRONG, "Incorrect SMS verification code");
        }
        if (email != null) {
            seen++;
            if (!checkCode(u.email, purpose, email)) throw new Api.ApiError(Api.CODE_WRONG, "Incorrect e-mail verification code");
        }
        if (google != null) {
            seen++;
            if (!checkGoogle(u, google)) throw new Api.ApiError(Api.CODE_WRONG, "Incorrect Google verification code");
        }
        if (seen == 0) throw new Api.ApiError(Api.CODE_WRONG, "Verification code required");
    }

    private static String first(Req r, String a, String b) {
        String v = r.param(a);
        if (v == null || v.isEmpty()) v = r.param(b);
        return v == null || v.isEmpty() ? null : v;
    }

    /** A new Base32 secret for binding a Google authenticator. */
    public static String newGoogleSecret() {
        byte[] b = new byte[10];
        RND.nextBytes(b);
        return base32(b);
    }

    /** The current Google code of a secret, printed to the log. */
    public static String googleCode(String secret, String who) {
        String c = totp(secret, System.currentTimeMillis() / 30000);
        Api.log("Google code for " + who + ": " + c);
        return c;
    }

    /** Checks a Google code of the user's secret (this and the neighbouring 30 s steps). */
    public static boolean checkGoogle(User u, String code) {
        return checkTotp(u.googleSecret, code, u.id);
    }

    public static boolean checkTotp(String secret, String code, String who) {
        if (secret == null || code == null) return false;
        googleCode(secret, who);
        long step = System.currentTimeMillis() / 30000;
        for (long s = step - 1; s <= step + 1; s++) {
            if (totp(secret, s).equals(code.trim())) return true;
        }
        return false;
    }

    static String totp(String secret, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(unbase32(secret), "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int o = h[h.length - 1] & 0xf;
            int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
            return String.format("%06d", bin % 1_000_000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final String B32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    static String base32(byte[] data) {
        StringBuilder sb = new StringBuilder();
        int buf = 0, bits = 0;
        for (byte b : data) {
            buf = (buf << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                sb.append(B32.charAt((buf >> (bits - 5)) & 31));
                bits -= 5;
            }
        }
        if (bits > 0) sb.append(B32.charAt((buf << (5 - bits)) & 31));
        return sb.toString();
    }

    static byte[] unbase32(String s) {
        ByteBuffer out = ByteBuffer.allocate(s.length() * 5 / 8 + 1);
        int buf = 0, bits = 0;
        for (char c : s.toUpperCase().toCharArray()) {
            int v = B32.indexOf(c);
            if (v < 0) continue;
            buf = (buf << 5) | v;
            bits += 5;
            if (bits >= 8) {
                out.put((byte) (buf >> (bits - 8)));
                bits -= 8;
            }
        }
        byte[] r = new byte[out.position()];
        out.flip();
        out.get(r);
        return r;
    }

    private static String hash(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user as UserInfo (tools/bean/UserInfo.java) parses it; token and token_expire are added
     * when a session is given (the login answer), the user-info request leaves them out.
     */
    public static Map<String, Object> userInfo(User u, Session s) {
        List<Object> sec = SecurityArea.securities(u);
        Map<String, Object> m = Api.obj(
                "ID", u.num, "id", u.id, "Username", u.email.isEmpty() ? u.phone : u.email,
                "email", mask(u.email), "email_origin", u.email, "email_bound", u.email.isEmpty() ? 0 : 1, "email_open", u.email.isEmpty() ? 0 : 1,
                "phone", mask(u.phone), "phone_origin", u.phone, "phone_bound", u.phone.isEmpty() ? 0 : 1, "phone_open", u.phone.isEmpty() ? 0 : 1,
                "country_code", u.countryCode, "country_id", u.countryId,
                "two_step_set", u.googleSecret == null ? 0 : 1, "two_step_open", u.googleSecret == null ? 0 : 1,
                "withdraw_password_set", u.data.containsKey("fund_password") ? 1 : 0, "bank_card_bound", 0, "is_otc_user", false, "is_korean_white", u.koreanWhite,
                "withdraw_unlimited", false, "lock_address_bound", u.data.containsKey("lock_on") ? 1 : 0, "anti_phishing_code", u.data.getOrDefault("anti_phishing_code", ""), "last_ip", "127.0.0.1",
                "user_securities", sec);
        if (s != null) {
            m.put("token", s.token);
            m.put("token_expire", s.expire);
        }
        return m;
    }

    /** "ab***@x.example" / "138****5678" as accounts are shown. */
    public static String mask(String v) {
        if (v == null || v.isEmpty()) return "";
        int at = v.indexOf('@');
        if (at > 0) return v.substring(0, Math.min(2, at)) + "***" + v.substring(at);
        if (v.length() <= 7) return v;
        return v.substring(0, 3) + "****" + v.substring(v.length() - 4);
    }
}
