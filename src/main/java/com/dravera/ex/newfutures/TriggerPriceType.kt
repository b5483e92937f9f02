/*
 * Lists the price sources a trigger can follow as NewPrice, FairPrice and IndexPrice. Each has
 * full and short display strings, a path segment for kline requests and the socket message types
 * to subscribe to and unsubscribe from its kline. NONE stands for unknown codes and has null
 * message types.
 */
package com.dravera.ex.newfutures

import androidx.annotation.StringRes
import com.dravera.ex.R
import com.dravera.ex.ws.future.MessageType

enum class TriggerPriceType(
    val type: Int,
    /**
     * 显示文字
     * */
    @StringRes val showTextRes: Int,
    @StringRes val showSimplenessTextRes: Int,
    /**
     * 请求k线数据 特殊的请求地址（最新价不需要添加单独标签）
     * */
    val requestKlinePath: String,
    /**
     * 订阅kline
     * */
    val subscribeKLineType: MessageType?,
    /**
     * 取消订阅kline
     * */
    val unSubscribeKLIneType: MessageType?,
) {
    NewPrice(1, R.string.key_market_last_price, R.string.key_futures_last, "",MessageType.KLine,MessageType.UnKLine),
    FairPrice(2, R.string.key_futures_mark_price, R.string.key_futures_conditional_mark, "fairPrice/",MessageType.KLineFair,MessageType.UnKLineFair),
    IndexPrice(3, R.string.key_futures_tp_sl_setting_index_price, R.string.key_futures_tp_sl_trigger_index, "indexPrice/",MessageType.KLineIndex,MessageType.UnKLineIndex),
    NONE(-1, R.string.error, R.string.error, "",null,null);

    /**
     * Toggles only between NewPrice and FairPrice. NewPrice gives FairPrice, and every other
     * constant, including IndexPrice and NONE, gives NewPrice.
     */
    fun getRevers(): TriggerPriceType {
        return if (this == NewPrice) {
            FairPrice
        } else {
            return NewPrice
        }
    }

    companion object{
        /**
         * Linear search over values() in which the first constant with a matching type wins. For
         * example, 2 gives FairPrice and 7 gives NONE; -1 also reaches NONE, through its own
         * match.
         */
        fun getPriceTypeByType(type: Int):TriggerPriceType{
            values().forEach {
                if (it.type == type){
                    return it
                }
            }
            return NONE
        }
    }
}
