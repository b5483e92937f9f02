/*
 * Exposes an asset's icon, names, total amount and display precision for list rows.
 */
package com.dravera.ex.person_center.asset

interface IWalletAssetData {
    fun getAssetIcon(): String
    fun getAssetName(): String
    fun getAssetFullName(): String
    fun totalAmount(): Double
    /**
     * 当前展示币种的精度
     */
    fun currentPrecision(): Int
}
