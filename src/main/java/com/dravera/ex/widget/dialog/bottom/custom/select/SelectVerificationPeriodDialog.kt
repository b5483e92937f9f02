/*
 * Offers a two-item choice of verification period, where each item is a Boolean mapped to a
 * VerifyType. Each item is shown as a title and description pair through the
 * BottomUnifiedInfoDialog base.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import com.dravera.ex.R
import com.dravera.ex.person_center.asset.address.VerifyType
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class SelectVerificationPeriodDialog(
    private val verifyContext: Context,
    listener: BaseCustomSelectBottomDialog.SelectListener<Boolean>
) : BottomUnifiedInfoDialog<Boolean>(verifyContext, listener) {
    /**
     * True maps to Forever and false to Day30.
     */
    private fun getPeriodType(data: Boolean): VerifyType {
        return if (data) VerifyType.Forever else VerifyType.Day30
    }

    init {
        // False is listed first, so Day30 appears above Forever.
        addAllList(mutableListOf(false, true)) // Day30, Forever
    }

    override fun getTitleStr(): String {
        return verifyContext.getString(R.string.key_assets_withdrawal_select_verification_period)
    }

    /**
     * Both texts come from the same VerifyType, so a title always matches its description.
     */
    override fun getInfo(data: Boolean): Pair<String, String> {
        return Pair(
            verifyContext.getString(getPeriodType(data).titleRes),
            verifyContext.getString(getPeriodType(data).desRes)
        )
    }

    override fun isSameOne(data: Boolean, preViewData: Boolean): Boolean {
        return data == preViewData
    }

}
