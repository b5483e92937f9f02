/*
 * Stand-in for the exchange's servers (not a copy of them): identity verification (KYC).
 *   URL_OSS_UPLOAD (multipart: timestamp, type, signature, file) keeps the user's picture and
 *     answers {image_url (served here under /kyc-image/), image_path (the name a submission gives)};
 *     the signature must be the hex HMAC-SHA256 of "type=..&uid=..&timestamp=.." with the key
 *     NativeKeys.getUploadSign gives: the native stand-in reads that key from the system property
 *     "getUploadSign", and so does this area (an upload that doesn't match it is refused).
 *   URL_IDENTITY_CREATE_PERSONAL (personal_type id: front_img + back_img, passport: passport_img;
 *     handheld_img for the advanced level; first_name, last_name, number, country_id),
 *   URL_IDENTITY_UPGRADE_PERSONAL (handheld_img, after the primary level), URL_IDENTITY_CREATE_BUSINESS
 *     (file, business_name/number/address/create_at/type, country_id): each puts the user under review.
 *   URL_GET_IDENTITY_STATUS: the user's state (IdentityData: status 0 none, 2 passed, 3 refused,
 *     4 under review; step 1/2 the level under review; user_identity_step the level reached;
 *     is_business) and the kinds of pictures given (IdentityData's images: {type} a number, KINDS' place from 1).
 * The review is the exchange's staff: review(user, pass, remark). The gates (URL_USER_LIMIT, read by
 * AssetsArea from "kyc_limit") follow the state: 2 while under review, 1 after a refusal or for a
 * user the exchange requires to verify (require(user)) while unverified, none once verified.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okio.Buffer;

public final class KycArea {
    private KycArea() {
    }

    public static final int NONE = 0, PASSED = 2, REFUSED = 3, REVIEW = 4;
    private static final String IMAGES = "/kyc-image/";

    public static void register(Router r) {
        r.on("/api/v1/user/identity-info", q -> status(q.requireUser()));
        r.on("/api/v1/user/image/private/upload", KycArea::upload);
        r.prefix(IMAGES, KycArea::image);
        r.on("/api/v1/user/create-personal-identity", q -> personal(q, false));
        r.on("/api/v1/user/upgrade-personal-identity", q -> personal(q, true));
        r.on("/api/v1/user/create-business-identity", KycArea::business);
    }

    /** The user's verification record (kept under "identity", as AccountArea's default answer). */
    public static Map<String, Object> info(Accounts.User u) {
        return u.data("identity", () -> new ConcurrentHashMap<>(Api.obj("status", NONE, "remark", "", "step", 0,
                "user_identity_status", NONE, "user_identity_step", 0, "is_business", 0)));
    }

    /** Pictures the user uploaded: image_path -> {type, bytes}. */
    private static Map<String, Object[]> images(Accounts.User u) {
        return u.data("kyc_images", ConcurrentHashMap::new);
    }

    /** Pictures of a submission: the kinds given, e.g. ["kyc_front", "kyc_back"]. */
    private static List<String> given(Accounts.User u) {
        return u.data("kyc_given", ArrayList::new);
    }

    /** The picture kinds, numbered from 1 in the status answer. */
    private static final List<String> KINDS = List.of("kyc_front", "kyc_back", "kyc_passport", "kyc_hold", "kyc_business");

    static Object status(Accounts.User u) {
        List<Object> imgs = new ArrayList<>();
        for (String t : given(u)) imgs.add(Api.obj("type", KINDS.indexOf(t) + 1));
        return Api.obj("info", info(u), "images", imgs);
    }

    /** The exchange requires this user to verify before depositing or withdrawing. */
    public static void require(Accounts.User u) {
        u.data.put("kyc_required", true);
        gates(u);
    }

    /** The staff's decision on the submission under review. */
    public static void review(Accounts.User u, boolean pass, String remark) {
        Map<String, Object> info = info(u);
        if (((Number) info.get("status")).intValue() != REVIEW) throw new IllegalStateException("nothing under review");
        int step = ((Number) info.get("step")).intValue();
        info.put("status", pass ? PASSED : REFUSED);
        info.put("user_identity_status", pass ? PASSED : REFUSED);
        info.put("remark", pass ? "" : remark);
        if (pass) info.put("user_identity_step", step);
        gates(u);
        Api.log("KYC of user " + u.id + (pass ? " passed, level " + step : " refused: " + remark));
    }

    /** URL_USER_LIMIT's answer for the user (AssetsArea's). */
    public static Object gate(Accounts.User u) {
        return AssetsArea.limits(u);
    }

    /** Sets URL_USER_LIMIT's KYC reason (AssetsArea.limits reads "kyc_limit"). */
    static void gates(Accounts.User u) {
        Map<String, Object> info = info(u);
        int status = ((Number) info.get("status")).intValue();
        int level = ((Number) info.get("user_identity_step")).intValue();
        if (status == REVIEW) u.data.put("kyc_limit", 2);
        else if (level == 0 && (status == REFUSED || u.data.containsKey("kyc_required"))) u.data.put("kyc_limit", 1);
        else u.data.remove("kyc_limit");
    }

    static Object upload(Req q) throws IOException {
        Accounts.User u = q.requireUser();
        String ct = q.header("Content-Type");
        MediaType mt = ct == null ? null : MediaType.parse(ct);
        if (mt == null || mt.parameter("boundary") == null) throw new Api.ApiError(Api.FAILED, "Please choose a picture");
        Map<String, String> fields = new ConcurrentHashMap<>();
        byte[] file = null;
        try (MultipartReader reader = new MultipartReader(new Buffer().write(q.bodyBytes), mt.parameter("boundary"))) {
            MultipartReader.Part p;
            while ((p = reader.nextPart()) != null) {
                String disp = p.headers().get("Content-Disposition");
                String name = disp == null ? "" : disp.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                byte[] bytes = p.body().readByteArray();
                if (disp != null && disp.contains("filename=")) {
                    if ("file".equals(name)) file = bytes;
                } else {
                    fields.put(name, new String(bytes, java.nio.charset.StandardCharsets.UTF_8));
                }
            }
        }
        String type = fields.getOrDefault("type", "");
        if (!type.matches("kyc_(front|back|passport|hold|business)")) throw new Api.ApiError(Api.FAILED, "Unknown picture type");
        if (fields.getOrDefault("signature", "").isEmpty() || fields.getOrDefault("timestamp", "").isEmpty()) {
            throw new Api.ApiError(Api.FAILED, "Signature missing");
        }
        String signed = "type=" + type + "&uid=" + u.id + "&timestamp=" + fields.get("timestamp");
        if (!fields.get("signature").equalsIgnoreCase(hmacHex(signed, System.getProperty("getUploadSign", "")))) {
            throw new Api.ApiError(Api.FAILED, "Invalid signature");
        }
        if (file == null || !isImage(file)) throw new Api.ApiError(Api.FAILED, "Please choose a picture");
        String path = "kyc/" + u.id + "/" + type + "_" + AccountArea.newToken() + ".jpg";
        images(u).put(path, new Object[]{type, file});
        Api.log("user " + u.id + " uploaded " + path + " (" + file.length + " bytes)");
        return Api.obj("image_url", "https://" + q.host + IMAGES + path, "image_path", path);
    }

    /** Hex HMAC-SHA256 of content; "" without a key (no signature matches it). */
    private static String hmacHex(String content, String key) {
        if (key.isEmpty()) return "";
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(key.getBytes(java.nio.charset.StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(content.getBytes(java.nio.charset.StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isImage(byte[] b) {
        boolean jpeg = b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
        boolean png = b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        return jpeg || png;
    }

    static Object image(Req q) {
        String path = q.tail(IMAGES);
        String owner = path.startsWith("kyc/") ? path.split("/")[1] : "";
        Accounts.User u = Accounts.byId(owner);
        Object[] img = u == null ? null : images(u).get(path);
        if (img == null) throw new Api.ApiError(Api.FAILED, "No such picture", 404);
        byte[] b = (byte[]) img[1];
        return new Router.Raw((b[0] & 0xff) == 0x89 ? "image/png" : "image/jpeg", b);
    }

    /** A picture of this kind that the user uploaded, named as the upload answered. */
    private static String picture(Accounts.User u, Req q, String param, String type) {
        String path = q.need(param);
        Object[] img = images(u).get(path);
        if (img == null || !type.equals(img[0])) throw new Api.ApiError(Api.FAILED, "Please upload the picture again: " + param);
        return type;
    }

    private static void country(Req q) {
        Object[] c = AccountArea.country(q.need("country_id"));
        if (c == null || !Integer.valueOf(1).equals(c[6])) throw new Api.ApiError(Api.FAILED, "Verification is not offered in this country");
    }

    private static Map<String, Object> canSubmit(Accounts.User u) {
        Map<String, Object> info = info(u);
        if (((Number) info.get("status")).intValue() == REVIEW) throw new Api.ApiError(Api.FAILED, "Your verification is under review");
        return info;
    }

    static Object personal(Req q, boolean upgrade) {
        Accounts.User u = q.requireUser();
        Map<String, Object> info = canSubmit(u);
        int level = ((Number) info.get("user_identity_step")).intValue();
        if (((Number) info.get("is_business")).intValue() == 1 && level > 0) throw new Api.ApiError(Api.FAILED, "This account is verified as a business");
        List<String> pics = new ArrayList<>();
        if (upgrade) {
            if (level != 1) throw new Api.ApiError(Api.FAILED, "Please complete the primary verification first");
        } else {
            if (level > 0) throw new Api.ApiError(Api.FAILED, "Your identity is verified already");
            for (String f : new String[]{"first_name", "last_name", "number"}) {
                if (q.param(f, "").trim().isEmpty()) throw new Api.ApiError(Api.FAILED, "Missing parameter: " + f);
            }
            country(q);
            if ("passport".equals(q.param("personal_type"))) {
                pics.add(picture(u, q, "passport_img", "kyc_passport"));
            } else if ("id".equals(q.param("personal_type"))) {
                pics.add(picture(u, q, "front_img", "kyc_front"));
                pics.add(picture(u, q, "back_img", "kyc_back"));
            } else {
                throw new Api.ApiError(Api.FAILED, "Unknown document type");
            }
            u.data.put("kyc_person", Api.obj("first_name", q.param("first_name"), "last_name", q.param("last_name"),
                    "number", q.param("number"), "country_id", q.param("country_id"), "type", q.param("personal_type")));
        }
        boolean handheld = upgrade || q.param("handheld_img") != null;
        if (handheld) pics.add(picture(u, q, "handheld_img", "kyc_hold"));
        given(u).clear();
        given(u).addAll(pics);
        info.put("status", REVIEW);
        info.put("user_identity_status", REVIEW);
        info.put("step", handheld ? 2 : 1);
        info.put("is_business", 0);
        info.put("remark", "");
        gates(u);
        Api.log("user " + u.id + " submitted personal KYC, level " + info.get("step"));
        return "success";
    }

    static Object business(Req q) {
        Accounts.User u = q.requireUser();
        Map<String, Object> info = canSubmit(u);
        if (((Number) info.get("user_identity_step")).intValue() > 0) throw new Api.ApiError(Api.FAILED, "Your identity is verified already");
        for (String f : new String[]{"business_name", "business_number", "business_address", "business_create_at", "business_type"}) {
            if (q.param(f, "").trim().isEmpty()) throw new Api.ApiError(Api.FAILED, "Missing parameter: " + f);
        }
        country(q);
        String pic = picture(u, q, "file", "kyc_business");
        u.data.put("kyc_business", Api.obj("name", q.param("business_name"), "number", q.param("business_number"),
                "country_id", q.param("country_id")));
        given(u).clear();
        given(u).add(pic);
        info.put("status", REVIEW);
        info.put("user_identity_status", REVIEW);
        info.put("step", 2);
        info.put("is_business", 1);
        info.put("remark", "");
        gates(u);
        Api.log("user " + u.id + " submitted business KYC");
        return "success";
    }
}
