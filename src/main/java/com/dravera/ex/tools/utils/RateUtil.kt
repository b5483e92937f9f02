/*
 * Keeps a table of pairwise exchange rates and turns asset amounts into formatted strings in
 * another unit. Rates go into a shared map through putRate under keys of the form "FROM_TO".
 * getRate walks that map breadth-first to chain rates between two codes. getValue multiplies an
 * amount by that rate and falls back to 0.0 on any failure. The three formatting methods call
 * getValue and choose a prefix and precision by sign, showing tiny positive values as "<" plus the
 * smallest visible step.
 */
package com.dravera.ex.tools.utils

import com.valdanix.meet.util.NumberFormatUtil
import com.valdanix.meet.util.StringUtil
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.pow

class RateUtil {
    /**
     * Keys are split on "_" into source and target codes, and the value is how many target units
     * one source unit buys; insertion order decides the order getRate tries edges in.
     */
    private val currentRateMap = LinkedHashMap<String, Double>()

    fun putRate(coinName: String, rateValue: Double) {
        currentRateMap[coinName] = rateValue
    }

    companion object {
        /**
         * Shared instance whose rate map all callers fill and read, created once under a lock.
         */
        val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RateUtil()
        }
    }

    fun getValue(sourceName: String, targetName: String, amount: Double): Double {
        return try {
            // Both numbers go through their decimal strings so the product carries no extra binary
            // rounding; a NaN or infinite input fails to parse and lands in the catch, giving 0.0.
            val result = BigDecimal(getRate(sourceName, targetName).toString()).multiply(BigDecimal(amount.toString()))
            val resultValue = result.setScale(32, RoundingMode.HALF_UP).toDouble()
            if (resultValue.isNaN() || resultValue.isInfinite()) {
                0.0
            } else {
                resultValue
            }
        } catch (e: Exception) {
            // Catches the IllegalArgumentException from getRate when no path exists, so an unknown
            // pair converts to 0.0.
            0.0
        }
    }

    fun getRate(from: String, to: String): Double {
        if (from == to) {
            return 1.0
        }

        // Codes go into visited only when dequeued, so a code can sit in the queue more than once
        // before it is expanded.
        val visited = mutableSetOf<String>()
        val queue = ArrayDeque<Pair<String, Double>>()
        queue.add(Pair(from, 1.0))

        while (queue.isNotEmpty()) {
            val (current, rate) = queue.removeFirst()
            visited.add(current)

            // Each edge works both ways: forward multiplies by the value and backward divides.
            // With BTC_USDT=60000 and ETH_USDT=3000, getRate("ETH","BTC") queues USDT at 3000,
            // then matches BTC_USDT backward and returns 3000/60000 = 0.05.
            currentRateMap.forEach { (key, value) ->
                val (fromCurrency, toCurrency) = key.split("_")
                when {
                    fromCurrency == current && toCurrency == to -> return rate * value
                    toCurrency == current && fromCurrency == to -> return rate / value
                    fromCurrency == current && !visited.contains(toCurrency) -> queue.add(Pair(toCurrency, rate * value))
                    toCurrency == current && !visited.contains(fromCurrency) -> queue.add(Pair(fromCurrency, rate / value))
                }
            }
        }

        // Reached only when the search runs out of codes without touching the target.
        throw IllegalArgumentException("Cannot find exchange rate from $from to $to")
    }

/**
 * convert assets to a unified unit
 */
    fun getUniformUsdStr(showSimple: Boolean, assetCode: String, priceType: PriceType, totalAmount: Double, precision: Int): String {
        // A negative precision falls back to the price type's own precision, and tempPrecision
        // clamps a still-negative value to 0.
        var newPrecision = precision
        if (newPrecision < 0) {
            newPrecision = priceType.precision
        }
        val priceSimple = if (showSimple) priceType.priceSimple else ""
        val tempPrecision = if (newPrecision < 0) 0 else newPrecision
        val currencyStr: String
        val targetUnitName = priceType.priceName
        // The branch follows the sign of the input amount, not of the converted value.
        if (totalAmount < 0) {
            val currency = getValue(assetCode, targetUnitName, totalAmount)
            currencyStr = priceSimple +
                    StringUtil.getInstance().formatDecimalToString(
                    currency,
                    tempPrecision,
                    true
                )
        } else if (totalAmount > 0) {
            // With precision 2 the step is 0.01, so a converted 0.004 prints as "<" plus the
            // symbol plus 0.01; at precision 0 the step is 0.0 and nothing takes the "<" form.
            val minPrecision = if (tempPrecision == 0) 0.0 else 10.0.pow(-tempPrecision.toDouble())
            val currency = getValue(assetCode, targetUnitName, totalAmount)
            currencyStr = if (currency < minPrecision) {
                "<$priceSimple" +
                        StringUtil.getInstance().formatDecimalToString(
                        minPrecision,
                        tempPrecision,
                        true
                    )
            } else {
                priceSimple +
                        StringUtil.getInstance().formatDecimalToString(
                        currency,
                        tempPrecision,
                        true
                    )
            }
        } else {
            // This branch passes newPrecision, which can still be negative, rather than the
            // clamped tempPrecision.
            currencyStr = priceSimple +
                    StringUtil.getInstance().formatDecimalToString(
                    0.0,
                    newPrecision,
                    true
                )
        }
        return currencyStr
    }



    fun getUniformTargetStr(simple: String, assetCode: String, toAssetName: String, amount: Double, precision: Int): String {
        var newPrecision = precision
        if (newPrecision < 0) {
            newPrecision = 0
        }
        val currencyStr: String
        var currency = 0.0
        try {
            currency = getValue(assetCode, toAssetName, amount)
        } catch (e: Exception) {
        }
        // Unlike getUniformUsdStr, the branch here follows the sign of the converted value, so a
        // pair with no rate (giving 0.0) takes the zero branch.
        if (currency < 0) {
        currencyStr = simple.plus(NumberFormatUtil.priceFormat(currency, newPrecision))
        } else if (currency > 0) {
        val minPrecision = if (newPrecision == 0) 0.0 else 10.0.pow(-newPrecision.toDouble())
            currencyStr = if (currency < minPrecision) {
                "<$simple" + NumberFormatUtil.priceFormat(minPrecision, newPrecision)
            } else {
                simple + NumberFormatUtil.priceFormat(currency, newPrecision)
            }
        } else {
            currencyStr = simple + NumberFormatUtil.priceFormat(0.0, newPrecision)
        }
        return currencyStr
    }

    fun convertToBTC(assetCode: String, amount: Double): String {
        var currency = 0.0
        // The default "≈" prefix stays for negative and zero amounts and turns into "<" only for
        // positive results below 0.00000001.
        var simple = "≈"
        if (amount < 0) {
            currency = getValue(assetCode, "BTC", amount)
        } else if (amount > 0) {
            // This branch reads rates through the shared INSTANCE, while the negative branch uses
            // this object's own map.
            currency = INSTANCE.getValue(
                assetCode,
                "BTC",
                amount

            )
            val precision = 8
            val minPrecision = 10.0.pow(-precision.toDouble())
            if (currency < minPrecision) {
                simple = "<"
                currency = minPrecision
            }
        }
        return StringUtil.getInstance().plus(
            simple,
            StringUtil.getInstance().formatDecimalToString(currency, 8, true),
            " BTC"
        )
    }
}
