/*
 * View contract for the interest history list; getCurrentAsset provides the asset filter the
 * presenter reads.
 */
package com.dravera.ex.index.earn.history.interest

import com.dravera.ex.index.earn.history.base.IHistoryBaseView

interface IInterestView : IHistoryBaseView<InterestData> {
    fun getCurrentAsset(): String
}
