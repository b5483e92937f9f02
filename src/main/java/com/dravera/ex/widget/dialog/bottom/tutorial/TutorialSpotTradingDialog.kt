/*
 * Supplies the seven-step spot trading tutorial. It reuses the futures strings for pair choice,
 * order book, order type and placing the order, and adds spot strings for trading type, amount and
 * monitoring orders. It takes no ThemeListener, and its steps are paged in the listed order with
 * numbered spot trading GIFs.
 */
package com.dravera.ex.widget.dialog.bottom.tutorial

import android.content.Context

import com.dravera.ex.R

class TutorialSpotTradingDialog(spotTradingContext: Context) : TutorialDialog(spotTradingContext) {
    override fun addTutorialData(list: MutableList<TutorialData>) {
        list.add(TutorialData(R.string.key_futures_choosing_a_trading_pair, "bg_tutorial_spot_trading01.gif"))
        list.add(TutorialData(R.string.key_futures_check_the_order_book, "bg_tutorial_spot_trading02.gif"))
        list.add(TutorialData(R.string.key_spot_history_order_details_choose_trading_type, "bg_tutorial_spot_trading03.gif"))
        list.add(TutorialData(R.string.key_futures_select_a_order_type, "bg_tutorial_spot_trading04.gif"))
        list.add(TutorialData(R.string.key_spot_history_order_details_specify_amount, "bg_tutorial_spot_trading05.gif"))
        list.add(TutorialData(R.string.key_futures_place_the_order, "bg_tutorial_spot_trading06.gif"))
        list.add(TutorialData(R.string.key_spot_history_order_details_monitor_your_orders, "bg_tutorial_spot_trading07.gif"))
    }
}
