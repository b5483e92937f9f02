/*
 * Lists the units an order quantity can be entered in, each tagged with an integer flag that is
 * stored as the user's preference. Label methods pick between the coin's quote or base name,
 * string resources and fixed fallbacks. getTradingShowStr falls back to getPreferencesShowStr when
 * no coin data exists. Precision methods take decimal places from the coin's scales or the face
 * value, and getCurMin turns getPrecision3 into the smallest step. The companion reads the saved
 * flag from Hawk and maps it back to a type.
 */
package com.dravera.ex.newfutures

import android.content.Context
import com.dravera.ex.R
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.StringUtil

/**
 * typeFlag is the value saved under futures_contract_unit and matched by findType.
 */
enum class NumType(val typeFlag: Int) {
    Cont(1),
    Quote(2),
    Base(3),
    QuoteByCost(4);

    /**
     * Cont uses a string resource, Quote and QuoteByCost share the quote name, and Base takes the
     * else branch. A null data or a null name falls back to the literal text.
     */
    fun getShowLab(context: Context, data: NewFuturesData?): String {
        return when (this) {
            Cont -> context.getString(R.string.key_futures_cont_1)
            Quote, QuoteByCost -> {
                data?.quote() ?: "USDT"
            }
            else -> {
                data?.base() ?: "Coin"
            }
        }
    }

    /**
     * Quote and QuoteByCost both start with the quote name but append different resource strings.
     * Without data, the settings-style label is used instead.
     */
    fun getTradingShowStr(context: Context, data: NewFuturesData?): String {
        return if (null == data) {
            getPreferencesShowStr(context)
        } else {
            when (this) {
                Cont -> context.getString(R.string.key_futures_cont_1)
                Quote -> StringUtil.getInstance().plus(
                    data.quote(),
                    " ",
                    context.getString(R.string.key_futures_order_by_value)
                )
                QuoteByCost -> StringUtil.getInstance().plus(
                    data.quote(),
                    " ",
                    context.getString(R.string.key_futures_order_by_cost)
                )
                else -> {
                    // The !! means Base needs a non-null base name whenever data is present.
                    data.base()!!
                }
            }
        }
    }

    /**
     * Used when no coin is loaded. Both quote variants are fixed to USDT, with the value or cost
     * wording in parentheses.
     */
    fun getPreferencesShowStr(context: Context): String {
        return when (this) {
            Cont -> context.getString(R.string.key_futures_cont_1)
            Quote -> StringUtil.getInstance().plus(
                "USDT", " ", StringUtil.getInstance()
                    .addParenthesis(context.getString(R.string.key_futures_setting_value))
            )
            QuoteByCost -> StringUtil.getInstance().plus(
                "USDT", " ", StringUtil.getInstance()
                    .addParenthesis(context.getString(R.string.key_futures_setting_cost))
            )
            else -> context.getString(R.string.key_futures_contract_unit_coins)
        }
    }

    /**
     * Only Cont computes numbers here. It converts one contract into base and quote amounts
     * through FuturesUtil, using face value 1.0 and price 0.0 when data is missing.
     */
    fun getDescription(context: Context, data: FuturesDataWrapper?): String {
        return when (this) {
            Cont -> {
                val contAmountDescription: String =
                    context.getString(R.string.key_futures_main_trade_unit_set_quantity_des)
                val tempNumType = Base
                val tempAmount: String = FuturesUtil.getQtyShowAmount(
                    Cont,
                    tempNumType,
                    data?.coin?.faceValue() ?: 1.0,
                    data?.ticker?.curPrice ?: 0.0,
                    1.0,
                    data?.coin
                )
                val usdtAmount: String = FuturesUtil.getQtyShowAmount(
                    Cont,
                    Quote,
                    data?.coin?.faceValue() ?: 1.0,
                    data?.ticker?.curPrice ?: 0.0,
                    1.0,
                    data?.coin
                )
                // Produces the description, a line break, then "1 <contract>=<base amount><base
                // label>≈<quote amount> <quote label>". There is no space before the base label.
                StringUtil.getInstance()
                    .plus(
                        contAmountDescription,
                        "\n",
                        "1 ",
                        context.getString(R.string.key_futures_cont_1),
                        "=",
                        tempAmount,
                        tempNumType.getShowLab(context, data?.coin),
                        "\u2248",
                        usdtAmount,
                        " ",
                        Quote.getShowLab(context, data?.coin)
                    )
            }
            // When data or its coin is null, the base name is formatted as an empty string.
            Base -> {
                val contAmountDescription: String =
                    context.getString(R.string.key_futures_contract_unit_set_quantity_btc, data?.coin?.base() ?: "")
                contAmountDescription
            }
            QuoteByCost -> context.getString(R.string.key_futures_modifying_not_change_your_order_cost)
            else -> {
                // Only Quote reaches this branch, because the other three types are handled above.
                context.getString(R.string.key_futures_contract_unit_set_quantity_usdt)
            }
        }
    }

    /**
     * Get the decimal length displayed on the main page
     */
    fun getPrecision2(data: NewFuturesData?): Int {
        // Base starts at 8 decimals and keeps 8 when data is null or the face-value string has no
        // dot. Otherwise it counts the digits after the dot, so a face value printed as 0.001
        // gives 3.
        return when (this) {
            Cont -> {
                data?.volScale() ?: 4
            }
            Quote, QuoteByCost -> {
                data?.priceScale() ?: 4
            }
            else -> {
                var precision = 8
                data?.let {
                    val faceValuePurStr = StringUtil.getInstance().preStatics(it.faceValue())
                    if (faceValuePurStr.contains(".")) {
                        val resultStr = faceValuePurStr.split(".")
                        if (resultStr.size == 2) precision = resultStr[1].length
                    }
                }
                precision
            }
        }
    }

    /**
     * Get the decimal length displayed in the set form data
     */
    fun getPrecision3(data: NewFuturesData?): Int {
        // Unlike getPrecision2, quote units use amountScale here instead of priceScale.
        return when (this) {
            Cont -> {
                data?.volScale() ?: 4
            }
            Quote, QuoteByCost -> {
                data?.amountScale() ?: 4
            }
            else -> {
                // Base defaults to 4 only when data is null. A face-value string without a dot
                // gives 0 decimals, and one with a dot gives the number of digits after it.
                var precision = 4
                data?.let {
                    val amountPurStr = StringUtil.getInstance().preStatics(it.faceValue())
                    if (amountPurStr.contains(".")) {
                        val resultStr = amountPurStr.split(".")
                        if (resultStr.size == 2) precision = resultStr[1].length
                    } else {
                        precision = 0
                    }
                }
                precision
            }
        }
    }

    fun getCurMin(data: NewFuturesData?): Double {
        // The minimum step is 10 to the minus precision. Precision 3 gives 1/1000 = 0.001, and
        // precision 0 gives 1.0.
        val pow = Math.pow(10.0, getPrecision3(data).toDouble())
        return 1.0 / pow
    }

    companion object {

        fun getLocalDefaultType(): NumType {
            // The stored flag defaults to 1, which findType maps to Cont.
            return findType(Hawk.get<Int>("futures_contract_unit", 1).toInt())
        }

        /**
         * Any flag outside 1 to 4 falls back to Cont.
         */
        private fun findType(type: Int): NumType {
            return when (type) {
                Cont.typeFlag -> Cont
                Quote.typeFlag -> Quote
                Base.typeFlag -> Base
                QuoteByCost.typeFlag -> QuoteByCost
                else -> Cont
            }
        }
    }
}
