/*
 * Bottom list for choosing the price type of a conditional futures order, either Limit or Market,
 * with labels from string resources and a height that wraps its two rows.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import com.dravera.ex.newfutures.PriceType
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

/*********************************************************************************************
 * 切换 条件单价格类型(Limit/Market) 弹窗
 *********************************************************************************************/
class FuturesChangeConditionPriceTypeDialog(private val changeConditionPriceTypeContext: Context, changeConditionPriceTypeListener: BaseCustomSelectBottomDialog.SelectListener<PriceType>) : BottomUnifiedShowDialog<PriceType>(changeConditionPriceTypeContext, changeConditionPriceTypeListener) {


    /*********************************************************************************************
     * 初始化 数据
     *********************************************************************************************/
    init {
        // Only two entries, added once at construction, with Limit as the first row.
        addAllList(mutableListOf(
            PriceType.Limit,
            PriceType.Market
        ))
    }



    /********************************
     * 获取显示的文字
     ********************************/
    override fun showText(data: PriceType): String {
        // showRes is resolved as a string resource id through the dialog's context, so the label
        // follows that context's language.
        return changeConditionPriceTypeContext.getString(data.showRes)
    }

    /********************************
     * 判断是不是同一个数据
     *
     * @param data         当前数据
     * @param preViewData  上一个显示的数据
     * @return true:     是一个数据
     *         false：   不是
     ********************************/
    override fun isSameOne(data: PriceType, preViewData: PriceType): Boolean {
        // Plain equality of PriceType values picks the checked row.
        return data == preViewData
    }
}
