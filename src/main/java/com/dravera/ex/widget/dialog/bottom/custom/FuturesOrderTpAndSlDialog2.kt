/*
 * Shows a bottom confirm dialog where the user sets take-profit and stop-loss triggers for a
 * futures order. show() stores the order context: open type, long and short holdings, open price,
 * order id, contract and any prefilled configs. It then fills every label. Each input change
 * builds a CurrentResult through getCurrentPriceConfig, which converts between trigger price, PNL
 * and ROE according to the chosen unit. That result drives both the direction check against
 * currentOpenPrice and the coloured description line. Confirm re-runs the checks and passes both
 * results to the listener, dismissal restores default units and trigger types, and ticker updates
 * refresh prices while the dialog is showing.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.ShowToastListener
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesTickerData
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.NewFuturesData
import com.dravera.ex.newfutures.NewFuturesFragment
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.OrderType
import com.dravera.ex.newfutures.PriceConfig
import com.dravera.ex.newfutures.TriggerPriceType
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.tp_sl.TpSlType
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.view.bic.input.float_input.FunFloatInputView
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeConditionalTriggerPriceTypeDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesTPSLPriceTypeDialog2
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.ice.work.lib.utils.ViewUtil
import com.valdanix.meet.edittext.float_input.MeetBaseFloatEditView
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil

/**
 * The listener supplies toasts, the quantity display unit, the order-existence check and
 * getRunnable, and most label and error updates in this class are wrapped in that getRunnable
 * call.
 */
class FuturesOrderTpAndSlDialog2(
    private val orderTpSlContext: Context, private val orderTpSlListener: FuturesOrderTpSlListener
) : CustomConfirmBottomDialog(
    orderTpSlContext, orderTpSlListener
) {

    /**
     * The content height is the y value of ScreenUtil's screen-size result, so the content area is
     * sized to the full screen height.
     */
    override fun getConfirmContentHeight(): Int? {
        return ScreenUtil.getScreenHeight(App.getInstance()).y
    }

    override fun getEntirePopHeight(): Int? {
        // The popup takes 85% of the content height; for a screen height of 2400 px this gives
        // (2400 * 0.85).toInt() = 2040.
        return (getConfirmContentHeight()!! * 0.85).toInt()
    }

    override fun getTitleStr(): String {
        return orderTpSlContext.getString(R.string.key_futures_set_tp_sl_setting)
    }

    private var tvSymbol: TextView? = null // 标的
    private var tvPositionType: TextView? = null
    private var tvPositionMarginMode: TextView? = null // 杠杆倍率
    private var tvOpenPrice: TextView? = null // 开仓均价
    private var tvQty: TextView? = null // 委托数量
    private var tvLastPrice: TextView? = null // 最新价
    private var rgTop: RadioGroup? = null
    private var rbEntirePosition: RadioButton? = null
    private var rbPartialPosition: RadioButton? = null
    private var llTpPriceType: LinearLayout? = null
    private var llSlPriceType: LinearLayout? = null
    /**
     * Shows the short label of tpPriceType, refreshed in updateTpAndSlPriceTypeUI.
     */
    private var tvTpPriceType: TextView? = null // 止盈触发价格类型
    private var tvSlPriceType: TextView? = null // 止损触发价格类型
    private var tvTpTitle: TextView? = null
    private var tvSlTitle: TextView? = null
    /**
     * Holds the take-profit number, which is read as a price, a PNL amount or an ROE percent
     * depending on tpType.
     */
    private var etTpContent: FunFloatInputView? = null
    private var etSlContent: FunFloatInputView? = null
    private var tvTpError: TextView? = null
    private var tvSlError: TextView? = null
    private var tvTpDes: TextView? = null
    private var tvSlDes: TextView? = null

    private var ivTPPriceType2: ImageView? = null
    private var ivSLPriceType2: ImageView? = null

    /**
     * Restored to NewPrice in onDialogDismiss and overwritten in show() when a prefilled
     * take-profit config is given.
     */
    private var tpPriceType: TriggerPriceType =
        TriggerPriceType.NewPrice // 止盈触发价格类型 最新价格MC/标记价格MP/最优卖价/最优买价
    private var slPriceType: TriggerPriceType =
        TriggerPriceType.NewPrice // 止损触发价格类型 最新价格MC/标记价格MP/最优卖价/最优买价

    /**
     * The unit of the number in etTpContent; Coin means the field is the trigger price itself,
     * while PNL and ROE are converted to a trigger price in getCurrentPriceConfig.
     */
    private var tpType = TpSlType.Coin // 止盈 USDT/PNL/ROE
    private var slType = TpSlType.Coin // 止损 USDT/PNL/ROE

    /**
     * Only ever assigned true in this class, in show() when either prefilled config is non-null;
     * while it is false, confirming with both fields empty just dismisses.
     */
    private var hasValue: Boolean = false // 是否有值

    private var currentOrderType: OrderType? = null // 当前页面订单类型 限价 市价
    /**
     * Chosen by getCurrentPriceConfig and updateSymbol when currentOpenType is Long; it supplies
     * the contract quantity (qtyCont), leverage and margin mode.
     */
    private var currentLongQty: NewFuturesFragment.QtyAndLvg? = null // 当前合约杠杆倍数（如果 currentOpenType 选择空仓/开多/开空）
    private var currentShortQty: NewFuturesFragment.QtyAndLvg? = null // 当前合约杠杆倍数（如果 currentOpenType 选择空仓/开多/开空）
    /**
     * The reference price for validation and for every PNL/ROE conversion; for market orders
     * onTickerUpdate replaces it with the latest ticker price.
     */
    private var currentOpenPrice: Double = 0.0 // 当前委托价格
    /**
     * Selects the holding, the validation direction and the position labels; with NULL,
     * getCurrentPriceConfig returns null and confirming shows the generic error.
     */
    private var currentOpenType: OpenType = OpenType.NULL // 当前选择帽仓位 空仓/开多/开空
    var currentFuturesCoin: FuturesDataWrapper? = null // 当前合约品种
    /**
     * An empty id makes checkOrders do nothing.
     */
    private var currentOrderId: String = ""
    private var currentTpSlOrderType: TpSlOrderType? = null // 当前操作的订单类型 普通限价和市价 | 条件单

    // 止盈触发价格类型选择
    private var tpPriceTypeWindow: FuturesChangeConditionalTriggerPriceTypeDialog? = null

    // 止损触发价格类型选择
    private var slPriceTypeWindow: FuturesChangeConditionalTriggerPriceTypeDialog? = null

    // 止盈类型选择
    private var tpTypeWindow: FuturesTPSLPriceTypeDialog2? = null

    // 止损类型选择
    private var slTypeWindow: FuturesTPSLPriceTypeDialog2? = null

    /**
     * Inflates the layout, keeps the view references used by the update methods and wires every
     * listener; reloadTheme and the update methods touch these views only through safe calls, so
     * they do nothing before this has run.
     */
    override fun getConfirmCustomLayout(): View {
        val view = LayoutInflater.from(orderTpSlContext)
            .inflate(R.layout.dialog_futures_tp_sl_order, null)
        tvSymbol = view.findViewById(R.id.tv_symbol_name) // 标的
        tvPositionType = view.findViewById(R.id.tv_position_type)
        tvPositionMarginMode = view.findViewById(R.id.tv_position_margin_mode) // 杠杆倍率
        tvOpenPrice = view.findViewById(R.id.tv_open_price) // 开仓均价
        tvQty = view.findViewById(R.id.tv_qty) // 委托数量
        tvLastPrice = view.findViewById(R.id.tv_last_price) // 最新价
        rgTop = view.findViewById(R.id.rg_top)
        rbEntirePosition = view.findViewById(R.id.rb_entire)
        rbPartialPosition = view.findViewById(R.id.rb_partial)
        llTpPriceType = view.findViewById(R.id.ll_tp_price_type)
        llSlPriceType = view.findViewById(R.id.ll_sl_price_type)
        tvTpPriceType = view.findViewById(R.id.tv_tp_price_type) // 止盈触发价格类型
        tvSlPriceType = view.findViewById(R.id.tv_sl_price_type) // 止损触发价格类型
        tvTpTitle = view.findViewById(R.id.tv_tp_flag)
        tvSlTitle = view.findViewById(R.id.tv_sl_flag)

        ivSLPriceType2 = view.findViewById(R.id.iv_sl_price_type2)
        ivTPPriceType2 = view.findViewById(R.id.iv_tp_price_type2)

        etTpContent = view.findViewById(R.id.et_tp_content)
        etSlContent = view.findViewById(R.id.et_sl_content)
        tvTpError = view.findViewById(R.id.tv_tp_error)
        tvSlError = view.findViewById(R.id.tv_sl_error)
        tvTpDes = view.findViewById(R.id.tv_tp_des)
        tvSlDes = view.findViewById(R.id.tv_sl_des)

        // The tip icon asks the listener to show an explanatory dialog rather than showing one
        // itself.
        view.findViewById<View>(R.id.iv_tip)?.setOnClickListener {
            orderTpSlListener.showBicDialog(
                R.string.key_futures_tp_sl, R.string.key_futures_set_tp_sl_tips_1
            )
        }
        // The keyboard is hidden before each selection dialog opens.
        llTpPriceType?.setOnClickListener {
            hideSoftInput()
            showTpPriceTypePopupWindow()
        }
        llSlPriceType?.setOnClickListener {
            hideSoftInput()
            showSlPriceTypePopupWindow()
        }
        // The function button inside the input opens the unit picker (Coin/PNL/ROE) instead of the
        // trigger-type picker.
        etTpContent?.setFunFloatInputListener(object : FunFloatInputView.FunFloatInputListener {
            override fun onFunClick() {
                hideSoftInput()
                showTpTypePopupWindow()
            }
        })
        // Focus changes only refresh the hint, which differs between a focused or filled field and
        // an empty unfocused one.
        etTpContent?.setOnInputFocusChangeListener(object : MeetBaseFloatEditView.OnInputFocusChange {
            override fun onChange(hasFocus: Boolean) {
                updatePriceInputHint(OpenOrderTpSlData.TpSlType.TP)
            }
        })
        // Every edit re-validates the field and rebuilds its description, so the error text and
        // the PNL/ROE preview follow each keystroke.
        etTpContent?.setOnInputChangeListener(object : MeetBaseFloatEditView.OnInputChange {
            override fun onChange(content: String) {
                judgementPriceIllegal(OpenOrderTpSlData.TpSlType.TP)
                updateTpAndSlDesUI(OpenOrderTpSlData.TpSlType.TP)
            }
        })
        etSlContent?.setFunFloatInputListener(object : FunFloatInputView.FunFloatInputListener {
            override fun onFunClick() {
                hideSoftInput()
                showSlTypePopupWindow()
            }
        })
        etSlContent?.setOnInputFocusChangeListener(object : MeetBaseFloatEditView.OnInputFocusChange {
            override fun onChange(hasFocus: Boolean) {
                updatePriceInputHint(OpenOrderTpSlData.TpSlType.SL)
            }
        })
        etSlContent?.setOnInputChangeListener(object : MeetBaseFloatEditView.OnInputChange {
            override fun onChange(content: String) {
                judgementPriceIllegal(OpenOrderTpSlData.TpSlType.SL)
                updateTpAndSlDesUI(OpenOrderTpSlData.TpSlType.SL)
            }
        })
        // Maps rb_partial to OpenType.Short and rb_entire to OpenType.Long; any other id gives
        // NULL. This listener also fires when show() checks a button.
        rgTop?.setOnCheckedChangeListener { group, checkedId ->
            currentOpenType =
                if (checkedId == R.id.rb_partial) OpenType.Short else if (checkedId == R.id.rb_entire) OpenType.Long else OpenType.NULL

            // Labels, descriptions and errors are recomputed for the new side, because the holding
            // and the validation direction both depend on currentOpenType.
            updateSymbol()
            updateTpAndSlDesUI(OpenOrderTpSlData.TpSlType.SL)
            updateTpAndSlDesUI(OpenOrderTpSlData.TpSlType.TP)
            judgementPriceIllegal(OpenOrderTpSlData.TpSlType.TP)
            judgementPriceIllegal(OpenOrderTpSlData.TpSlType.SL)
            // Both inputs are emptied after the refresh, so numbers typed for the previous side
            // are not carried over; show() therefore checks the radio button before it fills
            // prefilled values.
            etTpContent?.setEditTextContent("")
            etSlContent?.setEditTextContent("")
        }
        return view
    }

    /**
     * Recomputes the config for one side and shows its error text, or hides it when the check
     * returns an empty string; the work runs inside the listener's getRunnable.
     */
    private fun judgementPriceIllegal(type: OpenOrderTpSlData.TpSlType) {
        orderTpSlListener.getRunnable {
            when (type) {
                OpenOrderTpSlData.TpSlType.TP -> {
                    val tpConfig = getTpConfig()
                    val inputPriceIllegal = getTpInputPriceIllegal(tpConfig)
                    if (TextUtils.isEmpty(inputPriceIllegal)) {
                        etTpContent?.setError(false)
                        tvTpError?.visibility = View.GONE
                    } else {
                        etTpContent?.setError(true)
                        tvTpError?.visibility = View.VISIBLE
                        tvTpError?.text = inputPriceIllegal
                    }
                }

                OpenOrderTpSlData.TpSlType.SL -> {
                    val slConfig = getSlConfig()
                    val inputPriceIllegal = getSlInputPriceIllegal(slConfig)
                    if (TextUtils.isEmpty(inputPriceIllegal)) {
                        etSlContent?.setError(false)
                        tvSlError?.visibility = View.GONE
                    } else {
                        etSlContent?.setError(true)
                        tvSlError?.visibility = View.VISIBLE
                        tvSlError?.text = inputPriceIllegal
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Returns an empty string when the take-profit is acceptable. A null result (open type NULL)
     * gives the generic error, and an empty input counts as acceptable. Otherwise a Long needs a
     * trigger strictly above currentOpenPrice and a Short one strictly below. For example, a Long
     * at 100 with trigger 100 gives the higher-than-order message, while 101 gives "".
     */
    private fun getTpInputPriceIllegal(currentTpPrice: CurrentResult?): String {
        if (currentTpPrice == null) {
            return orderTpSlContext.getString(R.string.error)
        }
        // 输入框为空
        if (TextUtils.isEmpty(currentTpPrice.inputContent)) {
            return ""
        }
        // 触发价错误 开多须高于委托价，开空须低于委托价
        return if (when (currentOpenType) {
                OpenType.Long -> {
                    currentTpPrice.triggerPrice <= currentOpenPrice
                }

                OpenType.Short -> {
                    currentTpPrice.triggerPrice >= currentOpenPrice
                }

                // This return leaves the whole function with the generic error; the NULL branch
                // further down is never reached through this path.
                OpenType.NULL -> {
                    return orderTpSlContext.getString(R.string.error)
                }
            }
        ) {
            when (currentOpenType) {
                OpenType.Long -> {
                    orderTpSlContext.getString(R.string.key_futures_trigger_price_higher_than_order)
                }

                OpenType.Short -> {
                    orderTpSlContext.getString(R.string.key_futures_trigger_price_lower_than_order)
                }

                OpenType.NULL -> {
                    orderTpSlContext.getString(R.string.error)
                }
            }
        } else {
            ""
        }
    }

    /**
     * Mirror of the take-profit check for the stop-loss: a Long needs a trigger strictly below
     * currentOpenPrice and a Short one strictly above. For example, a Short opened at 50 with
     * trigger 49 returns the higher-than-order message, while 51 returns "". Null and empty input
     * behave as in getTpInputPriceIllegal.
     */
    private fun getSlInputPriceIllegal(result: CurrentResult?): String {
        if (result == null) {
            return orderTpSlContext.getString(R.string.error)
        }
        // 输入框为空
        if (TextUtils.isEmpty(result.inputContent)) {
            return ""
        }
        // 触发价错误 开多须低于委托价，开空须高于委托价
        return if (when (currentOpenType) {
                OpenType.Long -> {
                    result.triggerPrice >= currentOpenPrice
                }

                OpenType.Short -> {
                    result.triggerPrice <= currentOpenPrice
                }

                OpenType.NULL -> {
                    return orderTpSlContext.getString(R.string.error)
                }
            }
        ) {
            when (currentOpenType) {
                OpenType.Long -> {
                    orderTpSlContext.getString(R.string.key_futures_trigger_price_lower_than_order)
                }

                OpenType.Short -> {
                    orderTpSlContext.getString(R.string.key_futures_trigger_price_higher_than_order)
                }

                OpenType.NULL -> {
                    orderTpSlContext.getString(R.string.error)
                }
            }

        } else {
            ""
        }
    }

    // 止盈价格类型弹窗
    private fun showTpPriceTypePopupWindow() {
        if (tpPriceTypeWindow == null) {
            tpPriceTypeWindow = FuturesChangeConditionalTriggerPriceTypeDialog(
                orderTpSlContext,
                object :
                    BaseCustomSelectBottomDialog.SelectListener<TriggerPriceType> {
                    // A new trigger price type changes the description text, so the label is
                    // refreshed and the field re-validated.
                    override fun onSelected(data: TriggerPriceType) {
                        tpPriceType = data
                        updateTpAndSlPriceTypeUI(OpenOrderTpSlData.TpSlType.TP)
                        judgementPriceIllegal(OpenOrderTpSlData.TpSlType.TP)
                    }

                    override fun showToast(msg: String) {
                        orderTpSlListener.showToast(msg)
                    }
                }).apply {
                // The new dialog starts on the current type; for later openings,
                // setTpAndSlPriceTypeData keeps the selection in sync.
                changeSelect(tpPriceType)
            }
        }

        tpPriceTypeWindow?.show()
    }

    // 止损价格类型弹窗
    private fun showSlPriceTypePopupWindow() {
        if (slPriceTypeWindow == null) {
            slPriceTypeWindow = FuturesChangeConditionalTriggerPriceTypeDialog(
                orderTpSlContext,
                object :
                    BaseCustomSelectBottomDialog.SelectListener<TriggerPriceType> {
                    override fun onSelected(data: TriggerPriceType) {
                        slPriceType = data
                        updateTpAndSlPriceTypeUI(OpenOrderTpSlData.TpSlType.SL)
                        judgementPriceIllegal(OpenOrderTpSlData.TpSlType.SL)
                    }

                    override fun showToast(msg: String) {
                        orderTpSlListener.showToast(msg)
                    }
                }).apply {
                changeSelect(slPriceType)
            }
        }

        slPriceTypeWindow?.show()
    }

    /**
     * Writes the short label of the selected trigger type, then rebuilds that side's description,
     * which names the full price type.
     */
    private fun updateTpAndSlPriceTypeUI(type: OpenOrderTpSlData.TpSlType) {
        when (type) {
            OpenOrderTpSlData.TpSlType.TP -> {
                tvTpPriceType?.text = orderTpSlContext.getString(tpPriceType.showSimplenessTextRes)
            }

            OpenOrderTpSlData.TpSlType.SL -> {
                tvSlPriceType?.text = orderTpSlContext.getString(slPriceType.showSimplenessTextRes)
            }

            else -> {}
        }
        updateTpAndSlDesUI(type)
    }

    // 止盈类型弹窗
    private fun showTpTypePopupWindow() {
        if (tpTypeWindow == null) {
            tpTypeWindow = FuturesTPSLPriceTypeDialog2(
                orderTpSlContext, object : FuturesTPSLPriceTypeDialog2.FuturesTPSLPriceTypeDialogListener {
                    override fun showToast(msg: String) {
                        orderTpSlListener.showToast(msg)
                    }

                    // The picker asks for the contract each time it needs it, so it follows the
                    // current currentFuturesCoin rather than the one present when the picker was
                    // built.
                    override fun getContract(): NewFuturesData? {
                        return currentFuturesCoin?.coin
                    }

                    // Switching the unit clears the field, because the old number would otherwise
                    // be read in the new unit; updateTypeUI then resets the precision, the
                    // function label and the hint.
                    override fun onSelected(data: TpSlType) {
                        tpType = data
                        etTpContent?.setEditTextContent("")
                        updateTypeUI(OpenOrderTpSlData.TpSlType.TP)
                    }
                }).apply {
                changeSelect(tpType)
            }
        }

        tpTypeWindow?.show()
    }

    // 止损类型弹窗
    private fun showSlTypePopupWindow() {
        if (slTypeWindow == null) {
            slTypeWindow = FuturesTPSLPriceTypeDialog2(
                orderTpSlContext, object : FuturesTPSLPriceTypeDialog2.FuturesTPSLPriceTypeDialogListener {
                    override fun showToast(msg: String) {
                        orderTpSlListener.showToast(msg)
                    }

                    override fun getContract(): NewFuturesData? {
                        return currentFuturesCoin?.coin
                    }

                    override fun onSelected(data: TpSlType) {
                        slType = data
                        etSlContent?.setEditTextContent("")
                        updateTypeUI(OpenOrderTpSlData.TpSlType.SL)
                    }
                }).apply {
                changeSelect(slType)
            }
        }

        slTypeWindow?.show()
    }

    /**
     * Reapplies colours and backgrounds for the light or dark theme; all rounded shapes use a 6 dp
     * radius converted to pixels.
     */
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        val textColor = ContextCompat.getColor(
            orderTpSlContext,
            if (isLight) {
                R.color.bic_text_color_light
            } else {
                R.color.bic_text_color_dark
            }
        )
        TextViewUtil.getInstance().setTextColor2(
            textColor,
            tvSymbol,
            tvPositionMarginMode,
            tvOpenPrice,
            tvQty,
            tvLastPrice,
            tvTpPriceType,
            tvSlPriceType,
            tvTpTitle,
            tvSlTitle
        )

        val inputBgColor = ContextCompat.getColor(
            orderTpSlContext,
            if (isLight) {
                R.color.bic_new_input_bg_color_light
            } else {
                R.color.bic_new_input_bg_color_dark
            }
        )
        val fillRadioRadius = ScreenUtil.dip2px(orderTpSlContext, 6.0f)

        // 止盈/止损 触发价格类型背景
        val llPriceTypeBg = ShapeUtil.getInstance().getFillViewRadio2(
            orderTpSlContext, inputBgColor, null, fillRadioRadius.toFloat()
        )
        // One drawable instance is shared by both trigger-type rows, and neither row's background
        // is changed when ShapeUtil returns null.
        if (llPriceTypeBg != null) {
            llTpPriceType?.background = llPriceTypeBg
            llSlPriceType?.background = llPriceTypeBg
        }
        ShapeUtil.getInstance().setFillViewRadio2(
            orderTpSlContext, rgTop, inputBgColor, null, fillRadioRadius.toFloat()
        )
        val radioBg = ShapeUtil.getInstance().getFillViewRadio(
            orderTpSlContext, if (isLight) {
                R.color.radio_select_bg_color_light
            } else {
                R.color.radio_select_bg_color_dark
            }, null, fillRadioRadius.toFloat()
        )
        val normalTextColor = ContextCompat.getColor(orderTpSlContext, R.color.new_gray)
        // Both radio buttons get the same selected and unselected text colours and the same
        // selected background.
        if (rbEntirePosition != null) {
            BgColorUtil.INSTANCE_2.setRadioButtonColor(
                rbEntirePosition!!, textColor, normalTextColor
            )
            BgColorUtil.INSTANCE_2.setRadioButtonDrawable(
                rbEntirePosition!!, radioBg, null
            )
        }
        if (rbPartialPosition != null) {
            BgColorUtil.INSTANCE_2.setRadioButtonColor(
                rbPartialPosition!!, textColor, normalTextColor
            )
            BgColorUtil.INSTANCE_2.setRadioButtonDrawable(
                rbPartialPosition!!, radioBg, null
            )
        }
        // Both trigger-type arrows use the same theme-specific down-arrow icon.
        val arrowDrawable = if (isLight) R.mipmap.icon_arrow_down_light else R.mipmap.icon_arrow_down_dark
        ivSLPriceType2?.setImageResource(arrowDrawable)
        ivTPPriceType2?.setImageResource(arrowDrawable)
        etTpContent?.setTheme(isLight)
        etSlContent?.setTheme(isLight)
    }

    /**
     * Confirm runs in a fixed order: both configs must exist (open type not NULL) and the contract
     * and order type must be set, then the take-profit error is checked, then the stop-loss error.
     * Each failure shows one toast and stops. Only then does the empty-input rule apply, and this
     * method does not dismiss after calling onConfirm.
     */
    override fun getConfirmClick() {
        val tpCurrentPriceConfig = getTpConfig()
        val slCurrentPriceConfig = getSlConfig()
        if (tpCurrentPriceConfig == null || slCurrentPriceConfig == null || currentFuturesCoin == null || currentTpSlOrderType == null) {
            orderTpSlListener.showToast(orderTpSlContext.getString(R.string.error))
            return
        }
        val tpContent = tpCurrentPriceConfig.inputContent
        val slContent = slCurrentPriceConfig.inputContent
        val tpError = getTpInputPriceIllegal(tpCurrentPriceConfig)
        if (!TextUtils.isEmpty(tpError)) {
            orderTpSlListener.showToast(tpError)

            return
        }
        val slError = getSlInputPriceIllegal(slCurrentPriceConfig)
        if (!TextUtils.isEmpty(slError)) {
            orderTpSlListener.showToast(slError)

            return
        }
        // With no prefilled values and both fields empty there is nothing to submit, so the dialog
        // simply closes; once hasValue is true, two empty fields still reach onConfirm.
        if (!hasValue) {
            // 之前没有值
            if (TextUtils.isEmpty(tpContent) && TextUtils.isEmpty(slContent)) {
                // 两个都没有选中，不执行
                dismiss()

                return
            }
        }
        // currentOpenType fills both the type and the orderOpenType parameters of onConfirm.
        orderTpSlListener.onConfirm(
            currentOpenType,
            currentFuturesCoin!!,
            tpCurrentPriceConfig,
            slCurrentPriceConfig,
            currentOrderId,
            currentOpenPrice,
            currentOpenType,
            currentTpSlOrderType!!,
        )
    }

    /**
     * Public entry point that rebuilds the description line for one side; other types are ignored.
     */
    fun updateTpAndSlDesUI(type: OpenOrderTpSlData.TpSlType) {
        when (type) {
            OpenOrderTpSlData.TpSlType.TP -> updateTpDesUI()
            OpenOrderTpSlData.TpSlType.SL -> updateSlDesUI()
            else -> {}
        }
    }

    /**
     * Without a config (open type NULL) the previous description is left untouched.
     */
    private fun updateTpDesUI() {
        val tpConfig = getTpConfig() ?: return
        updateDesUI(tpConfig, R.string.key_futures_set_tp_sl_tp_result, tvTpDes)
    }

    private fun updateSlDesUI() {
        val slConfig = getSlConfig() ?: return
        updateDesUI(slConfig, R.string.key_futures_set_tp_sl_sl_result, tvSlDes)
    }

    private fun getTpConfig(): CurrentResult? {
        return getCurrentPriceConfig(etTpContent, tpType, tpPriceType, OpenOrderTpSlData.TpSlType.TP)
    }

    private fun getSlConfig(): CurrentResult? {
        return getCurrentPriceConfig(etSlContent, slType, slPriceType, OpenOrderTpSlData.TpSlType.SL)
    }

    /**
     * Builds the full result for one field. The input is read in the unit given by type, and the
     * other two quantities are derived from it using currentOpenPrice, the holding's contract
     * quantity and leverage, and the contract face value. Missing holding or contract values
     * become 0. A null result is returned only when currentOpenType is NULL.
     */
    private fun getCurrentPriceConfig(
        etPrice: FunFloatInputView?,
        type: TpSlType,
        priceType: TriggerPriceType,
        pageType: OpenOrderTpSlData.TpSlType
    ): CurrentResult? {
        //         获取当前持仓
        val currentHolding = when (currentOpenType) {
            OpenType.NULL -> null
            OpenType.Long -> currentLongQty
            OpenType.Short -> currentShortQty
        }
        // An empty or unparsable field is treated as 0.0, while inputContent keeps the raw text so
        // that callers can tell empty from zero.
        val inputContent = etPrice?.getContent() ?: ""
        var inputContentFloat = inputContent.toDoubleOrNull() ?: 0.0
        // For the stop-loss, PNL and ROE inputs are negated, so the user types a loss as a
        // positive number; for example, an SL PNL input of 20 is used as -20.
        if (pageType != OpenOrderTpSlData.TpSlType.TP && type != TpSlType.Coin) {
            // 非止盈页面的 PNL/ROE 都取负数
            inputContentFloat = -inputContentFloat
        }
        val qtyCont = currentHolding?.qtyCont ?: 0.0
        val lvg = currentHolding?.lvg ?: 0
        val faceValue = currentFuturesCoin?.coin?.faceValue() ?: 0.0
        // ROE inputs are percentages and are divided by 100 before conversion, so an input of 15
        // is passed as 0.15.
        val triggerPrice = when (type) {
            TpSlType.Coin -> inputContentFloat
            TpSlType.PNL -> {
                FuturesUtil.getTriggerPriceByPNL(
                    currentOpenPrice, inputContentFloat, qtyCont, currentOpenType, faceValue
                )
            }

            TpSlType.ROE -> FuturesUtil.getTriggerPriceByROE(
                currentOpenPrice, inputContentFloat / 100, currentOpenType, lvg
            )
        }
        val pnl = when (type) {
            TpSlType.Coin -> {
                FuturesUtil.getPnlByTriggerPrice(
                    currentOpenPrice, inputContentFloat, qtyCont, currentOpenType, faceValue
                )
            }

            TpSlType.PNL -> inputContentFloat
            TpSlType.ROE -> FuturesUtil.getPnlByROE(
                currentOpenPrice, inputContentFloat / 100, qtyCont, currentOpenType, lvg, faceValue
            )
        }
        // ROE results from FuturesUtil are multiplied by 100, so roe is always held as a percent,
        // matching an ROE input.
        val roe = when (type) {
            TpSlType.Coin -> FuturesUtil.getROEByPrice(
                currentOpenPrice, inputContentFloat, currentOpenType, lvg
            ) * 100

            TpSlType.PNL -> {
                FuturesUtil.getROEByPnl(
                    currentOpenPrice, inputContentFloat, qtyCont, currentOpenType, lvg, faceValue
                ) * 100
            }

            TpSlType.ROE -> inputContentFloat
        }
        // The values are computed even for NULL, but the result is discarded then.
        return when (currentOpenType) {
            OpenType.NULL -> null
            else -> CurrentResult(priceType, type, triggerPrice, pnl, roe, inputContent)
        }
    }

    /**
     * Renders one side's description from a CurrentResult: the price type name, the trigger price,
     * the PNL with the quote currency and the ROE percent. The last three are coloured by the sign
     * of pnl (ups colour for positive, downs colour for negative, grey for zero). Empty input
     * hides the line.
     */
    private fun updateDesUI(priceResult: CurrentResult, tipRes: Int, tvTip: TextView?) {
        val isLight = App.getApp().isLight
        val textColor = ContextCompat.getColor(
            orderTpSlContext,
            if (isLight) {
                R.color.bic_text_color_light
            } else {
                R.color.bic_text_color_dark
            }
        )
        val defaultColor = ContextCompat.getColor(
            orderTpSlContext,
            if (isLight) {
                R.color.bic_light_grey_color
            } else {
                R.color.bic_deep_grey_color
            }
        )
        val pnlSignColor = if (priceResult.pnl > 0) {
            ContextCompat.getColor(orderTpSlContext, com.ice.work.lib.R.color.ups_main)
        } else if (priceResult.pnl < 0) {
            ContextCompat.getColor(orderTpSlContext, com.ice.work.lib.R.color.downs_main)
        } else {
            defaultColor
        }
        if (TextUtils.isEmpty(priceResult.inputContent)) {
            tvTip?.visibility = View.GONE

            return
        }
        val triggerPriceStr: String
        var pnlStr = "--"
        var roeStr = "--"
        var pnlColor = defaultColor
        val list: ArrayList<BlueTextFlag> = arrayListOf()
        val priceStr: String = orderTpSlContext.getString(priceResult.priceType.showTextRes)
        list.add(BlueTextFlag(priceStr, textColor, null))
        tvTip?.visibility = View.VISIBLE
        // A zero input shows zeros instead of computed values. In Coin mode the trigger is "0" and
        // PNL/ROE stay "--". In PNL or ROE mode, PNL and ROE show "0" and the trigger shows the
        // price computed for a zero amount.
        if ((priceResult.inputContent.toDoubleOrNull() ?: 0.0) == 0.0) {
            // 如果没有输入
            triggerPriceStr = when (priceResult.type) {
                TpSlType.Coin -> {
                    "0"
                }
                TpSlType.PNL,
                TpSlType.ROE -> {
                    pnlStr = "0"
                    roeStr = "0"
                    StringUtil.getInstance().formatDecimalToString(
                        priceResult.triggerPrice,
                        NumType.Quote.getPrecision2(currentFuturesCoin?.coin),
                        true
                    )
                }
            }
        } else {
            // 触发价为负时按 0 显示
            var triggerPrice = 0.0
            // A negative trigger price is displayed as 0, and PNL and ROE then keep "--" in the
            // grey colour instead of their signed values.
            if (priceResult.triggerPrice >= 0) {
                triggerPrice = priceResult.triggerPrice
                pnlStr = StringUtil.getInstance().formatDecimalToString(priceResult.pnl, 4)
                roeStr = StringUtil.getInstance().formatDecimalToString(priceResult.roe, 2)
                pnlColor = pnlSignColor
            }
            triggerPriceStr = StringUtil.getInstance().formatDecimalToString(
                triggerPrice,
                NumType.Quote.getPrecision2(currentFuturesCoin?.coin),
                true
            )
        }
        // When no contract is set, the PNL suffix falls back to the literal USDT.
        val quote = currentFuturesCoin?.coin?.quote() ?: "USDT"
        val pnlStr2 = "$pnlStr $quote"
        val pnlStr3 = "$roeStr%"
        list.add(BlueTextFlag(triggerPriceStr, textColor, null))
        list.add(BlueTextFlag(pnlStr2, pnlColor, null))
        list.add(BlueTextFlag(pnlStr3, pnlColor, null))
        // The format arguments are the price type, trigger price, PNL with quote and ROE with %,
        // in that order. BlueTextUtil then colours each piece listed in list inside the resulting
        // string.
        val string = orderTpSlContext.getString(
            tipRes, priceStr, triggerPriceStr, pnlStr2, pnlStr3
        )
        orderTpSlListener.getRunnable {
            BlueTextUtil.getInstance().setTextViewColors(tvTip, list, string)
        }
    }

    /**
     * Applies the current unit of one side to its input: hint, allowed decimal places and the unit
     * label on the function button, all derived from the contract.
     */
    private fun updateTypeUI(type: OpenOrderTpSlData.TpSlType) {
        updatePriceInputHint(type)
        when (type) {
            OpenOrderTpSlData.TpSlType.TP -> {
                etTpContent?.apply {
                    setPrecisionLimit(tpType.getInputPrecision(currentFuturesCoin?.coin))
                    setFunTextStr(
                        tpType.getShowLab(orderTpSlContext, currentFuturesCoin?.coin)
                    )
                }
            }

            OpenOrderTpSlData.TpSlType.SL -> {
                etSlContent?.apply {
                    setPrecisionLimit(slType.getInputPrecision(currentFuturesCoin?.coin))
                    setFunTextStr(
                        slType.getShowLab(orderTpSlContext, currentFuturesCoin?.coin)
                    )
                }
            }
            else -> {}
        }
    }

    /**
     * Closes the dialog when the order it edits no longer exists. The check runs only when an
     * order id and order type are set and the dialog is showing, and it runs inside the listener's
     * getRunnable.
     */
    fun checkOrders() {
        orderTpSlListener.getRunnable {
            if (!TextUtils.isEmpty(currentOrderId) && currentTpSlOrderType != null && isShowing) {
                // 如果有订单信息，判断当前修改订单是否还存在
                if (!orderTpSlListener.checkOrderIsExist(currentOrderId, currentTpSlOrderType!!)) {
                    // 当前订单不存在，需要关闭弹窗
                    dismiss()
                }
            }
        }
    }

    /**
     * Posts the hint update on the main looper after 100 ms. The hint variant depends on whether
     * the field is focused or already has content when the post runs, not when it is scheduled.
     */
    private fun updatePriceInputHint(type: OpenOrderTpSlData.TpSlType) {
        //         需要延时一点时间
        Handler(Looper.getMainLooper()).postDelayed({
            when (type) {
                OpenOrderTpSlData.TpSlType.TP -> {
                    etTpContent?.apply {
                        val tpPriceType = tpType.getInputHint(
                            orderTpSlContext,
                            currentFuturesCoin?.coin,
                            getCurrentFocus() || !TextUtils.isEmpty(getContent())
                        )
                        this.setHint(tpPriceType)
                    }
                }

                OpenOrderTpSlData.TpSlType.SL -> {
                    etSlContent?.apply {
                        val tpPriceType = slType.getInputHint(
                            orderTpSlContext,
                            currentFuturesCoin?.coin,
                            getCurrentFocus() || !TextUtils.isEmpty(getContent())
                        )
                        this.setHint(tpPriceType)
                    }
                }
                else -> {}
            }
        }, 100)
    }

    /**
     * Resets both inputs, units and trigger types to their defaults, then refreshes labels, errors
     * and input settings before the base dismissal runs. hasValue, the order fields and the lazily
     * built pickers are not cleared here.
     */
    override fun onDialogDismiss() {
        etTpContent?.setEditTextContent("")
        etSlContent?.setEditTextContent("")
        tpPriceType = TriggerPriceType.NewPrice
        slPriceType = TriggerPriceType.NewPrice
        tpType = TpSlType.Coin
        slType = TpSlType.Coin
        updateTpAndSlPriceTypeUI(OpenOrderTpSlData.TpSlType.TP)
        updateTpAndSlPriceTypeUI(OpenOrderTpSlData.TpSlType.SL)
        judgementPriceIllegal(OpenOrderTpSlData.TpSlType.TP)
        judgementPriceIllegal(OpenOrderTpSlData.TpSlType.SL)
        updateTypeUI(OpenOrderTpSlData.TpSlType.TP)
        updateTypeUI(OpenOrderTpSlData.TpSlType.SL)

        super.onDialogDismiss()
    }

    /**
     * Must be called to open the dialog; the base show() is reached only through it. The order of
     * steps matters. Fields are stored first, so labels read the new context. The radio button is
     * checked after the base show(), and a changed check fires rgTop's listener, which empties
     * both inputs. Prefilled values are written only afterwards.
     */
    fun show(
        orderType: OrderType?,
        longQty: NewFuturesFragment.QtyAndLvg?,
        shortQty: NewFuturesFragment.QtyAndLvg?,
        openPrice: Double,
        orderId: String,
        defaultConfig: Pair<OpenType, Pair<PriceConfig?, PriceConfig?>>?,
        coin: FuturesDataWrapper,
        showTop: Boolean,
        tpSlOrderType: TpSlOrderType,
    ) {
        currentOrderType = orderType
        currentLongQty = longQty
        currentShortQty = shortQty
        currentOpenPrice = openPrice
        // Without a default config the dialog starts on the Long side.
        currentOpenType = defaultConfig?.first ?: OpenType.Long
        currentFuturesCoin = coin
        currentOrderId = orderId

        // 如果这次设置和上一次有值
        if (defaultConfig?.second?.first != null || defaultConfig?.second?.second != null) {
            hasValue = true
        }
        currentTpSlOrderType = tpSlOrderType

        super.show()
        when (currentOpenType) {
            // With no open type neither radio button can be chosen; both stay enabled for Long and
            // Short.
            OpenType.NULL -> {
                rbEntirePosition?.isEnabled = false
                rbPartialPosition?.isEnabled = false
            }

            OpenType.Long -> {
                rbEntirePosition?.isChecked = true
            }

            OpenType.Short -> {
                rbPartialPosition?.isChecked = true
            }
        }
        rgTop?.visibility = if (showTop) View.VISIBLE else View.GONE
//         填充初始值
        val precision = TpSlType.Coin.getInputPrecision(coin.coin)
        if (defaultConfig != null) {
            val tpConfig = defaultConfig.second?.first
            if (tpConfig != null) {
                etTpContent?.setEditTextContent(
                    StringUtil.getInstance().preStatics(tpConfig.price, precision)
                )

                // A prefilled config also restores its trigger price type; the unit stays at
                // tpType, which onDialogDismiss resets to Coin.
                this.tpPriceType = tpConfig.triggerType
            }
        }
        if (defaultConfig != null) {
            val slConfig = defaultConfig.second?.second
            if (slConfig != null) {
                etSlContent?.setEditTextContent(
                    StringUtil.getInstance().preStatics(slConfig.price, precision)
                )
                this.slPriceType = slConfig.triggerType
            }
        }
        updateTypeUI(OpenOrderTpSlData.TpSlType.TP)
        updatePriceUI()
        updateLastPriceUI()
        updateSymbol()

        // Pushes the restored trigger types into any existing pickers and onto the labels, then
        // reapplies unit settings for both inputs.
        setTpAndSlPriceTypeData(OpenOrderTpSlData.TpSlType.TP)
        setTpAndSlPriceTypeData(OpenOrderTpSlData.TpSlType.SL)
        updateTypeUI(OpenOrderTpSlData.TpSlType.TP)
        updateTypeUI(OpenOrderTpSlData.TpSlType.SL)
        setTpAndSlTriggerPriceUnit(OpenOrderTpSlData.TpSlType.TP)
        setTpAndSlTriggerPriceUnit(OpenOrderTpSlData.TpSlType.SL)
    }

    /**
     * Keeps an already built trigger-type picker in step with the stored type, then refreshes the
     * label and the description; the picker is still null before its first opening.
     */
    private fun setTpAndSlPriceTypeData(type: OpenOrderTpSlData.TpSlType) {
        when (type) {
            OpenOrderTpSlData.TpSlType.TP -> {
                tpPriceTypeWindow?.changeSelect(tpPriceType)
            }

            OpenOrderTpSlData.TpSlType.SL -> {
                slPriceTypeWindow?.changeSelect(slPriceType)
            }

            else -> {}
        }
        updateTpAndSlPriceTypeUI(type)
    }

    /**
     * Same syncing for the unit pickers, followed by updateTypeUI for that side.
     */
    private fun setTpAndSlTriggerPriceUnit(type: OpenOrderTpSlData.TpSlType) {
        when (type) {
            OpenOrderTpSlData.TpSlType.TP -> {
                tpTypeWindow?.changeSelect(tpType)
            }

            OpenOrderTpSlData.TpSlType.SL -> {
                slTypeWindow?.changeSelect(slType)
            }

            else -> {}
        }
        updateTypeUI(type)
    }

    /**
     * Fills the header from the holding of the current side. The margin text is the mode label
     * followed by the leverage and "X", so leverage 20 shows "… 20 X" minus the spaces, as "20X".
     * With no holding it shows the error string and "0X".
     */
    private fun updateSymbol() {
        val currentHolding = when (currentOpenType) {
            OpenType.Long -> currentLongQty
            OpenType.Short -> currentShortQty
            else -> null
        }
        tvSymbol?.text = StringUtil.getInstance().plus(
            currentFuturesCoin?.coin?.showSymbol ?: "",
            " ",
            orderTpSlContext.getString(R.string.key_home_search_perpetual)
        )
        tvPositionType?.text = orderTpSlContext.getString(currentOpenType.textRes)
        tvPositionMarginMode?.text = StringUtil.getInstance().plus(
            orderTpSlContext.getString(
                currentHolding?.marginMode?.showRes ?: R.string.error
            ),
            " ",
            (currentHolding?.lvg ?: 0).toString(),
            "X"
        )
        // The quantity line is updated only when the listener returns a NumType. The holding, kept
        // in contracts, is converted into that unit using the face value and currentOpenPrice.
        val numType = orderTpSlListener.getNumType()
        if (numType != null) {
            val faceValue = currentFuturesCoin?.coin?.faceValue() ?: 0.0
            val qtyCont = currentHolding?.qtyCont ?: 0.0
            val qty = FuturesUtil.getQtyShowAmount(
                NumType.Cont, numType, faceValue, currentOpenPrice, qtyCont, currentFuturesCoin?.coin
            )
            val qtyText = numType.getShowLab(orderTpSlContext, currentFuturesCoin?.coin)
            tvQty?.text = StringUtil.getInstance().plus(qty, " ", qtyText)
        }
        // Text and background colours of the position labels come from the current OpenType.
        val flagColor = ContextCompat.getColor(orderTpSlContext, currentOpenType.flagColor)
        val bgColor = ContextCompat.getColor(orderTpSlContext, currentOpenType.bgColor)
        TextViewUtil.getInstance().setTextColor2(flagColor, tvPositionType, tvPositionMarginMode)
        ViewUtil.setViewBgColor2(bgColor, tvPositionType, tvPositionMarginMode)
    }

    /**
     * Ignored while the dialog is hidden. The last price line and both error states are refreshed
     * for any ticker while a contract is set, but the open price and descriptions change only for
     * market orders on the matching symbol.
     */
    fun onTickerUpdate(ticker: FuturesTickerData) {
        if (!isShowing) {
            return
        }
        currentFuturesCoin?.also {
            if (it.coin.symbol == ticker.symbol) {
                // 市价单按最新价更新委托价
                if (currentOrderType == OrderType.Market) {
                    // For a market order the latest price becomes the reference for validation and
                    // for the PNL/ROE conversions.
                    currentOpenPrice = ticker.curPrice
                    updatePriceUI()
                    updateTpDesUI()
                    updateSlDesUI()
                }
            }
            updateLastPriceUI()
            judgementPriceIllegal(OpenOrderTpSlData.TpSlType.TP)
            judgementPriceIllegal(OpenOrderTpSlData.TpSlType.SL)
        }
    }

    /**
     * Formats currentOpenPrice with the contract's quote precision and appends the quote currency,
     * or the error string when no contract is set.
     */
    private fun updatePriceUI() {
        orderTpSlListener.getRunnable {
            val priceStr = StringUtil.getInstance().formatDecimalToString(
                currentOpenPrice, NumType.Quote.getPrecision2(currentFuturesCoin?.coin), true
            )
            tvOpenPrice?.text = StringUtil.getInstance().plus(
                priceStr, " ", currentFuturesCoin?.coin?.quote() ?: orderTpSlContext.getString(R.string.error)
            )
        }
    }

    /**
     * Reads the price from currentFuturesCoin's own ticker rather than from the ticker passed to
     * onTickerUpdate; a missing ticker shows 0 at quote precision.
     */
    private fun updateLastPriceUI() {
        orderTpSlListener.getRunnable {
            val lastPriceStr = StringUtil.getInstance().preStatics(
                StringUtil.getInstance().formatDecimal(
                    currentFuturesCoin?.ticker?.curPrice ?: 0.0,
                    NumType.Quote.getPrecision2(currentFuturesCoin?.coin)
                ), NumType.Quote.getPrecision2(currentFuturesCoin?.coin)
            )
            tvLastPrice?.text = StringUtil.getInstance().plus(
                lastPriceStr, " ", currentFuturesCoin?.coin?.quote() ?: orderTpSlContext.getString(R.string.error)
            )
        }
    }

    /**
     * Callbacks the dialog needs from its host screen; besides toasts, it answers the quantity
     * unit and the order-existence question and receives the confirmed settings.
     */
    interface FuturesOrderTpSlListener : ShowToastListener {

        // 获取数量/金额展示选项
        fun getNumType(): NumType?

        // 获取手动修订信息
        fun onConfirm(
            type: OpenType,
            coin: FuturesDataWrapper,
            tpConfig: CurrentResult,
            slConfig: CurrentResult,
            orderId: String,
            openPrice: Double,
            orderOpenType: OpenType,
            tpSlOrderType: TpSlOrderType,
        )

        fun showBicDialog(titleRes: Int, contentRes: Int)

        /**
         * Queried by checkOrders; false makes the dialog dismiss itself.
         */
        fun checkOrderIsExist(orderId: String, type: TpSlOrderType): Boolean

        /**
         * Every label, error and description update in this class that is wrapped in this call
         * depends on the implementer actually running the runnable.
         */
        fun getRunnable(runnable: Runnable)

    }

    // 设置结果
    data class CurrentResult(
        val priceType: TriggerPriceType, // 输入框小侧选择的触发价类型
        val type: TpSlType, // 输入框小侧币种类型
        val triggerPrice: Double, //  触发价格
        val pnl: Double, // PNL
        val roe: Double, // ROE
        // 自定义内容
        var inputContent: String,
    ) {

        /**
         * True when the field had any text, including "0", since it checks the raw input rather
         * than the parsed number.
         */
        fun hasSetting(): Boolean {
            return !TextUtils.isEmpty(inputContent)
        }
    }

    /**
     * Passed through to onConfirm and checkOrderIsExist; getConfirmClick and checkOrders do
     * nothing useful while it is unset.
     */
    enum class TpSlOrderType {
        Conditional,
        Limit
    }
}
