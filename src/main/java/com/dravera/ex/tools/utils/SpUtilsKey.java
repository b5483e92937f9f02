/*
 * Holds the string keys under which the app reads and writes values with the Hawk key-value store,
 * plus one typed reader for the futures price-protection flag. Each constant is only a name: what
 * is stored under it, and its type, is decided by whichever code calls Hawk.put and Hawk.get with
 * it. Saved data is identified by the stored string, not by the Java constant name. Editing a
 * value strands anything already saved under the old text, while renaming a constant leaves saved
 * data alone.
 */
package com.dravera.ex.tools.utils;

import com.orhanobut.hawk.Hawk;

/**
 * Hawk 存储使用的 key
 */
@SuppressWarnings(value = "all")
public class SpUtilsKey {

    /**
     * Each value in this class differs from every other one; a new key must keep that rule, or two
     * settings would read and overwrite the same entry.
     */
    public static final String FUTURES_SHARE_INFO_PRICE = "futures_share_info_price";
    public static final String FUTURES_SHARE_INFO_LEVERAGE = "futures_share_info_leverage";
    public static final String FUTURES_SHARE_INFO_PNL = "futures_share_info_pnl";

    public static final String KYC_CONFIG = "kyc_config";//kyc验证配置

    /**
     * key: KEY_USERINFO,value:BaseUseInfoBean all information about login in user's account
     */
    public static final String KEY_USERINFO = "local_info";//全局用户登录信息
    public static final String KEY_FUTURES_TRADE_TYPE_MARKET = "futures_trade_type_market";

    public static final String HOME_ARTICLES = "home_articles";
    public static final String HOME_BANNER = "home_banner";

    public static final String APP_FIRST_INSTALL = "app_first_install";//首次安装与更新

    public static final String KYC_VERIFY_SUCCESS_PRIMARY = "kyc_verify_success_primary";//是否认证成功
    public static final String KYC_VERIFY_SUCCESS_ADVANCE = "kyc_verify_success_advance";//是否认证成功
    public static final String KYC_VERIFY_SUCCESS_INSTITUTIONAL = "kyc_verify_success_institutional";//是否认证成功
    public static final String KYC_VERIFY_STATUS_SUCCESS_PRIMARY = "kyc_verify_status_success_primary";//初级认证状态，是否 gotoKyc
    public static final String KYC_VERIFY_STATUS_SUCCESS_ADVANCE = "kyc_verify_status_success_advance";//高级认证状态，是否 gotoKyc

    /**
     * The stored text is shorter than the constant name ("spot_local", "futures_new_local"), so
     * search for the string itself when tracing saved data.
     */
    public static final String SPOT_LOCAL_COIN = "spot_local";//本地存储的选中的币
    public static final String FUTURE_NEW_LOCAL_COIN = "futures_new_local";//本地存储的选中的币

    public static final String KLINE_THEME = "kline_theme";//本地存储的K线颜色配色方案
    public static final String KLINE_PRICE_TYPE = "kline_price_type";

    /**
     * 记住最后的登录方式
     */
    public static final String REMEMBER_SUCCESS_ACCOUNT = "remember_login_account";
    /**
     * Pairs with REMEMBER_SUCCESS_ACCOUNT; both values use remember_login_ rather than the SUCCESS
     * wording of the constant names.
     */
    public static final String REMEMBER_SUCCESS_TYPE = "remember_login_type";

    /**
     * The main-chart keys start with k_main_ and the sub-chart ones with k_sub_; SP_KLINE_MA_OPEN
     * and SP_K_SUB_INDICATORS below reuse those prefixes, so a prefix match over k_main_ or k_sub_
     * also hits them.
     */
    public static final String K_MAIN_MA_VALUE = "k_main_ma_value";//存储的MA的位置坐标
    public static final String K_MAIN_EMA_VALUE = "k_main_ema_value";
    public static final String K_MAIN_BOLL_VALUE = "k_main_boll_value";
    public static final String K_SUB_VOL_VALUE = "k_sub_vol_value";
    public static final String K_SUB_MACD_VALUE = "k_sub_macd_value";
    public static final String K_SUB_KDJ_VALUE = "k_sub_kdj_value";
    public static final String K_SUB_RSI_VALUE = "k_sub_rsi_value";
    public static final String K_SUB_WR_VALUE = "k_sub_wr_value";

    public static final String LOCAL_CURRENCY_TYPE = "local_currency_type";//记住当前选择的单位

    public static final String SPOT_KLINE_FONT = "spot_kline_font"; //币币 K 线图，退出App，是否是横屏
    public static final String FUTURES_KLINE_FONT = "futures_kline_font"; //合约 K 线图，退出App，是否是横屏

    /**
     * Unlike the other values these two are uppercase and end with an underscore; Hawk keys are
     * case-sensitive, so the exact text must be kept.
     */
    public static final String SPOT_DEPTH_STEP = "SPOT_DEPTH_STEP_"; //币币 depth 的 step 值
    public static final String FUTURES_CONTRACT_DEPTH_STEP = "FUTURES_CONTRACT_DEPTH_STEP_"; //合约 depth 的 step 值

    public static final String SPOT_SELECT_COIN_TAB_INDEX = "spot_select_coin_tab_index"; //现货最后显示的币的正确tab
    public static final String FUTURES_SELECT_COIN_TAB_INDEX = "futures_select_coin_tab_index"; //合约最后显示的币的正确 tab

    public static final String FUTURES_LOCAL_TIME_TYPE = "futures_local_time_type";
    public static final String SPOT_LOCAL_TIME_TYPE = "spot_local_time_type"; //本地存储的时间类型

    public static final String FUTURES_CONFIG_PRICE_PROTECTION_SWITCH = "futures_config_price_protection_switch"; //是否启用价格保护
    public static final String FUTURES_CONFIG_OPEN_ORDER_CONFIRM_LIMIT = "futures_config_open_order_confirm_limit"; //合约限价交易委托二次提醒
    public static final String FUTURES_CONFIG_OPEN_ORDER_CONFIRM_MARKET = "futures_config_open_order_confirm_market"; //合约市价交易委托二次提醒
    public static final String FUTURES_CONFIG_OPEN_ORDER_CONFIRM_CONDITIONAL = "futures_config_open_order_confirm_conditional"; //合约条件交易委托二次提醒
    public static final String FUTURES_CONFIG_OPEN_ORDER_CONFIRM_POST_ONLY = "futures_config_open_order_confirm_post_only"; //合约只做maker
    public static final String FUTURES_CONFIG_RESERVE_ORDER_CONFIRM = "futures_config_reserve_order_confirm"; //确认委托订单
    public static final String FUTURES_CONFIG_SOUND_SWITCH = "futures_config_sound_switch";//是否启用音效
    /**
     * The stored text drops the ENABLE_ of the constant name, unlike the auto-margin key below,
     * which keeps enable_.
     */
    public static final String FUTURES_CONFIG_ENABLE_FLASH_CLOSE = "futures_config_flash_close";//是否允许闪电平仓
    public static final String FUTURES_CONFIG_ENABLE_AUTO_MARGIN_ADDITION = "futures_config_enable_auto_margin_addition";//是否允许自动追加保证金（逐仓）

    public static final String TRADE_KLINE_POS = "trade_kline_pos"; //存储用户拖拽过精细指示器的原始位置坐标

    public static final String SPOT_ANNOUNCEMENT_ID = "spot_announcement_id"; //本地存储的最新已读公告 id
    /**
     * Uses future_ rather than futures_, unlike most futures keys here.
     */
    public static final String FUTURE_ANNOUNCEMENT_ID = "future_announcement_id"; //本地存储的最新已读公告 id

    public static final String SPOT_WALLET_HIDE_SMALL_ASSET = "spot_wallet_hide_small_asset";//是否隐藏小额资产
    public static final String FUNDING_WALLET_HIDE_SMALL_ASSET = "funding_wallet_hide_small_asset";//是否隐藏小额资产

    public static final String APP_THEME = "app_theme";//App主题：深色、浅色
    /**
     * This value, and those of HOME_RESULT and ACTIVITY_CLOSE below, end in _new, which the
     * constant names do not show.
     */
    public static final String KEY_DEAL_TAB = "deal_tab_new";

    public static final String HOME_RESULT = "home_result_new";//首页

    /**
     * The only camelCase value in the class; all others are lowercase with underscores or, for the
     * two depth-step keys, uppercase.
     */
    public static final String ONE_SINGLE_TAG_MARKET_MOVEMENT = "marketMovement";

    public static final String KLINE_SETTING_SPOT_OPEN_ORDER = "kline_setting_spot_open_order";
    public static final String KLINE_SETTING_SPOT_HISTORY_ORDER = "kline_setting_spot_history_order";//是否启用历史订单反馈
    public static final String KLINE_SETTING_SPOT_PRICE_ALERT = "kline_setting_spot_price_alert";//是否启用价格预警
    public static final String KLINE_SETTING_FUTURES_OPEN_ORDER = "kline_setting_futures_open_order";
    public static final String KLINE_SETTING_FUTURES_HISTORY_ORDER = "kline_setting_futures_history_order";//是否启用历史订单反馈
    public static final String KLINE_SETTING_FUTURES_POSITION_ORDER = "kline_setting_futures_position_order";//是否启用逐仓仓位反馈
    public static final String KLINE_SETTING_FUTURES_PRICE_ALERT = "kline_setting_futures_price_alert";//是否启用价格预警

    /**
     * Despite the MA_OPEN name, the stored text is k_main_value_s, next to the k_main_ indicator
     * keys.
     */
    public static final String SP_KLINE_MA_OPEN = "k_main_value_s";

    public static final String SP_KEY_LANGUAGE_NEW = "language_new_local";//记录用户选择的语言
    public static final String SP_WITHDRAW_SEARCH_HISTORY = "withdraw_search_history";//提币搜索历史
    public static final String SP_DEPOSIT_SEARCH_HISTORY = "deposit_search_history";//充币搜索历史

    public static final String SP_HOME_SEARCH_HISTORY = "home_search_history";//首页搜索历史记录


    public static final String SP_KEY_FUTURES_ACTIVITY_IS_USED = "futures_activity_is_used";// 用于记录活动 item 是否被点击过
    public static final String SP_KEY_FUTURES_MORE_ALERT_IS_USED = "futures_more_alert_is_used";
    public static final String SP_KEY_FUTURES_MORE_CALCULATOR_IS_USED = "futures_more_calculator_is_used";

    /**
     * K线侧边是否用户自定义选择
     */
    public static final String SP_K_SUB_INDICATORS = "k_sub_indicators";//K线侧边是否用户自定义选择

    public static final String TRADE_PERCENT_CONFIG = "trade_percent_config";//交易仓位百分比配置
    public static final String FUTURES_CONTRACT_UNIT= "futures_contract_unit";//存储了合约的下单方式，是按照数量还是按照 USDT

    public static final String COUNTRY_LIST= "country_list";//国家列表
    public static final String EARN_PRODUCT= "earn_product";//收益产品的接口数据
    /**
     * Stored under favorite_recommend_list, adding a _list that the constant name lacks.
     */
    public static final String FAVORITE_RECOMMEND= "favorite_recommend_list";
    public static final String ACTIVITY_CLOSE= "activity_close_new";// 一段时间内不再提醒，点击后关闭；

    /**
     * 是否启用价格保护
     */
    public static Boolean getFutureConfigPriceProtection() {
        // Hawk.get returns the default false when nothing has been saved under this key, so price
        // protection reads as off until it is set; the result is boxed as Boolean.
        return Hawk.get(SpUtilsKey.FUTURES_CONFIG_PRICE_PROTECTION_SWITCH, false);
    }
}
