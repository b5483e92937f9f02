/*
 * Handles a trigger price type picked in a bottom dialog: it saves the choice under a Hawk key and
 * stores it on the fragment. It then refreshes the order sections, price labels and header, and
 * clears the chart data before the presenter, if present, loads it again.
 */
package com.dravera.ex.index.kline.futures

import com.dravera.ex.newfutures.TriggerPriceType
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.orhanobut.hawk.Hawk

class PriceTypeSelectListener(private val fragment: FuturesKLineFragment) :
    BaseCustomSelectBottomDialog.SelectListener<TriggerPriceType> {

    override fun onSelected(data: TriggerPriceType) {
        Hawk.put("kline_price_type", data)
        fragment.localPriceType = data
        fragment.updateOpenOrderIsShow()
        fragment.updatePositionOrderIsShow()
        fragment.updateHistoryOrderIsShow()
        fragment.updatePriceTypeUI()
        fragment.updateTopPriceInfo()
        fragment.selfCleanKLineData()
        fragment.mvpPresenter?.queryLocalKLine()
    }

    override fun showToast(msg: String) {
        fragment.showFailToastMsg(msg)
    }

}
