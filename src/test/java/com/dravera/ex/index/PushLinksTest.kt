/*
 * Test that opens push notifications the way OneSignal would and checks where the app lands. open
 * builds a notification whose additional data carries mobileLinkParams with an actionType and an
 * actionData. It passes that notification to the opened handler MainActivity registered, which it
 * reads by reflection from OneSignal's private static field. lands then waits for the expected
 * activity, and tab for the expected bottom tab. All routes run in one sequence on a single
 * MainActivity, so the tab routes come first while it is still on top.
 */
package com.dravera.ex.index

import android.app.Activity
import android.widget.RadioGroup
import com.dravera.ex.R
import com.dravera.ex.core.db.merge.FuturesCoinManager
import com.dravera.ex.core.db.merge.SpotCoinManager
import com.dravera.ex.deal.kline.SpotKChartActivity
import com.dravera.ex.index.coupons.CouponsActivity
import com.dravera.ex.index.earn.home.EarnActivity
import com.dravera.ex.newfutures.kline.NewFuturesKChartActivity
import com.dravera.ex.person_center.asset.recharge.RechargeActivity
import com.dravera.ex.person_center.others.WebActivity
import com.dravera.ex.support.Login
import com.dravera.ex.support.ProgramTest
import com.dravera.ex.support.Screens
import com.onesignal.OSNotification
import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OneSignal
import com.orhanobut.hawk.Hawk
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A push notification opened lands on the screen or tab its route names. */
class PushLinksTest : ProgramTest() {

    /** Opens a notification as OneSignal does: through the handler MainActivity registered. */
    private fun open(type: String, data: String = "{}") {
        // mobileLinkParams holds a JSON string, not a nested object. actionData is parsed from
        // data with org.json, which accepts the single-quoted, unquoted-key form used in the test.
        val extra = JSONObject().put("mobileLinkParams", JSONObject().put("actionType", type).put("actionData", JSONObject(data)).toString())
        // Only getAdditionalData is overridden; everything else keeps its default.
        val note = object : OSNotification() {
            override fun getAdditionalData() = extra
        }
        // Reads the static notificationOpenedHandler by reflection. If MainActivity hasn't
        // registered one yet, the field is null and the cast to a non-null type throws.
        val handler = OneSignal::class.java.getDeclaredField("notificationOpenedHandler").apply { isAccessible = true }.get(null)
        (handler as OneSignal.OSNotificationOpenedHandler).notificationOpened(OSNotificationOpenedResult(note, null))
        Screens.idle()
    }

    private fun lands(cls: Class<out Activity>, type: String, data: String = "{}") {
        // Clears Robolectric's record of started activities before each route.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        open(type, data)
        Screens.follow(cls, 10_000)
    }

    private fun tab(main: MainActivity, id: Int, type: String, data: String) {
        open(type, data)
        // Waits until the bottom RadioGroup has the expected tab's button checked.
        Screens.waitUntil({ Screens.view<RadioGroup>(main, R.id.bnv_main).checkedRadioButtonId == id }, 10_000, "the tab of $type")
    }

    @Test
    fun eachRouteLandsOnItsScreen() {
        Login.newUser()
        val main = StartSteps.toMain()
        // The routes name ETH_USDT, so both coin managers must have loaded that pair before any
        // notification is opened.
        Screens.waitUntil({ SpotCoinManager.instance.queryCoinByName("ETH_USDT") != null && FuturesCoinManager.instance.queryCoinByName("ETH_USDT") != null }, 10_000, "the pairs")

        tab(main, R.id.rb_deal, "spotTrade", "{symbol: 'ETH_USDT'}")
        // The spot route stores its symbol under spot_local. The futures route stores it under
        // futures_new_local, which is checked right after its tab switch.
        Screens.waitUntil({ Hawk.get<String>("spot_local") == "ETH_USDT" }, 10_000, "the pushed spot pair")
        tab(main, R.id.rb_future, "futuresTrade", "{symbol: 'ETH_USDT'}")
        assertEquals("ETH_USDT", Hawk.get<String>("futures_new_local"))
        tab(main, R.id.rb_main, "homePage", "{page: 'Gainers'}")

        lands(WebActivity::class.java, "activity", "{url: 'https://dravera.com/promo'}")
        lands(SpotKChartActivity::class.java, "spotKLine", "{symbol: 'BTC_USDT'}")
        lands(NewFuturesKChartActivity::class.java, "futuresKLine", "{symbol: 'BTC_USDT'}")
        lands(EarnActivity::class.java, "earn")
        lands(CouponsActivity::class.java, "coupon")
        lands(RechargeActivity::class.java, "deposit", "{coin: 'USDT'}")
        // The kickstarter route, given no data, also opens WebActivity.
        lands(WebActivity::class.java, "kickstarter")
    }
}
