/*
 * Shows the subscription history list, with SubscriptionPresenter attached through the
 * CreatePresenter annotation.
 */
package com.dravera.ex.index.earn.history.subscription

import com.dravera.ex.App
import com.dravera.ex.index.earn.history.base.HistoryBaseFragment
import com.dravera.ex.index.earn.history.base.IHistoryBaseView
import com.ice.work.lib.base.CreatePresenter

@CreatePresenter(SubscriptionPresenter::class)
class SubscriptionFragment :
	HistoryBaseFragment<SubscriptionData, IHistoryBaseView<SubscriptionData>, SubscriptionPresenter>() {
	
	/**
	 * The adapter wraps the inherited listBaseData, and the theme flag is read once when the
	 * adapter is built.
	 */
	override fun getListAdapter(): SubscriptionAdapter {
		return SubscriptionAdapter(requireContext(), App.getApp().isLight, listBaseData)
	}
	
}
