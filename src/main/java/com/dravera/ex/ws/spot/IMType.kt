/*
 * Spot socket request kinds, each pairing a description, a method string and a numeric id.
 * Subscribe and unsubscribe entries of one channel share an id. TypeCode repeats those ids as
 * compile-time constants.
 */
package com.dravera.ex.ws.spot

/**
 * Describe: 现货交互消息类型
 */
enum class IMType(name: String, imMethod: String, imId: Int) {

    DealsSubscribe("交易订单数据订阅", "deals.subscribe", 10082),

    /**
     * Same id 10082 as DealsSubscribe, so only the method string tells the two apart.
     */
    DealsUnSubscribe("取消交易订单数据订阅", "deals.unsubscribe", 10082),

    KlineSubscribe("K线数据订阅", "kline.subscribe", 10092),

    KlineUnSubscribe("K线数据取消订阅", "kline.unsubscribe", 10092),

    DepthSubscribe("深度订阅", "depth.subscribe", 10088),

    DepthUnSubscribe("取消深度订阅", "depth.unsubscribe", 10088),

    Ticker("价格实时变动", "tickers.subscribe", 10011),

    OrderSubscribe("现货订单数据订阅", "order.subscribe", 10089),

    OrderUnSubscribe("取消现货订单数据订阅", "order.unsubscribe", 10089),

    ServerPing("心跳包数据", "server.ping", 10001),

    ServerAuth("认证数据", "server.auth", 10000),

    AssetSubscribe("订阅当前用户资产变化","asset.subscribe",10091),

    AssetUnSubscribe("取消订阅当前用户资产变化","asset.unsubscribe",10091),

    ;

    /**
     * These are var, so a runtime change is seen by every user of that constant.
     */
    var method: String = imMethod

    var id: Int = imId

    /**
     * Holds the description argument, because Enum's own name returns the constant's identifier.
     */
    var nameStr: String = name

    object TypeCode {
        /**
         * 心跳保活
         */
        const val IM_PING = 10001

        /**
         * 认证
         */
        const val IM_AUTH = 10000

        /**
         * 订阅或取消订阅最新成交
         */
        const val IM_DEALS = 10082

        /**
         * 订阅或取消订阅深度
         */
        const val IM_DEPTH = 10088

        /**
         * 订阅价格实时变动
         */
        const val IM_TICKER = 10011

        /**
         * 订阅或取消订阅K线
         */
        const val IM_KLINE_SUBSCRIBE = 10092

        /**
         * 订阅或取消订阅现货订单
         */
        const val IM_ORDER_SUBSCRIBE = 10089

        /**
         * 用户资产变化
         */
        const val IM_ASSET_SUBSCRIBE = 10091
    }

}
