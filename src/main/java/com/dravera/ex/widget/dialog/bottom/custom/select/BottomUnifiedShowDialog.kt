package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import android.view.ViewGroup
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

/**
 *      底部弹窗，子项是文字统一样式
 */
abstract class BottomUnifiedShowDialog<T>(confirmUnifiedNoSearchContext: Context, confirmUnifiedNoSearchListener: BaseCustomSelectBottomDialog.SelectListener<T>) : ChangeSymbolSelectBottomDialog<T>(confirmUnifiedNoSearchContext, confirmUnifiedNoSearchListener) {
    /**************************************************************************************************
     * 弹窗高度随内容自适应(wrap_content)
     **************************************************************************************************/
    override fun scrollViewHeight() = ViewGroup.LayoutParams.WRAP_CONTENT
}
