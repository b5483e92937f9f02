/*
 * Names the tb_futures_symbol table and its columns for per-contract futures settings: price and
 * volume scales, fees, risk-limit steps, leverage bounds, display names and listing flags.
 * FuturesCoinManager uses these strings as ContentValues keys when it maps NewFuturesData into a
 * row, and in its where clauses, which match rows by the symbol column.
 */
package com.dravera.ex.core.db.futures.coin

object FuturesCoinDao {

    /**
     * Rows are found by SYMBOL. saveFutures updates by symbol and inserts only when no row
     * matched. removeDelete deletes every row whose symbol is outside a given list.
     */
    const val TABLE_NAME = "tb_futures_symbol"

    // 合约类型
    const val POSITION_OPEN_TYPE = "position_open_type"
    //交割 / 永续合约
    const val FUTURE_TYPE = "future_type"
    // 交易币种 比如 ETH_USDT 交易ETH usdt结算
    const val SETTLE_COIN = "settle_coin"
    // 价格精度
    const val PRICE_SCALE = "price_scale"
    // 数量精度
    const val VOL_SCALE = "vol_scale"
    // 最小单位跳价 最小单位的价格 比如 ETHUSDT 跳价就是 0.01
    const val PRICE_UNIT = "price_unit"
    // 最小下单数量
    const val VOL_UNIT = "vol_unit"
    // 最小下单总量USDT
    const val MIN_VOL = "min_vol"
    // 最大下单总量USDT
    const val MAX_VOL = "max_vol"
    // 吃单手续费率
    const val TAKER_FEE_RATE = "taker_fee_rate"
    // 成交额精度
    const val AMOUNT_SCALE = "amount_scale"
    // 挂单手续费率
    const val MAKER_FEE_RATE = "maker_fee_rate"
    // 风险限额最小价值
    const val RISK_BASE_VOL = "risk_base_vol"
    // 风险限额递增值
    const val RISK_INCR_VOL = "risk_incr_vol"
    // 风险限额维持保证金递增幅度
    const val RISK_INCR_MMR = "risk_incr_mmr"
    // 风险限额初始保证金递增幅度
    const val RISK_INCR_IMR = "risk_incr_imr"
    // 合约状态
    const val STATE = "state"
    // 风险限额类型 U本位是USDT的成交量，币本位是张数
    const val RISK_LIMIT_TYPE = "risk_limit_type"
    // 市价委托最多几层
    const val MARKET_ORDER_MAX_LEVEL = "market_order_max_level"
    // 推荐深度合并的档位列表
    const val DEPTH_STEP_LIST = "depth_step_list"
    // 合约标识
    const val SYMBOL = "symbol"
    // 合约展示名称
    const val SHOW_NAME = "show_name"
    // 合约英文名称
    const val SHOW_NAME_EN = "show_name_en"
    // 交易币种名比如 ETH
    const val BASE = "base"
    // 交易结算币种名比如 USDT
    const val QUOTE = "quote"
    // 交易币名称
    const val BASE_NAME = "base_name"
    // 交易结算币名称
    const val QUOTE_NAME = "quote_name"
    // 合约面值
    const val FACE_VALUE = "face_value"
    // 最小杠杆倍数
    const val MIN_LVG = "min_lvg"
    // 最大杠杆倍数
    const val MAX_LVG = "max_lvg"
    // 维持保证金率
    const val MMR = "mmr"
    // 初始保证金率
    const val IMR = "imr"
    // 风险限额级别
    const val RISK_LEVEL = "risk_level"
    // 自动减仓级别
    const val AUTO_DELIVERY = "auto_delivery"

    /**
     * These flags, SORT, LOGO and LIMIT_MAX_VOL are filled in futuresToContentValues straight from
     * fields of NewFuturesData, with no conversion.
     */
    const val IS_NEW = "is_new"
    const val IS_HOT = "is_hot"
    const val IS_HIDE = "is_hide"
    const val SHOW_APP_COUNTDOWN = "show_app_countdown"
    const val SORT = "sort"

    //自选
    const val FAVORITE = "favorite"

    //币种icon
    const val LOGO = "logo_icon_url"
    // 限价单允许下单的最大数量
    const val LIMIT_MAX_VOL = "limit_max_vol"
}
