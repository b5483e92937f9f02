/*
 * Bottom list for picking the crypto coin to buy, showing each CryptoCoinData as its name and
 * network.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import com.dravera.ex.home.buycrypto.CryptoCoinData
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

/********************************************************************************
 * 买币，切换加密货币弹窗 SelectBottomDialog
 ********************************************************************************/
class ChangeBuyCryptoCryptoBottomDialog(
    context: Context,
    changeSymbolListener: BaseCustomSelectBottomDialog.SelectListener<CryptoCoinData>
) : NormalCoinSelectBottomDialog<CryptoCoinData>(context, changeSymbolListener) {

    /********************************
     * 判断是不是同一个数据
     *
     * @param data         当前数据
     * @param preViewData  上一个显示的数据
     * @return true:     是一个数据
     *         false:    不是
     ********************************/
    override fun isSameOne(data: CryptoCoinData, preViewData: CryptoCoinData): Boolean {
        // Uses the equals of CryptoCoinData as a whole, not one field, to decide the checked row.
        return data == preViewData
    }

    /********************************
     * 显示的文字
     ********************************/
    override fun showText(data: CryptoCoinData): String {
        // A coin named "BTC" on network "TRC20" shows as "BTC-TRC20".
        return data.name+"-"+data.network
    }

    /********************************
     * 搜索逻辑
     ********************************/
    override fun inputIsSame(data: CryptoCoinData, inputStr: String): Boolean {
        // Matches against name and network joined with no hyphen, ignoring case, so "btctrc" finds
        // BTC on TRC20 but "BTC-TRC" finds nothing.
        return (data.name+data.network).contains(inputStr,true)
    }
}
