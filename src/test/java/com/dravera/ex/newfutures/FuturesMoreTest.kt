/*
 * Drives the Futures tab's "more" menu for a new user and checks where each entry leads.
 * futuresTab logs in and waits until the tab names a USDT contract. more opens the menu and picks
 * an entry by its text. webUrl follows the WebActivity an entry starts and returns the address its
 * WebView last loaded. The preferences test checks that the Hawk unit and the price protection
 * flag change, and that the open trade tab follows the new unit without being reopened.
 */
package com.dravera.ex.newfutures

import android.webkit.WebView
import android.widget.TextView
import com.dravera.ex.R
import com.dravera.ex.deal.TradeSteps
import com.dravera.ex.deal.TradeSteps.WAIT
import com.dravera.ex.deal.TradeSteps.awaitFragment
import com.dravera.ex.deal.TradeSteps.pick
import com.dravera.ex.deal.TradeSteps.text
import com.dravera.ex.index.MainActivity
import com.dravera.ex.index.coupons.CouponsActivity
import com.dravera.ex.person_center.others.WebActivity
import com.dravera.ex.support.Login
import com.dravera.ex.support.ProgramTest
import com.dravera.ex.support.Screens
import com.dravera.ex.tools.utils.SpUtilsKey
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The futures tab's "more" menu: Preferences stored and applied to the trade screen; the
 * contract's info page, the Copy trading tab's web page, the tutorial and the coupon entry.
 */
class FuturesMoreTest : ProgramTest() {

    private fun futuresTab(): Pair<MainActivity, NewFuturesFragment> {
        Login.newUser()
        val main = Screens.toMain()
        Screens.click(Screens.view(main, R.id.rb_future))
        val f = awaitFragment(main, NewFuturesFragment::class.java)
        Screens.waitUntil({ text(f.view!!.findViewById(R.id.tv_name)).contains("USDT") }, WAIT, "a contract on the futures tab")
        return main to f
    }

    private fun more(f: NewFuturesFragment, item: Int) {
        Screens.click(f.view!!.findViewById(R.id.iv_right_02))
        // Picks the menu entry whose text matches the given string resource.
        pick(f.getString(item))
    }

    private fun webUrl(): String {
        val web = Screens.follow(WebActivity::class.java, WAIT)
        // Takes the first WebView in the activity's window; its shadow records the last URL passed
        // to it.
        return shadowOf(Screens.first(web.window.decorView, WebView::class.java)).lastLoadedUrl
    }

    @Test
    fun preferencesAreStoredAndTheTradeScreenFollows() {
        // Starts in contract units, so the quantity hint shows no USDT before the change.
        Hawk.put("futures_contract_unit", NumType.Cont.typeFlag)
        val (main, f) = futuresTab()
        // Read before the toggle, so the assertion below checks that a single tap flips it.
        val protection = SpUtilsKey.getFutureConfigPriceProtection()
        val qty = f.view!!.findViewById<TextView>(R.id.tv_percent_num_hint)
        assertFalse(text(qty), text(qty).contains("USDT"))
        more(f, R.string.key_spot_setting_more_futures_settings)
        val s = Screens.follow(FuturesTradeSettingsActivity::class.java, WAIT)
        Screens.click(Screens.view(s, R.id.ll_contract_unit))
        pick("USDT")
        Screens.click(Screens.view(s, R.id.iv_price_protection))
        Screens.shot(s, File("/tmp/futures-preferences.png"))
        assertEquals(!protection, SpUtilsKey.getFutureConfigPriceProtection())
        s.onBackPressed()
        // Hands the settings screen's result back to the main screen, as leaving the screen would.
        Screens.returnResult(s)

        // Picking USDT stores the quote-unit flag.
        assertEquals(NumType.Quote.typeFlag, Hawk.get<Int>("futures_contract_unit"))
        // the quantity field's title now names the quote unit
        assertTrue(text(qty), text(qty).contains("USDT"))
        Screens.shot(main, File("/tmp/futures-tab.png"))
    }

    @Test
    fun couponInfoAndCopyTradingPages() {
        val (main, f) = futuresTab()
        more(f, R.string.key_futures_otc_common_currency_details)
        assertTrue(webUrl().contains("/futures-information?symbol="))

        // Page 2 of the tab's content pager holds the Copy trading button.
        f.vpContent!!.currentItem = 2
        Screens.idle()
        Screens.click(main.findViewById(R.id.bt_copy_trading))
        assertTrue(webUrl().contains("/copy-trading"))

        more(f, R.string.key_futures_otc_contract_newuser_guide)
        // The tutorial entry opens a dialog rather than a screen; the dialog is dismissed so the
        // next menu tap reaches the tab.
        assertTrue(TradeSteps.dialogShowing())
        Screens.latestDialog().dismiss()

        more(f, R.string.key_futures_voucher_coupons)
        Screens.follow(CouponsActivity::class.java, WAIT)
    }
}
