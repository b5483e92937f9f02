/*
 * Shows a spot-market order book in a dialog by specialising the generic order book dialog with
 * DepthBean rows. It also supplies a SpotKLineDepthAdapter built over the parent's allListData.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import com.dravera.ex.deal.kline.SpotKLineDepthAdapter
import com.dravera.ex.tools.bean.DepthBean

class SpotOrderBookDialog(
    spotOrderContext: Context,
    spotOrderBookListener: OrderBookListener
) : OrderBookDialog<DepthBean, SpotKLineDepthAdapter>(
    spotOrderContext, spotOrderBookListener
) {
    @Suppress("UNCHECKED_CAST") // the same list, so later updates of allListData reach the adapter
    override fun cusAdapter(): SpotKLineDepthAdapter {
        return SpotKLineDepthAdapter(
            context, allListData as MutableList<Pair<DepthBean?, DepthBean?>>, getCurrentLight()
        )
    }
    /**
     * Does nothing while hidden; when showing, the left price is drawn in priceColor and the right
     * price is passed on unchanged.
     */
    fun setPriceInfo(leftPrice: String, rightPrice: String, priceColor: Int) {
        if (isShowing) {
            updateCurrentPriceInfoUI(leftPrice, priceColor)
            updateCurrentSecPriceInfoUI(rightPrice)
        }
    }
}
