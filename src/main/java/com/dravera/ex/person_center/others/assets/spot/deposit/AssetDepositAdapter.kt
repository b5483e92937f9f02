/*
 * Backs the deposit asset list, adding alphabetical letter headers and a letter-to-position lookup
 * to the shared spot adapter. setItemData draws the base row first, then shows a header only when
 * this row's first asset-code letter differs from the previous list entry's. getPositionForSection
 * serves the side letter bar by linearly scanning for the first matching code. Toggling showLetter
 * changes header output only after the caller rebinds the rows.
 */
package com.dravera.ex.person_center.others.assets.spot.deposit

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.dravera.ex.R
import com.dravera.ex.person_center.others.assets.spot.AssetSpotBaseAdapter
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import java.util.Locale

class AssetDepositAdapter constructor(
    context: Context,
    val bgColor: Int,
    var showLetter: Boolean,
    assetDepositThemeIsLight: Boolean,
    depositList: List<NewAssetData>
) :
    AssetSpotBaseAdapter<AssetDepositAdapter.AssetDepositViewHolder>(
        context, assetDepositThemeIsLight,
        depositList
    ) {


    override fun onSetViewHolder(view: View, viewType: Int): AssetDepositViewHolder {
        return AssetDepositViewHolder(view, bgColor, assetBaseTitleColor, assetBaseTipColor)
    }

    /**
     * Returns the index of the first item whose asset code starts with the given string, or -1
     * when none does; the match ignores case.
     */
    fun getPositionForSection(charAt: String): Int {
        val size = this.list.size
        for (i in 0 until size) {
            val assetCode = (this.list[i] as NewAssetData).asset_code
            if (!TextUtils.isEmpty(assetCode)) {
                // Safe here because empty codes are skipped just above; only the first character
                // is compared.
                val substring = assetCode.substring(0, 1)
                if (substring.equals(charAt, ignoreCase = true)) {
                    return i
                }
            }
        }
        return -1
    }

    class AssetDepositViewHolder constructor(
        view: View,
        letterBgColor: Int,
        titleColor: Int,
        tipColor: Int
    ) : AssetSpotBaseAdapter.ViewHolder(view, titleColor, tipColor) {
        val rlLetter = view.findViewById<RelativeLayout>(R.id.rl_letter)
        val tvLetter = view.findViewById<TextView>(R.id.tv_letter)

        /**
         * Runs once per created holder, so every row's letter label shares the background passed
         * in from the activity.
         */
        init {
            tvLetter?.setBackgroundColor(letterBgColor)
        }
    }

    override fun setItemData(holder: AssetDepositViewHolder, data: NewAssetData, position: Int) {
        super.setItemData(holder, data, position)
        if (showLetter) {
            val assetCode = data.asset_code.substring(0, 1)
            // The previous entry is looked up in the list by realPos, while the position-0 check
            // below uses the raw adapter position.
            val realPos = getRealPos(position)
            val oldCode = if (realPos > 0)
                list[realPos - 1].asset_code.substring(0, 1)
            else ""

            // Example: for BTC, BNB, ETH in order, the BNB row hides its header because B repeats,
            // and the ETH row shows "E".
            if (assetCode != oldCode && position != 0) {
                holder.rlLetter?.visibility = View.VISIBLE
                holder.tvLetter?.text = assetCode.uppercase(Locale.getDefault())
            } else {
                holder.rlLetter?.visibility = View.GONE
            }
        } else {
            holder.rlLetter?.visibility = View.GONE
        }
    }
}
