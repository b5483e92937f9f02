/*
 * Shows redemption history by pairing the shared history fragment with RedemptionPresenter through
 * @CreatePresenter.
 */
package com.dravera.ex.index.earn.history.redemption

import com.dravera.ex.App
import com.dravera.ex.index.earn.history.base.HistoryBaseFragment
import com.dravera.ex.index.earn.history.base.IHistoryBaseView
import com.ice.work.lib.base.CreatePresenter

@CreatePresenter(RedemptionPresenter::class)
class RedemptionFragment : HistoryBaseFragment<RedemptionData, IHistoryBaseView<RedemptionData>, RedemptionPresenter>() {
    /**
     * The adapter wraps the fragment's getListBaseData() list and reads App.app.isLight once, when
     * it is created.
     */
    override fun getListAdapter() = RedemptionAdapter(requireContext(), App.app.isLight, getListBaseData())
}
