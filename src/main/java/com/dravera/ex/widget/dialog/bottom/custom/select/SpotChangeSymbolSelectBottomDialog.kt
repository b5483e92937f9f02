/*
 * Specialises the coin select dialog for HomeCoin items, keying matching, labels and search on the
 * symbol, where an empty symbol stands for the whole set.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import android.text.TextUtils
import com.dravera.ex.R
import com.dravera.ex.tools.bean.HomeCoin
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class SpotChangeSymbolSelectBottomDialog(context: Context,changeSymbolListener: BaseCustomSelectBottomDialog.SelectListener<HomeCoin>) :
    NormalCoinSelectBottomDialog<HomeCoin>(context,changeSymbolListener) {

    override fun isSameOne(data: HomeCoin, preViewData: HomeCoin): Boolean {
        return data.symbol == preViewData.symbol
    }

    override fun showText(data: HomeCoin): String {
        // An empty symbol shows the all label; otherwise underscores become slashes, so BTC_USDT
        // reads BTC/USDT.
        return if (TextUtils.isEmpty(data.symbol)) {
            context.getString(R.string.key_common_all)
        }else{
            data.symbol.replace("_","/")
        }
    }

    override fun inputIsSame(data: HomeCoin, inputStr: String): Boolean {
        // The empty-symbol entry never matches a search; others match case-insensitively, so usdt
        // finds BTC_USDT.
        return if (TextUtils.isEmpty(data.symbol)) {
            false
        }else{
            data.symbol.contains(inputStr,true)
        }
    }

}
