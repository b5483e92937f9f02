/*
 * Supplies the eight-step futures trading tutorial. Its titles run from choosing a trading pair
 * through the order book, margin mode, leverage, position type, order type and quantity to placing
 * the order, each with a numbered futures trading GIF. Unlike the chart tutorials it takes no
 * ThemeListener and does not override getDefaultDialogTheme.
 */
package com.dravera.ex.widget.dialog.bottom.tutorial

import android.content.Context

import com.dravera.ex.R

class TutorialFuturesTradingDialog(futuresTradingContext: Context) : TutorialDialog(futuresTradingContext) {

    override fun addTutorialData(list: MutableList<TutorialData>) {
        list.add(TutorialData(R.string.key_futures_choosing_a_trading_pair, "bg_tutorial_futures_trading01.gif"))
        list.add(TutorialData(R.string.key_futures_check_the_order_book, "bg_tutorial_futures_trading02.gif"))
        list.add(TutorialData(R.string.key_futures_select_margin_mode, "bg_tutorial_futures_trading03.gif"))
        list.add(TutorialData(R.string.key_futures_set_the_leverage, "bg_tutorial_futures_trading04.gif"))
        list.add(TutorialData(R.string.key_futures_select_a_position_type, "bg_tutorial_futures_trading05.gif"))
        list.add(TutorialData(R.string.key_futures_select_a_order_type, "bg_tutorial_futures_trading06.gif"))
        list.add(TutorialData(R.string.key_futures_specify_quantity, "bg_tutorial_futures_trading07.gif"))
        list.add(TutorialData(R.string.key_futures_place_the_order, "bg_tutorial_futures_trading08.gif"))

    }
}
