/*
 * Stand-in for the exchange's servers (not a copy of them): the check before a code is sent
 * (widget/dialog/BicSlideDialog).
 *   URL_OTHER_TLS (/api/ja3 on the fp host): {"ja3": ...}, a digest of the TLS parameters and the
 *   User-Agent the client connected with.
 *   URL_SMS_CHECK (/api/sms-check, JSON {user_name, fingerprint, platform}): the first FREE_CHECKS
 *   checks of a name within WINDOW_MS get a one-time proof token; after that the name must solve
 *   the slider (code 301000, BicSlideDialog then opens WEBURL_CAPTCHA).
 *   WEBURL_CAPTCHA (/api/v1/captcha_html): a page with a slider; the gap sits at a random offset
 *   (data-gap of #track); releasing the piece posts {id, x} to /api/v1/captcha/verify, which
 *   answers {human_id} when x is within TOLERANCE of the gap; the page hands it to the app
 *   through the JavaScript interface "testInterface" (getSlideData / close).
 * A code request (AccountArea) carries one proof: "token" or "human_id", each good once for PROOF_MS.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Handshake;

public final class CaptchaGate {
    private CaptchaGate() {
    }

    static final int NEED_CAPTCHA = 301000;
    static final int FREE_CHECKS = 2;
    static final long WINDOW_MS = 10 * 60_000L;
    static final long PROOF_MS = 5 * 60_000L;
    static final int TOLERANCE = 4;
    static final int TRACK_WIDTH = 280;
    static final int PIECE_WIDTH = 40;

    /** Proof tokens and human ids: value -> expiry (ms). */
    private static final Map<String, Long> PROOFS = new ConcurrentHashMap<>();
    /** Recent checks per name (times, ms). */
    private static final Map<String, Deque<Long>> CHECKS = new ConcurrentHashMap<>();
    /** Open slider challenges: id -> gap offset (px). */
    private static final Map<String, Integer> CHALLENGES = new ConcurrentHashMap<>();
    private static final SecureRandom RND = new SecureRandom();

    static void reset() {
        PROOFS.clear();
        CHECKS.clear();
        CHALLENGES.clear();
    }

    static void register(Router r) {
        r.on("/api/ja3", CaptchaGate::ja3);
        r.on("/api/sms-check", CaptchaGate::smsCheck);
        r.on("/api/v1/captcha_html", CaptchaGate::page);
        r.on("/api/v1/captcha/verify", CaptchaGate::verify);
    }

    static Object ja3(Req q) throws Exception {
        Handshake h = q.raw.getHandshake();
        String seen = (h == null ? "plain" : h.tlsVersion().javaName() + "," + h.cipherSuite().javaName()) + "," + q.header("User-Agent");
        byte[] d = MessageDigest.getInstance("MD5").digest(seen.getBytes(StandardCharsets.UTF_8));
        return Router.Raw.json(Api.obj("ja3", HexFormat.of().formatHex(d)));
    }

    static Object smsCheck(Req q) {
        String name = q.need("user_name").trim().toLowerCase();
        long now = System.currentTimeMillis();
        Deque<Long> times = CHECKS.computeIfAbsent(name, k -> new ArrayDeque<>());
        synchronized (times) {
            while (!times.isEmpty() && times.peekFirst() < now - WINDOW_MS) times.pollFirst();
            times.addLast(now);
            if (times.size() > FREE_CHECKS) {
                Api.log("sms-check " + name + ": " + times.size() + " checks in 10 minutes, the captcha is needed");
                throw new Api.ApiError(NEED_CAPTCHA, "Please complete the security check");
            }
        }
        return newProof();
    }

    /** The slider page; each load is a new challenge. */
    static Object page(Req q) {
        String id = AccountArea.newToken();
        int gap = PIECE_WIDTH + RND.nextInt(TRACK_WIDTH - 2 * PIECE_WIDTH);
        CHALLENGES.put(id, gap);
        boolean dark = "dark".equals(q.param("theme"));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<style>body{margin:0;padding:16px;font-family:sans-serif;background:" + (dark ? "#1b1d22;color:#eee" : "#fff;color:#222") + "}"
                + "#track{position:relative;width:" + TRACK_WIDTH + "px;height:" + PIECE_WIDTH + "px;background:#888;border-radius:4px}"
                + "#gap{position:absolute;top:0;left:" + gap + "px;width:" + PIECE_WIDTH + "px;height:" + PIECE_WIDTH + "px;background:#333}"
                + "#piece{position:absolute;top:0;left:0;width:" + PIECE_WIDTH + "px;height:" + PIECE_WIDTH + "px;background:#2a7cf6;border-radius:4px}"
                + "</style></head><body><p>Slide the piece into the gap</p>"
                + "<div id=\"track\" data-challenge=\"" + id + "\" data-gap=\"" + gap + "\"><div id=\"gap\"></div><div id=\"piece\"></div></div>"
                + "<p><a href=\"#\" id=\"close\">Close</a></p><script>"
                + "var t=document.getElementById('track'),p=document.getElementById('piece'),x0=null;"
                + "p.addEventListener('pointerdown',function(e){x0=e.clientX-p.offsetLeft;p.setPointerCapture(e.pointerId);});"
                + "p.addEventListener('pointermove',function(e){if(x0!==null){p.style.left=Math.max(0,Math.min(" + (TRACK_WIDTH - PIECE_WIDTH) + ",e.clientX-x0))+'px';}});"
                + "p.addEventListener('pointerup',function(){x0=null;var x=p.offsetLeft;"
                + "fetch('/api/v1/captcha/verify',{method:'POST',headers:{'Content-Type':'application/x-www-form-urlencoded'},"
                + "body:'id='+encodeURIComponent(t.dataset.challenge)+'&x='+x}).then(function(r){return r.json();}).then(function(j){"
                + "if(j.code===0){testInterface.getSlideData(j.result.human_id);}else{location.reload();}});});"
                + "document.getElementById('close').onclick=function(){testInterface.close();return false;};"
                + "</script></body></html>";
        return new Router.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The slider's answer: the piece's offset; a challenge is good for one try. */
    static Object verify(Req q) {
        Integer gap = CHALLENGES.remove(q.need("id"));
        if (gap == null) throw new Api.ApiError(Api.FAILED, "The check has expired, please try again");
        int x = (int) Math.round(q.num("x", -1000));
        if (Math.abs(x - gap) > TOLERANCE) throw new Api.ApiError(Api.FAILED, "Please try again");
        return Api.obj("human_id", newProof());
    }

    private static String newProof() {
        String p = AccountArea.newToken();
        PROOFS.put(p, System.currentTimeMillis() + PROOF_MS);
        return p;
    }

    /** A code request must carry a proof ("token" from sms-check or "human_id" from the slider); each is good once. */
    static void requireProof(Req q) {
        for (String key : new String[]{"token", "human_id"}) {
            String v = q.param(key);
            if (v == null || v.isEmpty()) continue;
            Long exp = PROOFS.remove(v);
            if (exp != null && exp >= System.currentTimeMillis()) return;
        }
        throw new Api.ApiError(Api.FAILED, "Please complete the security check");
    }
}
