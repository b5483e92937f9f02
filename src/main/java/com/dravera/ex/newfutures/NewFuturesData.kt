/*
 * Carries a contract's static trading rules in the short keys of its wire format, with accessor
 * functions that give each key a readable name for callers and for storage. Apart from the symbol,
 * only base, quote and favorite can change.
 */
package com.dravera.ex.newfutures

import java.io.Serializable

/**
 * One futures contract as the contract list (detailV2) sends it in short keys (base and quote in full), and as a row of
 * tb_futures_symbol (BaseDataCursorMapper builds it column by column, FuturesCoinManager stores
 * it back through the accessors). Volumes are in contracts of faceValue() base units.
 */
data class NewFuturesData(
    val symbol: String,
    val dn: String?,
    val dne: String?,
    val pot: Int,
    var base: String,
    var quote: String,
    val bcn: String?,
    val qcn: String?,
    val ft: Int,
    val sc: String?,
    val cs: Double,
    val minL: Int,
    val maxL: Int,
    val ps: Int,
    val vs: Int,
    val `as`: Int,
    val pu: Double,
    val vu: Double,
    val minV: Double,
    val maxV: Double,
    val tfr: Double,
    val mfr: Double,
    val rbv: Double,
    val mmr: Double,
    val imr: Double,
    val riv: Double,
    val rim: Double,
    val rii: Double,
    val rll: Int,
    val state: Int,
    val `in`: Boolean,
    val ih: Boolean,
    val ihd: Boolean,
    val rlt: String?,
    val moml: Int,
    val sac: Int,
    val ad: Int,
    val dsl: MutableList<String>?,
    val lmv: Double,
    val bciu: String?,
    val sort: Int,
    var favorite: Boolean
) : Serializable {

    /** The symbol without its separator, e.g. "BTC_USDT" shows as "BTCUSDT". */
    val showSymbol: String
        get() = symbol.replace("_", "")

    /**
     * Display names may be null and are returned unchanged.
     */
    fun showName() = dn
    fun showNameEn() = dne
    fun positionOpenType() = pot
    fun base() = base
    fun quote() = quote
    fun futureType() = ft
    fun settleCoin() = sc
    /**
     * One contract equals cs base units, so 10 contracts with cs 0.0001 are 0.001 base.
     */
    fun faceValue() = cs
    /**
     * minL and maxL bound the leverage in whole numbers.
     */
    fun minLvg() = minL
    fun maxLvg() = maxL
    fun priceScale() = ps
    fun volScale() = vs
    fun amountScale() = `as`
    fun priceUnit() = pu
    fun volUnit() = vu
    fun minVol() = minV
    fun maxVol() = maxV
    fun takerFeeRate() = tfr
    fun makerFeeRate() = mfr
    fun riskBaseVol() = rbv
    fun riskIncrVol() = riv
    fun riskIncrMmr() = rim
    fun riskIncrImr() = rii
    fun riskLevel() = rll
    fun riskLimitType() = rlt
    fun marketOrderMaxLevel() = moml
    fun autoDelivery() = ad
    /**
     * A null dsl becomes a new empty list on each call, so adding to that result does not change
     * the data; a non-null dsl is returned itself and is shared.
     */
    fun depthStepList(): MutableList<String> = dsl ?: mutableListOf()
}
