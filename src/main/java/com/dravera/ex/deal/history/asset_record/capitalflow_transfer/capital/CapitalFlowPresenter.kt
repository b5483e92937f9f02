/*
 * Supplies the capital-history endpoint, the Gson type used to decode a page of CapitalFlowData,
 * and the type filter parameter.
 */
package com.dravera.ex.deal.history.asset_record.capitalflow_transfer.capital

import com.dravera.ex.base.list.BaseListData
import com.dravera.ex.base.list.SpotBaseListPresenter
import com.dravera.ex.tools.utils.Constants
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class CapitalFlowPresenter : SpotBaseListPresenter<CapitalFlowData, ICapitalFlowView>() {
  override fun parseType(): Type = object : TypeToken<BaseListData<CapitalFlowData>>() {}.type

  override fun getRequestUrl(): String = Constants.URL_SPOT_CAPITAL_HISTORY

  override fun getOtherParams(): Map<String, String> {
    val params: MutableMap<String, String> = LinkedHashMap()
      // When no view is attached the type key is left out; otherwise the numeric code is sent, so
      // Earn sends "3".
      view?.getCurrentType()?.let {
          params["type"] = it.type.toString()
      }
    return params
  }
}
