/*
 * Logs a fresh user into the Spot tab on BTC_USDT and works it like a person would: placing,
 * editing and cancelling orders, changing the depth step, preferences, the tutorial and the Funds
 * tab. Every tap is checked against the server side through SpotTradeArea (orders) and AssetsArea
 * (balances), and against the screen through its views. user creates and funds the account,
 * spotTab opens the pair, and limit types an order, taps it and waits for the answer. Prices come
 * from StandIn.market at call time, so orders are placed relative to the current price and checked
 * with tolerances.
 */
package com.dravera.ex.deal

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.dravera.ex.R
import com.dravera.ex.deal.TradeSteps.WAIT
import com.dravera.ex.deal.TradeSteps.all
import com.dravera.ex.deal.TradeSteps.awaitFragment
import com.dravera.ex.deal.TradeSteps.awaitToast
import com.dravera.ex.deal.TradeSteps.clearToasts
import com.dravera.ex.deal.TradeSteps.dialog
import com.dravera.ex.deal.TradeSteps.pick
import com.dravera.ex.deal.TradeSteps.rowsWith
import com.dravera.ex.deal.TradeSteps.text
import com.dravera.ex.deal.record.SpotTradeHistoryActivity
import com.dravera.ex.deal.record.details.OrderDetailsActivity
import com.dravera.ex.index.MainActivity
import com.dravera.ex.newfutures.settings.PercentModeSettingActivity
import com.dravera.ex.support.Login
import com.dravera.ex.support.ProgramTest
import com.dravera.ex.support.Screens
import com.dravera.ex.view.bic.UnitInputView
import com.valdanix.meet.edittext.CustomTextInput2
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.Accounts
import standin.AssetsArea
import standin.SpotTradeArea
import standin.StandIn

/** Spot trading through the Spot tab and its record, settings and funds screens. */
class SpotTradeTest : ProgramTest() {

    private fun user(usdt: Double, btc: Double = 0.0): Accounts.User {
        // nanoTime in the address gives every call its own account, so orders and balances from
        // other tests never mix in.
        val u = Accounts.register("spot" + System.nanoTime() + "@mail.example", null, Login.PASSWORD)
        AssetsArea.credit(u, AssetsArea.SPOT, "USDT", usdt)
        // BTC is credited only for a positive amount.
        if (btc > 0) AssetsArea.credit(u, AssetsArea.SPOT, "BTC", btc)
        Login.logIn(u)
        return u
    }

    /**
     * Read at call time, and the price moves, so two calls can differ; this is why the assertions
     * that use it carry tolerances.
     */
    private fun price(): Double = StandIn.market().price(StandIn.market().pair("BTC_USDT"), System.currentTimeMillis())

    private fun spotTab(): Pair<MainActivity, SpotTradeFragment2> {
        // Storing the pair under spot_local before main opens makes the Spot tab start on
        // BTC_USDT.
        Hawk.put("spot_local", "BTC_USDT")
        val main = Screens.toMain()
        Screens.click(Screens.view(main, R.id.rb_deal))
        val f = awaitFragment(main, SpotTradeFragment2::class.java)
        Screens.waitUntil({ text(f.view!!.findViewById(R.id.tv_name_02)).contains("BTC") }, WAIT, "the BTC_USDT pair on the Spot tab")
        return main to f
    }

    /**
     * A missing id fails with the resource entry name rather than a NullPointerException.
     */
    private fun <T : View> v(f: SpotTradeFragment2, id: Int): T = f.view!!.findViewById<T>(id) ?: throw AssertionError("no view " + f.resources.getResourceEntryName(id))

    private fun type(f: SpotTradeFragment2, id: Int, s: String) {
        // Sets the text directly, then idles so the field's listeners can react before the next
        // step.
        v<CustomTextInput2>(f, id).setText(s)
        Screens.idle()
    }

    /**
     * Orders as the server holds them, keeping only the OPEN ones.
     */
    private fun open(u: Accounts.User) = SpotTradeArea.orders(u).filter { it.status == SpotTradeArea.OPEN }

    /** Types price and amount and taps Buy/Sell; waits for the server's answer (a toast or the order). */
    private fun limit(f: SpotTradeFragment2, u: Accounts.User, price: Double, amount: String) {
        // The count before the tap lets a new order be told apart from older ones.
        val before = SpotTradeArea.orders(u).size
        // Without this, a toast from an earlier order would end the wait below at once.
        clearToasts()
        // Two decimals, for example 51234.567 becomes "51234.57".
        type(f, R.id.et_price, "%.2f".format(price))
        type(f, R.id.et_amount, amount)
        Screens.idle(1100)                          // the button takes one tap a second
        Screens.click(v(f, R.id.tv_buy))
        // Either a new order or any toast ends the wait. A refusal leaves the count unchanged, so
        // callers check which of the two happened.
        Screens.waitUntil({ SpotTradeArea.orders(u).size > before || Screens.toast().isNotEmpty() }, WAIT, "the order's answer")
        // The next call needs the button enabled again.
        Screens.waitUntil({ v<View>(f, R.id.tv_buy).isEnabled }, WAIT, "the buy button back")
    }

    /**
     * A row counts as an open order when it holds a tv_cancel view.
     */
    private fun openRows(f: SpotTradeFragment2): List<View> = rowsWith(f.view!!, R.id.tv_cancel)

    /** Limit and market orders from the Spot tab; too much and too little are refused. */
    @Test
    fun placesLimitAndMarketOrders() {
        val u = user(1000.0)
        val (main, f) = spotTab()
        // 80% of the market price, so the buy rests without filling.
        val low = price() * 0.8
        limit(f, u, low, "0.002")
        assertEquals(1, open(u).size)
        Screens.waitUntil({ openRows(f).size == 1 }, WAIT, "the order in Open orders")
        // Frozen USDT equals price times amount; at a low of 40000 that is 80 USDT, checked within
        // 0.01.
        assertEquals(low * 0.002, AssetsArea.frozen(u, AssetsArea.SPOT, "USDT"), 0.01)

        limit(f, u, low, "1")                      // 1 BTC is far over the 1000 USDT
        // Still one order: a refused order creates nothing on the server.
        assertEquals(1, SpotTradeArea.orders(u).size)
        assertTrue(Screens.toast().isNotEmpty())
        limit(f, u, low, "0.00001")                // under the pair's minimum
        // The toast text is passed as the failure message.
        assertTrue(Screens.toast(), Screens.toast().contains("minimum"))
        assertEquals(1, SpotTradeArea.orders(u).size)

        // a market buy of 100 USDT, then the slider sells half of the BTC bought at a limit
        Screens.click(v(f, R.id.ll_price_type))
        pick(main.getString(R.string.key_futures_market))
        // In market mode the amount is in USDT, which is why the check below divides 100 by the
        // price.
        type(f, R.id.et_amount, "100")
        Screens.idle(1100)
        Screens.click(v(f, R.id.tv_buy))
        Screens.waitUntil({ SpotTradeArea.orders(u).any { it.type == SpotTradeArea.MARKET && it.status == SpotTradeArea.FILLED } }, WAIT, "the market buy filled")
        val btc = AssetsArea.available(u, AssetsArea.SPOT, "BTC")
        // The 0.999 factor takes 0.1% off the coin bought: at a price of 50000, 100 USDT gives
        // 0.002 × 0.999 = 0.001998 BTC. The 0.0001 tolerance absorbs price drift.
        assertEquals(100 / price() * 0.999, btc, 0.0001)
        Screens.click(v(f, R.id.ll_price_type))
        pick(main.getString(R.string.key_futures_limit))
        Screens.click(v(f, R.id.rb_exchange_sale))
        // Waits for a small BTC balance. "0.001998" with its zeros removed is ".1998", length 5,
        // which passes, while "0.00" becomes ".", which does not.
        Screens.waitUntil({ text(v(f, R.id.tv_available)).startsWith("0.00") && text(v(f, R.id.tv_available)).replace("0", "").length > 2 }, WAIT, "the BTC available to sell")
        // 1.2 times the price, so the sell rests.
        type(f, R.id.et_price, "%.2f".format(price() * 1.2))
        slide(v(f, R.id.percent_slide), 0.5f)
        // The slider fills half of the bought BTC; the 0.000002 tolerance allows for the field's
        // rounding.
        assertEquals(btc / 2, v<CustomTextInput2>(f, R.id.et_amount).getText().toDouble(), 0.000002)
        Screens.idle(1100)
        // tv_buy is the action button for either side; after rb_exchange_sale it places the sell.
        Screens.click(v(f, R.id.tv_buy))
        // Two rows are expected: the resting buy at 0.8 and this sell.
        Screens.waitUntil({ open(u).any { it.side == SpotTradeArea.SELL } && openRows(f).size == 2 }, WAIT, "the sell order in Open orders")
        TradeSteps.shot(main, "spot_trade")
    }

    private fun slide(bar: View, at: Float) {
        val t = SystemClock.uptimeMillis()
        // x is that fraction of the bar's width; y is the bar's vertical middle.
        val x = bar.width * at
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.height / 2f, 0))
        // Down and up at the same point 50 ms apart make a tap at that spot, not a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.height / 2f, 0))
        Screens.idle()
    }

    /** The depth step: the order book comes grouped at the step picked, and the step is kept. */
    @Test
    fun changesDepthStep() {
        user(100.0)
        val (_, f) = spotTab()
        // The presenter's list is read again on each poll, so it reflects the book as it updates.
        val bids = f.mvpPresenter.buyDepthBeanList
        // True when every bid is a whole multiple of step within 1e-6. For example, 64250.3 / 0.1
        // = 642503 passes, while 64250.35 / 0.1 = 642503.5 fails.
        fun at(step: Double) = bids.size > 1 && bids.all { Math.abs(it.price / step - Math.round(it.price / step)) < 1e-6 }
        // The default book is finer than 0.1, so at least one price is not a multiple of it.
        Screens.waitUntil({ bids.size > 1 && !at(0.1) }, WAIT, "the book at a step of 0.01")
        Screens.click(v(f, R.id.ll_order_gear))
        pick("0.1")
        Screens.waitUntil({ at(0.1) && text(v(f, R.id.tv_order_gear)) == "0.1" }, WAIT, "the book at a step of 0.1")
        // The chosen step is stored under a key that names the pair.
        assertEquals(0.1, Hawk.get<Double>("SPOT_DEPTH_STEP_BTC_USDT"), 1e-9)
    }

    /** Open orders on the Spot tab: modify one, cancel one, cancel all. */
    @Test
    fun managesOpenOrders() {
        val u = user(1000.0)
        val (_, f) = spotTab()
        val p = price()
        // Three buys at 70%, 75% and 80% of p, all below the market, so all rest.
        for (k in listOf(0.7, 0.75, 0.8)) limit(f, u, p * k, "0.002")
        Screens.waitUntil({ openRows(f).size == 3 }, WAIT, "three open orders")

        Screens.click(openRows(f)[0].findViewById(R.id.iv_edit))
        val d = dialog()
        d.findViewById<UnitInputView>(R.id.et_price).setEditTextContent("%.2f".format(p * 0.6))
        Screens.idle()
        Screens.click(d.findViewById(R.id.tv_confirm_dialog_confirm))
        // The expected price is p × 0.6 rounded to cents: p = 50000.123 gives
        // Math.round(3000007.38) / 100.0 = 30000.07. The 0.011 tolerance allows one cent of
        // difference.
        Screens.waitUntil({ open(u).any { Math.abs(it.price - Math.round(p * 60) / 100.0) < 0.011 } }, WAIT, "the order's new price")

        // Cancels whichever order sits in the second row; the check counts orders, not prices.
        Screens.click(openRows(f)[1].findViewById(R.id.tv_cancel))
        Screens.waitUntil({ open(u).size == 2 && openRows(f).size == 2 }, WAIT, "one order cancelled")

        // The cancel-all button is found by id among every TextView in the fragment.
        Screens.click(all(f.view!!, TextView::class.java).first { it.id == R.id.tv_cancel_all })
        Screens.waitUntil({ open(u).isEmpty() && openRows(f).isEmpty() }, WAIT, "all orders cancelled")
        assertEquals(0.0, AssetsArea.frozen(u, AssetsArea.SPOT, "USDT"), 1e-9)
        // With every order cancelled, nothing stays frozen and all 1000 USDT are available again.
        assertEquals(1000.0, AssetsArea.available(u, AssetsArea.SPOT, "USDT"), 1e-9)
    }

    /** Order history with an order's deals, and the trade history. */
    @Test
    fun showsOrderAndTradeHistory() {
        val u = user(1000.0)
        val (_, f) = spotTab()
        // A buy above the market crosses and fills at once, leaving no open row.
        limit(f, u, price() * 1.2, "0.001")       // crosses: fills at once
        limit(f, u, price() * 0.7, "0.001")
        // The only open row is the buy at 0.7.
        Screens.click(openRows(f)[0].findViewById(R.id.tv_cancel))
        Screens.waitUntil({ open(u).isEmpty() }, WAIT, "the resting order cancelled")

        Screens.click(all(v<View>(f, R.id.ll_slide_type_parent), ImageView::class.java).last())   // the record icon under the tabs
        val h = Screens.follow(SpotTradeHistoryActivity::class.java, WAIT)
        val pager = all(h.window.decorView, ViewPager::class.java).first()
        // Page 1 of the history pager holds orders; page 2, used below, holds trades.
        pager.currentItem = 1
        Screens.waitUntil({ rowsWith(h.window.decorView, R.id.tv_product_code).size >= 2 }, WAIT, "two orders in the order history")
        val filled = SpotTradeArea.orders(u).first { it.status == SpotTradeArea.FILLED }
        // Picks the order row whose text, with commas removed, contains the filled order's price
        // to two decimals.
        Screens.click(rowsWith(h.window.decorView, R.id.tv_product_code).first { r -> all(r, TextView::class.java).any { it.text.toString().replace(",", "").contains("%.2f".format(filled.price)) } })
        val details = Screens.follow(OrderDetailsActivity::class.java, WAIT)
        Screens.waitUntil({ all(details.window.decorView, TextView::class.java).any { it.text.contains("0.001") } }, WAIT, "the order's deal")
        details.finish()
        Screens.idle()

        pager.currentItem = 2
        // isShown skips views on pager pages that are not on screen.
        Screens.waitUntil({ all(h.window.decorView, TextView::class.java).any { it.isShown && it.text.contains("0.001") } }, WAIT, "the trade in the trade history")
        TradeSteps.shot(h, "spot_history")
    }

    /** Preferences: the blocks instead of the slider, and the chart's place, kept and applied. */
    @Test
    fun keepsTradePreferences() {
        user(100.0)
        val (main, f) = spotTab()
        Screens.click(v(f, R.id.iv_right_02))
        pick(main.getString(R.string.key_spot_setting_more_spot_settings))
        val s = Screens.follow(SpotTradeSettingsActivity::class.java, WAIT)
        Screens.click(Screens.view(s, R.id.ll_percent_setting))
        val mode = Screens.follow(PercentModeSettingActivity::class.java, WAIT)
        Screens.click(Screens.view(mode, R.id.ll_block_parent))
        mode.onBackPressed()
        Screens.returnResult(mode)
        // Block mode is stored as false; the default is true, so a missing key fails.
        assertEquals(false, Hawk.get("trade_percent_config", true))
        // The settings' second page holds the chart-position choice tapped next.
        all(s.window.decorView, ViewPager::class.java).first().currentItem = 1
        Screens.idle()
        Screens.click(Screens.view(s, R.id.ll_bottom))
        s.onBackPressed()
        Screens.returnResult(s)
        assertEquals("Bottom", Hawk.get<Any>("trade_kline_pos").toString())
        // Back on the Spot tab the saved choice is applied: blocks are shown and the slider is
        // not.
        assertEquals(View.VISIBLE, v<View>(f, R.id.percent_block).visibility)
        assertTrue(v<View>(f, R.id.percent_slide).visibility != View.VISIBLE)
    }

    /** The More menu's tutorial shows its pictures (GIFs, loaded as such). */
    @Test
    fun tutorialShowsItsPictures() {
        val (_, f) = spotTab()
        Screens.click(v(f, R.id.iv_right_02))
        pick(f.getString(R.string.key_futures_otc_contract_newuser_guide))
        // The first tutorial row in the dialog that More opens.
        val img = rowsWith(dialog().window!!.decorView, R.id.iv_item_img).first().findViewById<ImageView>(R.id.iv_item_img)
        // Glide must decode the picture as a GifDrawable, not as a still image.
        Screens.waitUntil({ img.drawable is GifDrawable }, WAIT, "the tutorial's first picture")
    }

    /** The Funds tab: the pair's coins with their balances. */
    @Test
    fun fundsTabShowsThePairsCoins() {
        user(500.0, 0.25)
        val (main, f) = spotTab()
        // Among the fragment's pagers, the one with two pages holds Funds at index 1.
        all(f.view!!, ViewPager::class.java).first { it.adapter?.count == 2 }.currentItem = 1
        // isShown skips hidden copies of the same row views.
        Screens.waitUntil({ all(f.view!!, TextView::class.java).any { it.isShown && it.id == R.id.tv_total_quantity && it.text.contains("0.25") } }, WAIT, "the BTC balance in Funds")
        assertTrue(all(f.view!!, TextView::class.java).any { it.id == R.id.tv_total_quantity && it.text.contains("500") })
        TradeSteps.shot(main, "spot_funds")
    }
}
