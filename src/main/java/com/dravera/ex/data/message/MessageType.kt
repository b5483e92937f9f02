/*
 * Enumerates the kinds of app-wide messages carried by BicMessage. Many come in pairs: a request
 * kind asks for fresh data, and the matching change kind announces that the data arrived, as with
 * RequestSpot and SpotAssetChange.
 */
package com.dravera.ex.data.message

/**
 * The constructor string is not declared val, so it is not stored, and name on a constant still
 * returns its identifier, for example LoginStatusChange.
 */
enum class MessageType(name:String){
    //登录状态发生了变化
    LoginStatusChange("登录状态发生变化了"),

    //请求现货资产
    RequestSpot("请求现货资产"),
    //当现货资产发生变化的时候
    SpotAssetChange("当现货资产发生变化的时候"),

    //需要请求新合约资产
    RequestFuturesAsset("需要请求新合约资产"),
    //合约资产发生了变化
    FuturesAssetChange("合约资产发生了变化"),

    //请求资产页面理财数据资产
    RequestEarn("请求资产页面理财数据资产"),
    //理财资产更新后
    EarnAssetChange("理财资产更新后"),

    //需要切换到合约交易页面
    EVENT_FUTURES_TRAD("需要切换到合约交易页面"),
    //需要切换到现货交易页面
    EVENT_SPOT_TRAD("需要切换到现货交易页面"),
    //需要切换到首页的wallet页面
    EVENT_WALLET_JUMP("需要切换到首页的wallet页面"),

    //请求个人信息接口
    REQUEST_USERINFO_DATA("请求个人信息接口"),
    //用户信息更新后
    USERINFO_DATA("用户信息更新后"),

    //切换到首页
    CHANGE_HOME_FRAGMENT("切换到首页"),

    //网络变化了
    NETWORK_STATUS_CHANGE("网络变化了"),

    //app 前后台切换
    APP_STATUS("app 前后台切换"),

    //需要请求CopyTrading账户资产
    CopyTradingRequest("需要请求CopyTrading账户资产"),
    //当CopyTrading账户发生变化后
    CopyTradingChange("当CopyTrading账户发生变化后"),

    //需要请求Funding账户资产
    FundingRequest("需要请求Funding账户资产"),
    //当Funding账户资产发生变化后
    FundingRequestChange("当Funding账户资产发生变化后"),

    RestartApp("需要重启App"),

    CHANGE_CURRENCY("更新了法币类型"),

    TO_LOGIN("跳转至登录页面"),
    PRICE_ALERT_USE_CHANGE("价格预警使用状态"),

    /**
     * Three indicator kinds for the main kline chart, plus one that announces the shown indicator
     * changed.
     */
    KLINE_INDICATOR_MAIN_MA("K线主图中MA指标"),
    KLINE_INDICATOR_MAIN_EMA("K线主图中EMA指标"),
    KLINE_INDICATOR_MAIN_BOLL("K线主图中BOLL指标"),
    KLINE_INDICATOR_MAIN_SHOW_CHANGE("K线主图中显示的指标变化"),

    KLINE_FUTURE_DATE_TYPE("合约时间类型切换了"),
    KLINE_SPOT_DATE_TYPE("现货时间类型切换了"),

    OPEN_PAGE("打开新页面"),

    NewNeedReLoadFavorite("需要从本地加载数据"),
    NewNeedChangeFavorite("需要修改自选状态"),
    EVENT_CHANGE_THEME("修改主题色")
    ;
}
