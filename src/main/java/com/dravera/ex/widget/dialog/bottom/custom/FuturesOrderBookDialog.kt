/*
 * Specializes the generic order book dialog for futures depth data. It builds a
 * NewFuturesKLineDepthAdapter over the base class's allListData, shows the right-hand price flag
 * in the header and sends clicks on it to onMarkPriceClick. The two setters push the last and mark
 * price text, but only while the dialog is showing.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import android.view.View
import com.dravera.ex.R
import com.dravera.ex.newfutures.ItemDepthData
import com.dravera.ex.newfutures.kline.NewFuturesKLineDepthAdapter

/**
 * Introduction: Futures Only for futures trading depth
 */
class FuturesOrderBookDialog(spotOrderContext: Context,
                             val futuresOrderDialogListener: FuturesOrderBookListener) :
    OrderBookDialog<ItemDepthData, NewFuturesKLineDepthAdapter>(spotOrderContext, futuresOrderDialogListener) {


    /**
     * Merges the adapter's callbacks with the order book callbacks, so one object can be handed to
     * both the base dialog and the adapter.
     */
    interface FuturesOrderBookListener : NewFuturesKLineDepthAdapter.FuturesKlineOrderDepthListener, OrderBookListener {
        fun onMarkPriceClick()
    }


    /**
     * The theme is read once through getCurrentLight() when the adapter is created.
     */
    override fun cusAdapter(): NewFuturesKLineDepthAdapter {
        return NewFuturesKLineDepthAdapter(context,
            allListData,
            getCurrentLight(),
            futuresOrderDialogListener)
    }


    override fun addHeadView(): View {
        val headView = super.addHeadView()
        headView.findViewById<View>(R.id.tv_price_right_flag)?.visibility = View.VISIBLE
        return headView
    }

    override fun rightClick(): View.OnClickListener {
        return View.OnClickListener {
            futuresOrderDialogListener.onMarkPriceClick()
        }
    }

    /**
     * Calls made while the dialog is hidden are dropped, not stored for later.
     */
    fun setCurrentPriceStr(priceStr: String, priceColor: Int) {
        if (isShowing) {
            updateCurrentPriceInfoUI(priceStr, priceColor)
        }
    }

    fun setCurrentMarkPriceStr(priceStr: String) {
        if (isShowing) {
            updateCurrentSecPriceInfoUI(priceStr)
        }
    }
}
