package com.dravera.ex.newfutures

import android.content.Intent
import android.widget.TextView
import com.dravera.ex.R
import com.dravera.ex.core.db.futures.coin.FuturesCoinManager
import com.dravera.ex.newfutures.calculator.FuturesCalculatorActivity
import com.dravera.ex.support.ProgramTest
import com.dravera.ex.support.Screens
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.view.bic.input.float_input.UnitFloatInputView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * Futures calculator (issue 13, job 2) through its screen: the PnL tab with the user's numbers
 * against the contract the stand-in serves; an empty field leaves the calculate button off.
 */
class FuturesCalculatorTest : ProgramTest() {

    /** The contract list and tickers stored as the futures tab stores them on its first visit. */
    private fun storeContracts() {
        var done = 0
        fun get(url: String, then: (String) -> Unit) = HttpProxy.createBuilder().setUrl(url).setMthod(HttpMethod.GET)
            .setMap(mutableMapOf()).setCallback(object : ApiCallback {
                override fun onNext(t: String) { then(t); done++ }
                override fun onFailed(msg: String) { throw AssertionError("$url: $msg") }
                override fun onComplete() {}
            }).build().executeIt()
        get(Constants.NEW_FUTURES_PRODUCTS) {
            FuturesCoinManager.getInstance().saveAllFutures(Gson().fromJson(it, object : TypeToken<List<NewFuturesData>>() {}.type))
        }
        get(Constants.NEW_FUTURES_TICKER) {
            FuturesCoinManager.getInstance().saveAllTicker(Gson().fromJson(it, object : TypeToken<List<FuturesTickerData>>() {}.type))
        }
        Screens.waitUntil({ done == 2 }, 8000, "the futures contracts")
    }

    @Test
    fun pnlOfALongFromTheUsersNumbers() {
        storeContracts()
        val a = Screens.launch(Intent(RuntimeEnvironment.getApplication(), FuturesCalculatorActivity::class.java).apply {
            putExtra(FuturesCalculatorActivity.FUTURES_SYMBOL, "BTC_USDT")
            putExtra(FuturesCalculatorActivity.FUTURES_NUM_TYPE, NumType.Cont)
            putExtra(FuturesCalculatorActivity.FUTURES_MARGIN_MODE, MarginMode.Isolated)
            putExtra(FuturesCalculatorActivity.FUTURES_LVG_INFO, 10)
        })
        val entry = Screens.view<UnitFloatInputView>(a, R.id.et_avg_entry_price)
        val close = Screens.view<UnitFloatInputView>(a, R.id.et_avg_close_price)
        val qty = Screens.view<UnitFloatInputView>(a, R.id.et_qty_price)
        val button = Screens.view<TextView>(a, R.id.bt_to_calculator)
        val offColor = button.currentTextColor

        entry.setEditTextContent("60000")
        qty.setEditTextContent("500")
        Screens.idle()
        // the close price is still empty: the button stays off
        assertEquals(offColor, button.currentTextColor)
        close.setEditTextContent("63000")
        Screens.idle()
        assertNotEquals(offColor, button.currentTextColor)

        Screens.click(button)
        // BTC_USDT: face value 0.0001 BTC; 500 contracts = 0.05 BTC, 10x
        assertEquals("150.0000 USDT", Screens.view<TextView>(a, R.id.tv_pnl).text.toString())
        assertEquals("300.0000 USDT", Screens.view<TextView>(a, R.id.tv_margin).text.toString())
        assertEquals("1.8000 USDT", Screens.view<TextView>(a, R.id.tv_taker_fee).text.toString())
        Screens.shot(a, File("/tmp/p13_calculator.png"))
    }
}
