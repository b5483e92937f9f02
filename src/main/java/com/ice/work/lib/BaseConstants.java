/*
 * Holds the host names the app's HTTP and WebSocket clients choose between, grouped by service and
 * by test, production and pre-production environment. It also keeps the access token in Hawk
 * storage. The host fields are public and not final, so any code can swap a host at runtime. The
 * token methods are the only code shown that reads or writes the token key.
 * HttpConfig.getHeadParams reads it through getAccessStr to build the Authorization header.
 */
package com.ice.work.lib;

import com.orhanobut.hawk.Hawk;

public class BaseConstants {

    /**
     * Hawk storage key for the token. If this changes, getAccessStr no longer finds a token saved
     * under the old key.
     */
    private static final String KEY_TOKEN = "access";

    public static String INNER_TEST_WS_HOST = "ws.tradehub-test.example";
    public static String INNER_PRO_WS_HOST = "ws.tradehub.example";
    public static String INNER_PRE_WS_HOST = "ws.tradehub-test.example";
    public static String SPOT_TEST_HOST = "www.tradehub-test.example";
    public static String FUTURES_TEST_HOST = "api-future.tradehub-test.example";
    public static String SPOT_PRO_HOST = "www.tradehub.example";
    public static String FUTURES_PRO_HOST = "api-future.tradehub.example";
    public static String SPOT_PRE_PRO_HOST = "api-local.tradehub-test.example";
    public static String FUTURES_PRE_PRO_HOST = "api-local.tradehub-test.example";
    public static String WEB_PRO_WS_HOST = "www.tradehub.example";
    public static String WEB_TEST_WS_HOST = "www.tradehub-test.example";
    public static String WEB_PRE_WS_HOST = "www-local.tradehub-test.example";
    public static String SPOT_TEST_WS_HOST = "ws-spot.tradehub-test.example";
    public static String FUTURES_TEST_WS_HOST = "ws-future.tradehub-test.example";

    public static String SPOT_PRO_WS_HOST = "ws-spot.tradehub.example";
    public static String FUTURES_PRO_WS_HOST = "api-future.tradehub.example";
    public static String SPOT_PRE_WS_HOST = "wsspot-local.tradehub-test.example";
    public static String FUTURES_PRE_WS_HOST = "ws-future.tradehub-test.example";

    public static String COPY_TRADING_TEST_HOST = "copy-trading.tradehub-test.example";
    public static String COPY_TRADING_PRO_HOST = "copy-trading.tradehub.example";
    public static String COPY_TRADING_PRE_PRO_HOST = "copy-trading.tradehub-test.example";

    public static String OTC_TEST_HOST = "www.tradehub-test.example";
    public static String OTC_PRO_HOST  = "api-otc.tradehub.example";
    public static String OTC_PRE_PRO_HOST = "www.tradehub-test.example";

    public static String FP_TEST_HOST = "fp.tradehub-test.example";
    public static String FP_PRO_HOST  = "fp.tradehub.example";
    public static String FP_PRE_PRO_HOST = "fp.tradehub-test.example";

    public static String API_SPOT_TEST_HOST = "api-spot.tradehub-test.example";
    public static String API_SPOT_PRO_HOST = "api-spot.tradehub.example";
    public static String API_SPOT_PRE_PRO_HOST = "api-local.tradehub-test.example";

    /**
     * Returns null when nothing has been saved or after delAccess; getHeadParams turns that into
     * an empty Authorization value.
     */
    public static String getAccessStr() {
        return Hawk.get(KEY_TOKEN);
    }

    public static void setAccessStr(String accessStr) {
        Hawk.put(KEY_TOKEN, accessStr);
    }

    /**
     * Removes the key itself rather than storing an empty string, so later reads see no token.
     */
    public static void delAccess() {
        Hawk.delete(KEY_TOKEN);
    }

}
