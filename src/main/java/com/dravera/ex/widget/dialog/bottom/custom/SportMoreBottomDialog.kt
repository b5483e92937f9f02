/*
 * Sets up a "more" bottom menu of seven actions on top of BaseMoreBottomDialog. The anonymous
 * MoreListener passed to the base constructor decides each item's icon, text and new badge. It
 * hands clicks and the favorite state to spotMoreListener. addData fills the item list, and show
 * calls needRefresh after each showing.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context

import com.dravera.ex.R
import com.orhanobut.hawk.Hawk

class SportMoreBottomDialog(
    futuresMoreContext: Context,
    val spotMoreListener: BaseMoreBottomDialog.BaseMoreListener<SportMore>
) :
    BaseMoreBottomDialog<SportMoreBottomDialog.SportMore>(
        futuresMoreContext,
        object : BaseMoreBottomDialog.MoreListener<SportMore> {
            override fun getItemImageRes(
                data: SportMore,
                currentLight: Boolean
            ): Int {
                // Favorite is the only item whose look depends on state. While
                // spotMoreListener.currentFavorite() is true, it uses the favorited icon for the
                // current theme instead of the enum's icons. Otherwise every item takes its light
                // or dark icon from the enum.
                return if (data == SportMore.Favorite && spotMoreListener.currentFavorite()) {
                    if (currentLight) R.mipmap.icon_more_favorite_light else R.mipmap.icon_more_favorite_dark
                } else {
                    if (currentLight) {
                        data.itemLightIcon
                    } else {
                        data.itemDarkIcon
                    }
                }
            }

            override fun getItemTextRes(data: SportMore): Int {
                // This uses the same check as the icon: while the item is a current favorite, the
                // label offers the unfavorite action instead.
                return if (data == SportMore.Favorite && spotMoreListener.currentFavorite()) {
                    R.string.key_common_unfavorite
                } else {
                    data.itemName
                }
            }

            override fun onItemClick(data: SportMore) {
                spotMoreListener.onItemClick(data)
            }

            override fun currentIsNew(data: SportMore): Boolean {
                // Only Alert can carry the new badge. It shows until the Hawk key
                // futures_more_alert_is_used is stored as true; an absent key reads as false, so
                // the badge shows.
                return when (data) {
                    SportMore.Alert -> {
                        !Hawk.get("futures_more_alert_is_used", false)
                    }
                    else -> {
                        false
                    }
                }
            }
        }
    ) {

    // Each entry pairs light and dark icon resources with a name string. Favorite's fields
    // describe its not-favorited look.
    enum class SportMore(
        val itemLightIcon: Int,
        val itemDarkIcon: Int,
        val itemName: Int
    ) : BaseMoreBottomDialog.BaseMoreData {
        Preferences(
            R.mipmap.icon_more_preferences_light,
            R.mipmap.icon_more_preferences_dark,
            R.string.key_spot_setting_more_spot_settings
        ),
        Tutorial(
            R.mipmap.icon_more_tutorial_light,
            R.mipmap.icon_more_tutorial_dark,
            R.string.key_futures_otc_contract_newuser_guide
        ),
        Favorite(
            R.mipmap.icon_more_unfavorite_light,
            R.mipmap.icon_more_unfavorite_dark,
            R.string.key_common_favorite
        ),
        Transfer(
            R.mipmap.icon_more_transfer_light,
            R.mipmap.icon_more_transfer_dark,
            R.string.key_common_transfer
        ),
        Deposit(
            R.mipmap.icon_more_deposit_light,
            R.mipmap.icon_more_deposit_dark,
            R.string.key_assets_deposit
        ),
        Recorder(
            R.mipmap.icon_more_recorder_light,
            R.mipmap.icon_more_recorder_dark,
            R.string.key_futures_settings_record
        ),
        Alert(
            R.mipmap.icon_more_alert_light,
            R.mipmap.icon_more_alert_dark,
            R.string.key_market_alerts
        );
    }

    // Items are added in this order, not in the enum's order, so Alert comes before Deposit and
    // Recorder.
    override fun addData(list: MutableList<SportMore>) {
        list.add(SportMore.Preferences)
        list.add(SportMore.Tutorial)
        list.add(SportMore.Favorite)
        list.add(SportMore.Transfer)
        list.add(SportMore.Alert)
        list.add(SportMore.Deposit)
        list.add(SportMore.Recorder)
    }

    // needRefresh runs after super.show on every showing. The Favorite look and the Alert badge
    // read state that can change between showings.
    override fun show() {
        super.show()
        needRefresh()
    }
}
