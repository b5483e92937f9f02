/*
 * Converts futures order sizes between contract count, base amount and quote amount, formats them
 * for display, and computes order value, margin cost, fees, liquidation prices, PnL, ROE, trigger
 * prices and risk-tier limits. Most formulas build on getOrderValue (price × contracts ×
 * faceValue), and the tier helpers calculateRiskLevel and calculateRiskLevelByHolding feed getMMR
 * and calculateMaxOpen. The object holds no state: every input comes from arguments or
 * NewFuturesData, and precise arithmetic and formatting go through StringUtil.
 */
package com.dravera.ex.newfutures

import com.dravera.ex.newfutures.list.positions.PositionsData
import com.valdanix.meet.util.StringUtil
import java.math.BigDecimal
import kotlin.math.abs

object FuturesUtil {
    /**
     * Only getRealLp reads this, and it clamps only Long results to it.
     */
    private const val MIN_LP = 0.0 //如果计算结果小于这个值，就显示这个值，仓位不可被清算
    /**
     * Replaces a zero divisor in the cross liquidation formulas, so the result has a huge
     * magnitude; for example a remain of 5 gives 5 / 1e-8 = 5e8.
     */
    private const val SECURITY_DIV = 1.0e-8 //除数为0时，用于标识仓位是否安全

    /**
     * The cont parameter is the amount in fromNumType units, whatever its name. Examples with
     * faceValue 0.01 and price 20000: Cont→Base turns 3 into 0.03, and Cont→Quote turns 3 into
     * 600. A zero divisor gives 0.0, and pairs with the same type fall through to the else branch,
     * which returns the input unchanged.
     */
    fun getQtyAmount(
        fromNumType: NumType,
        toNumType: NumType,
        faceValue: Double,
        currentPrice: Double,
        cont: Double
    ): Double {
        var fromType = fromNumType
        var toType = toNumType

        // QuoteByCost is converted exactly like Quote, so both sides are normalised before the
        // pair match.
        if (fromType == NumType.QuoteByCost) {
            fromType = NumType.Quote
        }

        if (toType == NumType.QuoteByCost) {
            toType = NumType.Quote
        }

        return when (Pair(fromType, toType)) {
            Pair(NumType.Cont, NumType.Base) -> cont * faceValue
            Pair(NumType.Base, NumType.Cont) -> if (faceValue != 0.0) {
                StringUtil.getInstance().divide(cont, faceValue, 20)
            } else 0.0

            Pair(NumType.Cont, NumType.Quote) -> {
                // Builds BigDecimals from StringUtil.preStatics at 20 places, multiplies them and
                // rounds HALF_UP at scale 20 before returning a Double.
                BigDecimal(StringUtil.getInstance().preStatics(cont, 20))
                    .multiply(BigDecimal(StringUtil.getInstance().preStatics(faceValue, 20)))
                    .multiply(BigDecimal(StringUtil.getInstance().preStatics(currentPrice, 20)))
                    .setScale(20, BigDecimal.ROUND_HALF_UP).toDouble()
            }

            // The product is checked before the BigDecimal divide, because BigDecimal.divide
            // throws ArithmeticException on a zero divisor.
            Pair(NumType.Quote, NumType.Cont) -> if (faceValue * currentPrice != 0.0) {
                BigDecimal(StringUtil.getInstance().preStatics(cont, 20))
                    .divide(
                        BigDecimal(StringUtil.getInstance().preStatics(faceValue, 20))
                            .multiply(
                                BigDecimal(
                                    StringUtil.getInstance().preStatics(currentPrice, 20)
                                )
                            ), 20, BigDecimal.ROUND_HALF_UP
                    )
                    .toDouble()
            } else 0.0

            Pair(NumType.Base, NumType.Quote) -> cont * currentPrice
            Pair(NumType.Quote, NumType.Base) -> if (currentPrice != 0.0) {
                StringUtil.getInstance().divide(cont, currentPrice, 20)
            } else 0.0

            else -> cont
        }
    }

    /**
     * Converts first, then formats with the target type's getPrecision3 through
     * formatDecimalToString; getQtyShowAmount3 uses the same precision but prePrecisionToString2.
     */
    fun getQtyShowAmount(
        fromNumType: NumType,
        toNumType: NumType,
        faceValue: Double,
        currentPrice: Double,
        cont: Double,
        data: NewFuturesData?
    ): String {
        return getQtyAmount(fromNumType, toNumType, faceValue, currentPrice, cont).run {
            getQtyShowStr(this, toNumType, data)
        }
    }

    fun getQtyShowAmount3(
        fromNumType: NumType,
        toNumType: NumType,
        faceValue: Double,
        currentPrice: Double,
        cont: Double,
        data: NewFuturesData?
    ): String {
        return getQtyShowStr3(
            getQtyAmount(fromNumType, toNumType, faceValue, currentPrice, cont),
            toNumType.getPrecision3(data)
        )
    }


    fun getQtyShowStr(
        qtyAmount: Double,
        toNumType: NumType,
        data: NewFuturesData?
    ): String {
        return getQtyShowStr(qtyAmount, toNumType.getPrecision3(data))
    }

    fun getQtyShowStr(qtyAmount: Double, precision: Int): String {
        return StringUtil.getInstance().formatDecimalToString(qtyAmount, precision)
    }

    fun getQtyShowStr2(qtyAmount: Double, precision: Int): String {
        return StringUtil.getInstance().prePrecisionToString1(qtyAmount, precision)
    }

    fun getQtyShowStr3(qtyAmount: Double, precision: Int): String {
        return StringUtil.getInstance().prePrecisionToString2(qtyAmount, precision)
    }

    /**
     * Multiplies in two StringUtil.mul steps; for example price 20000, cont 3 and faceValue 0.01
     * give 600.
     */
    fun getOrderValue(price: Double, cont: Double, faceValue: Double): Double {
        return StringUtil.getInstance().mul(StringUtil.getInstance().mul(price, cont), faceValue)
    }

    /**
     * Long: (value × (1 + mmr) − im) / (faceValue × count × (1 − fee)). Short: (value × (1 − mmr)
     * + im) / (faceValue × count × (1 + fee)). With price 100, count 10, faceValue 1, mmr 0.005,
     * im 100 and fee 0, Long gives (1005 − 100) / 10 = 90.5 and Short gives (995 + 100) / 10 =
     * 109.5. Any other OpenType gives 0.0.
     */
    fun calculateIsolatedLiqPrice(
        price: Double,
        count: Double,
        coin: NewFuturesData,
        im: Double,
        mmr: Double,
        openType: OpenType
    ): Double {
        return getRealLp(
            when (openType) {
                OpenType.Long -> (getOrderValue(price, count, coin.faceValue()) * (1 + mmr) - im) / (coin.faceValue() * count * (1 - coin.takerFeeRate()))
                OpenType.Short -> (getOrderValue(price, count, coin.faceValue()) * (1 - mmr) + im) / (coin.faceValue() * count * (1 + coin.takerFeeRate()))
                else -> 0.0
            }, openType
        )
    }

    /**
     * Only Long prices below MIN_LP are raised to it; Short and other values pass through
     * unchanged.
     */
    private fun getRealLp(liqPrice: Double, openType: OpenType): Double {
        return if (liqPrice < MIN_LP && openType == OpenType.Long) {
            MIN_LP
        } else {
            liqPrice
        }
    }

    /**
     * Uses the same formula as calculateCrossLiqPrice2, but takes holdAvgPrice and totalVol from
     * PositionsData and does not subtract mm or fee from remain.
     */
    fun calculateCrossLiqPrice(
        coin: NewFuturesData,
        available: Double,
        longPosition: PositionsData,
        shortPosition: PositionsData
    ) {
        val orderValue1 =
            getOrderValue(longPosition.holdAvgPrice, longPosition.totalVol, coin.faceValue())
        val orderValue2 =
            getOrderValue(shortPosition.holdAvgPrice, shortPosition.totalVol, coin.faceValue())
        // Only matters when the divisor is zero: the long side winning or tying gives a huge
        // negative price, and short winning gives a huge positive one.
        val orderDirection = longPosition.totalVol >= shortPosition.totalVol
        val remain = available - orderValue1 + orderValue2
        // With fee 0, long volume 10, short volume 0 and faceValue 1, the divisor is −10; with
        // available 200 and a long value of 1000, remain is −800, so liqPrice is 80.
        val divisor =
            coin.faceValue() * (longPosition.totalVol * (coin.takerFeeRate() - 1) + shortPosition.totalVol * (1 + coin.takerFeeRate()))
        var liqPrice = if (divisor == 0.0) {
            if (orderDirection) {
                -1 * (abs(remain / SECURITY_DIV))
            } else {
                abs(remain / SECURITY_DIV)
            }
        } else {
            remain / divisor
        }
        getRealLp(liqPrice, OpenType.Long)
    }

    /**
     * Each position Pair holds (price, volume). With the same numbers as the example above plus mm
     * 5 and fee 1, remain is −806, so the price is 80.6. A zero divisor, such as fee 0 with equal
     * volumes, gives −|remain| / 1e-8, which getRealLp clamps to 0.
     */
    fun calculateCrossLiqPrice2(
        coin: NewFuturesData,
        available: Double,
        mm: Double,
        fee: Double,
        longPosition: Pair<Double, Double>,
        shortPosition: Pair<Double, Double>
    ): Double {
        val orderValue1 =
            getOrderValue(longPosition.first, longPosition.second, coin.faceValue())
        val orderValue2 =
            getOrderValue(shortPosition.first, shortPosition.second, coin.faceValue())

        val orderDirection = longPosition.second >= shortPosition.second
        val remain = available - mm - fee - orderValue1 + orderValue2
        val divisor =
            coin.faceValue() * (longPosition.second * (coin.takerFeeRate() - 1) + shortPosition.second * (1 + coin.takerFeeRate()))
        var liqPrice = if (divisor == 0.0) {
            if (orderDirection) {
                -1 * (abs(remain / SECURITY_DIV))
            } else {
                abs(remain / SECURITY_DIV)
            }
        } else {
            remain / divisor
        }
        return getRealLp(liqPrice, OpenType.Long)
    }


    /**
     * Leverage 20 gives 0.05. Leverage 0 returns 0.0 instead of dividing.
     */
    fun getImr(leverage: Int): Double {
        return if (leverage == 0) 0.0 else StringUtil.getInstance().formatDecimal(1.0 / leverage, 8)
    }

    /**
     * Finds the risk tier for the leverage, then the volume that tier allows through
     * calculateMaxOpen.
     */
    fun calculateLeverageMaxOpen(coin: NewFuturesData, lvg: Int): Double {
        return calculateMaxOpen(
            coin.riskBaseVol(), coin.riskIncrVol(), calculateRiskLevel(coin, lvg)
        )
    }

    /**
     * The when lists every NumType with no else, so adding a NumType value requires updating this
     * function and its two variants below. Each unit type uses a different StringUtil formatter at
     * the precision from getPrecision3.
     */
    fun dealQtyValue(value: Double, unitType: NumType, futuresCoin: NewFuturesData?): String {
        val precision = unitType.getPrecision3(futuresCoin)
        return when (unitType) {
            NumType.Cont -> {
                StringUtil.getInstance().formatDecimalToString(value, precision)
            }
            NumType.Quote, NumType.QuoteByCost -> {
                StringUtil.getInstance().prePrecisionToString2(value, precision)
            }
            NumType.Base -> {
                StringUtil.getInstance().preStatisc(value, precision)
            }
        }
    }

    fun dealQtyValue2(value: Double, unitType: NumType, futuresCoin: NewFuturesData?): String {
        val precision = unitType.getPrecision3(futuresCoin)
        return when (unitType) {
            NumType.Cont -> {
                StringUtil.getInstance().formatDecimalToStringRemoveScientific(value, precision)
            }
            NumType.Quote, NumType.QuoteByCost -> {
                StringUtil.getInstance().prePrecisionToString1(value, precision)
            }
            NumType.Base -> {
                StringUtil.getInstance().preStatics(value, precision)
            }
        }
    }

    fun dealQtyValue3(value: Double, unitType: NumType, futuresCoin: NewFuturesData?): Double {
        val precision = unitType.getPrecision3(futuresCoin)
        return when (unitType) {
            NumType.Cont -> {
                StringUtil.getInstance().formatDecimal(value, precision)
            }
            NumType.Quote, NumType.QuoteByCost -> {
                StringUtil.getInstance().preAddPrecision1(value, precision)
            }
            NumType.Base -> {
                StringUtil.getInstance().reservedDecimal(value, precision)
            }
        }
    }

    /**
     * Divides available funds by the margin plus fees for one contract, using the same rates as
     * getRate. For Long with available 1000, price 100, faceValue 1, leverage 10 and fee 0: 1000 /
     * (100 × 0.1) = 100 contracts. A zero per-contract cost returns 0.0.
     */
    fun calMaxOpenByAvailable(
        price: Double,
        available: Double,
        leverage: Int,
        direction: OpenType,
        symbolInfo: NewFuturesData,
        mmr: Double
    ): Double {

        val imr = getImr(leverage)
        val takerFeeRate = symbolInfo.takerFeeRate()
        val faceValue = symbolInfo.faceValue()

        return when (direction) {
            OpenType.Long -> {
                val v = faceValue * price * (imr + 2 * takerFeeRate)
                if (v == 0.0) 0.0
                else
                    available / v
            }
            OpenType.Short -> {
                val v1 = faceValue * price * ((imr + takerFeeRate) * (1 + takerFeeRate) + takerFeeRate * (1 - mmr))
                if (v1 == 0.0) 0.0
                else
                    available / v1
            }
            else -> 0.0
        }
    }


    /**
     * Level = 1 + (1/lvg − coin.imr) / riskIncrImr, capped at riskLevel() and truncated to at
     * least 1. Example: lvg 10, imr 0.01 and riskIncrImr 0.01 give 1 + 0.09 / 0.01 = 10, which a
     * riskLevel() of 5 caps to 5.
     */
    private fun calculateRiskLevel(coin: NewFuturesData, lvg: Int): Int {
        val imm = StringUtil.getInstance().formatDecimal(1.0 / lvg, 8)
        val immr = imm - coin.imr
        val rlv = 1 + 1.0 / coin.riskIncrImr() * (immr)
        return when {
            rlv > coin.riskLevel() -> coin.riskLevel()
            else -> {
                rlv.toInt().run { if (this < 1) 1 else this }
            }
        }
    }

    /**
     * Rounds up: cont 150, rbv 100 and riv 20 give ceil(1 + 2.5) = 4, which is then capped at
     * coin.rll.
     */
    fun calculateRiskLevelByHolding(cont: Double, coin: NewFuturesData): Int {
        val rbv = coin.rbv
        val riv = coin.riv
        val rll = Math.ceil(1 + (cont - rbv) / riv).toInt()
        return if (rll > coin.rll) coin.rll else rll
    }

    /**
     * Cost is getRate × order value, so it covers margin and fees. calCost2 is the same except
     * that it uses getRate2.
     */
    fun calCost(
        price: Double,
        cont: Double,
        leverage: Int,
        mmr: Double,
        symbolInfo: NewFuturesData,
        direction: OpenType
    ): Double {
        return getRate(direction, getImr(leverage), mmr, symbolInfo.takerFeeRate()) * getOrderValue(
            price,
            cont,
            symbolInfo.faceValue()
        )
    }

    fun calCost2(
        price: Double,
        cont: Double,
        leverage: Int,
        mmr: Double,
        symbolInfo: NewFuturesData,
        direction: OpenType
    ): Double {
        return getRate2(direction, getImr(leverage), mmr, symbolInfo.takerFeeRate()) * getOrderValue(
            price,
            cont,
            symbolInfo.faceValue()
        )
    }

    /**
     * Inverts calCost: getOrderValue gets the rate in the contract slot, so the divisor is price ×
     * rate × faceValue. For example cost 10, price 100, rate 0.1 and faceValue 1 give 1 contract.
     */
    fun calCont(
        price: Double,
        cost: Double,
        leverage: Int,
        mmr: Double,
        symbolInfo: NewFuturesData,
        direction: OpenType
    ): Double {
        return cost / getOrderValue(
            price, getRate(direction, getImr(leverage), mmr, symbolInfo.takerFeeRate()), symbolInfo.faceValue()
        )
    }

    fun calFee(coin: NewFuturesData, price: Double, cont: Double): Double {
        return getOrderValue(price, cont, coin.faceValue()) * coin.takerFeeRate()
    }

    /**
     * Returns the formatted PnL at 4 decimals, the formatted return rate at 2 decimals with "%",
     * and the raw PnL. Long opened at 100 and closed at 110 with leverage 10, faceValue 1 and cont
     * 2 gives a raw PnL of 20 and a rate value of 10/100 × 10 × 100 = 100 before formatting.
     */
    fun calculatePNL(
        leverage: Int,
        openAvgPrice: Double,
        closePrice: Double, openType: OpenType,
        faceValue: Double,
        cont: Double
    ): Triple<String, String, Double> {
        // Returns early so the rate does not divide by a zero open price.
        if (openAvgPrice == 0.0) {
            return Triple("0", "0%", 0.0)
        }
        val v = if (openType == OpenType.Long) {
            //多仓: 平仓价格-开仓均价
            StringUtil.getInstance().minus(
                closePrice,
                openAvgPrice
            )
        } else {
            //空仓: 开仓均价-平仓价格
            StringUtil.getInstance().minus(
                openAvgPrice,
                closePrice
            )
        }
        val d =
            StringUtil.getInstance().mul(StringUtil.getInstance().mul(v, faceValue), cont)
        var pl = StringUtil.getInstance().formatDecimalToString(d, 4, true)!!
        var plRate = StringUtil.getInstance().plus(
            StringUtil.getInstance().formatDecimalToString(
                StringUtil.getInstance().mul(
                    (StringUtil.getInstance().divide(
                        v, openAvgPrice, 20
                    )), leverage * 100.0
                ), 2
            ), "%"
        )
        // Only a positive PnL gets a "+" prefix on both strings; zero and negative values do not.
        if (d > 0) {
            pl = "+$pl"
            plRate = "+$plRate"
        }
        return Triple(pl, plRate, d)
    }

    /**
     * Price offset h = pnl / (cont × faceValue). With open 100, pnl 20, cont 2 and faceValue 1, h
     * is 10, giving 110 for Long and 90 for any other non-NULL type. A null or NULL openType
     * returns 0.0, and return inside the inline run exits the function.
     */
    fun getTriggerPriceByPNL(openPrice: Double, pnl: Double, cont: Double, openType: OpenType?, faceValue: Double): Double {
        var d = 0.0
        val h = StringUtil.getInstance().divide(pnl, StringUtil.getInstance().mul(cont, faceValue), 20)
        openType?.run {
            if (openType === OpenType.NULL) {
                return d
            }
            d = if (openType === OpenType.Long) {
                openPrice + h
            } else {
                openPrice - h
            }
        }
        return d
    }

    /**
     * roe is a fraction: open 100, roe 1.0 and lvg 10 give 110 for Long and 90 otherwise. A null
     * or NULL openType gives 0.0.
     */
    fun getTriggerPriceByROE(openPrice: Double, roe: Double, openType: OpenType?, lvg: Int): Double {
        var d = 0.0
        openType?.run {
            if (openType === OpenType.NULL) {
                return d
            }
            d = if (openType === OpenType.Long) {
                openPrice * (1 + roe / lvg)
            } else {
                openPrice * (1 - roe / lvg)
            }
        }
        return d
    }

    fun getROEByPnl(openPrice: Double, pnl: Double, cont: Double, openType: OpenType?, lvg: Int, faceValue: Double): Double {
        return getROEByPrice(openPrice, getTriggerPriceByPNL(openPrice, pnl, cont, openType, faceValue), openType, lvg)
    }

    /**
     * Inverse of getTriggerPriceByROE: a price of 110 against an open price of 100 at lvg 10 gives
     * 1.0. This is a fraction, unlike the ×100 percentage in calculatePNL.
     */
    fun getROEByPrice(openPrice: Double, price: Double, openType: OpenType?, lvg: Int): Double {
        var d = 0.0
        openType?.run {
            if (openType === OpenType.NULL) {
                return d
            }
            d = if (openType === OpenType.Long) {
                price - openPrice
            } else {
                openPrice - price
            }
            return d / openPrice * lvg
        }
        return d
    }

    /**
     * Same sign rules as getTriggerPriceByPNL, solved for PnL: (110 − 100) × 2 × 1 = 20 for Long.
     */
    fun getPnlByTriggerPrice(openPrice: Double, price: Double, totalVol: Double, openType: OpenType?, faceValue: Double): Double {
        var d = 0.0
        openType?.run {
            if (openType === OpenType.NULL) {
                return d
            }
            d = if (openType === OpenType.Long) {
                (price - openPrice) * totalVol * faceValue
            } else {
                (openPrice - price) * totalVol * faceValue
            }
        }
        return d
    }

    fun getPnlByROE(openPrice: Double, roe: Double, totalVol: Double, openType: OpenType?, lvg: Int, faceValue: Double): Double {
        return getPnlByTriggerPrice(openPrice, getTriggerPriceByROE(openPrice, roe, openType, lvg), totalVol, openType, faceValue)
    }

    fun calMM(coin: NewFuturesData, price: Double, cont: Double, mmr: Double): Double {
        return getOrderValue(price, cont, coin.faceValue()) * mmr
    }

    /**
     * Gets the tier from the held contracts; getMMRByLvg gets it from leverage instead. Both then
     * apply getMMR.
     */
    fun getMMRByCont(cont: Double, coin: NewFuturesData): Double {
        return getMMR(calculateRiskLevelByHolding(cont, coin), coin.rim, coin.mmr)
    }

    fun getMMRByLvg(lvg: Int, coin: NewFuturesData): Double {
        return getMMR(calculateRiskLevel(coin, lvg), coin.rim, coin.mmr)
    }

    /**
     * With imr 0.1, fee 0.001 and mmr 0.005, Long gives 0.102 and Short gives 0.101 × 1.001 +
     * 0.001 × 0.995 = 0.102096. Other types give 0.0.
     */
    fun getRate(direction: OpenType, imr: Double, mmr: Double, fee: Double): Double {
        return when (direction) {
            OpenType.Long -> {
                imr + 2 * fee
            }
            OpenType.Short -> {
                (imr + fee) * (1 + fee) + fee * (1 - mmr)
            }
            else -> 0.0
        }
    }

    /**
     * Same as getRate but with one fee fewer: Long is imr + fee, and Short drops the fee on
     * margin.
     */
    fun getRate2(direction: OpenType, imr: Double, mmr: Double, fee: Double): Double {
        return when (direction) {
            OpenType.Short -> {
                imr * (1 + fee) + fee * (1 - mmr)
            }
            OpenType.Long -> {
                imr + fee
            }
            else -> 0.0
        }
    }

    /**
     * Base 1000, increment 500 and level 3 give 2000; level 1 gives the base alone.
     */
    fun calculateMaxOpen(riskBaseVol: Double, riskIncrVol: Double, riskLvg: Int): Double {
        return riskBaseVol + riskIncrVol * (riskLvg - 1)
    }

    /**
     * Level 3, rim 0.005 and mmr 0.01 give 0.02; level 1 gives mmr alone.
     */
    fun getMMR(riskLevel: Int, rim: Double, mmr: Double): Double {
        return (riskLevel - 1) * rim + mmr
    }

    // 剩余最大可开仓位  风险限额 - 当前仓位 - 当前限价单挂单
    fun leftMaxOpen(riskMax: Double, positionVol: Double, limitOpenVol: Double): Double {
        // The result is not clamped: 1000 − 800 − 300 gives −100.
        return riskMax - positionVol - limitOpenVol
    }

}
