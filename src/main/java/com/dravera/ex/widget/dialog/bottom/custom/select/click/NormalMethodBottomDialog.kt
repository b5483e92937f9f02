/*
 * A generic bottom selection dialog where each row shows the icon and text of an INormalMethodType
 * item. Two rounded row backgrounds, checked and unchecked, are built once from the theme flag and
 * shared by every row. Only the checked one passes the extra bic_color argument to ShapeUtil.
 * ViewHolder sets the text color once, when it is created. baseSelectItemData swaps the
 * background, icon and text on every bind. Subclasses supply the title and the items.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select.click

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

abstract class NormalMethodBottomDialog<B: INormalMethodType>(private val verifyContext:Context, verifyIsLightTheme: Boolean, changeSymbolListener: BaseCustomSelectBottomDialog.SelectListener<B>):
    ClickSelectBottomDialog<B, NormalMethodBottomDialog.ViewHolder>(verifyContext,changeSymbolListener) {

    /**
     * The 8dp corner radius is converted to pixels once here, not on every bind.
     */
    private val parentEnableChecked: Drawable? = ShapeUtil.getInstance().getFillViewRadio(verifyContext,
       if (verifyIsLightTheme) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark ,R.color.bic_color,ScreenUtil.dip2px(verifyContext,8f))
    private val parentEnableUnChecked: Drawable? = ShapeUtil.getInstance().getFillViewRadio(verifyContext,
       if (verifyIsLightTheme) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark,ScreenUtil.dip2px(verifyContext,8f))

    /**
     * Resolved once and passed to each ViewHolder, so binding does not need to set the text color
     * again.
     */
    private val textColor = ContextCompat.getColor(verifyContext,if (verifyIsLightTheme) R.color.bic_text_color_light else R.color.bic_text_color_dark)

    override fun baseSelectItemLayout(): Int {
        return R.layout.item_change_verify
    }

    override fun baseSelectItemData(holder: ViewHolder, data: B, checkData:Boolean, position: Int) {
       // Set on every bind so that state from an earlier item bound to the same holder does not
       // carry over.
       holder.llMethod?.background = if (checkData) parentEnableChecked else parentEnableUnChecked
       holder.ivMethod?.setImageResource(data.getShowIconRes())
       // getShowTextRes gets the context and returns the finished string, not a resource id.
       holder.tvMethod?.text = data.getShowTextRes(verifyContext)
    }


    override fun baseSelectViewHolder(view: View): ViewHolder {
        return ViewHolder(view,textColor)
    }

    /**
     * The list height wraps its content rather than using a fixed size.
     */
    override fun scrollViewHeight(): Int {
       return ViewGroup.LayoutParams.WRAP_CONTENT
    }
    override fun needCoverSlide(): Boolean {
        return true
    }

    /**
     * Relies on B's own equals; for enum items this is identity.
     */
    override fun isSameOne(data: B, preViewData: B): Boolean {
        return data == preViewData
    }

    /**
     * The view references are nullable, so every use goes through ?. and a row missing a view is
     * skipped, not crashed on.
     */
    class ViewHolder(view: View,textColor:Int) : BaseViewHolder(view) {
        val llMethod: LinearLayout? = view.findViewById(R.id.ll_method)
        val ivMethod: ImageView? = view.findViewById(R.id.iv_method)
        val tvMethod: TextView? = view.findViewById(R.id.tv_method)
        init {
            tvMethod?.setTextColor(textColor)
        }
    }
}
