/*
 * Lists the supported display currencies, each with the numeric id used to look it up, its code,
 * symbol, icon resource and decimal precision; getPriceTypeById resolves an id to an entry.
 */
package com.dravera.ex.tools.utils

import com.dravera.ex.R

enum class PriceType(
    val valueType: Int,
    val priceName: String,
    val priceSimple: String,
    val logo: Int,
    val precision: Int
) {
    /**
     * 1:USD 美元
     */
    USD(1, "USD", "$", R.mipmap.icon_currency_usd, 2),

    /**
     * 3：EUR 欧元
     */
    EUR(3, "EUR", "€", R.mipmap.icon_currency_eur, 2),

    /**
     * 4：KRW 韩元
     */
    KRW(4, "KRW", "₩", R.mipmap.icon_currency_krw, 2),

    /**
     * 5：TRY 土耳其
     */
    TRY(5, "TRY", "₺", R.mipmap.icon_currency_try, 2),

    /**
     * 6：JPY 日元
     */
    JPY(6, "JPY", "¥", R.mipmap.icon_currency_jpy, 2),

    /**
     * 7：RUB 俄罗斯
     */
    RUB(7, "RUB", "₽", R.mipmap.icon_currency_rub, 2),

    /**
     * 8：AED 阿联酋
     */
    AED(8, "AED", "د.إ", R.mipmap.icon_currency_aed, 2),

    /**
     * 9：BRL 巴西
     */
    BRL(9, "BRL", "R$", R.mipmap.icon_currency_brl, 2),

    /**
     * 10：MYR 马来西亚
     */
    MYR(10, "MYR", "RM", R.mipmap.icon_currency_myr, 2),

    /**
     * 101：VND 越南
     */
    VND(101, "VND", "₫", R.mipmap.icon_currency_vnd, 2),

    /**
     * 102：TWD 台币
     */
    TWD(102, "TWD", "NT$", R.mipmap.icon_currency_twd, 2),


    ;

    companion object {
        /**
         * The ids are not contiguous (there is no 2, and the sequence jumps from 10 to 101), so
         * any id without an entry, such as 2 or 0, gives USD instead of failing.
         */
        fun getPriceTypeById(type: Int): PriceType {
            return when (type) {
                USD.valueType -> USD
                EUR.valueType -> EUR
                KRW.valueType -> KRW
                TRY.valueType -> TRY
                JPY.valueType -> JPY
                RUB.valueType -> RUB
                AED.valueType -> AED
                BRL.valueType -> BRL
                MYR.valueType -> MYR
                VND.valueType -> VND
                TWD.valueType -> TWD
                else -> USD
            }
        }
    }
}
