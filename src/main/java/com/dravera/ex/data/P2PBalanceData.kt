/*
 * Exposes a P2P wallet balance through IWalletAssetData, keeping the quantities as the strings
 * they arrive as.
 */
package com.dravera.ex.data

import com.dravera.ex.person_center.asset.IWalletAssetData

class P2PBalanceData(
    val asset: String, //币种
    val available: String, //可用数量
    val freeze: String, //冻结数量
    val amount: String, //币种总数量
    val precision: Int,
    val asset_fullname: String,
    val asset_icon: String
) : IWalletAssetData {

    override fun getAssetName(): String = asset

    override fun getAssetIcon(): String = asset_icon

    override fun getAssetFullName(): String = asset_fullname

    /**
     * An amount string that does not parse as a number yields 0.0 instead of throwing.
     */
    override fun totalAmount(): Double = amount.toDoubleOrNull() ?: 0.0

    override fun currentPrecision(): Int = precision

}
