/*
 * Asks the user to confirm turning on automatic margin addition for a futures position, and offers
 * a checkbox to stop asking again. getConfirmCustomLayout inflates the body and makes the checkbox
 * row toggle neverShowAgain. It also builds the description with a coloured, clickable segment
 * that asks the listener to open a web page. show(data) stores the position and clears the
 * checkbox, and confirming passes both values to onEnableAutoMarginAddition. If no position is
 * stored, the base class shows the error string as a toast instead.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.ShowToastListener
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.tools.utils.Constants
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil

/**
 * 开仓时自动追加保证金
 */
class FuturesAutoMarginAdditionDialog(
    private val additionContext: Context,
    private val futuresAutoMarginAdditionListener: EnableAutoMarginAdditionListener
) : CustomConfirmBottomDialog(additionContext, futuresAutoMarginAdditionListener) {

    /**
     * Only show(data) sets this. While it is null, getConfirmCannotClickTipStr returns the error
     * string, so the confirm button never reaches the !! in getConfirmClick.
     */
    private var currentPositionData: PositionsData? = null
    private var ivNeverShowAgain: ImageView? = null
    private var tvTitle: TextView? = null
    private var tvDoNotShowAgain: TextView? = null
    private var llNeverShowAgain: LinearLayout? = null
    /**
     * Flipped by each tap on the row, reset to false by every show(data), and sent to the listener
     * on confirm.
     */
    private var neverShowAgain: Boolean = false


    override fun getConfirmCustomLayout(): View {
        val contentView = LayoutInflater.from(additionContext).inflate(R.layout.dialog_futures_auto_addition, null)
        llNeverShowAgain = contentView.findViewById(R.id.ll_never_show_again)
        ivNeverShowAgain = contentView.findViewById(R.id.iv_never_show_again)
        tvDoNotShowAgain  = contentView.findViewById(R.id.tv_do_not_show)
        tvTitle  = contentView.findViewById(R.id.tv_description)
        // Draws the first checkbox icon as soon as the view references exist.
        updateUnderstandUI()
        llNeverShowAgain?.setOnClickListener {
            neverShowAgain = !neverShowAgain
            updateUnderstandUI()
        }
        val futuresAutoMarginOpen = additionContext.getString(R.string.key_futures_auto_add_margin_alert_text_view_more)
        // The extra string is appended to the alert text and also given to BlueTextFlag as the
        // segment to colour and make clickable. Tapping it passes Constants.H5_FUTURES_AUTO_MARGIN
        // to openWeb.
        val string = additionContext.getString(R.string.key_futures_auto_add_margin_alert_text) + futuresAutoMarginOpen
        val blueTextFlag  = BlueTextFlag(
            futuresAutoMarginOpen,
            ContextCompat.getColor(additionContext, R.color.bic_color),
            object : BlueTextUtil.OnBlueTextClickListener {
                override fun onClick() {
                    futuresAutoMarginAdditionListener.openWeb(Constants.H5_FUTURES_AUTO_MARGIN)
                }
            })
        tvTitle?.run {
            BlueTextUtil.getInstance().setTextViewColors(this, mutableListOf(blueTextFlag), string)
        }


        return contentView
    }

    override fun getTitleStr():String{
        return context.getString(R.string.key_futures_open_contarct_auto_add_margin)
    }

    /**
     * Each call replaces the stored position and unticks the checkbox, so an earlier choice never
     * carries over to the next showing.
     */
    fun show(data:PositionsData){
        super.show()
        currentPositionData = data
        neverShowAgain = false
        updateUnderstandUI()
    }

    /**
     * Does nothing until the views are inflated. The checked icon is the same in both themes,
     * while the unchecked icon follows App.getApp().getIsLight() rather than the isLight given to
     * reloadTheme.
     */
    private fun updateUnderstandUI() {
        if (ivNeverShowAgain != null){
            val resourceId: Int = if (neverShowAgain) {
                R.mipmap.icon_checkbox_square_select
            } else {
                if (App.getApp().getIsLight()) R.mipmap.icon_checkbox_square_normal_light else R.mipmap.icon_checkbox_square_normal_dark
            }
            ivNeverShowAgain?.setImageResource(resourceId)
        }
    }




    override fun getConfirmCannotClickTipStr():String{
        if (currentPositionData == null ){
            return additionContext.getString(R.string.error)
        }
        return super.getConfirmCannotClickTipStr()
    }

    override fun getConfirmClick() {
        futuresAutoMarginAdditionListener.onEnableAutoMarginAddition(currentPositionData!!,neverShowAgain)
    }

    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        // The title and the label for not showing again get the same theme text colour;
        // updateUnderstandUI then redraws the unchecked icon for the theme.
        val textColor = ContextCompat.getColor(context, if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        tvTitle?.setTextColor(textColor)
        tvDoNotShowAgain?.setTextColor(textColor)
        updateUnderstandUI()
    }

    /**
     * Extends ShowToastListener so that one object takes both the base class's toast requests and
     * this dialog's callbacks.
     */
    interface EnableAutoMarginAdditionListener: ShowToastListener {
        fun onEnableAutoMarginAddition(positionData: PositionsData, neverShowAgain: Boolean)
        fun openWeb(url: String)
    }
}
