/*
 * Reaches the futures calculator the way a user does, from the Futures tab's more menu after
 * logging in a new user, and checks its PnL results for a long. The contract unit is stored in
 * Hawk before the tab opens, so the quantity is read as contracts. The calculate button's text
 * colour while the fields are empty is kept as the off colour and compared after each field is
 * filled. Launched directly without a symbol, the calculator must close with the error toast.
 */
package com.dravera.ex.newfutures

import android.widget.TextView
import com.dravera.ex.R
import com.dravera.ex.deal.TradeSteps.WAIT
import com.dravera.ex.deal.TradeSteps.awaitFragment
import com.dravera.ex.deal.TradeSteps.pick
import com.dravera.ex.deal.TradeSteps.text
import com.dravera.ex.newfutures.calculator.FuturesCalculatorActivity
import com.dravera.ex.support.Login
import com.dravera.ex.support.ProgramTest
import com.dravera.ex.support.Screens
import com.dravera.ex.view.bic.input.float_input.UnitFloatInputView
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Futures calculator, opened from the Futures tab's "more" menu: the PnL tab
 * with the user's numbers against the contract the stand-in serves, at the tab's default 20x;
 * an empty field leaves the calculate button off.
 */
class FuturesCalculatorTest : ProgramTest() {

    @Test
    fun pnlOfALongFromTheUsersNumbers() {
        // Quantities count contracts, so 500 below means 500 contracts, not 500 USDT.
        Hawk.put("futures_contract_unit", NumType.Cont.typeFlag)
        Login.newUser()
        val main = Screens.toMain()
        Screens.click(Screens.view(main, R.id.rb_future))
        val f = awaitFragment(main, NewFuturesFragment::class.java)
        Screens.waitUntil({ text(f.view!!.findViewById(R.id.tv_name)).contains("BTC") }, WAIT, "BTC_USDT on the futures tab")
        Screens.click(f.view!!.findViewById(R.id.iv_right_02))
        pick(main.getString(R.string.key_futures_contarct_calculator))
        val a = Screens.follow(FuturesCalculatorActivity::class.java, WAIT)

        val entry = Screens.view<UnitFloatInputView>(a, R.id.et_avg_entry_price)
        val close = Screens.view<UnitFloatInputView>(a, R.id.et_avg_close_price)
        val qty = Screens.view<UnitFloatInputView>(a, R.id.et_qty_price)
        val button = Screens.view<TextView>(a, R.id.bt_to_calculator)
        // Taken while every field is still empty, so this is the off colour.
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
        // BTC_USDT: face value 0.0001 BTC; 500 contracts = 0.05 BTC, 20x
        assertEquals("150.0000 USDT", Screens.view<TextView>(a, R.id.tv_pnl).text.toString())
        // Margin is 60000 × 0.05 / 20 = 150 USDT; it equals the PnL only for these particular
        // numbers.
        assertEquals("150.0000 USDT", Screens.view<TextView>(a, R.id.tv_margin).text.toString())
        // 1.8 USDT is 0.06% of the 3000 USDT opening value, which is 60000 × 0.05.
        assertEquals("1.8000 USDT", Screens.view<TextView>(a, R.id.tv_taker_fee).text.toString())
    }

    @Test
    fun withoutASymbolTheCalculatorClosesWithAnError() {
        val a = Screens.launch(FuturesCalculatorActivity::class.java)
        // Launched with no symbol, the activity finishes at once and shows the error string as a
        // toast.
        assertTrue(a.isFinishing)
        assertEquals(a.getString(R.string.error), Screens.toast())
    }
}
