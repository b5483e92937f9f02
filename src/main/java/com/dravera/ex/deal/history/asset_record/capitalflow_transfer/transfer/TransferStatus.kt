/*
 * Maps a numeric transfer status code to a transfer direction and its display string resource.
 * findStatus turns a code from the server into an entry, and showName then resolves that entry's
 * text through a Context.
 */
package com.dravera.ex.deal.history.asset_record.capitalflow_transfer.transfer

import android.content.Context
import com.dravera.ex.R

enum class TransferStatus(val transferType: Int , val showRes:Int) {
    SpotToFuture(1,R.string.key_assets_history_transfer_spot_m_futures),
    FutureToSpot(2,R.string.key_assets_history_transfer_m_futures_spot),
    /**
     * Codes 3 and 4 are recognised, but they show the same error string as an unrecognised code.
     */
    SpotToSecFuture(3, R.string.error),
    SecFutureToSpot(4, R.string.error),
    SpotToFunding(5,R.string.key_assets_history_transfer_spot_to_funding),
    FundingToSpot(6,R.string.key_assets_history_transfer_funding_to_spot)
    ;

    fun showName(requireContext: Context): String {
        return requireContext.getString(showRes)
    }

    companion object {
        /**
         * Compares the code with each entry's transferType in declaration order; the codes 1 to 6
         * are distinct, so at most one branch matches. For example, 5 returns SpotToFunding.
         */
        fun findStatus(statusCode: Int): TransferStatus? {
            if (statusCode == SpotToFuture.transferType) {
                return SpotToFuture
            } else if (statusCode == FutureToSpot.transferType) {
                return FutureToSpot
            } else if (statusCode == SpotToSecFuture.transferType) {
                return SpotToSecFuture
            } else if (statusCode == SecFutureToSpot.transferType) {
                return SecFutureToSpot
            } else if (statusCode == SpotToFunding.transferType) {
                return SpotToFunding
            } else if (statusCode == FundingToSpot.transferType) {
                return FundingToSpot
            }
            // Any code outside 1 to 6, such as 0 or 7, yields null, and callers must handle that.
            return null
        }
    }
}
