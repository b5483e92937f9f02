/*
 * Shows each choice of a bottom select dialog as a rounded card with a name and an optional
 * description, and fills the checked choice with a highlight colour. Subclasses turn an item into
 * its name and description through getInfo, and this class fills the layout, view holder and
 * per-item binding hooks of ClickSelectBottomDialog. The checked background is built once with the
 * dialog, while the unchecked one is rebuilt on every bind, so the light or dark look follows
 * currentLight at bind time.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.click.ClickSelectBottomDialog
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

//        底部弹窗，结构统一
//        结构包括:
//            item: 名称 + 描述
//
abstract class BottomUnifiedInfoDialog<T>(private val unifiedInfoContext: Context, unifiedInfoListener: BaseCustomSelectBottomDialog.SelectListener<T>) : ClickSelectBottomDialog<T, BottomUnifiedInfoDialog.FuturesChangeSimpleMarginModeViewHolder>(unifiedInfoContext, unifiedInfoListener) {

    /*********************************************************************************************
     * 选中背景
     *********************************************************************************************/
    private val radio = ScreenUtil.dip2px(unifiedInfoContext, 8f).toFloat()
    /**
     * One drawable object, with a radius of 8dp converted to pixels, is reused as the background
     * of every checked row.
     */
    private val parentEnableChecked = ShapeUtil.getInstance().getFillViewRadio(unifiedInfoContext, null, R.color.bic_color, radio)




    /*********************************************************************************************
     * Base
     *********************************************************************************************/
    override fun baseSelectItemLayout() = R.layout.item_select_futures_simple_margin_mode

    override fun baseSelectItemData(holder: FuturesChangeSimpleMarginModeViewHolder,
                                    data: T, checkData: Boolean, position: Int) {
        holder.clParent?.background = if (checkData) {
            parentEnableChecked
        }else{
            // Each bind creates a new drawable for an unchecked row, in the light or dark disabled
            // colour and with the same radius.
            ShapeUtil.getInstance().getFillViewRadio(unifiedInfoContext, null,
                if (currentLight) R.color.bic_btn_disable_bg_color_light else R.color.radio_select_bg_color_dark, radio)
        }

        val info = getInfo(data)
        holder.tvName?.setText(info.first)
        // 名字永远是基本文本色
        holder.tvName?.setTextColor(ContextCompat.getColor(unifiedInfoContext,
            if (currentLight) R.color.bic_text_color_light else R.color.bic_text_color_dark))

        // Both branches set visibility because holders are reused, so a row hidden for an empty
        // description would stay hidden for a later item that has one. The description goes into
        // the view with id tv_fee.
        if (TextUtils.isEmpty(info.second)) {
            holder.tvDes?.visibility = View.GONE
        }else{
            holder.tvDes?.visibility = View.VISIBLE
            holder.tvDes?.text = info.second
        }
    }

    override fun baseSelectViewHolder(view: View) = FuturesChangeSimpleMarginModeViewHolder(view)

    /**
     * Wrap content, so the dialog is only as tall as its rows.
     */
    override fun scrollViewHeight() = ViewGroup.LayoutParams.WRAP_CONTENT




    /********************************
     * 获取名称，描述
     ********************************/
    abstract fun getInfo(data: T): Pair<String, String>





    /*********************************************************************************************
     * ViewHolder
     *********************************************************************************************/
    class FuturesChangeSimpleMarginModeViewHolder(view: View) : BaseViewHolder(view) {
        // The views are nullable, so a layout without one of these ids leaves that view null and
        // the binding skips it through safe calls.
        val clParent: ConstraintLayout? = view.findViewById(R.id.cl_parent)
        val tvName: TextView? = view.findViewById(R.id.tv_name)
        val tvDes: TextView? = view.findViewById(R.id.tv_fee)
    }
}
