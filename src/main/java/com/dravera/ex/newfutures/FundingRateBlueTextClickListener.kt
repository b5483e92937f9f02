/*
 * Opens the funding-rate information web page when the highlighted text is tapped. It builds the
 * URL from a fixed base plus query parameters and closes the funding-rate dialog before launching
 * the page.
 */
package com.dravera.ex.newfutures

import android.text.TextUtils
import com.dravera.ex.person_center.others.WebActivity
import com.dravera.ex.tools.utils.Constants
import com.valdanix.meet.util.blueutil.BlueTextUtil

class FundingRateBlueTextClickListener(private val fragment: NewFuturesFragment) :
    BlueTextUtil.OnBlueTextClickListener {

    override fun onClick() {
        val sb = StringBuilder()
        sb.append(Constants.NEW_FUTURES_WEB_INFORMATION)
        sb.append("?type=funding_rate")
        // The symbol parameter is added only when the current futures data has a non-empty coin
        // symbol. Otherwise the URL carries just the type parameter.
        fragment.currentFuturesData?.coin?.symbol?.let {
            if (!TextUtils.isEmpty(it)) {
                sb.append("&symbol=$it")
            }
        }
        fragment.dismissFundingRateDialog()
        WebActivity.startOpen(fragment.requireContext(), sb.toString())
    }
}
