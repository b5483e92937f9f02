/*
 * Shows liquidation details as a single sentence whose three figures are drawn in bic_color. show
 * formats the mark price and bankruptcy price to the coin's price scale, converts the liquidation
 * amount from contract units to the current unit, fills the string resource with the three values,
 * and hands the result to BlueTextUtil with one flag per value. reloadTheme recolors the
 * sentence's base text for light or dark mode.
 */
package com.dravera.ex.widget.dialog.bic.container

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil

class LiquidationDialog(private val liquidatedContext: Context) :
    ContainerBicDialog(liquidatedContext) {

    /**
     * The one text view that show writes into; it is set when the layout is built.
     */
    private var bicDialogContainerView: TextView? =
        null

    override fun getContainerViewLayout(context: Context): View {
        val containerView = LayoutInflater.from(context)
            .inflate(R.layout.layout_liquidation_details, null)
        bicDialogContainerView = containerView.findViewById(R.id.tv_liquidation_top)

        setListener(object : BaseBicDialog.BicDialogListener {
            // Confirm only dismisses; the listener's default onDialogConfirm is not called here.
            override fun onDialogConfirm(any: Any?) {
                disMiss()
            }

            override fun onDialogCancel() {
                super.onDialogCancel()
            }
        })

        setDialogTitle(context.getString(R.string.key_futures_force_close_details))
        setOperationStr("", context.getString(R.string.key_common_confirm))
        return containerView
    }

    override fun reloadTheme(context: Context, light: Boolean) {
        super.reloadTheme(context, light)

        // Light theme uses black base text and dark theme uses white.
        bicDialogContainerView?.apply {
            setTextColor(
                ContextCompat.getColor(
                    context,
                    if (light) R.color.bic_black_color else R.color.bic_white_color
                )
            )
        }
    }

    fun show(
        product: FuturesDataWrapper?, currentNumType: NumType?,
        liquidationAmount: Double,
        liquidatePrice: Double,
        bankruptcyPrice: Double
    ) {
        super.show()
        bicDialogContainerView?.apply {
            // Without a unit type the amount reads "0.00". Otherwise it is converted from
            // NumType.Cont using the coin's face value (0.0 when no coin is known), the bankruptcy
            // price and the raw amount, and the unit label is appended after a space.
            val liquidationAmountShow =
                if (currentNumType != null) FuturesUtil.getQtyShowAmount(
                    NumType.Cont, currentNumType,
                    product?.coin?.faceValue() ?: 0.0, bankruptcyPrice, liquidationAmount,
                    product?.coin
                ) + " " + currentNumType.getShowLab(liquidatedContext, product?.coin) else "0.00"

            // Both prices use the coin's price scale, or 4 when no product or coin is given.
            val markPriceShow = StringUtil.instance.preStatics(
                liquidatePrice,
                product?.coin?.priceScale() ?: 4
            )
            val forceClosePriceShow =
                StringUtil.instance.preStatics(bankruptcyPrice, product?.coin?.priceScale() ?: 4)

            StringUtil.instance.preStatics(
                liquidatePrice,
                product?.coin?.priceScale() ?: 4
            )

            // The resource takes the mark price, the amount and the bankruptcy price in that
            // order.
            val content = liquidatedContext.getString(
                R.string.key_futures_force_close_details_mark_price_liquidation,
                markPriceShow,
                liquidationAmountShow,
                forceClosePriceShow
            )

            // Each flag pairs one already formatted figure with bic_color, so the highlighted text
            // is exactly the text that was put into content.
            val flags: MutableList<BlueTextFlag> =
                ArrayList()
            val blueTextFlag1 = BlueTextFlag(
                markPriceShow,
                ContextCompat.getColor(liquidatedContext, R.color.bic_color),
                null
            )
            val blueTextFlag2 = BlueTextFlag(
                liquidationAmountShow,
                ContextCompat.getColor(liquidatedContext, R.color.bic_color),
                null
            )
            val blueTextFlag3 = BlueTextFlag(
                forceClosePriceShow,
                ContextCompat.getColor(liquidatedContext, R.color.bic_color),
                null
            )
            flags.add(blueTextFlag1)
            flags.add(blueTextFlag2)
            flags.add(blueTextFlag3)
            BlueTextUtil.getInstance().setTextViewColors(this, flags, content)
        }

    }
}
