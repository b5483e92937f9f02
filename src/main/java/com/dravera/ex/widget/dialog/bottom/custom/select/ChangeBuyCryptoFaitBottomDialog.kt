/*
 * Bottom list for picking the fiat currency to buy with, shown by fiat_code, where an entry with
 * an empty code is the all row.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import android.text.TextUtils
import com.dravera.ex.R
import com.dravera.ex.home.buycrypto.FaitCoinData
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

/********************************************************************************
 * 买币，切换法币弹窗 SelectBottomDialog
 ********************************************************************************/
class ChangeBuyCryptoFaitBottomDialog(
    context: Context,
    changeSymbolListener: BaseCustomSelectBottomDialog.SelectListener<FaitCoinData>
) : NormalCoinSelectBottomDialog<FaitCoinData>(context, changeSymbolListener) {

    /********************************
     * 判断是不是同一个数据
     *
     * @param data         当前数据
     * @param preViewData  上一个显示的数据
     * @return true:     是一个数据
     *         false:    不是
     ********************************/
    override fun isSameOne(data: FaitCoinData, preViewData: FaitCoinData): Boolean {
        // Equality of the whole FaitCoinData decides the checked row, not fiat_code alone.
        return data == preViewData
    }

    /********************************
     * 显示的文字
     ********************************/
    override fun showText(data: FaitCoinData): String {
        // An empty or null fiat_code shows the common all text instead of a code.
        if(TextUtils.isEmpty(data.fiat_code)) {
            return context.getString(R.string.key_common_all)!!
        }
        return data.fiat_code!!
    }

    /********************************
     * 搜索逻辑
     ********************************/
    override fun inputIsSame(data: FaitCoinData, inputStr: String): Boolean {
        // Case-insensitive substring test on fiat_code, so "eu" finds "EUR".
        return data.fiat_code!!.contains(inputStr,true)
    }
}
