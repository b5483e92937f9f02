/*
 * Holds one buy-crypto history record as parsed from the history response. Every field except the
 * channel source is kept as a string. The class is Serializable, so a record can be passed whole
 * inside an Intent or Bundle.
 */
package com.dravera.ex.home.buycrypto.record

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.dravera.ex.R
import com.dravera.ex.home.buycrypto.ChannelType

import java.io.Serializable

data class RecordData(
    val currency: String,
    val ecurrency: String,
    val create_time: String,
    val crypto_amount: String,
    val status: String,
    val address: String,
    val source: ChannelType,
    val coin_image: String,
    val fiat_image: String,
    val fee: String,
    val price: String,
    val amount: String,
    val order_id: String
) : Serializable {
    /**
     * These are order states with a server code, a label, a text color and an optional icon. All
     * ("-1") is the only entry without an icon and works purely as a filter, because the presenter
     * omits the status parameter when it is selected.
     */
    enum class BuyStatus(
        val statusCode: String, @StringRes val showRes: Int, @ColorRes val showColor: Int, @DrawableRes val bgDrawable: Int?
    ) {
        All("-1", R.string.key_common_all, R.color.bic_black_color, null),
        Submitted("0", R.string.key_common_submitted, R.color.bic_color, R.mipmap.icon_checkbox_round_select),
        PaySuccessful("1", R.string.key_fiat_history_payment_successful, R.color.bic_black_color, R.mipmap.icon_close_ups),
        Failure("2", R.string.key_fiat_history_transaction_failed, com.ice.work.lib.R.color.downs_main, R.mipmap.icon_close_downs),
        Successful("3", R.string.key_fiat_history_transaction_successful, com.ice.work.lib.R.color.ups_main, R.mipmap.icon_close_ups),
        Cancel("4", R.string.key_common_cancel, R.color.bic_deep_grey_color, R.mipmap.icon_close_gray),
    }
}
