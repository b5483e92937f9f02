/*
 * Supplies the subscription history endpoint and the Gson type for its response to
 * HistoryBasePresenter.
 */
package com.dravera.ex.index.earn.history.subscription

import com.dravera.ex.base.list.BaseListData
import com.dravera.ex.index.earn.history.base.HistoryBasePresenter
import com.dravera.ex.index.earn.history.base.IHistoryBaseView
import com.dravera.ex.tools.utils.Constants
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class SubscriptionPresenter() :
	HistoryBasePresenter<SubscriptionData, IHistoryBaseView<SubscriptionData>>() {
	
	override fun getRequestUrl(): String {
		return Constants.URL_EARN_SUBSCRIPTION_LIST
	}
	
	override fun parseType(): Type {
		// The anonymous TypeToken subclass keeps the generic argument, so Gson builds
		// SubscriptionData items rather than plain maps.
		return object : TypeToken<BaseListData<SubscriptionData>>() {}.type
	}
}
