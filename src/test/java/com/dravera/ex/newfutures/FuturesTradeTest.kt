/*
 * Trades futures through the Futures tab for a user created per test, and checks each step both on
 * screen and in FuturesTradeArea's record of orders, positions, stops and leverage. user
 * registers, credits and logs in the account, then stores it in me, which futuresTab needs in
 * order to wait for that user's socket streams; user must therefore run first. v and type reach
 * views anywhere in the tab's tree. openLong and marketLong place a long and wait for the answer,
 * addTenUsdtMargin drives the adjust margin dialog, and await adds the current toast, orders and
 * positions to a timeout's message. The tall screen qualifier keeps the positions list laid out
 * below the order form.
 */
package com.dravera.ex.newfutures

import android.view.View
import com.dravera.ex.R
import com.dravera.ex.deal.TradeSteps
import com.dravera.ex.deal.TradeSteps.WAIT
import com.dravera.ex.deal.TradeSteps.awaitFragment
import com.dravera.ex.deal.TradeSteps.clearToasts
import com.dravera.ex.deal.TradeSteps.dialog
import com.dravera.ex.deal.TradeSteps.pick
import com.dravera.ex.deal.TradeSteps.rowsWith
import com.dravera.ex.deal.TradeSteps.text
import com.dravera.ex.index.MainActivity
import com.dravera.ex.support.Login
import com.dravera.ex.support.ProgramTest
import com.dravera.ex.support.Screens
import com.dravera.ex.widget.dialog.bottom.custom.FuturesAdjustMarginDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesMarginAdjustmentHistoryDialog
import androidx.viewpager.widget.ViewPager
import com.valdanix.meet.edittext.CustomTextInput2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import standin.Accounts
import standin.AssetsArea
import standin.FuturesSocket
import standin.FuturesTradeArea
import standin.StandIn

/** Futures trading through the Futures tab: orders, positions, open orders. */
@Config(qualifiers = "w360dp-h1400dp")   // tall enough to show the position under the order form
class FuturesTradeTest : ProgramTest() {

    private fun user(usdt: Double): Accounts.User {
        // nanoTime makes each e-mail unique, so a test never meets an account left by another
        // test.
        val u = Accounts.register("fut" + System.nanoTime() + "@mail.example", null, Login.PASSWORD)
        AssetsArea.credit(u, AssetsArea.FUTURES, "USDT", usdt)
        Login.logIn(u)
        // Kept for futuresTab, which waits for this user's streams; reading it before any call to
        // user throws Kotlin's UninitializedPropertyAccessException.
        me = u
        return u
    }

    private lateinit var me: Accounts.User

    /**
     * The current last price of BTC_USDT, used to set limit and take-profit prices relative to it.
     */
    private fun price(): Double = StandIn.market().lastPrice(StandIn.market().contract("BTC_USDT"), System.currentTimeMillis())

    private fun futuresTab(): Pair<MainActivity, NewFuturesFragment> {
        val main = Screens.toMain()
        Screens.click(Screens.view(main, R.id.rb_future))
        val f = awaitFragment(main, NewFuturesFragment::class.java)
        // The price field fills once the tab has market data, which may take up to three times the
        // usual wait.
        Screens.waitUntil({ v<CustomTextInput2>(f, R.id.et_price_limit).getText().isNotEmpty() }, 3 * WAIT, "the BTC_USDT price on the Futures tab")
        // the order, position and asset pushes reach the tab once its socket has the user's streams
        Screens.waitUntil({ FuturesSocket.userStreams(me.id) }, WAIT, "the user's futures streams")
        return main to f
    }

    private fun <T : View> v(f: NewFuturesFragment, id: Int): T =
        TradeSteps.all(f.view!!, View::class.java).firstOrNull { it.id == id } as T? ?: throw AssertionError("no view " + f.resources.getResourceEntryName(id))

    private fun type(f: NewFuturesFragment, id: Int, s: String) {
        v<CustomTextInput2>(f, id).setText(s)
        Screens.idle()
    }

    /**
     * Behaves like Screens.waitUntil, but on timeout rethrows with the last toast and the user's
     * open orders and positions, so a failure shows what the trade side held.
     */
    private fun await(what: String, u: Accounts.User, cond: () -> Boolean) = try {
        Screens.waitUntil(cond, WAIT, what)
    } catch (e: AssertionError) {
        throw AssertionError(e.message + " (toast '" + Screens.toast() + "'; orders " + FuturesTradeArea.openOrders(u) + "; positions " + FuturesTradeArea.positions(u) + ")")
    }

    /** Types the quantity, taps Open long and confirms; waits for the stand-in's answer. */
    private fun openLong(f: NewFuturesFragment, qty: String, done: () -> Boolean) {
        // Clears old toasts, so a toast left from an earlier order is not taken as this order's
        // answer.
        clearToasts()
        type(f, R.id.et_num, qty)
        Screens.idle(1100)
        Screens.click(v(f, R.id.tv_operation_top))
        // A toast straight after the tap means the form refused the order, so no confirm dialog is
        // expected.
        if (Screens.toast().isNotEmpty()) return
        Screens.click(dialog().findViewById(R.id.tv_confirm_dialog_confirm))
        // Ends on done or on any toast, so a refused order does not wait the full time; callers
        // then check which of the two happened.
        Screens.waitUntil({ done() || Screens.toast().isNotEmpty() }, WAIT, "the order's answer")
    }

    /** A limit order rests in Open orders and is cancelled; a market order opens a position. */
    @Test
    fun placesLimitAndMarketOrders() {
        val u = user(1000.0)
        val (main, f) = futuresTab()
        // Sets a limit price at 80% of the last price, for example 48000.0 when the last price is
        // 60000.0, so the long rests as an open order.
        type(f, R.id.et_price_limit, "%.1f".format(price() * 0.8))
        openLong(f, "100") { FuturesTradeArea.openOrders(u).size == 1 }
        assertEquals(1, FuturesTradeArea.openOrders(u).size)
        Screens.waitUntil({ rowsWith(f.view!!, R.id.tv_cancel).size == 1 }, WAIT, "the order in Open orders")

        // done never holds here, so only the refusal toast ends the wait.
        openLong(f, "100000") { false }             // far more than the balance's margin allows
        assertTrue(Screens.toast(), Screens.toast().contains(main.getString(R.string.key_futures_close_position_insufficient_available_margin)))
        assertEquals(1, FuturesTradeArea.openOrders(u).size)

        marketLong(main, f, u, "100")
        val pos = FuturesTradeArea.positions(u).single()
        assertEquals(100.0, (pos["totalVol"] as Number).toDouble(), 1e-9)
        val row = { rowsWith(f.view!!, R.id.tv_flash_close).firstOrNull() }
        Screens.waitUntil({ row() != null && text(row()!!.findViewById(R.id.tv_liq_price)).isNotEmpty() }, WAIT, "the position in Positions")
        val liq = (pos["liqPri"] as Number).toDouble()
        // Compares the first three digits: a liquidation price of 54321.7 formats as "54322", so
        // the row's "54,321.7" with commas removed must start with "543".
        assertTrue(text(row()!!.findViewById(R.id.tv_liq_price)), text(row()!!.findViewById(R.id.tv_liq_price)).replace(",", "").startsWith("%.0f".format(liq).substring(0, 3)))
        TradeSteps.shot(main, "futures_position")

        // the Open orders tab refreshes its list when it is shown
        TradeSteps.all(f.view!!, ViewPager::class.java).first { it.adapter?.count == 3 }.currentItem = 1
        Screens.idle()
        Screens.click(rowsWith(f.view!!, R.id.tv_cancel).single().findViewById(R.id.tv_cancel))
        await("the order cancelled", u) { FuturesTradeArea.openOrders(u).isEmpty() && rowsWith(f.view!!, R.id.tv_cancel).isEmpty() }
    }

    /** Adds 10 USDT of margin to the position's row through the adjust margin dialog, until the stand-in holds it. */
    private fun addTenUsdtMargin(u: Accounts.User, row: () -> View) {
        // The margin before the change, to compare against once the adjustment lands.
        val im = (FuturesTradeArea.positions(u).single()["im"] as Number).toDouble()
        Screens.click(row().findViewById(R.id.ll_margin))
        Screens.waitUntil({ TradeSteps.dialogShowing() && dialog() is FuturesAdjustMarginDialog }, WAIT, "the adjust margin dialog")
        // the maximum shown first: the amount is kept against it when a balance push arrives
        Screens.waitUntil({ (text(dialog().findViewById(R.id.tv_max_adjust)).replace(",", "").toDoubleOrNull() ?: 0.0) > 10 }, WAIT, "the maximum to add")
        dialog().findViewById<com.dravera.ex.view.bic.FunInputView2>(R.id.et_qty).setEditTextContent("10")
        Screens.idle()
        Screens.click(dialog().findViewById(R.id.tv_confirm_dialog_confirm))
        // Waits for im to exceed the old margin by more than 9.99, which allows for rounding of
        // the 10 added.
        await("10 USDT more margin", u) { (FuturesTradeArea.positions(u).single()["im"] as Number).toDouble() > im + 9.99 }
    }

    private fun marketLong(main: MainActivity, f: NewFuturesFragment, u: Accounts.User, qty: String) {
        // Switches the order type to market before placing, so the long fills and opens a
        // position.
        Screens.click(v(f, R.id.ll_entrust_price_type))
        pick(main.getString(R.string.key_futures_market))
        openLong(f, qty) { FuturesTradeArea.positions(u).isNotEmpty() }
    }

    /** Margin mode and leverage of the long side changed through their dialog. */
    @Test
    fun changesMarginModeAndLeverage() {
        val u = user(1000.0)
        val (_, f) = futuresTab()
        Screens.click(v(f, R.id.ll_long_margin_leverage))
        val d = dialog()
        Screens.click(d.findViewById(R.id.rb_cross))
        // With cross margin chosen first, five taps of iv_reduce bring the long side's leverage to
        // the 15 checked below.
        repeat(5) { Screens.click(d.findViewById(R.id.iv_reduce)) }
        Screens.click(d.findViewById(R.id.tv_confirm_dialog_confirm))
        // The first value from leverage(u, "BTC_USDT", 1) is checked as 15, and the second is
        // expected to be 2 after the cross choice.
        Screens.waitUntil({ FuturesTradeArea.leverage(u, "BTC_USDT", 1)[0] == 15 }, WAIT, "the new leverage at the stand-in")
        assertEquals(2, FuturesTradeArea.leverage(u, "BTC_USDT", 1)[1])
        Screens.waitUntil({ text(v(f, R.id.tv_long_margin_leverage)).contains("15") }, WAIT, "15X on the tab")
    }

    /** A position: margin added, TP/SL set, PnL detail shown, then flash-closed. */
    @Test
    fun managesAPosition() {
        val u = user(1000.0)
        val (main, f) = futuresTab()
        marketLong(main, f, u, "100")
        val row = { rowsWith(f.view!!, R.id.tv_flash_close).single() }
        Screens.waitUntil({ rowsWith(f.view!!, R.id.tv_flash_close).size == 1 }, WAIT, "the position in Positions")
        addTenUsdtMargin(u, row)

        Screens.click(row().findViewById(R.id.tv_tp_sl))
        Screens.waitUntil({ TradeSteps.dialogShowing() && dialog().findViewById<View>(R.id.et_tp_content) != null }, WAIT, "the TP/SL dialog")
        // A take-profit 20% above the last price, formatted to one decimal.
        val tp = "%.1f".format(price() * 1.2)
        dialog().findViewById<com.dravera.ex.view.bic.input.float_input.FunFloatInputView>(R.id.et_tp_content).setEditTextContent(tp)
        Screens.idle()
        Screens.click(dialog().findViewById(R.id.tv_position_confirm))
        await("the TP order at the stand-in", u) { FuturesTradeArea.stops(u).size == 1 }
        // The stored take-profit price must match the typed one within 0.01.
        assertEquals(tp.toDouble(), (FuturesTradeArea.stops(u).single()["takeProfitPrice"] as Number).toDouble(), 0.01)

        // the PnL detail: the position's trading fee from the stand-in
        Screens.click(row().findViewById(R.id.tv_unrealized_pnl_position_flag))
        Screens.waitUntil({ TradeSteps.dialogShowing() && text(dialog().findViewById(R.id.tv_trading_fee)).isNotEmpty() }, WAIT, "the PnL detail")
        dialog().dismiss()

        Screens.click(row().findViewById(R.id.tv_flash_close))
        // Flash close asks for confirmation; the position must then vanish both from
        // FuturesTradeArea and from the Positions list.
        Screens.click(dialog().findViewById(R.id.tv_confirm_dialog_confirm))
        await("the position closed", u) { FuturesTradeArea.positions(u).isEmpty() && rowsWith(f.view!!, R.id.tv_flash_close).isEmpty() }
    }

    /** The margin history shows the position's new liquidation price after the page was refreshed. */
    @Test
    fun marginHistoryFollowsThePositionAfterARefresh() {
        val u = user(1000.0)
        val (main, f) = futuresTab()
        marketLong(main, f, u, "100")
        val row = { rowsWith(f.view!!, R.id.tv_flash_close).single() }
        Screens.waitUntil({ rowsWith(f.view!!, R.id.tv_flash_close).size == 1 }, WAIT, "the position in Positions")
        Screens.click(row().findViewById(R.id.tv_margin_price_flag))
        // Looks up the newest margin history dialog among all shown dialogs on each call, so it
        // still finds it after other dialogs open above it.
        val history = { org.robolectric.shadows.ShadowDialog.getShownDialogs().filterIsInstance<FuturesMarginAdjustmentHistoryDialog>().lastOrNull() }
        Screens.waitUntil({ history()?.isShowing == true }, WAIT, "the margin history")
        // Reads the number before the first space with commas removed, so "54,321.5 USDT" gives
        // 54321.5; it gives 0.0 when that fails.
        val shown = { text(history()!!.findViewById(R.id.tv_price)).substringBefore(" ").replace(",", "").toDoubleOrNull() ?: 0.0 }
        val before = shown()
        f.onPageRefresh()                       // what pulling the page down does: the positions are read again
        // Gives the refreshed positions time to load before the margin changes.
        Screens.idle(2000)

        addTenUsdtMargin(u, row)
        val liq = (FuturesTradeArea.positions(u).single()["liqPri"] as Number).toDouble()
        // Adding margin must move the liquidation price by more than 1 from what the history first
        // showed; otherwise the last wait could pass without any update.
        assertTrue("liq $before -> $liq", Math.abs(liq - before) > 1)
        assertTrue(history()!!.isShowing)
        // The history dialog, still open, must come to show the new liquidation price within 0.5.
        Screens.waitUntil({ Math.abs(shown() - liq) < 0.5 }, WAIT, "the liquidation price $liq in the margin history")
    }
}
