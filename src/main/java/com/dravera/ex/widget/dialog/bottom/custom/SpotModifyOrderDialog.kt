/*
 * Runs a bottom confirm dialog for changing the price and amount of one spot open order. show()
 * stores the order, its full amount and the precisions, fills in the price and sets the slider to
 * 100%. From then on, the slider listener and the overlay tap switch amountType between Percent
 * and Input, and updateAmountType redraws the amount area to match. getAmountValue reads the
 * amount from whichever source amountType picks. Both the confirm tip and the confirm click use
 * that value, and the click hands the order, price and amount to the listener.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.ShowToastListener
import com.dravera.ex.deal.record.open_orders.SpotOpenOrdersData
import com.dravera.ex.newfutures.NumInputType
import com.dravera.ex.view.bic.UnitInputView
import com.dravera.ex.widget.percent_slide.PercentSlide2
import com.valdanix.meet.edittext.MeetInputType
import com.valdanix.meet.util.StringUtil

/**
 * The view fields are nullable and only set in getConfirmCustomLayout, so every access uses ?. and
 * does nothing before the layout exists.
 */
class SpotModifyOrderDialog(val spotModifyOrderContext: Context, val spotModifyOrderListener: AdjustSpotListener) : CustomConfirmBottomDialog(spotModifyOrderContext, spotModifyOrderListener) {
    private var etPrice: UnitInputView? = null
    private var etAmount: UnitInputView? = null
    private var pSlide: PercentSlide2? = null
    private var current: SpotOpenOrdersData? = null
    private var tvPriceFlag: TextView? = null
    private var tvAmountFlag: TextView? = null
    private var tvAmountOverlay: TextView? = null
    /**
     * The order's full amount as given to show; the slider percent is applied to it.
     */
    private var totalAmount = 0.0
    /**
     * These defaults give Percent mode at 100%, the same state show puts the slider in.
     */
    private var amountPercent = 100.0
    private var amountPrecision = 4
    private var amountType = NumInputType.Percent

    override fun getConfirmCustomLayout(): View {
        val view = LayoutInflater.from(spotModifyOrderContext)
            .inflate(R.layout.dialog_bottom_custom_spot_modify_price_and_amount, null)
        tvPriceFlag = view.findViewById(R.id.tv_price_flag)
        tvAmountFlag = view.findViewById(R.id.tv_amount_flag)
        etPrice = view.findViewById(R.id.et_price)
        etAmount = view.findViewById(R.id.et_amount)
        pSlide = view.findViewById(R.id.p_slide)
        tvAmountOverlay = view.findViewById(R.id.tv_amount)
        etPrice?.run {
            setHint(R.string.key_spot_adjust_order_enter_price)
            setInputType(MeetInputType.Number)
        }
        etAmount?.setInputType(MeetInputType.Number)
        pSlide?.setChangeListener(object : PercentSlide2.OnChangeListener {
            override fun onChange(percent: Double) {
                amountPercent = percent
                // A cleared slider switches the amount to manual input
                amountType = if (percent == 0.0) {
                    NumInputType.Input
                } else {
                    NumInputType.Percent
                }
                updateAmountType()
            }
        })
        // Tapping the percent overlay clears the slider, moves focus into the amount field and
        // asks the listener to open the keyboard for it.
        tvAmountOverlay?.setOnClickListener {
            pSlide?.cleanPercent()
            etAmount?.requestEditTextFocus()
            spotModifyOrderListener.showKeyInput(etAmount?.editTextView)
        }
        // Draws the initial Percent state; totalAmount is still 0 here, so the overlay reads 100%
        // of zero until show sets the real amount.
        updateAmountType()
        return view
    }

    /**
     * In Percent mode it shows the overlay with the approximate amount. For example, totalAmount
     * 2.5 at 40.0% gives "40.0%(≈" plus 1.0 formatted to amountPrecision digits plus ")". In Input
     * mode it hides the overlay and lets the user type.
     */
    private fun updateAmountType() {
        if (amountType == NumInputType.Percent) {
            tvAmountOverlay?.run {
                visibility = View.VISIBLE
                text = StringUtil.getInstance().plus(
                    amountPercent.toString(), "%", "(≈",
                    StringUtil.getInstance()
                        .preStatisc(
                            totalAmount * (amountPercent / 100),
                            amountPrecision
                        ), ")"
                )
            }
            etAmount?.run {
                // Any typed amount is dropped when returning to Percent mode, because
                // getAmountValue ignores the field in that mode anyway.
                setEditTextContent("")
                setHint("")
            }
        } else {
            tvAmountOverlay?.run {
                visibility = View.GONE
                text = ""
            }
            etAmount?.setHint(R.string.key_spot_adjust_order_enter_amount)
        }
    }

    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        etPrice?.setTheme(isLight)
        etAmount?.setTheme(isLight)
        pSlide?.reloadTheme(isLight)
        val tipColor = if (isLight) {
            ContextCompat.getColor(App.getContext(), R.color.bic_light_grey_color)
        } else {
            ContextCompat.getColor(App.getContext(), R.color.bic_deep_grey_color)
        }
        val textColor = if (isLight) {
            ContextCompat.getColor(App.getContext(), R.color.bic_text_color_light)
        } else {
            ContextCompat.getColor(App.getContext(), R.color.bic_text_color_dark)
        }
        tvPriceFlag?.setTextColor(tipColor)
        tvAmountFlag?.setTextColor(tipColor)
        tvAmountOverlay?.setTextColor(textColor)
    }

    /**
     * Checks run in order: empty price, then a non-positive amount, then a missing order. The
     * parent's tip is used only when all three pass.
     */
    override fun getConfirmCannotClickTipStr(): String {
        if (TextUtils.isEmpty(etPrice?.getContent())) {
            return spotModifyOrderContext.getString(R.string.key_spot_adjust_order_enter_valid_numbers)
        }
        if (getAmountValue() <= 0.0) {
            return spotModifyOrderContext.getString(R.string.key_spot_adjust_order_enter_valid_numbers)
        }
        return if (current == null) {
            spotModifyOrderContext.getString(R.string.error)
        } else super.getConfirmCannotClickTipStr()
    }


    /**
     * Percent mode computes totalAmount × percent / 100 and rounds it to amountPrecision. Input
     * mode parses the typed text instead.
     */
    private fun getAmountValue(): Double {
        return if (amountType == NumInputType.Percent) {
            StringUtil.getInstance()
                .preStatics(
                    totalAmount * (amountPercent / 100),
                    amountPrecision
                )
                .toDouble()
        } else {
            // A missing view, empty text or unparseable text such as "1.2.3" all give 0.0, which
            // the tip check then rejects as not positive.
            val content = etAmount?.getContent() ?: "0.0"
            if (content.isNotEmpty()) {
                content.toDoubleOrNull() ?: 0.0
            } else 0.0
        }
    }

    /**
     * The price is parsed the same way, so unparseable text is sent as 0.0; current comes from
     * show.
     */
    override fun getConfirmClick() {
        spotModifyOrderListener.onChange(
            current!!,
            etPrice?.getContent()?.toDoubleOrNull() ?: 0.0,
            getAmountValue()
        )
    }

    override fun getTitleStr(): String {
        return context.getString(R.string.key_futures_adjust_order)
    }

    /**
     * Needs to be called for each order, since it resets the precisions, units, price and amount
     * state every time.
     */
    fun show(
        coin: SpotOpenOrdersData, price: Double, amount: Double, priceUnit: String,
        amountUnit: String, pPrecision: Int, aPrecision: Int
    ) {
        super.show()
        etPrice?.setPrecisionLimit(pPrecision)
        etAmount?.setPrecisionLimit(aPrecision)
        amountPrecision = aPrecision
        current = coin
        totalAmount = amount
        etPrice?.setUnitText(priceUnit)
        etAmount?.setUnitText(amountUnit)
        // Only the price is prefilled. The amount starts at 100% of the given amount through the
        // slider.
        etPrice?.setEditTextContent(StringUtil.getInstance().preStatics(price, pPrecision))
        pSlide?.setPercent(100.0)
    }

    interface AdjustSpotListener : ShowToastListener {
        fun onChange(modifyData: SpotOpenOrdersData, price: Double, amount: Double)
        fun showKeyInput(editTextView: EditText?)
    }
}
