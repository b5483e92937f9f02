package com.dravera.ex.person_center.others.wallet.asset

import com.dravera.ex.base.select.FilterKey
import com.dravera.ex.index.earn.EarningsData
import com.dravera.ex.person_center.asset.IWalletAssetData
import com.dravera.ex.widget.dialog.bottom.custom.select.SelectNetworkDialog
import com.valdanix.meet.util.StringUtil
import java.io.Serializable

data class NewAssetData(
    val asset_code: String,
    var tips: String?,
    var withdraw_tip:String?,
    var display_order: Int,
    var available: String,
    var freeze: String,
    val other_freeze: String,
    val assets_id: Int,
    val precision: Int,

    val asset_icon: String,

    val asset_fullname: String,

    val asset_detail: String,

    val networks: List<NewNetWorkData>? = null,
    val internal_withdraw_status: Int?, //内部提币 ：1 开启
    val internal_withdraw_min: String?,//内部提币最小值
    val internal_withdraw_max: String?,//内部提币最大值
    var maxRateEarn: EarningsData.EarningItem?,
    var tempCurrencyValue: Double?
) : FilterKey,IWalletAssetData,Serializable {
    data class NewNetWorkData(
        val name: String,
        val value: String,
        private val has_memo: Int,
        val asset_code: String,
        val recharge_status: Int,//网络充值状态
        val withdraw_max: String,
        val withdraw_min: String,
        val withdraw_fee: String,
        val withdraw_fee_percent: Double,
        val withdraw_status: Int,//网络提币状态
        val regex: String,
        val withdraw_tips: String,
        val recharge_tips: String,
        val is_show: Int,//是否显示该网络
        var is_recharge: Int,//是否是第一次充值，为0则是第一次充值
        val min_confirmation: Int,//最小确认次数
        val recharge_min_amount: String,//充值最小数量
        val contract_address: String? = null,
        val contract_address_url: String? = null,
    ) : java.io.Serializable {
        /**
         * Any value other than 1, including 0 or 2, reads as false.
         */
        val isMemo: Boolean
            get() = has_memo == 1
        val isShow: Boolean
            get() = is_show == 1
        val isRecharge: Boolean
            get() = recharge_status == 1
        val isWithdraw: Boolean
            get() = withdraw_status == 1
        val isBEP: Boolean
            get() = "BEP20" == name
        /**
         * This is the reverse of the other flags: 0, not 1, means true, so a first deposit gives
         * is_recharge 0 and isFirst true.
         */
        val isFirst: Boolean
            get() = is_recharge == 0
        /**
         * The when has no else branch, so every SelectType must be listed here. AddAddress follows
         * the withdraw status, not the deposit status.
         */
        fun isEnableSelect(selectType: SelectNetworkDialog.SelectType): Boolean = when (selectType) {
            SelectNetworkDialog.SelectType.Deposit -> {
                isRecharge
            }
            SelectNetworkDialog.SelectType.WithDraw, SelectNetworkDialog.SelectType.AddAddress -> {
                isWithdraw
            }
        }
    }

    /**
     * Matches any part of the code regardless of case, so "usd" matches "USDT", and an empty input
     * matches every asset.
     */
    override fun isShow(input: String): Boolean {
        return asset_code.uppercase().contains(input.uppercase(), false)
    }

    /**
     * A null status or any status other than 1 gives false.
     */
    fun isInternalWidthDraw(): Boolean {
        return internal_withdraw_status?.let { it == 1 } ?: false
    }

    /**
     * A null or unparsable value gives 0.0, so a limit that is missing and a limit of zero look
     * the same.
     */
    val internalWidthDrawMin: Double get() {
        return internal_withdraw_min?.toDoubleOrNull() ?: 0.0
    }

    val internalWidthDrawMax: Double get() {
        return internal_withdraw_max?.toDoubleOrNull() ?: 0.0
    }

    /**
     * Each part counts as 0 if it does not parse. For example, available "1.5", freeze "0.5" and
     * other_freeze "abc" give 2.0.
     */
    override fun totalAmount(): Double {
        val otherFreeze = other_freeze.toDoubleOrNull() ?: 0.0
        val freeze = freeze.toDoubleOrNull() ?: 0.0
        return otherFreeze + freeze + availableAmount
    }

    val availableAmount: Double get() {
        return available.toDoubleOrNull() ?: 0.0
    }

    /**
     * Passes the parsed available balance and this asset's precision to StringUtil.formatDecimal.
     */
    fun getAvailableByPrecision(): Double {
        return StringUtil.getInstance().formatDecimal(availableAmount, precision)
    }

    override fun currentPrecision():Int{
        return precision
    }

    override fun getAssetIcon(): String {
        return asset_icon
    }

    override fun getAssetFullName(): String {
        return asset_fullname
    }

    override fun getAssetName(): String {
        return asset_code
    }
}
