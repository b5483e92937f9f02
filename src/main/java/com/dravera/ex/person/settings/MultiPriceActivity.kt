/*
 * Shows a list of display currencies and switches the app's price type when the user taps a
 * different one. The choice is saved with Hawk, set on App and announced with a CHANGE_CURRENCY
 * EventBus message before the screen closes.
 */
package com.dravera.ex.person.settings

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.NewBaseListActivity
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.person_center.others.CurrencyAdapter
import com.dravera.ex.tools.utils.PriceType
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.base.IViewBase
import com.orhanobut.hawk.Hawk
import org.greenrobot.eventbus.EventBus

/**
 * 本地法币界面
 */
@CreatePresenter(BasePresenter::class)
class MultiPriceActivity :
    NewBaseListActivity<IViewBase, BasePresenter<IViewBase>, PriceType, CurrencyAdapter.MyViewHolder, CurrencyAdapter>() {

    private val allPriceType = mutableListOf<PriceType>()


        /**
         * Builds the choices in display order and hands the adapter App's current priceType. KRW
         * is added third only when userInfo exists and isKoreanWhite is true, which gives 11
         * entries instead of 10.
         */
        override fun listActivityAdapter(): CurrencyAdapter {
        allPriceType.add(PriceType.USD)
        allPriceType.add(PriceType.EUR)
        if (App.getApp().userInfo?.isKoreanWhite == true) {
            allPriceType.add(PriceType.KRW)
        }
        allPriceType.add(PriceType.VND)
        allPriceType.add(PriceType.TRY)
        allPriceType.add(PriceType.JPY)
        allPriceType.add(PriceType.RUB)
        allPriceType.add(PriceType.AED)
        allPriceType.add(PriceType.BRL)
        allPriceType.add(PriceType.MYR)
        allPriceType.add(PriceType.TWD)



        return CurrencyAdapter(
            this@MultiPriceActivity, allPriceType, App.getApp().isLight, App.getApp().priceType
        )
    }

    override fun getTitleText(): String {
        return getString(R.string.key_personal_currency)
    }

    /**
     * Tapping the current type returns without doing anything. Otherwise Hawk and App.priceType
     * are both updated before the event is posted, so a receiver that reads either one already
     * sees the new type.
     */
    override fun onItemClick(data: PriceType, pos: Int) {
        if (data == App.getApp().priceType) {
            return
        }
        Hawk.put("local_currency_type", data)
        App.getApp().priceType = data
        EventBus.getDefault().post(BicMessage(MessageType.CHANGE_CURRENCY, data))
        finishIt()
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }
}
