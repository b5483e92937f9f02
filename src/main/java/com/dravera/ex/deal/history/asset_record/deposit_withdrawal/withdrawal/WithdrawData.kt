/*
 * Withdrawal history record model for the shared IDepositAndWithdraw contract, holding server
 * fields as received. Small accessors turn integer flags into booleans, map address_type to a
 * UserAccountType, format second-based timestamps and derive the display status. Nothing is
 * cached, so each accessor recomputes on every call.
 */
package com.dravera.ex.deal.history.asset_record.deposit_withdrawal.withdrawal

import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.DepositWithdrawalStatus
import com.dravera.ex.person_center.asset.tibi.internal.UserAccountType
import com.ice.work.lib.utils.DateUtil
import java.util.Date

/**
 * 提现记录model
 */
data class WithdrawData(
        val status: Int,
//        提现的币，如BTC
        val asset: String,
//        提现网络，如TRC20，可空
        val network: String?,
        val asset_icon: String,
//        提现申请时间（秒）
        val date: Long,
//        账户余额
        val balance: String,
//        提现手续费
        val fee: String,
//        提币数量
        val amount: String,
//        交易ID，可空
        val tx_id: String?,
//        资产精度
        val precision: Int,
//        提现ID
        val id: Long,
//        提现类型，1为内部提币
        val withdraw_type: Int?,
//        地址类型，对应UserAccountType的请求ID
        val address_type: Int?,
//        更新时间
        val update_date: Long?,
        val to_user_phone: String?,
        val to_user_email: String?,
        val to_user_string: String?,
        val to_address: String?,
        val to_memo: String?,
        val country_code: String?,
//        剩余提币时间
        val left_withdraw_time: Long?,
//        是否含有memo，1为含有
        val has_memo: Int?,
        val address: String?,
        val withdraw_address: String?,
        val withdraw_address_memo: String?,
//        钱包状态
        val wallet_status: DepositWithdrawalStatus.WalletStatus?
) : IDepositAndWithdraw {
    /**
     * True only when withdraw_type is exactly 1; null or any other value gives false.
     */
    public fun currentIsInternal(): Boolean {
        return withdraw_type == 1
    }

    /**
     * A null address_type yields null without calling the lookup; otherwise the result is whatever
     * getTypeByRequestId returns.
     */
    val currentAddressType: UserAccountType? get() {
        return address_type?.let {
            UserAccountType.getTypeByRequestId(it)
        }
    }

    /**
     * True only for has_memo == 1; null counts as no memo.
     */
    public fun currentMemo(): Boolean {
        return has_memo == 1
    }

    // time 为秒级时间戳，空时按 0 处理
    public fun getShowTime(time: Long?): String {
        val sdf = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02)
        // Date takes milliseconds, so seconds are multiplied by 1000, e.g. 1700000000 becomes
        // 1700000000000; null becomes 0, the epoch.
        val showTime = sdf.format(Date((time ?: 0) * 1000))
        return showTime
    }

    /**
     * Combines the server status with the nullable wallet_status, looked up again on every read.
     */
    override val currentWithDrawStatus: DepositWithdrawalStatus get() {
        return DepositWithdrawalStatus.Companion.findStatus(status, wallet_status)
    }

}
