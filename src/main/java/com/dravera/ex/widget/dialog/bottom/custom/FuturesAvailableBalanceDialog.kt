/*
 * Shows an available balance and a bonus balance that share one unit, in a dialog built directly
 * on CustomBottomDialog without a confirm button. getCustomLayout inflates the layout and keeps
 * references to its views. updateBalance writes values into those views, and reloadTheme recolours
 * the texts and the rounded background. Until getCustomLayout has run the references are null, so
 * updateBalance does nothing.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.widget.dialog.bottom.custom.base.CustomBottomDialog
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.TextViewUtil

class FuturesAvailableBalanceDialog (
    private val futuresAvailableContext: Context
) : CustomBottomDialog(futuresAvailableContext) {

    /**
     * Container that reloadTheme fills with the theme background and rounded corners.
     */
    private var clParent: ConstraintLayout? = null

    private var tvAvailableUnit: TextView? = null
    private var tvRemainUnit: TextView? = null
    private var tvAvailable: TextView? = null
    private var tvRemain: TextView? = null
    private var tvAvailableTip: TextView? = null

    /**
     * Only looks up and stores the views; updateBalance fills in the text and reloadTheme sets the
     * colours.
     */
    override fun getCustomLayout(): View {
        val contentView =
            LayoutInflater.from(futuresAvailableContext).inflate(R.layout.dialog_futures_available_balance, null)

        clParent = contentView?.findViewById<ConstraintLayout>(R.id.cl_available_balance)
        tvAvailableUnit = contentView?.findViewById<TextView>(R.id.tv_available_unit)
        tvRemainUnit = contentView?.findViewById<TextView>(R.id.tv_remain_unit)
        tvAvailable = contentView?.findViewById<TextView>(R.id.tv_available)
        tvRemain = contentView?.findViewById<TextView>(R.id.tv_remain)
        tvAvailableTip = contentView?.findViewById<TextView>(R.id.tv_available_tip)

        return contentView
    }



    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)

        //文本颜色
        val textColor = ContextCompat.getColor(futuresAvailableContext, if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        // All five text views get one colour; the tip text is recoloured even though updateBalance
        // never sets its text.
        TextViewUtil.getInstance().setTextColor2(
            textColor,
            tvAvailableUnit , tvRemainUnit ,
            tvAvailable , tvRemain , tvAvailableTip
        )

        //背景颜色
        val bgColor = ContextCompat.getColor(futuresAvailableContext, if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark)
        // The corner radius comes from ScreenUtil.dip2px with 6f, and the fill colour switches
        // between the light and dark input background.
        ShapeUtil.getInstance().setFillViewRadio2(futuresAvailableContext,clParent,bgColor,ScreenUtil.dip2px(futuresAvailableContext,6f))

    }

    /**
     * Both unit labels show the same unit, and bonus goes into tvRemain. tvAvailableTip keeps
     * whatever text the layout gives it.
     */
    fun updateBalance(available:String , bonus:String , unit:String){
        tvAvailableUnit?.text = unit
        tvRemainUnit?.text = unit
        tvAvailable?.text = available
        tvRemain?.text = bonus
    }

    override fun getTitleStr(): String {
        return futuresAvailableContext.getString(R.string.key_common_available)
    }

}
