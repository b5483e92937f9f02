/*
 * Places futures orders for a new user by calling the order endpoint directly with HttpProxy, then
 * opens the records screen as a user does and checks the order history and position history. call
 * sends one request and waits until its body arrives. market builds the market order and trims the
 * quotes around the answer to get the order id. records walks the Futures tab, more, Records and
 * the tab at the given index, then finds that tab's list by adapter class once it shows a data
 * row. user credits 1000 futures USDT, which both tests need before ordering.
 */
package com.dravera.ex.newfutures

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.R
import com.dravera.ex.deal.TradeSteps
import com.dravera.ex.newfutures.record.NewFuturesRecordActivity
import com.dravera.ex.newfutures.record.order.NewFuturesOrderHistoryAdapter
import com.dravera.ex.newfutures.record.order.details.FuturesOrderDetailsActivity
import com.dravera.ex.newfutures.record.position.NewFuturesPositionHistoryAdapter
import com.dravera.ex.support.Login
import com.dravera.ex.support.ProgramTest
import com.dravera.ex.support.Screens
import com.dravera.ex.tools.utils.Constants
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.AssetsArea

/**
 * Futures records, opened from the Futures tab's "more" menu: the user's market
 * order, placed as the trade screen places it, is listed in the records' order history; tapping it
 * opens its detail with the fills.
 */
class FuturesRecordsTest : ProgramTest() {

    private fun call(url: String, method: HttpMethod, params: Map<String, Any?>): String {
        var answer: String? = null
        // POST sends the map as a JSON body; other methods do not ask for a JSON request.
        HttpProxy.createBuilder().setUrl(url).setMthod(method).setMapObject(params).setJsonRequest(method == HttpMethod.POST)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) { answer = t }
                // A failed request fails the test with the URL and the server's message.
                override fun onFailed(msg: String) { throw AssertionError("$url: $msg") }
                override fun onComplete() {}
            }).build().executeIt()
        // Polls for up to 8 seconds; answer stays null until onNext runs.
        Screens.waitUntil({ answer != null }, 8000, url)
        return answer!!
    }

    /**
     * Walks the view tree depth first and collects every shown RecyclerView, since each record tab
     * holds its own list.
     */
    private fun lists(v: View, out: MutableList<RecyclerView>) {
        if (v is RecyclerView && v.isShown) out.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) lists(v.getChildAt(i), out)
    }

    /** A logged-in user with futures USDT. */
    private fun user() {
        val user = Login.newUser()
        AssetsArea.credit(Login.account(user), AssetsArea.FUTURES, "USDT", 1000.0)
    }

    /** A market order of 100 contracts BTC_USDT (side 1 open long, 4 close long); returns its id. */
    private fun market(side: Int): String = call(Constants.NEW_FUTURES_TO_ORDER, HttpMethod.POST, mapOf("symbol" to "BTC_USDT",
        "side" to side, "vol" to 100, "orderType" to 5, "leverage" to 10, "openType" to 1)).trim('"')

    /**
     * The records as a user opens them: Futures tab, "more", Records, then the tab at this index;
     * waits for that tab's list (adapter of the class) to show data rows.
     */
    private fun records(tab: Int, adapter: Class<*>): Pair<android.app.Activity, RecyclerView> {
        val main = Screens.toMain()
        Screens.click(Screens.view(main, R.id.rb_future))
        val f = TradeSteps.awaitFragment(main, NewFuturesFragment::class.java)
        Screens.waitUntil({ TradeSteps.text(f.view!!.findViewById(R.id.tv_name)).contains("BTC") }, 10000, "BTC_USDT on the futures tab")
        Screens.click(f.view!!.findViewById(R.id.iv_right_02))
        TradeSteps.pick(main.getString(R.string.key_futures_settings_record))
        val a = Screens.follow(NewFuturesRecordActivity::class.java, 10000)
        // Waits until the tab row has more tabs than the index, so the tap below hits an existing
        // tab.
        Screens.waitUntil({ (Screens.view<RecyclerView>(a, R.id.tb_title).adapter?.itemCount ?: 0) > tab }, 10000, "the record tabs")
        Screens.click(Screens.row(Screens.view(a, R.id.tb_title), tab))
        var list: RecyclerView? = null
        // Rebuilds the collection of shown lists on each poll, since the tab pages and their lists
        // appear after the tap.
        Screens.waitUntil({
            val l = ArrayList<RecyclerView>(); lists(a.window.decorView, l)
            // a data row, not the empty row the adapter shows before the answer
            list = l.firstOrNull { rv -> adapter.isInstance(rv.adapter) && TradeSteps.rows(rv).any { it.findViewById<View>(R.id.ll_empty_parent) == null } }
            list != null
        }, 10000, "the list of " + adapter.simpleName)
        return a to list!!
    }

    @Test
    fun aMarketOrderInTheHistoryAndItsDetail() {
        user()
        val id = market(1)
        // Tab 1 of the records screen holds the order history.
        val (_, list) = records(1, NewFuturesOrderHistoryAdapter::class.java)
        // the row opens its detail once the page knows the contract (until then it tells an error)
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // Taps the first row again on each poll until an activity start is queued;
        // peekNextStartedActivity leaves the intent in the queue.
        Screens.waitUntil({
            Screens.click(TradeSteps.rows(list)[0])
            org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() != null
        }, 8000, "the order's detail to open")
        val d = Screens.follow(FuturesOrderDetailsActivity::class.java, 8000)
        Screens.idle(500)
        val shown = Screens.view<TextView>(d, R.id.tv_order_id).text.toString()
        // The detail's order id must contain the id the order endpoint returned.
        assertTrue("detail shows order $id, was $shown", shown.contains(id))
    }

    /** A closed position's PnL card from the position history, with the user's referral code. */
    @Test
    fun aClosedPositionsPnlCard() {
        user()
        // Opening with side 1 and closing with side 4, both for 100 contracts, leaves one closed
        // position for the position history on tab 2.
        market(1)
        market(4)
        val (_, list) = records(2, NewFuturesPositionHistoryAdapter::class.java)
        Screens.click(TradeSteps.rows(list)[0].findViewById(R.id.iv_share))
        val card = Screens.latestDialog()
        assertTrue(card.isShowing)
        // Reads the user's invite code from the invite endpoint, to compare it with the code shown
        // on the card.
        val code = org.json.JSONObject(call(Constants.URL_INVITE_DETAIL, HttpMethod.GET, mutableMapOf())).getString("invite_code")
        Screens.waitUntil({ card.findViewById<TextView>(R.id.tv_referral_code).text.toString() == code }, 8000, "the referral code")
        // The card names the contract without the underscore, so its name starts with BTCUSDT.
        assertTrue(card.findViewById<TextView>(R.id.tv_name).text.toString().startsWith("BTCUSDT"))
    }
}
