package com.dravera.ex.tools.utils;

import com.ice.work.lib.BaseConstants;

public class Constants {
    /**
     * Non-final, but each SCHEME-based field below copies its value during class initialization,
     * so assigning SCHEME later changes none of them. It must stay above the fields that read it
     * so it is set before they are built.
     */
    public static String SCHEME = "https";

    /**
     * Used as the envValue of EnvType.Test. With LOCAL_PRODUCT = 1 and Product's literal 0, the
     * three environment codes are 0, 1 and 2, all distinct.
     */
    public static final int TEST = 2;
    public static final int LOCAL_PRODUCT = 1;

    /**
     * Returns Product unconditionally, so as written every host getter below takes its default
     * branch and yields the production host. The URL fields call the getters during class
     * initialization, so whatever this returns when Constants first loads is baked into all of
     * them.
     */
    public static EnvType getCurrentEnv() {
        return EnvType.Product;
    }

    /**
     * Each constant carries a numeric code, a name string and a short identifier string. Enum
     * constants are single shared instances and these fields are public and non-final, so an
     * assignment to one is seen by every caller.
     */
    public enum EnvType {
        /**
         * The only constant the host getters never name in a case; they reach it through their
         * default branch. Its name string is empty.
         */
        Product(0, "", "production"),
        LocalProduct(LOCAL_PRODUCT, "本地环境", "staging"),
        Test(TEST, "测试环境", "testing");

        /**
         * Holds 0, LOCAL_PRODUCT or TEST as passed to the constructor; uniqueness rests only on
         * those three arguments.
         */
        public int envValue;
        public String envName;
        public String envStr;

        /**
         * Stores the arguments with no checks, so a duplicate code or a null string would be kept
         * as given.
         */
        EnvType(int envValue, String envName, String envStr) {
            this.envValue = envValue;
            this.envName = envName;
            this.envStr = envStr;
        }
    }

    /**
     * LocalProduct maps to the pre-production spot host, Test to the test host, and everything
     * else, which is only Product, to the production host. Every get...Host below repeats this
     * three-way pattern, so a new EnvType constant without its own case would fall back to
     * production in all of them. This host feeds HTTP_HOST, ACTIVITY_HOST, HTTP_NEW_HOST_V10,
     * HTTP_HOST_V4 and WEBURL_CAPTCHA.
     */
    public static String getHost() {
        switch (getCurrentEnv()) {
            case LocalProduct:
                return BaseConstants.SPOT_PRE_PRO_HOST;
            case Test:
                return BaseConstants.SPOT_TEST_HOST;
            default:
                return BaseConstants.SPOT_PRO_HOST;
        }
    }

    /**
     * Feeds BASE_WEBURL, so every BASE_WEBURL page follows the environment; WEBURL_KICKSTARTER is
     * the one web page that does not.
     */
    public static String getWebHost() {
        switch (getCurrentEnv()) {
            case LocalProduct:
                return BaseConstants.WEB_PRE_WS_HOST;
            case Test:
                return BaseConstants.WEB_TEST_WS_HOST;
            default:
                return BaseConstants.WEB_PRO_WS_HOST;
        }
    }

    /**
     * In the code shown, read only by URL_OTHER_TLS.
     */
    public static String getFpHost() {
        switch (getCurrentEnv()) {
            case LocalProduct:
                return BaseConstants.FP_PRE_PRO_HOST;
            case Test:
                return BaseConstants.FP_TEST_HOST;
            default:
                return BaseConstants.FP_PRO_HOST;
        }
    }

    /**
     * Feeds HTTP_OTC_BASE and, through it, P2P_GET_BALANCE.
     */
    public static String getOTCHost() {
        switch (getCurrentEnv()) {
            case LocalProduct:
                return BaseConstants.OTC_PRE_PRO_HOST;
            case Test:
                return BaseConstants.OTC_TEST_HOST;
            default:
                return BaseConstants.OTC_PRO_HOST;
        }
    }

    /**
     * Feeds HTTP_COPY_TRADING_BASE and, through it, COPY_TRADING_BALANCE.
     */
    public static String getCopyTradingHost() {
        switch (getCurrentEnv()) {
            case LocalProduct:
                return BaseConstants.COPY_TRADING_PRE_PRO_HOST;
            case Test:
                return BaseConstants.COPY_TRADING_TEST_HOST;
            default:
                return BaseConstants.COPY_TRADING_PRO_HOST;
        }
    }

    /**
     * Feeds both HTTP_FUTURES_HOST and HTTP_FUTURES_BONUS_BASE, so the futures REST and bonus
     * endpoints always share one host.
     */
    public static String getFuturesHost() {
        switch (getCurrentEnv()) {
            case LocalProduct:
                return BaseConstants.FUTURES_PRE_PRO_HOST;
            case Test:
                return BaseConstants.FUTURES_TEST_HOST;
            default:
                return BaseConstants.FUTURES_PRO_HOST;
        }
    }

    /**
     * Feeds HTTP_API_HOST, the root for the config, home, message, favorite and price-alert
     * endpoints.
     */
    public static String getApiSpotHost() {
        switch (getCurrentEnv()) {
            case LocalProduct:
                return BaseConstants.API_SPOT_PRE_PRO_HOST;
            case Test:
                return BaseConstants.API_SPOT_TEST_HOST;
            default:
                return BaseConstants.API_SPOT_PRO_HOST;
        }
    }

    /**
     * Feeds IM_FUTURES_SOCKET.
     */
    public static String getFuturesWSHost() {
        switch (getCurrentEnv()) {
            case LocalProduct:
                return BaseConstants.FUTURES_PRE_WS_HOST;
            case Test:
                return BaseConstants.FUTURES_TEST_WS_HOST;
            default:
                return BaseConstants.FUTURES_PRO_WS_HOST;
        }
    }

    /**
     * Feeds IM_SOCKET.
     */
    public static String getSpotWSHost() {
        switch (getCurrentEnv()) {
            case LocalProduct:
                return BaseConstants.SPOT_PRE_WS_HOST;
            case Test:
                return BaseConstants.SPOT_TEST_WS_HOST;
            default:
                return BaseConstants.SPOT_PRO_WS_HOST;
        }
    }

    /**
     * Feeds IM_INNER_SOCKET.
     */
    public static String getInnerWSHost() {
        switch (getCurrentEnv()) {
            case LocalProduct:
                return BaseConstants.INNER_PRE_WS_HOST;
            case Test:
                return BaseConstants.INNER_TEST_WS_HOST;
            default:
                return BaseConstants.INNER_PRO_WS_HOST;
        }
    }


    public static String IM_SOCKET = "wss://" + getSpotWSHost() + "/ws";
    public static String IM_FUTURES_SOCKET = "wss://" + getFuturesWSHost() + "/future/websocket";
    /**
     * The fixed query asks a Socket.IO server for Engine.IO protocol 4 and opens the WebSocket
     * transport directly instead of starting with HTTP polling.
     */
    public static String IM_INNER_SOCKET = "wss://" + getInnerWSHost() + "/socket.io/?EIO=4&transport=websocket";

    public static String HTTP_HOST = SCHEME + "://" + getHost() + "/api/v1/";

    /**
     * Same host as HTTP_HOST under a different prefix. An endpoint's API version is chosen only by
     * which base it is appended to.
     */
    public static String ACTIVITY_HOST = SCHEME + "://" + getHost() + "/api/activity/";

    /**
     * Version 10 prefix on the getHost host, used below only by the two log endpoints.
     */
    public static String HTTP_NEW_HOST_V10 = SCHEME + "://" + getHost() + "/api/v10/";

    /**
     * Version 4 prefix on the getHost host, used by announcements, spot order and asset history,
     * and search.
     */
    public static String HTTP_HOST_V4 = SCHEME + "://" + getHost() + "/api/v4/";


    public static String HTTP_FUTURES_HOST = SCHEME + "://" + getFuturesHost() + "/future/api/v1/";

    /**
     * Same futures host, but a separate path tree outside "/future/api/v1/".
     */
    public static String HTTP_FUTURES_BONUS_BASE = SCHEME + "://" + getFuturesHost() + "/bonus/api/ticket/v2/";

    public static final String URL_FUTURES_BONUS_TYPE_LIST = HTTP_FUTURES_BONUS_BASE + "types";

    public static final String URL_FUTURES_BONUS_LIST = HTTP_FUTURES_BONUS_BASE + "tickets";

    public static final String URL_FUTURES_BONUS_CLAIM = HTTP_FUTURES_BONUS_BASE + "claim";

    /**
     * Only the host root plus a slash. Endpoints on it carry their full path, including any
     * "api/v1/" segment.
     */
    public static String HTTP_API_HOST = SCHEME + "://" + getApiSpotHost() + "/";

    /**
     * Root of the copy-trading host with a trailing slash; appended paths begin without one.
     */
    public static String HTTP_COPY_TRADING_BASE = SCHEME + "://" + getCopyTradingHost() + "/";

    /**
     * Root of the OTC host with a trailing slash; appended paths begin without one.
     */
    public static String HTTP_OTC_BASE = SCHEME + "://" + getOTCHost() + "/";


    /**
     * 接口方法名
     */
    //版本更新
    public static final String URL_UPDATE_CHECK = HTTP_HOST + "app/upgrade";
    /**
     * Built directly from SCHEME and its own host, not from HTTP_HOST, so it carries its own path
     * instead of the "/api/v1/" prefix.
     */
    public static final String URL_OTHER_TLS = SCHEME + "://" + getFpHost() + "/api/ja3";


    public static final String URL_COMMON_CONFIG = HTTP_API_HOST + "api/v1/config/get";
    /**
     * The three third/... paths sit directly under the v1 prefix, while placing orders and reading
     * their history use the user/third/... paths below.
     */
    public static final String URL_THIRD_ALL_COINS = HTTP_HOST + "third/getConfig";
    public static final String URL_THIRD_ALL_CHANNEL = HTTP_HOST + "third/getSource";
    public static final String URL_THIRD_GET_RATE = HTTP_HOST + "third/getRate";
    public static final String URL_THIRD_CREATE = HTTP_HOST + "user/third/placeOrder";
    public static final String URL_THIRD_HISTORY = HTTP_HOST + "user/third/getOrderHistory";

    /**
     * Transfer between spot and futures balances; the reverse direction is the next constant, and
     * both paths end in V2.
     */
    public static final String URL_SPOT_TO_FUTURE = HTTP_HOST + "user/coinToContractV2";
    public static final String URL_FUTURE_TO_SPOT = HTTP_HOST + "user/contractToCoinV2";


    /**
     * The three device endpoints share the user/ path tree with list, detail and delete suffixes.
     */
    public static final String URL_DEVICES_LIST = HTTP_HOST + "user/getMultiDevice";
    public static final String URL_DEVICES_DETAIL = HTTP_HOST + "user/getMultiDeviceDetail";
    public static final String URL_DEVICES_LOGOUT = HTTP_HOST + "user/deleteMultiDevice";


    public static final String URL_HOME_ACTIVITY = HTTP_HOST + "popup-banner";
    public static final String NEW_TRADE_ANNOUNCEMENT = HTTP_HOST + "announcement";


    public static final String URL_LOGIN = HTTP_HOST + "login";
    public static final String URL_CODE = HTTP_HOST + "SMS";
    public static final String URL_REGISTER = HTTP_HOST + "register";
    public static final String URL_REGISTER_CHECK = HTTP_HOST + "register/check";
    /**
     * K-line query on the spot REST host; futures K-lines use NEW_FUTURES_K_LINE on the futures
     * host.
     */
    public static final String URL_KLINE_QUERY = HTTP_HOST + "kline/query";
    public static final String URL_SCAN_LOGIN_INFO = HTTP_HOST + "getScanInfo";
    public static final String URL_SCAN_LOGIN_CONFIRM = HTTP_HOST + "user/scanLogin";
    public static final String URL_SCAN_LOGIN_CANCEL = HTTP_HOST + "cancelScan";
    public static final String URL_GET_FORGET_USERINFO = HTTP_HOST + "forgetPassword/getUserInfo";
    public static final String URL_GET_FORGET_SUBMIT_RESETPASSWORD = HTTP_HOST + "forgetPasswordTwoStep";
    /**
     * Restriction check without the user/ segment; the next constant is the user/ variant of the
     * same path.
     */
    public static final String URL_GET_IP_LIMIT = HTTP_HOST + "restrictions";
    public static final String URL_GET_IP_LIMIT_USER = HTTP_HOST + "user/restrictions";
    public static final String URL_COUNTRY = HTTP_HOST + "country";
    public static final String URL_BANNER = HTTP_HOST + "banner";
    public static final String URL_ALLOWED_AT = HTTP_HOST + "symbolAllowedAt";
    public static final String URL_GET_IP = HTTP_HOST + "getIso";
    /**
     * Cancels a single order; cancelling all spot orders uses URL_SPOT_CANCEL_ALL on the v4 base.
     */
    public static final String URL_CANCEL_ORDER = HTTP_HOST + "user/trade/cancel";
    public static final String URL_UPDATE_PWD = HTTP_HOST + "user/resetPassword";
    /**
     * Limit and market order placement differ only in the last path segment.
     */
    public static final String URL_LIMIT = HTTP_HOST + "user/trade/limit";
    public static final String URL_MARKET = HTTP_HOST + "user/trade/market";
    public static final String URL_LOGIN_CODE = HTTP_HOST + "user/SMS";
    public static final String URL_USER_ASSETS = HTTP_HOST + "user/overview";
    public static final String URL_SECURITY = HTTP_HOST + "user/security";
    public static final String URL_WITHDRAW_WHITE = HTTP_HOST + "user/security/whiteWithdraw";
    public static final String URL_WITHDRAW_NEW_ADDRESS_LOCK = HTTP_HOST + "user/security/lockAddress";

    public static final String URL_WITHDRAWAL_CONFIG = HTTP_HOST + "user/IsWithdrawAndSecretFreeAddress";
    public static final String URL_LIE_WITHDRAW_ADDRESS = HTTP_HOST + "user/isUserWithdrawAddress";

    public static final String URL_ASSET_LIST = HTTP_HOST + "user/assetsInfo";
    public static final String URL_ASSET_DETAIL = HTTP_HOST + "user/assetsdetail";
    public static final String URL_LOGIN_OUT = HTTP_HOST + "user/logout";
    public static final String URL_RECHARGE = HTTP_HOST + "user/rechargeAddress";
    public static final String URL_TIXIAN = HTTP_HOST + "user/withdraw";
    public static final String URL_INTERNAL_TIXIAN = HTTP_HOST + "user/internalWithdraw";
    public static final String URL_USERINFO_GET = HTTP_HOST + "user";
    public static final String URL_WITHDRAW_ADDRESS = HTTP_HOST + "user/withdrawAddress";
    public static final String URL_DELETE_ADDRESS = HTTP_HOST + "user/deleteWithdrawAddresses";
    public static final String URL_ASSET_PWD_CREATE = HTTP_HOST + "user/createWithdrawPassword";
    public static final String URL_ASSET_PWD_UPDATE = HTTP_HOST + "user/resetWithdrawPassword";
    public static final String URL_BIND_EMAIL = HTTP_HOST + "user/bindEmail";
    public static final String URL_UPDATE_EMAIL = HTTP_HOST + "user/updateEmail";
    public static final String URL_BIND_PHONE = HTTP_HOST + "user/bindPhone";
    public static final String URL_UPDATE_PHONE = HTTP_HOST + "user/updatePhone";
    /**
     * Binding and removing two-step verification use separate paths: twoStep and deleteTwoStep.
     */
    public static final String URL_TWO_BIND = HTTP_HOST + "user/twoStep";
    public static final String URL_DELETE_TWO_BIND = HTTP_HOST + "user/deleteTwoStep";
    public static final String URL_CANCEL_PHONE = HTTP_HOST + "user/closePhone";
    public static final String URL_CANCEL_EMAIL = HTTP_HOST + "user/closeEmail";
    public static final String URL_CANCEL_GOOGLE = HTTP_HOST + "user/closeTwoStep";
    public static final String URL_GOOGLE_KEY = HTTP_HOST + "user/twoStepAuthKey";
    public static final String URL_REOPEN_VALI = HTTP_HOST + "user/reopen";
    public static final String URL_ANTI_PHISHING_CODE = HTTP_HOST + "user/antiPhishingCode";
    public static final String URL_INVITE_DETAIL = HTTP_HOST + "user/recommend";
    public static final String URL_SAFE_LOGIN_SASY = HTTP_HOST + "user/safeLoginEasy";
    /**
     * These identity paths use hyphenated names, unlike the camelCase paths around them.
     */
    public static final String URL_GET_IDENTITY_STATUS = HTTP_HOST + "user/identity-info";
    public static final String URL_IDENTITY_CREATE_PERSONAL = HTTP_HOST + "user/create-personal-identity";
    public static final String URL_IDENTITY_UPGRADE_PERSONAL = HTTP_HOST + "user/upgrade-personal-identity";
    public static final String URL_IDENTITY_CREATE_BUSINESS = HTTP_HOST + "user/create-business-identity";

    //kyc
    public static final String URL_IDENTITY_CONFIG = HTTP_HOST + "identity-withdraw-range";
    public static final String URL_IDENTITY_LIMIT = HTTP_HOST + "user/withdraw-limit-info";
    public static final String URL_IDENTITY_VERIFY_WITHDRAW = HTTP_HOST + "user/verify-withdraw-limit";
    public static final String URL_GETUID_ADRESS = HTTP_HOST + "user/getUidByAddress";
    public static final String URL_OSS_UPLOAD = HTTP_HOST + "user/image/private/upload";
    /**
     * Ends with a slash, so any suffix is joined without adding its own slash.
     */
    public static final String URL_COIN_DETAIL = HTTP_HOST + "assetIntro/";


    /**
     * Info and update share the notification/setting prefix and differ in the last segment.
     */
    public static final String URL_PUSH_NOTIFICATION_SETTINGS_INFO = HTTP_HOST + "user/notification/setting/info";
    public static final String URL_PUSH_NOTIFICATION_SETTINGS_UPDATE = HTTP_HOST + "user/notification/setting/update";

    /**
     * Cancelling and disabling an account hit two distinct paths.
     */
    public static final String URL_DELETE_ACCOUNT = HTTP_HOST + "user/cancelAccount";

    public static final String URL_DISABLE_ACCOUNT = HTTP_HOST + "user/disableAccount";

    public static final String URL_USER_LIMIT = HTTP_HOST + "user/limit/status";

    //邀请返佣记录
    public static final String URL_REBATES_RECORD = ACTIVITY_HOST + "invite_commission_activity/recommend/commission/log";
    public static final String URL_EARN_OVERVIEW = ACTIVITY_HOST + "earn_saving/overview";
    public static final String URL_EARN_ALLEARNTERMS = ACTIVITY_HOST + "earn_saving/allearnterms";
    public static final String URL_EARN_POPULAR = ACTIVITY_HOST + "earn_saving/topearnterms";
    public static final String URL_MY_EARN_BASE_COIN = ACTIVITY_HOST + "earn_saving/myearnSort";
    public static final String URL_MY_EARN_BASE_PRODUCT = ACTIVITY_HOST + "earn_saving/myearnType";
    public static final String URL_EARN_ORDER_CREATE = ACTIVITY_HOST + "earn_saving/order/create";
    public static final String URL_EARN_REDEEM_CREATE = ACTIVITY_HOST + "earn_saving/redeem/create";
    /**
     * Early redemption uses its own path beside the normal redeem/create.
     */
    public static final String URL_EARN_REDEEM_CREATE_EARLY = ACTIVITY_HOST + "earn_saving/redeem/earlyCreate";
    public static final String URL_EARN_SUBSCRIPTION_LIST = ACTIVITY_HOST + "earn_saving/earnSaving/list";
    public static final String URL_EARN_REDEMPTION_LIST = ACTIVITY_HOST + "earn_saving/redeem/list";
    public static final String URL_EARN_INTEREST_LIST = ACTIVITY_HOST + "earn_saving/profit/list";
    public static final String URL_EARN_MYEARN = ACTIVITY_HOST + "earn_saving/myearn";
    public static final String URL_EARN_HISTORY = ACTIVITY_HOST + "earn_saving/order/list";
    public static final String URL_EARN_TRANSACTIONS = ACTIVITY_HOST + "earn_saving/transaction/list";
    public static final String URL_EARN_DETAIL = ACTIVITY_HOST + "earn_saving/earndetail";
    public static final String URL_EARN_GET_ALL_RATE = ACTIVITY_HOST + "earn_saving/getAllRate";
    public static final String URL_EARN_INSTANCEDETAIL = ACTIVITY_HOST + "earn_saving/instancedetail";

    /**
     * Both log endpoints sit on the v10 base; only their path names tell them apart.
     */
    public static final String URL_GET_LOG = HTTP_NEW_HOST_V10 + "get-android-log";
    public static final String URL_POST_LOG = HTTP_NEW_HOST_V10 + "android-log";

    /**
     * Article list on the v4 base, separate from NEW_TRADE_ANNOUNCEMENT on the v1 base.
     */
    public static final String URL_ANNOUNCE = HTTP_HOST_V4 + "articleList";
    public static final String URL_USER_ORDER_DETAIL = HTTP_HOST_V4 + "user/order/deals";

    /**
     * The spot order and asset history endpoints all share the v4 "user/order/" or "user/asset/"
     * prefix.
     */
    public static final String URL_SPOT_OPEN_ORDERS = HTTP_HOST_V4 + "user/order/openOrders";
    public static final String URL_SPOT_HISTORY_ORDERS = HTTP_HOST_V4 + "user/order/orderHistory";
    public static final String URL_SPOT_TRADE_HISTORY = HTTP_HOST_V4 + "user/order/tradeHistory";
    public static final String URL_SPOT_DEPOSIT_HISTORY = HTTP_HOST_V4 + "user/asset/rechargeLog";
    public static final String URL_SPOT_WITHDRAWAL_HISTORY = HTTP_HOST_V4 + "user/asset/withdrawalLog";
    public static final String URL_SPOT_WITHDRAWAL_DETAIL = HTTP_HOST_V4 + "user/asset/withdrawalLogById";
    /**
     * Cancels a withdrawal by id; the detail endpoint beside it reads the same record.
     */
    public static final String URL_SPOT_WITHDRAWAL_CANCEL = HTTP_HOST_V4 + "user/asset/cancelwithdrawalById";
    public static final String URL_SPOT_DEPOSIT_DETAIL = HTTP_HOST_V4 + "user/asset/rechargeLogById";
    public static final String URL_SPOT_CAPITAL_HISTORY = HTTP_HOST_V4 + "user/asset/otherLog";
    public static final String URL_SPOT_TRANSFER_HISTORY = HTTP_HOST_V4 + "user/asset/transferLog";
    public static final String URL_SPOT_CANCEL_ALL = HTTP_HOST_V4 + "user/trade/clickCancel";
    public static final String URL_SPOT_ORDER_CHANGE = HTTP_HOST_V4 + "user/order/changeLimit";

    /**
     * The two top-search paths differ only by a hyphen, "get-top-search" versus "top-search".
     */
    public static final String URL_SEARCH_HOT_EVENTS = HTTP_HOST_V4 + "search/get-event-list";
    public static final String URL_SEARCH_TOP_SEARCH = HTTP_HOST_V4 + "search/get-top-search";
    public static final String URL_SEARCH_TOP_SEARCH_POST = HTTP_HOST_V4 + "search/top-search";
    public static final String URL_DOMIAN_DETAIL = HTTP_HOST_V4 + "spaceid";

    //合约
    public static final String NEW_FUTURES_FUNDING_RATE = HTTP_FUTURES_HOST + "fundingRate";

    /**
     * Futures product details use the V2 path.
     */
    public static final String NEW_FUTURES_PRODUCTS = HTTP_FUTURES_HOST + "detailV2";
    /**
     * Ends with a slash, so a further path segment can be appended directly.
     */
    public static final String NEW_FUTURES_DEPTH = HTTP_FUTURES_HOST + "depth/priceStep/";
    public static final String NEW_FUTURES_ASSETS = HTTP_FUTURES_HOST + "private/account/assets";
    public static final String NEW_FUTURES_TICKER = HTTP_FUTURES_HOST + "ticker/list";
    public static final String NEW_FUTURES_RISK_CHANGE = HTTP_FUTURES_HOST + "private/position/changeLvg";
    public static final String NEW_FUTURES_LVG = HTTP_FUTURES_HOST + "private/position/lvg";
    public static final String NEW_FUTURES_CALCULATE_LIQPRICE = HTTP_FUTURES_HOST + "private/position/order/calcLiqPrice";
    public static final String NEW_FUTURES_TO_ORDER = HTTP_FUTURES_HOST + "private/order/submit";
    public static final String NEW_FUTURES_POSITION = HTTP_FUTURES_HOST + "private/position/openPositions";
    public static final String NEW_FUTURES_POSITION_REVERSE = HTTP_FUTURES_HOST + "private/position/reverseDirection";
    public static final String NEW_FUTURES_POSITION_CANCEL_ALL = HTTP_FUTURES_HOST + "private/position/closeAllPositions";
    public static final String NEW_FUTURES_POSITION_HISTORY = HTTP_FUTURES_HOST + "private/position/historyPositions";
    public static final String NEW_FUTURES_OPEN_ORDER_LIMIT = HTTP_FUTURES_HOST + "private/order/list/openOrders";
    public static final String NEW_FUTURES_OPEN_ORDER_LIMIT_CANCEL = HTTP_FUTURES_HOST + "private/order/cancel";
    public static final String NEW_FUTURES_OPEN_ORDER_LIMIT_CANCEL_ALL = HTTP_FUTURES_HOST + "private/order/cancelAll";
    public static final String NEW_FUTURES_OPEN_ORDER_LIMIT_CHANGE = HTTP_FUTURES_HOST + "private/order/change";
    public static final String NEW_FUTURES_HISTORY_ORDER = HTTP_FUTURES_HOST + "private/order/historyOrders";
    /**
     * Same path as NEW_FUTURES_HISTORY_ORDER with "All" appended.
     */
    public static final String NEW_FUTURES_HISTORY_ORDER_All = HTTP_FUTURES_HOST + "private/order/historyOrdersAll";
    public static final String NEW_FUTURES_FILED_HISTORY_ORDER = HTTP_FUTURES_HOST + "private/order/orderDeals";
    public static final String NEW_FUTURES_CLOSE_HISTORY_ORDER = HTTP_FUTURES_HOST + "private/order/closeOrders";
    public static final String NEW_FUTURES_ORDER_DETAIL = HTTP_FUTURES_HOST + "private/order/dealDetails";
    /**
     * The stoporder endpoints use snake_case segments, unlike the camelCase planorder ones below.
     */
    public static final String NEW_FUTURES_OPEN_ORDER_TP_SL_CANCEL = HTTP_FUTURES_HOST + "private/stoporder/cancel";
    public static final String NEW_FUTURES_OPEN_ORDER_TP_SL_CANCEL_ALL = HTTP_FUTURES_HOST + "private/stoporder/cancel_all";
    public static final String NEW_FUTURES_OPEN_ORDER_TP_SL_CURRENT = HTTP_FUTURES_HOST + "private/stoporder/open_orders";
    public static final String NEW_FUTURES_OPEN_ORDER_TP_SL_HISTORY = HTTP_FUTURES_HOST + "private/stoporder/orders";
    public static final String NEW_FUTURES_OPEN_ORDER_TP_SL_CREATE = HTTP_FUTURES_HOST + "private/stoporder/place";
    /**
     * The three stoporder change paths target the whole position, a partial order and a single
     * order.
     */
    public static final String NEW_FUTURES_OPEN_ORDER_TP_SL_MODIFY_POSITION_ENTIRE = HTTP_FUTURES_HOST + "private/stoporder/change_plan_price";
    public static final String NEW_FUTURES_OPEN_ORDER_TP_SL_MODIFY_POSITION_PARTIAL = HTTP_FUTURES_HOST + "private/stoporder/change_plan_order";
    public static final String NEW_FUTURES_OPEN_ORDER_TP_SL_MODIFY_ORDER = HTTP_FUTURES_HOST + "private/stoporder/change_price";
    public static final String NEW_FUTURES_OPEN_ORDER_CONDITIONAL_SUBMIT = HTTP_FUTURES_HOST + "private/planorder/submit";
    public static final String NEW_FUTURES_OPEN_ORDER_CONDITIONAL = HTTP_FUTURES_HOST + "private/planorder/list/orders";
    public static final String NEW_FUTURES_OPEN_ORDER_CONDITIONAL_PAGE_RESULT = HTTP_FUTURES_HOST + "private/planorder/orders";
    public static final String NEW_FUTURES_OPEN_ORDER_CONDITIONAL_CANCEL = HTTP_FUTURES_HOST + "private/planorder/cancel";
    public static final String NEW_FUTURES_OPEN_ORDER_CONDITIONAL_CANCEL_ALL = HTTP_FUTURES_HOST + "private/planorder/cancelAll";
    public static final String NEW_FUTURES_OPEN_ORDER_CONDITIONAL_CHANGE = HTTP_FUTURES_HOST + "private/planorder/changePrice";
    public static final String NEW_FUTURES_OPEN_ORDER_CONDITIONAL_TP_SL_CHANGE = HTTP_FUTURES_HOST + "private/planorder/stopOrder/changePrice";
    public static final String NEW_FUTURES_POSITION_CHANGE_MARGIN = HTTP_FUTURES_HOST + "private/position/changeMargin";
    public static final String NEW_FUTURES_POSITION_CHANGE_MARGIN_HISTORY = HTTP_FUTURES_HOST + "private/position/marginChangeDetails";
    public static final String NEW_FUTURES_POSITION_CHANGE_AUTO_ADDIM_SWITCH = HTTP_FUTURES_HOST + "private/position/autoAddImSwitch";
    public static final String NEW_FUTURES_POSITION_PNL_DETAIL = HTTP_FUTURES_HOST + "private/position/positionFees";
    /**
     * Ends with a slash, like NEW_FUTURES_DEALS, so a path segment can follow directly.
     */
    public static final String NEW_FUTURES_K_LINE = HTTP_FUTURES_HOST + "kline/";
    public static final String NEW_FUTURES_DEALS = HTTP_FUTURES_HOST + "deals/";
    /**
     * Add and remove favorites differ only in the batch_add or batch_remove segment.
     */
    public static final String NEW_FUTURES_ADD_FAVORITES = HTTP_FUTURES_HOST + "private/account/batch_add_preferred_symbol";
    public static final String NEW_FUTURES_REMOVE_FAVORITES = HTTP_FUTURES_HOST + "private/account/batch_remove_preferred_symbol";

    public static final String NEW_FUTURES_ASSET_RECORD = HTTP_FUTURES_HOST + "private/account/assetRecord";


    public static final String URL_HOME = HTTP_API_HOST + "v1/home";
    /**
     * The mail endpoints share the "message/api/user/internal/message/" prefix on the API spot
     * host.
     */
    public static final String URL_MAIL_LIST = HTTP_API_HOST + "message/api/user/internal/message/list";
    public static final String URL_MAIL_UNREAD_COUNT = HTTP_API_HOST + "message/api/user/internal/message/unread/count";
    public static final String URL_MAIL_READ = HTTP_API_HOST + "message/api/user/internal/message/readed";

    /**
     * On the API spot host under "api/v1/user/", not on HTTP_HOST's "user/" tree.
     */
    public static final String TODAY_PROFIT = HTTP_API_HOST + "api/v1/user/daily-pnl";

    /**
     * The five favorite actions differ only in the last segment after "api/v1/user/favorite/".
     */
    public static final String FAVORITE_ADD = HTTP_API_HOST + "api/v1/user/favorite/add";
    public static final String FAVORITE_LIST = HTTP_API_HOST + "api/v1/user/favorite/list";
    public static final String FAVORITE_DELETE = HTTP_API_HOST + "api/v1/user/favorite/del";
    public static final String FAVORITE_UPDATE = HTTP_API_HOST + "api/v1/user/favorite/update";
    public static final String FAVORITE_PIN = HTTP_API_HOST + "api/v1/user/favorite/pin";

    public static final String URL_SMS_CHECK = HTTP_API_HOST + "api/sms-check";

    /**
     * The alert list is the bare price-alerts path; delete, kline and limitation extend it.
     */
    public static final String URL_PRICE_ALERTS = HTTP_API_HOST + "price/price-alerts";
    public static final String URL_PRICE_ALERT_DELETE = HTTP_API_HOST + "price/price-alerts/delete";
    public static final String URL_PRICE_ALERT_KLINE = HTTP_API_HOST + "price/price-alerts/kline";
    public static final String URL_PRICE_ALERT_LIMITATION = HTTP_API_HOST + "price/price-alerts/limitation";


    /**
     * The only endpoint built on HTTP_COPY_TRADING_BASE.
     */
    public static final String COPY_TRADING_BALANCE = HTTP_COPY_TRADING_BASE + "api/user/asset";


    //p2p
    public static final String P2P_GET_BALANCE = HTTP_OTC_BASE + "otc/api/v1/user/balance";

    //url
    public static String BASE_WEBURL = SCHEME + "://" + getWebHost() + "/";
    /**
     * BASE_WEBURL is fixed at class load, and so is each page built from it. These page fields are
     * non-final, so reassigning one later changes only that field.
     */
    public static String WEBURL_ACTPAGE = BASE_WEBURL + "actpage";

    /**
     * Web page paths are case-sensitive literals; "Launchpad" and "Novice" keep their capital
     * letters.
     */
    public static String WEBURL_LAUNCHPAD = BASE_WEBURL + "Launchpad";
    public static String WEBURL_INVITATION = BASE_WEBURL + "user-center/invitation";
    public static String WEBURL_NOVICE = BASE_WEBURL + "Novice";
    /**
     * Despite the H5 prefix, built on the same web base as the WEBURL_ pages.
     */
    public static String H5_P2P = BASE_WEBURL + "p2p/market";
    public static String WEBURL_DAO = BASE_WEBURL + "dao";
    public static String WEBURL_BLOG = BASE_WEBURL + "blog";
    public static String WEBURL_IEO = BASE_WEBURL + "ieo";
    public static String WEBURL_LISTING = BASE_WEBURL + "business/listings";

    /**
     * A fixed absolute URL that uses neither SCHEME nor getWebHost, so it stays the same in every
     * environment.
     */
    public static String WEBURL_KICKSTARTER = "https://dravera.com/kickstarter";
    public static String WEBURL_ABOUT_US = BASE_WEBURL + "about";
    public static String WEBURL_SIGNUP = BASE_WEBURL + "sign-up";
    /**
     * Built on the getHost REST host rather than the web host, although it is named as a web page.
     */
    public static String WEBURL_CAPTCHA = SCHEME + "://" + getHost() + "/api/v1/captcha_html";
    public static String WEBURL_DOWNLOAD = BASE_WEBURL + "download";
    public static String WEBURL_COPY_TRADING = BASE_WEBURL + "copy-trading";

    /**
     * Final, unlike most web pages above, but still evaluated at class load from the non-final
     * BASE_WEBURL.
     */
    public static final String NEW_FUTURES_WEB_INFORMATION = BASE_WEBURL + "futures-information";

    public static final String NEW_FUTURES_WEB_BOUNS = BASE_WEBURL + "futures-bonus";

    /**
     * Non-final like most web page fields, so it can be reassigned at runtime.
     */
    public static String WEBURL_INSTITUTIONAL = BASE_WEBURL + "institutional";


    //H5 baseurl

    public static String ZENDESK_HOST = "https://dravera.zendesk.com";

    /**
     * 用zendesk,域名直接写死
     */
    public static final String H5_TERMS_SERVICE = ZENDESK_HOST + "/hc/language/articles/44161433761561-Dravera-Terms-of-Service ";
    /**
     * Fixed help-center links built from ZENDESK_HOST; they ignore EnvType and SCHEME.
     */
    public static final String H5_PRIVACY_POLICY = ZENDESK_HOST + "/hc/language/articles/360036040012-Privacy-policy";
    /**
     * Unlike the terms and privacy links, this path uses the fixed en-us locale segment and a
     * numeric article id only.
     */
    public static final String H5_WITHDRAWAL_NOT_RECEIVED = ZENDESK_HOST + "/hc/en-us/articles/20755168972569";
    public static final String H5_EARN_TERMS = ZENDESK_HOST + "/hc/en-us/articles/7622656674329";
    public static final String H5_KYC_TUTORIAL = ZENDESK_HOST + "/hc/language/articles/44342821578009";
    public static final String H5_ANNOUNCEMENT = ZENDESK_HOST + "/hc/language";
    public static final String H5_FUTURES_AUTO_MARGIN = ZENDESK_HOST + "/hc/en-us/articles/30554606275353-Auto-Margin-Addition-Function";


    /**
     * Expects a bare host, not a full URL. It returns true on an exact, case-sensitive match with
     * the production spot host, a fixed pre-production host literal or the test spot host, or when
     * the string contains a fixed fragment. It never consults getCurrentEnv, so the test host
     * passes even while Product is active. A null url throws NullPointerException, since equals is
     * called on it.
     */
    public static boolean supportH5Host(String url) {
        return url.equals(BaseConstants.SPOT_PRO_HOST) || url.equals("www-pre.dravera.com") || url.equals(BaseConstants.SPOT_TEST_HOST) || url.contains("exchange-web-86a.pages.dev");

    }

    /**
     * 其他常量
     */
    public static final String IMAGE_DIR = "exchangeDir";
    /**
     * Plain string keys and values; code that stores and reads under a key must use the same
     * constant for the lookups to match.
     */
    public static final String EXTRA_KEY_ASSET_NAME = "extra_key_asset_name";
    public static final String KEY_GESTURE = "gestureNeed";
    public static final String KEY_FINGER = "fingerNeed";
    public static final String PWD_GESTURE = "gesture_pwd";
    public static final String QR_CONSTANTS1 = "guess";
    public static final String RAW_KEY = "demo";

    /**
     * Codes 1 to 3 are distinct from one another but overlap LOCAL_PRODUCT and TEST numerically,
     * so they must not be compared with environment codes.
     */
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_EMAIL = 2;
    public static final int TYPE_GOOGLE = 3;


    /**
     * The two request codes differ (103 and 106), so a result can be told apart by its code.
     */
    public static final int ACTIVITY_REQUEST = 103;
    public static final int ACTIVITY_REQUEST_TRANSFER = 106;

    /**
     * Fixed absolute URL outside every environment host, so it is the same for Product,
     * LocalProduct and Test.
     */
    public static final String URL_CURRENCY_COIN = "https://dravera-asset.oss-ap-northeast-1.aliyuncs.com/static/icon.json";

    /**
     * Ends with a slash, so a file name is appended directly.
     */
    public static final String OSS_FLAG = "https://biconomydoc.oss-ap-northeast-1.aliyuncs.com/flags_png/";

    /**
     * Ends with a slash, so a file name is appended directly, as with OSS_FLAG.
     */
    public static final String OSS_TUTORIAL = "https://dravera-asset.oss-ap-northeast-1.aliyuncs.com/tutorial/";

    /**
     * Fixed external contact pages, independent of SCHEME and EnvType.
     */
    public static final String BUY_CRYPTO_ALCHEMYPAY = "https://alchemypay.org/contact";
    public static final String BUY_CRYPTO_ADVCASH = "https://advcash.com/company/contacts";
    public static final String BUY_CRYPTO_BANX = "https://support.banxa.com/en/support/tickets/new";


}
