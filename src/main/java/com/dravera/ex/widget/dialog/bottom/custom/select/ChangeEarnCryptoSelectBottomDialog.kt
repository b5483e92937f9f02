/*
 * Bottom list of plain coin-name strings for the earn page. The string itself is the key, the
 * label and the search text, and an empty string stands for all coins.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import android.text.TextUtils
import com.dravera.ex.R
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

/*********************************************************************************************
 * 理财，切换 币种 底部列表弹窗
 *********************************************************************************************/
class ChangeEarnCryptoSelectBottomDialog(context: Context, changeSymbolListener: BaseCustomSelectBottomDialog.SelectListener<String> ) : NormalCoinSelectBottomDialog<String>(context, changeSymbolListener ) {

    /********************************
     * 判断是不是同一个数据
     *
     * @param data         当前数据
     * @param preViewData  上一个显示的数据
     * @return true:     是一个数据
     *         false:    不是
     ********************************/
    override fun isSameOne(data: String, preViewData: String): Boolean {
        // Plain string equality, so "usdt" and "USDT" are different rows.
        return data == preViewData
    }

    /********************************
     * 显示的文字
     ********************************/
    override fun showText(data: String): String {
        // The empty string is shown as the common all text.
        if(TextUtils.isEmpty(data)) {
            return context.getString(R.string.key_common_all)!!
        }
        return data
    }

    /********************************
     * 搜索逻辑
     ********************************/
    override fun inputIsSame(data: String, inputStr: String): Boolean {
        // The all row never matches a search, whatever the input. Other names match ignoring case,
        // so "bt" finds "BTC".
        return if (TextUtils.isEmpty(data)) false else data.contains(inputStr,true)
    }
}
