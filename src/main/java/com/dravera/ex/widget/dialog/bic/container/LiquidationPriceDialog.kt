/*
 * Shows a futures position's estimated liquidation price next to a coupon liquidation price, with
 * one of them in red. show stores the position and coin info before opening, and updateUI redraws
 * both labels on the UI thread from those fields and from the listener's couponAvailable.
 * updateLiq and changePositionData swap in a newer copy of the same position while the dialog is
 * showing, and closeCheck dismisses when handed that same position.
 */
package com.dravera.ex.widget.dialog.bic.container

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.tools.utils.ThreadUtils
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.valdanix.meet.util.ShapeUtil

class LiquidationPriceDialog(
    liquidatedContext: Context,
    private val liquidationListener: LiquidationPriceDialogListener
) :
    ContainerBicDialog(liquidatedContext) {

    private var clPriceInfo: ConstraintLayout? = null
    private var tvEstLiqPrice: TextView? = null
    private var tvCouponLiqPrice: TextView? = null

    /**
     * Both fields must be set for prices to appear; if either is null, updateUI writes "--" into
     * both labels in the normal color.
     */
    private var positionData: PositionShowData? = null
    private var futuresCoinInfo: FuturesDataWrapper? = null

    override fun getContainerViewLayout(context: Context): View {
        val containerView = LayoutInflater.from(context)
            .inflate(R.layout.layout_liquidation_price_details, null)
        clPriceInfo = containerView.findViewById(R.id.cl_pric_info)
        tvEstLiqPrice = containerView.findViewById(R.id.tv_est_liq_price)
        tvCouponLiqPrice = containerView.findViewById(R.id.tv_coupon_liq_price)

        setListener(object : BaseBicDialog.BicDialogListener {
            override fun onDialogConfirm(any: Any?) {
                disMiss()
            }

            override fun onDialogCancel() {
                super.onDialogCancel()
            }
        })

        setDialogContent(context.getString(R.string.key_futures_positions_liqprice_tips))
        setDialogTitle(context.getString(R.string.key_futures_est_liq_price_1))
        setOperationStr("", context.getString(R.string.key_common_ok))
        return containerView
    }

    override fun reloadTheme(context: Context, light: Boolean) {
        super.reloadTheme(context, light)
        // Draws a 6dp rounded background in the theme's color behind the price block, then redraws
        // the labels so their colors follow the new theme.
        ShapeUtil.getInstance().setFillViewRadio(
            this.context, clPriceInfo,
            if (light) R.color.home_search_bg_color_light else R.color.home_search_bg_color_dark,
            ScreenUtil.dpToPx(this.context, 6f)
        )
        updateUI()
    }

    private fun updateUI() {
        ThreadUtils.runOnUIThread {
            val redColor = ContextCompat.getColor(context, R.color.earn_ad_text_color)
            val normalColor = ContextCompat.getColor(
                context,
                if (currentDialogTheme) R.color.bic_text_color_light else R.color.bic_text_color_dark
            )
            positionData?.let { futuresPositions ->
                futuresCoinInfo?.let { futuresCoinInfo ->
                    tvEstLiqPrice?.text = futuresPositions.liqPriceStr
                    // Exact comparison: only exactly 0.0 hides the coupon price as "--", so an
                    // amount of 0.0001 still shows it.
                    if (liquidationListener.couponAvailable() == 0.0) {
                        tvCouponLiqPrice?.setTextColor(normalColor)
                        tvEstLiqPrice?.setTextColor(normalColor)
                        tvCouponLiqPrice?.text = "--"
                    } else {
                        // The first value of getLiqPriceShowInfo(true) picks the red label: true
                        // marks the coupon price, false the estimated price, and the other label
                        // keeps the normal color.
                        if (futuresPositions.getLiqPriceShowInfo(true).first) {
                            tvCouponLiqPrice?.setTextColor(redColor)
                            tvEstLiqPrice?.setTextColor(normalColor)
                        } else {
                            tvEstLiqPrice?.setTextColor(redColor)
                            tvCouponLiqPrice?.setTextColor(normalColor)
                        }
                        tvCouponLiqPrice?.text = futuresPositions.couponLiqPriceStr
                    }
                } ?: run {
                    tvCouponLiqPrice?.setTextColor(normalColor)
                    tvEstLiqPrice?.setTextColor(normalColor)
                    tvEstLiqPrice?.text = "--"
                    tvCouponLiqPrice?.text = "--"
                }
            } ?: run {
                tvCouponLiqPrice?.setTextColor(normalColor)
                tvEstLiqPrice?.setTextColor(normalColor)
                tvEstLiqPrice?.text = "--"
                tvCouponLiqPrice?.text = "--"
            }
        }
    }

    /**
     * Stores the position and coin info, opens the dialog, then draws the labels from them.
     */
    fun show(product: PositionShowData, futuresCoinInfo: FuturesDataWrapper) {
        this.positionData = product
        this.futuresCoinInfo = futuresCoinInfo
        super.show()
        updateUI()
    }

    fun updateLiq(position: PositionShowData) {
        positionData?.let {
            // Only a newer copy of the position already shown is taken, and only while visible; a
            // different position or a hidden dialog leaves everything unchanged.
            if (it.isSamePosition(position) && isShowing()) {
                positionData = position
                updateUI()
            }
        }
    }

    /**
     * Compares the given PositionsData with the shown position's originData and closes the dialog
     * on a match while it is visible.
     */
    fun closeCheck(position: PositionsData) {
        positionData?.originData?.let {
            if (it.isSamePosition(position) && isShowing()) {
                disMiss()
            }
        }
    }

    /**
     * Same rule as updateLiq: the update applies only to the shown position while the dialog is
     * visible.
     */
    fun changePositionData(position: PositionShowData) {
        positionData?.let {
            if (it.isSamePosition(position) && isShowing()) {
                positionData = position
                updateUI()
            }
        }
    }

    /**
     * Asked for the coupon amount on every redraw; returning 0.0 makes updateUI show "--" for the
     * coupon price.
     */
    interface LiquidationPriceDialogListener {
        fun couponAvailable(): Double
    }
}
