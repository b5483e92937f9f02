/*
 * Bottom select list of NewAssetData where rows are told apart, shown and searched by asset_code
 * alone, and an entry with an empty code is the row for all assets.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import android.text.TextUtils
import com.dravera.ex.R
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class ChangeAssetSelectBottomDialog(
    context: Context,
    changeSymbolListener: BaseCustomSelectBottomDialog.SelectListener<NewAssetData>
) : NormalCoinSelectBottomDialog<NewAssetData>(context, changeSymbolListener) {

    override fun isSameOne(data: NewAssetData, preViewData: NewAssetData): Boolean {
        // Two objects with the same code count as one selection, even if their other fields
        // differ.
        return data.asset_code == preViewData.asset_code
    }

    override fun showText(data: NewAssetData): String {
        return (if (TextUtils.isEmpty(data.asset_code)) {
            context.getString(R.string.key_common_all)
        } else data.asset_code)!!
    }

    override fun inputIsSame(data: NewAssetData, inputStr: String): Boolean {
        // The all-assets row never matches a search. Other rows match case-insensitively, so "us"
        // finds "USDT".
        return if (TextUtils.isEmpty(data.asset_code)) {
            return false
        } else {
            return data.asset_code!!.contains(inputStr, true)
        }
    }


}
