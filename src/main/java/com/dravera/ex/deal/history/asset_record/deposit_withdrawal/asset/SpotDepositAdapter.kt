/*
 * Wraps a typed RechargeDepositListener in the DataListener that CommonAdapter expects, so callers
 * supply plain text hooks and one status value per record. Name, amount, date and subtitle are
 * forwarded unchanged, while the status is split into its display string resource and its color.
 */
package com.dravera.ex.deal.history.asset_record.deposit_withdrawal.asset

import android.content.Context
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.CommonAdapter
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.DepositWithdrawalStatus

class SpotDepositAdapter<T>(
    val context: Context,
    spotDepositThemeIsLight: Boolean,
    depositList: MutableList<T>,
    rechargeDepositListener: RechargeDepositListener<T>
) : CommonAdapter<T>(
    context,
    spotDepositThemeIsLight,
    depositList, object : DataListener<T> {
        override fun getName(data: T): String {
            return rechargeDepositListener.getName(data)
        }

        override fun getAmount(data: T): String {
            return rechargeDepositListener.getAmount(data)
        }

        override fun getDate(data: T): String {
            return rechargeDepositListener.getDate(data)
        }

        /**
         * getStatus is called once here for the text and again for the color, so both calls should
         * return the same status for a given record.
         */
        override fun getStatusStr(data: T): Int {
            return rechargeDepositListener.getStatus(data).showRes
        }

        override fun getStatusColor(data: T): Int {
            return rechargeDepositListener.getStatus(data).showColor
        }

        override fun getSubName(data: T): String {
            return rechargeDepositListener.getSubName(data)
        }

    }
) {
    // Implemented by AssetRecordFragment to turn a record of type T into row text and a status.
    interface RechargeDepositListener<T> {
        fun getName(data: T): String
        fun getAmount(data: T): String
        fun getDate(data: T): String
        fun getStatus(data: T): DepositWithdrawalStatus
        fun getSubName(data: T): String
    }
}
