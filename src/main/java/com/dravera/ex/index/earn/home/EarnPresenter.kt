/*
 * Loads the earn home data. The all-terms list goes through the base list presenter as a GET, and
 * the overview totals and popular products are fetched directly through HttpProxy. Each direct
 * call parses the response string with Gson and passes the result to the view. A failure reaches
 * onFailure only while isViewAttached is true. requestTotal and requestPopular share no state, so
 * either can run first.
 */
package com.dravera.ex.index.earn.home

import com.dravera.ex.base.list.BaseListData
import com.dravera.ex.base.list.SpotBaseListPresenter
import com.dravera.ex.index.earn.EarningsData
import com.dravera.ex.index.earn.myearnings.MyEarnOverViewData
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.request.HttpMethod
import java.lang.reflect.Type

class EarnPresenter() : SpotBaseListPresenter<EarningsData, IEarnView>() {
	
	override fun getRequestUrl(): String {
		return Constants.URL_EARN_ALLEARNTERMS
	}
	
	override fun parseType(): Type {
		return object : TypeToken<BaseListData<EarningsData>>() {}.type
	}
	
	override fun getRequestMethod(): HttpMethod {
		return HttpMethod.GET
	}
	
	
	fun requestTotal() {
		val call = HttpProxy.createBuilder().setUrl(Constants.URL_EARN_OVERVIEW)
			.setCallback(object : com.ice.work.lib.listener.ApiCallback {
				override fun onNext(response: String) {
					// On success the safe call drops the parsed overview if view is null, while
					// the failure path checks isViewAttached first.
					view?.onEarnOverViewData(Gson()
						.fromJson(response, MyEarnOverViewData::class.java)
					)
				}
				
				override fun onFailed(error: String) {
					if (isViewAttached) {
						view!!.onFailure(error)
					}
				}
			})
			.setMthod(HttpMethod.GET)
			.build()
		// executeIt returns nothing here, so the results arrive only through the callback above.
		call.executeIt()
	}
	
	
	fun requestPopular() {
		val api = HttpProxy.createBuilder().setUrl(Constants.URL_EARN_POPULAR)
			.setCallback(object : com.ice.work.lib.listener.ApiCallback {
				override fun onNext(response: String) {
					// The popular endpoint returns a bare JSON array of items, not the
					// BaseListData wrapper used by parseType.
					val type: Type =
						object : TypeToken<List<EarningsData.EarningItem>>() {}.type
					val list: List<EarningsData.EarningItem> = Gson().fromJson(response, type)
					// The view takes a mutable list, so the parsed list is copied.
					view?.onPopularList(list.toMutableList())
				}
				
				override fun onFailed(error: String) {
					if (isViewAttached) {
						view!!.onFailure(error)
					}
				}
			})
			.setMthod(HttpMethod.GET)
			.build()
		api.executeIt()
	}

	
	/**
	 * Sets the limit for the all-terms list request to 1000.
	 */
	override fun defaultLimit(): Int {
		return 1000
	}
}
