/*
 * Binds the rows of the withdraw list. On top of the shared spot-asset binding, it fills one text
 * with the asset's available balance at the asset's own precision. It fills another with the
 * price-type symbol plus the RateUtil value of the available amount, at the price type's
 * precision. The holder looks up both views once and tints them with the title and tip colors the
 * adapter passes in.
 */
package com.dravera.ex.person_center.others.assets.spot.withdraw

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.person_center.others.assets.spot.AssetSpotBaseAdapter
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.utils.RateUtil
import com.valdanix.meet.util.StringUtil

class AssetWithdrawAdapter(
    context: Context,
    assetWithdrawIsLight: Boolean,
    list: MutableList<NewAssetData>
) : AssetSpotBaseAdapter<AssetWithdrawAdapter.AssetWithdrawHolder>(
    context,
    assetWithdrawIsLight,
    list
) {
    override fun setItemData(
        holder: AssetWithdrawHolder,
        data: NewAssetData,
        position: Int
    ) {
        // The base binding runs first, so the two value fields below are set on top of whatever it
        // fills.
        super.setItemData(holder, data, position)

        holder.tvValue01?.text = StringUtil.getInstance().formatDecimalToString(
            data.available.toDouble(),
            data.precision
        )
        // Read at bind time, so rows bound after a price-type change use the new symbol, name and
        // precision.
        val priceType = App.getApp().priceType
        holder.tvValue02?.text = StringUtil.getInstance().plus(
            priceType.priceSimple,
            StringUtil.getInstance().formatDecimalToString(
                RateUtil.INSTANCE.getValue(
                    data.asset_code,
                    priceType.priceName,
                    data.availableAmount
                ),
                priceType.precision
            )
        )
    }

    override fun onSetViewHolder(view: View, viewType: Int): AssetWithdrawHolder {
        return AssetWithdrawHolder(view, assetBaseTitleColor, assetBaseTipColor)
    }

    class AssetWithdrawHolder(
        view: View,
        titleColor: Int,
        tipColor: Int
    ) : com.dravera.ex.person_center.others.assets.spot.AssetSpotBaseAdapter.ViewHolder(
        view,
        titleColor,
        tipColor
    ) {
        val tvValue01 = view.findViewById<TextView>(R.id.tv_value01)
        val tvValue02 = view.findViewById<TextView>(R.id.tv_value02)

        init {
            tvValue01?.setTextColor(titleColor)
            tvValue02?.setTextColor(tipColor)
        }
    }

}
