/*
 * Builds the futures "more" bottom sheet on BaseMoreBottomDialog. Label, icon and "new" badge
 * choices come from an anonymous MoreListener passed to the base class. Clicks go to
 * futuresListener. The Favorite row switches its text and icon according to
 * futuresListener.currentFavorite(). Calculator and Alert show as new until their Hawk flags are
 * true. addData supplies the rows in display order, and show() asks the base class to refresh
 * after showing, so the Favorite row follows the current favorite state each time it opens.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import com.dravera.ex.R
import com.orhanobut.hawk.Hawk

/**
 * The constructor parameter futuresListener is captured by the object expression in the superclass
 * call, so the listener is usable before this class's body runs.
 */
class FuturesMoreBottomDialog(futuresMoreContext: Context, val futuresListener: BaseMoreListener<FuturesMoreBottomDialog.FutureMore>) :
    BaseMoreBottomDialog<FuturesMoreBottomDialog.FutureMore>(futuresMoreContext,
        object : MoreListener<FuturesMoreBottomDialog.FutureMore> {
            /**
             * Clicks are forwarded unchanged, so the dialog adds no handling of its own.
             */
            override fun onItemClick(data: FuturesMoreBottomDialog.FutureMore) {
                futuresListener.onItemClick(data)
            }

            /**
             * Only Favorite can change label. If currentFavorite() is true, the row reads
             * key_common_unfavorite. Otherwise it uses the enum's itemName, which is
             * key_common_favorite for Favorite.
             */
            override fun getItemTextRes(data: FuturesMoreBottomDialog.FutureMore): Int {
                return if (data == FuturesMoreBottomDialog.FutureMore.Favorite && futuresListener.currentFavorite()) {
                    R.string.key_common_unfavorite
                } else {
                    data.itemName
                }
            }

            /**
             * Uses the same favorite check as the label so text and icon agree. When favorited,
             * the icon_more_favorite_* images replace Favorite's own icon_more_unfavorite_* ones.
             * currentLight picks the light or dark variant.
             */
            override fun getItemImageRes(data: FuturesMoreBottomDialog.FutureMore, currentLight: Boolean): Int {
                return if (data == FuturesMoreBottomDialog.FutureMore.Favorite && futuresListener.currentFavorite()) {
                    if (currentLight) {
                        R.mipmap.icon_more_favorite_light
                    } else {
                        R.mipmap.icon_more_favorite_dark
                    }
                } else {
                    if (currentLight) data.itemLightIcon else data.itemDarkIcon
                }
            }

            /**
             * Hawk.get returns the default false when a key is absent, so Calculator or Alert
             * counts as new until true has been stored under its key.
             */
            override fun currentIsNew(data: FuturesMoreBottomDialog.FutureMore): Boolean {
                when (data) {
                    FuturesMoreBottomDialog.FutureMore.Calculator -> {
                        if (!Hawk.get("futures_more_calculator_is_used", false)) {
                            return true
                        }
                    }

                    FuturesMoreBottomDialog.FutureMore.Alert -> {
                        if (!Hawk.get("futures_more_alert_is_used", false)) {
                            return true
                        }
                    }
                    else -> {
                    }
                }
                // Reached for every other item, and for Calculator or Alert once its flag is true.
                return false
            }
        }
    ) {


    // needRefresh runs after super.show(), so rows are re-evaluated against the current favorite
    // state each time the sheet opens.
    override fun show() {
        super.show()
        needRefresh()
    }

    // The order of the adds sets the row order, which differs from the enum declaration order. For
    // example, Calculator is second here but second to last in the enum.
    override fun addData(list: MutableList<FutureMore>) {
        //Added data
        list.add(FutureMore.Preferences)  //Futures settings
        list.add(FutureMore.Calculator)   //Calculator
        list.add(FutureMore.Transfer)     //Transfer
        list.add(FutureMore.Alert)
        list.add(FutureMore.Recorder)
        list.add(FutureMore.Info)
        list.add(FutureMore.Tutorial)     //Tutorial
        list.add(FutureMore.Funding)      //Funding rate
        //Favorite
        list.add(FutureMore.Favorite)
        list.add(FutureMore.Coupon)       //Coupons
    }

    // Each constant carries a light icon, a dark icon and a string resource id. The listener above
    // chooses among them by theme and favorite state.
    enum class FutureMore(val itemLightIcon: Int, val itemDarkIcon: Int, val itemName: Int) : BaseMoreData {
        /**
         * Setting
         */
        Preferences(R.mipmap.icon_more_preferences_light,
            R.mipmap.icon_more_preferences_dark,
            R.string.key_spot_setting_more_futures_settings),

        /**
         * Transfer
         */
        Transfer(R.mipmap.icon_more_transfer_light,
            R.mipmap.icon_more_transfer_dark,
            R.string.key_common_transfer),
        Recorder(R.mipmap.icon_more_recorder_light,
            R.mipmap.icon_more_recorder_dark,
            R.string.key_futures_settings_record),
        Info(R.mipmap.icon_more_info_light,
            R.mipmap.icon_more_info_dark,
            R.string.key_futures_otc_common_currency_details),

        /**
         * Introductory guide
         */
        Tutorial(R.mipmap.icon_more_tutorial_light,
            R.mipmap.icon_more_tutorial_dark,
            R.string.key_futures_otc_contract_newuser_guide),

        /**
         * Funding rate
         */
        Funding(R.mipmap.icon_more_funding_light,
            R.mipmap.icon_more_funding_dark,
            R.string.key_futures_funding_rate),
        /**
         * These resources describe the not-favorited state. The favorited text and icons are
         * supplied by the listener instead.
         */
        Favorite(R.mipmap.icon_more_unfavorite_light,
            R.mipmap.icon_more_unfavorite_dark,
            R.string.key_common_favorite),

        /**
         * Coupons
         */
        Coupon(R.mipmap.icon_more_coupon_light,
            R.mipmap.icon_more_coupon_dark,
            R.string.key_futures_voucher_coupons),
        /**
         * Calculator and Alert are the two items with a "new" flag in currentIsNew.
         */
        Calculator(R.mipmap.icon_more_calculator_light,
            R.mipmap.icon_more_calculator_dark,
            R.string.key_futures_contarct_calculator),
        Alert(R.mipmap.icon_more_alert_light,
            R.mipmap.icon_more_alert_dark,
            R.string.key_market_alerts)
    }
}
