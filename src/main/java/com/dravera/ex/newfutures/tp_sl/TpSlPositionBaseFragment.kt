/*
 * Sets take-profit and stop-loss triggers on an open futures position, with subclasses supplying
 * the quantity, the reverse flag and which side may be edited. The arguments carry the contract,
 * the position and any existing TP/SL order. onCreateView wires each input so every edit rebuilds
 * a CurrentResult through getCurrentPriceConfig, checks it against the ticker price (and, for
 * stop-loss, the liquidation price) and redraws the summary line. The input unit (coin price, PNL
 * or ROE) and the reference price type are picked in bottom dialogs built on first use, and each
 * choice is stored in per-side fields that every derivation reads. Confirm validates again and
 * hands both results to the presenter, while the host listener supplies the theme and coupon
 * balance and closes the dialog.
 */
package com.dravera.ex.newfutures.tp_sl

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.NewFuturesData
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.TriggerPriceType
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.list.openorders.StopPlanOrderReverseType
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.view.bic.input.float_input.FunFloatInputView
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeConditionalTriggerPriceTypeDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesTPSLPriceTypeDialog2
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.edittext.float_input.MeetBaseFloatEditView
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil

/**
 * Generic over the view interface and presenter so subclasses can extend both. It also implements
 * IBaseTpSlPositionView itself, so the presenter reads the contract, position and order from the
 * getters below and reports back through onPlanSuccess, needDeleteOrder and getCanBeSet.
 */
@SuppressLint("ClickableViewAccessibility")
@CreatePresenter(TpSlPositionBasePresenter::class)
abstract class TpSlPositionBaseFragment<T : IBaseTpSlPositionView, P : TpSlPositionBasePresenter<T>> : BaseFragment<T, P>(), IBaseTpSlPositionView {

    /**
     * Bundle keys under which the host passes Serializable arguments; onCreateView reads all
     * three, and a missing one leaves its field null.
     */
    companion object {
        const val FUTURES_TP_SL_COIN = "futures_coin_data"
        const val FUTURES_TP_SL_POSITION = "futures_position_data"
        const val FUTURES_TP_SL_ORDER = "futures_position_tp_sl_order_data"
    }

    /**
     * Public so subclasses can read the raw input; the function button inside the input opens the
     * unit picker, and its content feeds getCurrentPriceConfig.
     */
    var etTpInput: FunFloatInputView? = null
    var etSlInput: FunFloatInputView? = null
    private var tvTpPriceType: TextView? = null
    private var tvSlPriceType: TextView? = null
    private var ivTpPriceTypeFlag: ImageView? = null
    private var ivSlPriceTypeFlag: ImageView? = null
    private var tvTpDes: TextView? = null
    private var tvSlDes: TextView? = null
    private var llTpPriceType: LinearLayout? = null
    private var llSlPriceType: LinearLayout? = null
    private var tvTpPriceError: TextView? = null
    private var tvSlPriceError: TextView? = null

    private var tvTpTitleFlag: TextView? = null
    private var tvSlTitleFlag: TextView? = null

    private var tvConfirm: TextView? = null
    /**
     * Contract wrapper: its ticker supplies the latest, mark and index prices used in validation,
     * and its coin supplies the precision, quote label and face value.
     */
    var currentFuturesCoin: FuturesDataWrapper? = null
    /**
     * Position being protected; its side sets the direction of every price check, and its average
     * open price and leverage drive the PNL and ROE conversions. When it is null, any non-empty
     * input is flagged with the generic error.
     */
    private var currentFuturesPosition: PositionShowData? = null

    /**
     * Starts from the app-wide theme flag and is overwritten by reloadTheme.
     */
    private var currentPageIsLight: Boolean? = App.getApp().isLight

    // 当前页面的止盈数据(有value代表修改，没有value代表新增)
    var currentTpSlOrderData: OpenOrderTpSlData? = null
    // 当前关于止盈的计价方式
    private var tpType: TpSlType = TpSlType.Coin
    // 当前关于止损的计价方式
    private var slType: TpSlType = TpSlType.Coin

    /**
     * Which ticker price each trigger is compared against; only the price-type dialogs change it,
     * and they then refresh the label, the summary and the error.
     */
    var tpPriceType = TriggerPriceType.NewPrice
    var slPriceType = TriggerPriceType.NewPrice
    /**
     * Host callbacks. onViewCreated reads this for the theme, so it must be set before then, or
     * the app-wide flag is used.
     */
    private var baseListener: TpSlPositionBaseListener? = null

    private var svContent: NestedScrollView? = null

    /**
     * Re-entry guard for the stop-loss input listener: setEditTextContent fires onChange again,
     * and this flag makes that nested call skip the sign rewrite.
     */
    private var isEditing: Boolean = false

    /**
     * Unit pickers (coin price, PNL, ROE), built on first use and reused afterwards.
     */
    private var tpTypeWindow: FuturesTPSLPriceTypeDialog2? = null
    private var slTypeWindow: FuturesTPSLPriceTypeDialog2? = null

    /**
     * Trigger price type pickers, also built lazily and reused; the current selection is pushed
     * into each one only when it is first built.
     */
    private var tpPriceTypeWindow: FuturesChangeConditionalTriggerPriceTypeDialog? = null
    private var slPriceTypeWindow: FuturesChangeConditionalTriggerPriceTypeDialog? = null

    fun setSelfListener(listener: TpSlPositionBaseListener) {
        this.baseListener = listener
    }

    /**
     * Arguments are read before the views are bound so that the initial updates at the end already
     * see the contract and position. super.onCreateView supplies the inflated layout, and every
     * lookup is null-safe.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The casts are nullable, so a missing argument gives null.
        currentFuturesCoin = arguments?.getSerializable(FUTURES_TP_SL_COIN) as FuturesDataWrapper?
        currentFuturesPosition = arguments?.getSerializable(FUTURES_TP_SL_POSITION) as PositionShowData?
        currentTpSlOrderData = arguments?.getSerializable(FUTURES_TP_SL_ORDER) as OpenOrderTpSlData?

        etTpInput = view?.findViewById(R.id.et_tp_content)
        etSlInput = view?.findViewById(R.id.et_sl_content)
        tvTpPriceType = view?.findViewById(R.id.tv_tp_price_type)
        tvSlPriceType = view?.findViewById(R.id.tv_sl_price_type)
        ivTpPriceTypeFlag = view?.findViewById(R.id.iv_tp_price_type2)
        ivSlPriceTypeFlag = view?.findViewById(R.id.iv_sl_price_type2)
        tvTpDes = view?.findViewById(R.id.tv_tp_des)
        tvSlDes = view?.findViewById(R.id.tv_sl_des)
        llTpPriceType = view?.findViewById(R.id.ll_tp_price_type)
        llSlPriceType = view?.findViewById(R.id.ll_sl_price_type)
        tvTpPriceError = view?.findViewById(R.id.tv_tp_error)
        tvSlPriceError = view?.findViewById(R.id.tv_sl_error)

        tvTpTitleFlag = view?.findViewById(R.id.tv_tp_flag)
        tvSlTitleFlag = view?.findViewById(R.id.tv_sl_flag)
        tvConfirm = view?.findViewById(R.id.tv_position_confirm)
        svContent = view?.findViewById(R.id.sv_content_tp_sl_parent)
        // Tapping outside the focused field anywhere in the scroll container hides the keyboard.
        svContent?.let { setTouch(it) }

        // Both price-type rows are gated by canBeSet, in addition to the isEnabled flag set in
        // onViewCreated.
        llTpPriceType?.setOnClickListener {
            if (canBeSet(OpenOrderTpSlData.TpSlType.TP)) {
                showTpPriceTypePopupWindow()
            }
        }
        llSlPriceType?.setOnClickListener {
            if (canBeSet(OpenOrderTpSlData.TpSlType.SL)) {
                showSlPriceTypePopupWindow()
            }
        }

        etTpInput?.setFunFloatInputListener(object : FunFloatInputView.FunFloatInputListener {
            override fun onFunClick() {
                showTpTypePopupWindow()
            }
        })

        // Each take-profit edit validates again and redraws the summary; both steps read the input
        // afresh, so their order does not matter.
        etTpInput?.setOnInputChangeListener(object : MeetBaseFloatEditView.OnInputChange {
            override fun onChange(content: String) {
                judgementPriceIllegal(OpenOrderTpSlData.TpSlType.TP)
                updateTpDesUI()
            }
        })

        // Focus changes swap the hint, because getInputHint is told whether the field is focused
        // or non-empty.
        etTpInput?.setOnInputFocusChangeListener(object : MeetBaseFloatEditView.OnInputFocusChange {
            override fun onChange(isFocus: Boolean) {
                updatePriceInputHint(OpenOrderTpSlData.TpSlType.TP)
            }
        })

        etSlInput?.setFunFloatInputListener(object : FunFloatInputView.FunFloatInputListener {
            override fun onFunClick() {
                showSlTypePopupWindow()
            }
        })

        etSlInput?.setOnInputFocusChangeListener(object : MeetBaseFloatEditView.OnInputFocusChange {
            override fun onChange(isFocus: Boolean) {
                updatePriceInputHint(OpenOrderTpSlData.TpSlType.SL)
            }
        })

        // Validation and the summary run before the sign rewrite, so they see the text as typed;
        // the rewrite then fires this listener once more.
        etSlInput?.setOnInputChangeListener(object : MeetBaseFloatEditView.OnInputChange {
            override fun onChange(content: String) {
                judgementPriceIllegal(OpenOrderTpSlData.TpSlType.SL)
                updateSlDesUI()
                // In PNL and ROE modes a stop-loss value is a loss, so the field keeps a leading
                // minus: typing 5 becomes -5, and erasing down to a lone - clears the field. Coin
                // mode leaves the text as typed.
                if (slType == TpSlType.Coin) {
                    return
                }
                if (isEditing) return
                isEditing = true
                if (!content.isNullOrEmpty()) {
                    if (content[0] != '-') {
                        etSlInput?.let {
                            it.setEditTextContent("-" + content)
                            // Moves the cursor to the end of the rewritten text so typing
                            // continues after the digits.
                            it.getEditTextView()?.inputEditText?.setSelection(it.getContent().length)
                        }
                    } else if (content == "-") {
                        etSlInput?.setEditTextContent("")
                    }
                }
                isEditing = false
            }
        })
        // When there is no existing order and both derived triggers are 0.0 (for example, both
        // fields empty in coin mode), there is nothing to submit, so the dialog just closes.
        // Otherwise the stop-loss check here skips the liquidation comparison (includeLiqPrice is
        // false), and only an empty error string lets the presenter receive both results.
        tvConfirm?.setOnClickListener {
            val tpResult = getCurrentTpPrice()
            val slResult = getCurrentSlPrice()
            if (currentTpSlOrderData == null && tpResult.triggerPrice == 0.0 && slResult.triggerPrice == 0.0) {
                baseListener?.disMissDialog()
            } else {
                val error = getPrepareConfirmError(tpResult, slResult)
                if (!TextUtils.isEmpty(error)) {
                    showFailToastMsg(error)
                } else {
                    mvpPresenter?.onConfirm(tpResult, slResult)
                }
            }
        }

        // First pass: hints, precision and unit labels, then summaries, then price-type labels,
        // all built from the default field values.
        updateTypeUI(OpenOrderTpSlData.TpSlType.TP)
        updateTypeUI(OpenOrderTpSlData.TpSlType.SL)
        updateTpDesUI()
        updateSlDesUI()
        updateTriggerPriceType(OpenOrderTpSlData.TpSlType.TP)
        updateTriggerPriceType(OpenOrderTpSlData.TpSlType.SL)

        return view
    }

    /**
     * These three getters expose the argument data through the view interface.
     */
    override val futureCoin: FuturesDataWrapper? get() {
        return currentFuturesCoin
    }

    override val positionInfo: PositionShowData? get() {
        return currentFuturesPosition
    }

    override val tpSlOrder: OpenOrderTpSlData? get() {
        return currentTpSlOrderData
    }

    /**
     * A take-profit error takes precedence over a stop-loss error; an empty string means both
     * pass. Open so subclasses can add their own checks.
     */
    open fun getPrepareConfirmError(tpPrice: CurrentResult, slPrice: CurrentResult): String {
        val tpInputPriceIllegal = getTpInputPriceIllegal(tpPrice)
        if (!TextUtils.isEmpty(tpInputPriceIllegal)) {
            return tpInputPriceIllegal
        }
        val slInputPriceIllegal = getSlInputPriceIllegal(false, slPrice)
        if (!TextUtils.isEmpty(slInputPriceIllegal)) {
            return slInputPriceIllegal
        }
        return ""
    }

    /**
     * Shows or clears the inline error for one side. Unlike the confirm path, the stop-loss branch
     * here includes the liquidation check, so the field can flag a liquidation conflict while the
     * user types.
     */
    private fun judgementPriceIllegal(type: OpenOrderTpSlData.TpSlType) {
        when (type) {
            OpenOrderTpSlData.TpSlType.TP -> {
                val tpPrice = getCurrentTpPrice()
                val tpInputPriceIllegal = getTpInputPriceIllegal(tpPrice)
                when {
                    tpInputPriceIllegal.isEmpty() -> {
                        etTpInput?.setError(false)
                        tvTpPriceError?.visibility = View.GONE
                    }

                    else -> {
                        etTpInput?.setError(true)
                        tvTpPriceError?.visibility = View.VISIBLE
                        tvTpPriceError?.text = tpInputPriceIllegal
                    }
                }
            }

            OpenOrderTpSlData.TpSlType.SL -> {
                val slPrice = getCurrentSlPrice()
                val slInputPriceIllegal = getSlInputPriceIllegal(true, slPrice)
                when {
                    slInputPriceIllegal.isEmpty() -> {
                        etSlInput?.setError(false)
                        tvSlPriceError?.visibility = View.GONE
                    }

                    else -> {
                        etSlInput?.setError(true)
                        tvSlPriceError?.visibility = View.VISIBLE
                        tvSlPriceError?.text = slInputPriceIllegal
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Empty input is never an error. Otherwise a long take-profit must be strictly above the
     * chosen reference price and a short one strictly below it; for a long position with a latest
     * price of 100, a trigger of 100 fails and 100.5 passes. A missing reference price makes any
     * positive trigger fail, and an unknown side always fails.
     */
    private fun getTpInputPriceIllegal(currentTpPrice: CurrentResult): String {
        var errorStr = ""
        if (!TextUtils.isEmpty(currentTpPrice.inputContent)) {
            val triggerPrice = currentTpPrice.triggerPrice
            val price = getPrice(tpPriceType)
            when (currentFuturesPosition?.originData?.openType_2 ?: OpenType.NULL) {
                OpenType.Long -> {
                    if (triggerPrice <= (price ?: Double.MAX_VALUE)) {
                        errorStr = getString(when (tpPriceType) {
                            TriggerPriceType.NewPrice -> {
                                R.string.key_futures_trigger_higher_latest
                            }

                            TriggerPriceType.FairPrice -> {
                                R.string.key_futures_trigger_higher_mark
                            }

                            TriggerPriceType.IndexPrice -> {
                                R.string.key_futures_trigger_higher_index
                            }

                            TriggerPriceType.NONE -> {
                                R.string.error
                            }
                        })
                    }
                }

                OpenType.Short -> {
                    if (triggerPrice >= (price ?: Double.MIN_VALUE)) {
                        errorStr = getString(when (tpPriceType) {
                            TriggerPriceType.NewPrice -> {
                                R.string.key_futures_trigger_lower_latest
                            }

                            TriggerPriceType.FairPrice -> {
                                R.string.key_futures_trigger_lower_mark
                            }

                            TriggerPriceType.IndexPrice -> {
                                R.string.key_futures_trigger_lower_index
                            }

                            TriggerPriceType.NONE -> {
                                R.string.error
                            }
                        })
                    }
                }

                OpenType.NULL -> {
                    errorStr = getString(R.string.error)
                }
            }
        }
        return errorStr
    }

    /**
     * Maps the trigger price type to the matching ticker value; NONE, or a missing ticker, gives
     * null.
     */
    private fun getPrice(type: TriggerPriceType): Double? {
        return when (type) {
            TriggerPriceType.NewPrice -> {
                currentFuturesCoin?.ticker?.curPrice
            }

            TriggerPriceType.FairPrice -> {
                currentFuturesCoin?.ticker?.fairPrice
            }

            TriggerPriceType.IndexPrice -> {
                currentFuturesCoin?.ticker?.indexPrice
            }

            TriggerPriceType.NONE -> {
                null
            }
        }
    }

    /**
     * Mirrors the take-profit rule with the directions swapped: a long stop-loss must be below the
     * reference price and a short one above it. When includeLiqPrice is set and the reference
     * check passes, the trigger must also stay clear of the liquidation price (above it for long,
     * below it for short). A liquidation price of 0.0 skips that check, and a missing position
     * gives the generic error.
     */
    private fun getSlInputPriceIllegal(includeLiqPrice: Boolean, result: CurrentResult): String {
        var errorStr = ""
        if (!TextUtils.isEmpty(result.inputContent)) {
            val triggerPrice = result.triggerPrice
            val price = getPrice(slPriceType)
            when (currentFuturesPosition?.originData?.openType_2 ?: OpenType.NULL) {
                OpenType.Long -> {
                    if (triggerPrice >= (price ?: Double.MIN_VALUE)) {
                        errorStr = getString(when (slPriceType) {
                            TriggerPriceType.NewPrice -> {
                                R.string.key_futures_trigger_lower_latest
                            }

                            TriggerPriceType.FairPrice -> {
                                R.string.key_futures_trigger_lower_mark
                            }

                            TriggerPriceType.IndexPrice -> {
                                R.string.key_futures_trigger_lower_index
                            }

                            TriggerPriceType.NONE -> {
                                R.string.error
                            }
                        })
                    } else if (includeLiqPrice) {
                        currentFuturesPosition?.let {
                            // The host's coupon balance feeds the liquidation estimate; a missing
                            // host or value counts as 0.0. Only the second and third members of
                            // the returned triple are used: the numeric price for the comparison
                            // and its display text for the message.
                            val couponAmount = baseListener?.getFuturesCouponBalance() ?: 0.0
                            val liqPriceShowInfo = it.getLiqPriceShowInfo(couponAmount)
                            val liqPrice = liqPriceShowInfo.second
                            val liqPriceShow = liqPriceShowInfo.third
                            if (triggerPrice <= liqPrice && liqPrice != 0.0) {
                                errorStr = getString(R.string.key_futures_trigger_higher_liquidation, StringUtil.getInstance().plus(liqPriceShow, " ", currentFuturesCoin?.coin?.quote() ?: getString(R.string.error)))
                            }
                        } ?: run {
                            errorStr = getString(R.string.error)
                        }
                    }
                }

                OpenType.Short -> {
                    if (triggerPrice <= (price ?: Double.MAX_VALUE)) {
                        errorStr = getString(when (slPriceType) {
                            TriggerPriceType.NewPrice -> {
                                R.string.key_futures_trigger_higher_latest
                            }

                            TriggerPriceType.FairPrice -> {
                                R.string.key_futures_trigger_higher_mark
                            }

                            TriggerPriceType.IndexPrice -> {
                                R.string.key_futures_trigger_higher_index
                            }

                            TriggerPriceType.NONE -> {
                                R.string.error
                            }
                        })
                    } else {
                        if (includeLiqPrice) {
                            currentFuturesPosition?.let {
                                val couponAmount = baseListener?.getFuturesCouponBalance() ?: 0.0
                                val liqPriceShowInfo = it.getLiqPriceShowInfo(couponAmount)
                                val liqPrice = liqPriceShowInfo.second
                                val liqPriceShow = liqPriceShowInfo.third
                                if (triggerPrice >= liqPrice && liqPrice != 0.0) {
                                    errorStr = getString(R.string.key_futures_trigger_lower_liquidation, liqPriceShow)
                                }
                            } ?: run {
                                errorStr = getString(R.string.error)
                            }
                        }
                    }
                }

                OpenType.NULL -> {
                    errorStr = getString(R.string.error)
                }
            }
        }
        return errorStr
    }

    /**
     * Theme and enabled state are applied here, using the host's theme when it gives one and the
     * app-wide flag otherwise. canBeSet decides for each side whether its row and input accept
     * edits.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val isLight = baseListener?.getCurrentPageThemeIsLight() ?: App.getApp().isLight
        reloadTheme(isLight!!)
        val tpEnable = canBeSet(OpenOrderTpSlData.TpSlType.TP)
        val slEnable = canBeSet(OpenOrderTpSlData.TpSlType.SL)
        llTpPriceType?.isEnabled = tpEnable
        llSlPriceType?.isEnabled = slEnable
        etTpInput?.setEnable(tpEnable)
        etSlInput?.setEnable(slEnable)
    }

    /**
     * Restyles both sides. Editable rows get the input background, normal text and the plain
     * arrow; locked rows get the border color, disabled text and the disabled arrow. Each comes in
     * a light or dark variant. Open so subclasses can extend it.
     */
    open fun reloadTheme(isLight: Boolean) {
        currentPageIsLight = isLight
        val radio = ScreenUtil.dip2px(requireContext(), 6f).toFloat()
        val tpEnable = canBeSet(OpenOrderTpSlData.TpSlType.TP)
        ShapeUtil.getInstance().getFillViewRadio2(requireContext(), ContextCompat.getColor(requireContext(), if (tpEnable) {
            if (isLight) {
                R.color.bic_new_input_bg_color_light_02
            } else {
                R.color.bic_new_input_bg_color_dark_02
            }
        } else {
            if (isLight) {
                R.color.bic_border_color_light
            } else {
                R.color.bic_border_color_dark
            }
        }), null, radio)?.let {
            llTpPriceType?.background = it
        }
        val slEnable = canBeSet(OpenOrderTpSlData.TpSlType.SL)
        ShapeUtil.getInstance().getFillViewRadio2(requireContext(), ContextCompat.getColor(requireContext(), if (slEnable) {
            if (isLight) {
                R.color.bic_new_input_bg_color_light_02
            } else {
                R.color.bic_new_input_bg_color_dark_02
            }
        } else {
            if (isLight) {
                R.color.bic_border_color_light
            } else {
                R.color.bic_border_color_dark
            }
        }), null, radio)?.let {
            llSlPriceType?.background = it
        }

        val normalColor = ContextCompat.getColor(requireContext(), if (isLight) {
            R.color.bic_text_color_light
        } else {
            R.color.bic_text_color_dark
        })
        val disDableColor = ContextCompat.getColor(requireContext(), if (isLight) {
            R.color.bic_input_dis_able_text_color_light
        } else {
            R.color.bic_input_dis_able_text_color_dark
        })
        tvTpPriceType?.setTextColor(if (tpEnable) {
            normalColor
        } else {
            disDableColor
        })
        tvSlPriceType?.setTextColor(if (slEnable) {
            normalColor
        } else {
            disDableColor
        })

        // The title flags always use the normal color, whatever canBeSet returns.
        TextViewUtil.getInstance().setTextColor2(normalColor, tvTpTitleFlag, tvSlTitleFlag)

        etTpInput?.setTheme(isLight)
        etSlInput?.setTheme(isLight)

        ivTpPriceTypeFlag?.setImageResource(if (tpEnable) {
            if (isLight) {
                R.mipmap.icon_arrow_down_light
            } else {
                R.mipmap.icon_arrow_down_dark
            }
        } else {
            if (isLight) {
                R.mipmap.icon_arrow_down_disable_light
            } else {
                R.mipmap.icon_arrow_down_disable_dark
            }
        })
        ivSlPriceTypeFlag?.setImageResource(if (slEnable) {
            if (isLight) {
                R.mipmap.icon_arrow_down_light
            } else {
                R.mipmap.icon_arrow_down_dark
            }
        } else {
            if (isLight) {
                R.mipmap.icon_arrow_down_disable_light
            } else {
                R.mipmap.icon_arrow_down_disable_dark
            }
        })

        BgColorUtil.INSTANCE_2.updateSubmitUI2(requireContext(), tvConfirm, true, isLight)
    }

    /**
     * Re-validates both sides so the errors follow the latest reference prices. The work is posted
     * to the UI thread and skipped once the fragment is detached.
     */
    open fun updateLastPrice() {
        if (!isAdded) return
        requireActivity().runOnUiThread {
            judgementPriceIllegal(OpenOrderTpSlData.TpSlType.TP)
            judgementPriceIllegal(OpenOrderTpSlData.TpSlType.SL)
        }
    }

    /**
     * Only the stop-loss depends on the liquidation price, so only that side is checked again.
     */
    open fun updateLiqPrice() {
        if (!isAdded) return
        requireActivity().runOnUiThread {
            judgementPriceIllegal(OpenOrderTpSlData.TpSlType.SL)
        }
    }

    override fun onPlanSuccess() {
        baseListener?.onPlanSuccess()
    }

    override fun needDeleteOrder(data: OpenOrderTpSlData) {
        baseListener?.deleteTpSlOrder(data)
    }

    /**
     * Lets the presenter query the same per-side editability the UI uses.
     */
    override fun getCanBeSet(type: OpenOrderTpSlData.TpSlType): Boolean {
        return canBeSet(type)
    }

    /**
     * Clears any loading indicator before the views are torn down.
     */
    override fun onDestroyView() {
        showLoading(false)
        super.onDestroyView()
    }

    /**
     * 设置触摸屏幕解决键盘的按钮
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setTouch(view: View) {
        // On touch-down, if an EditText holds focus and the touch falls outside its on-screen
        // rectangle, the keyboard is hidden. Returning false leaves the event to the scroll view,
        // so scrolling still works.
        view.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    val view = view.findFocus()
                    if (view is EditText) {
                        val rect = Rect()
                        view.getGlobalVisibleRect(rect)
                        if (!rect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                            hideShowKeyboard()
                        }
                    }
                }
            }
            false
        }
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    /**
     * Snapshot of one side from getCurrentPriceConfig: the derived trigger, the PNL and the ROE in
     * percent, whatever unit was typed. It also keeps the raw text, which validation and the
     * summary use to tell an empty field from a zero.
     */
    data class CurrentResult(
        // 触发价格类型
        val priceType: TriggerPriceType,
        // 是否翻转下单类型
        val orderReverseType: StopPlanOrderReverseType,
        // 计价类型
        val type: TpSlType,
        // 对应的触发价
        val triggerPrice: Double,
        // 止盈是收益，止损是亏损
        val pnl: Double,
        // 收益率
        val roe: Double,
        // 对应的数量
        val volCont: Double,
        // 当前用户输入的框里的值
        var inputContent: String,
    ) {
        /**
         * A trigger of 0.0 means the side is not set; an empty field in coin mode derives exactly
         * 0.0.
         */
        fun hasSetting(): Boolean {
            return triggerPrice != 0.0
        }
    }

    /**
     * Quantity that a side applies to; it is passed to the PNL conversions and stored as the
     * result's volCont.
     */
    abstract fun getQty(type: OpenOrderTpSlData.TpSlType): Double

    /**
     * Picking a unit clears the field, since the old number would be read in the new unit, and
     * then resets the precision, label and hint.
     */
    private fun showTpTypePopupWindow() {
        if (tpTypeWindow == null) {
            tpTypeWindow = FuturesTPSLPriceTypeDialog2(requireContext(), object : FuturesTPSLPriceTypeDialog2.FuturesTPSLPriceTypeDialogListener {
                override fun onSelected(data: TpSlType) {
                    tpType = data
                    etTpInput?.setEditTextContent("")
                    updateTypeUI(OpenOrderTpSlData.TpSlType.TP)
                }

                override fun showToast(msg: String) {
                    showFailToastMsg(msg)
                }

                override fun getContract(): NewFuturesData? {
                    return currentFuturesCoin?.coin
                }
            })
            tpTypeWindow?.changeSelect(tpType)
        }
        tpTypeWindow?.show()
    }

    /**
     * Same flow as the take-profit picker, for the stop-loss unit; switching to PNL or ROE turns
     * on the minus-sign rewrite for the next input.
     */
    private fun showSlTypePopupWindow() {
        if (slTypeWindow == null) {
            slTypeWindow = FuturesTPSLPriceTypeDialog2(requireContext(), object : FuturesTPSLPriceTypeDialog2.FuturesTPSLPriceTypeDialogListener {
                override fun onSelected(data: TpSlType) {
                    slType = data
                    etSlInput?.setEditTextContent("")
                    updateTypeUI(OpenOrderTpSlData.TpSlType.SL)
                }

                override fun showToast(msg: String) {
                    showFailToastMsg(msg)
                }

                override fun getContract(): NewFuturesData? {
                    return currentFuturesCoin?.coin
                }
            })
            slTypeWindow?.changeSelect(slType)
        }
        slTypeWindow?.show()
    }

    /**
     * Writes the short label of the side's current trigger price type.
     */
    fun updateTriggerPriceType(type: OpenOrderTpSlData.TpSlType) {
        when (type) {
            OpenOrderTpSlData.TpSlType.TP -> {
                tvTpPriceType?.text = getString(tpPriceType.showSimplenessTextRes)
            }

            OpenOrderTpSlData.TpSlType.SL -> {
                tvSlPriceType?.text = getString(slPriceType.showSimplenessTextRes)
            }

            else -> {
            }
        }
    }

    /**
     * A new reference price type refreshes the label, then the summary, then the error, which
     * compares against the newly chosen ticker value.
     */
    private fun showTpPriceTypePopupWindow() {
        if (tpPriceTypeWindow == null) {
            tpPriceTypeWindow = FuturesChangeConditionalTriggerPriceTypeDialog(requireContext(), object : BaseCustomSelectBottomDialog.SelectListener<TriggerPriceType> {
                override fun onSelected(data: TriggerPriceType) {
                    tpPriceType = data
                    updateTriggerPriceType(OpenOrderTpSlData.TpSlType.TP)
                    updateTpDesUI()
                    judgementPriceIllegal(OpenOrderTpSlData.TpSlType.TP)
                }

                override fun showToast(msg: String) {
                    showFailToastMsg(msg)
                }
            })
            tpPriceTypeWindow?.changeSelect(tpPriceType)
        }
        tpPriceTypeWindow?.show()
    }

    /**
     * Stop-loss counterpart; the check it triggers includes the liquidation comparison.
     */
    private fun showSlPriceTypePopupWindow() {
        if (slPriceTypeWindow == null) {
            slPriceTypeWindow = FuturesChangeConditionalTriggerPriceTypeDialog(requireContext(), object : BaseCustomSelectBottomDialog.SelectListener<TriggerPriceType> {
                override fun onSelected(data: TriggerPriceType) {
                    slPriceType = data
                    updateTriggerPriceType(OpenOrderTpSlData.TpSlType.SL)
                    updateSlDesUI()
                    judgementPriceIllegal(OpenOrderTpSlData.TpSlType.SL)
                }

                override fun showToast(msg: String) {
                    showFailToastMsg(msg)
                }
            })
            slPriceTypeWindow?.changeSelect(slPriceType)
        }
        slPriceTypeWindow?.show()
    }

    /**
     * Returns early when detached because the label lookup needs a context. The input precision
     * and the function-button label follow the selected unit for the contract.
     */
    private fun updateTypeUI(type: OpenOrderTpSlData.TpSlType) {
        if (!isAdded || context == null) return

        updatePriceInputHint(type)
        when (type) {
            OpenOrderTpSlData.TpSlType.TP -> {
                etTpInput?.let {
                    it.setPrecisionLimit(tpType.getInputPrecision(currentFuturesCoin?.coin))
                    it.setFunTextStr(tpType.getShowLab(it.context, currentFuturesCoin?.coin))
                }
            }

            OpenOrderTpSlData.TpSlType.SL -> {
                etSlInput?.let {
                    it.setPrecisionLimit(slType.getInputPrecision(currentFuturesCoin?.coin))
                    it.setFunTextStr(slType.getShowLab(it.context, currentFuturesCoin?.coin))
                }
            }

            else -> {
            }
        }
    }

    /**
     * The hint is chosen after a 100 ms delay on the main looper, reading focus and content at
     * that moment; isAdded is checked inside because the fragment may detach in between.
     */
    private fun updatePriceInputHint(type: OpenOrderTpSlData.TpSlType) {
        Handler(Looper.getMainLooper()).postDelayed(
            {
                when (type) {
                    OpenOrderTpSlData.TpSlType.TP -> {
                        etTpInput?.let {
                            if (isAdded) {
                                it.setHint(
                                    tpType.getInputHint(
                                        requireContext(),
                                        currentFuturesCoin?.coin,
                                        it.getCurrentFocus() || !TextUtils.isEmpty(it.getContent())
                                    )
                                )
                            }
                        }
                    }

                    OpenOrderTpSlData.TpSlType.SL -> {
                        etSlInput?.let {
                            if (isAdded) {
                                it.setHint(
                                    slType.getInputHint(
                                        requireContext(),
                                        currentFuturesCoin?.coin,
                                        it.getCurrentFocus() || !TextUtils.isEmpty(it.getContent())
                                    )
                                )
                            }
                        }
                    }

                    else -> {
                    }
                }
            },
            100
        )
    }

    /**
     * Summary line for one side, hidden when the field is empty or the side is locked. With input
     * that parses to 0, coin mode shows trigger 0 with dashes, while PNL and ROE modes show the
     * derived trigger with both values at 0. Otherwise a PNL of 0.0 shows the trigger with dashes,
     * and a negative trigger shows 0 with dashes. In every other case the PNL shows to 4 decimals
     * and the ROE to 2, both in the up or down color by sign.
     */
    private fun updateDesUI(priceResult: CurrentResult, tipRes: Int, tvTip: TextView?, tpSlType: OpenOrderTpSlData.TpSlType) {
        if (!isAdded) return
        // 应用当前的主题
        val isLight = App.getApp().isLight!!
        val path = ContextCompat.getColor(requireContext(), if (isLight) {
            R.color.bic_text_color_light
        } else {
            R.color.bic_text_color_dark
        })
        val roeValueColor = ContextCompat.getColor(requireContext(), R.color.new_gray)
        var pnlStr = "--"
        var roeStr = "--"
        var triggerPriceStr = "--"

        val pnlValueColor = when {
            priceResult.pnl > 0 -> ContextCompat.getColor(requireContext(), com.ice.work.lib.R.color.ups_main)
            priceResult.pnl < 0 -> ContextCompat.getColor(requireContext(), com.ice.work.lib.R.color.downs_main)
            else -> roeValueColor
        }

        val orderStr = getString(priceResult.priceType.showTextRes)

        val orderExpect = !TextUtils.isEmpty(priceResult.inputContent)
        val enable = canBeSet(tpSlType)
        if (!orderExpect || !enable) {
            tvTip?.visibility = View.GONE
        } else {
            tvTip?.visibility = View.VISIBLE
            // Unparseable text counts as zero here, for example a lone minus left in coin mode.
            if ((priceResult.inputContent.toDoubleOrNull() ?: 0.0) == 0.0) {
                when (priceResult.type) {
                    TpSlType.Coin -> {
                        triggerPriceStr = "0"
                        pnlStr = "--"
                        roeStr = "--"
                    }

                    TpSlType.PNL -> {
                        triggerPriceStr = StringUtil.getInstance().formatDecimalToString(priceResult.triggerPrice, NumType.Quote.getPrecision2(currentFuturesCoin?.coin))
                        pnlStr = "0"
                        roeStr = "0"
                    }

                    TpSlType.ROE -> {
                        triggerPriceStr = StringUtil.getInstance().formatDecimalToString(priceResult.triggerPrice, NumType.Quote.getPrecision2(currentFuturesCoin?.coin))
                        pnlStr = "0"
                        roeStr = "0"
                    }
                }
                correctSlTip(orderStr, pnlStr, roeStr, triggerPriceStr, path, roeValueColor, priceResult.orderReverseType, tipRes, tvTip)
            } else {
                var pnlColor = roeValueColor
                if (priceResult.pnl == 0.0) {
                    pnlStr = "--"
                    roeStr = "--"
                    triggerPriceStr = StringUtil.getInstance().formatDecimalToString(priceResult.triggerPrice, NumType.Quote.getPrecision2(currentFuturesCoin?.coin))
                } else {
                    if (priceResult.triggerPrice < 0) {
                        pnlStr = "--"
                        roeStr = "--"
                        triggerPriceStr = StringUtil.getInstance().formatDecimalToString(0.0, NumType.Quote.getPrecision2(currentFuturesCoin?.coin))
                    } else {
                        pnlStr = StringUtil.getInstance().formatDecimalToString(priceResult.pnl, 4)
                        roeStr = StringUtil.getInstance().formatDecimalToString(priceResult.roe, 2)
                        triggerPriceStr = StringUtil.getInstance().formatDecimalToString(priceResult.triggerPrice, NumType.Quote.getPrecision2(currentFuturesCoin?.coin))
                        pnlColor = pnlValueColor
                    }
                }
                correctSlTip(orderStr, pnlStr, roeStr, triggerPriceStr, path, pnlColor, priceResult.orderReverseType, tipRes, tvTip)
            }
        }
    }

    /**
     * Builds the tip from the tipRes template with four arguments and appends the reverse notice
     * when the order reverses. Each argument is also registered as a tag, so BlueTextUtil colors
     * those substrings: price type and trigger in the text color, PNL and ROE in pnlColor. PNL
     * gets the quote currency suffix, or USDT if the contract is missing, and ROE a percent sign.
     */
    private fun correctSlTip(priceTypeStr: String, pnlStr1: String, roeStr1: String, triggerPriceStr: String, textColor: Int, pnlColor: Int, reverse: StopPlanOrderReverseType, tipRes: Int, tvTip: TextView?) {
        if (!isAdded) return
        val pnlStr = StringUtil.getInstance().plus(pnlStr1, " ", currentFuturesCoin?.coin?.quote() ?: "USDT")
        val roeStr = roeStr1 + "%"
        val tag = ArrayList<BlueTextFlag>()
        tag.add(BlueTextFlag(priceTypeStr, textColor, null))
        tag.add(BlueTextFlag(triggerPriceStr, textColor, null))
        tag.add(BlueTextFlag(pnlStr, pnlColor, null))
        tag.add(BlueTextFlag(roeStr, pnlColor, null))
        val reverseStr = if (reverse == StopPlanOrderReverseType.YES) getString(R.string.key_futures_tp_sl_setting_dialog_reverse) else ""
        val content = getString(tipRes, priceTypeStr, triggerPriceStr, pnlStr, roeStr) + reverseStr
        BlueTextUtil.getInstance().setTextViewColors(tvTip, tag, content)
    }

    /**
     * getCurrentTpPrice and getCurrentSlPrice pair each input with that side's unit and price
     * type.
     */
    private fun getCurrentTpPrice(): CurrentResult {
        return getCurrentPriceConfig(etTpInput, tpType, tpPriceType, OpenOrderTpSlData.TpSlType.TP)
    }

    private fun getCurrentSlPrice(): CurrentResult {
        return getCurrentPriceConfig(etSlInput, slType, slPriceType, OpenOrderTpSlData.TpSlType.SL)
    }

    /**
     * Default is no reverse; subclasses can return YES, which adds the reverse notice to the
     * summary and is carried into the result.
     */
    open fun getCurrentReverse(tpSlType: OpenOrderTpSlData.TpSlType): StopPlanOrderReverseType {
        return StopPlanOrderReverseType.NONE
    }

    fun updateTpDesUI() {
        val price = getCurrentTpPrice()
        updateDesUI(price, R.string.key_futures_set_tp_sl_tp_result, tvTpDes, OpenOrderTpSlData.TpSlType.TP)
    }

    fun updateSlDesUI() {
        val price = getCurrentSlPrice()
        updateDesUI(price, R.string.key_futures_set_tp_sl_sl_result, tvSlDes, OpenOrderTpSlData.TpSlType.SL)
    }

    /**
     * Turns the typed number into the trigger, PNL and ROE for one side. The input is read as the
     * trigger price, the PNL or the ROE percent according to type, and FuturesUtil derives the
     * other two from the average open price, side, leverage, quantity and face value. ROE is typed
     * in percent, so 20 is passed as 0.2, and computed ROE is multiplied by 100. Empty or
     * unparseable text counts as 0.0, and a missing position supplies 0 leverage and a 0.0 open
     * price.
     */
    private fun getCurrentPriceConfig(etPrice: FunFloatInputView?, type: TpSlType, priceType: TriggerPriceType, pageType: OpenOrderTpSlData.TpSlType): CurrentResult {
        val orderType = getCurrentReverse(pageType)
        val priceStr = etPrice?.getContent() ?: ""
        var value: Double = priceStr.toDoubleOrNull() ?: 0.0
        val logic = getQty(pageType)
        val currentOpenType = currentFuturesPosition?.originData?.openType_2
        val leverage = currentFuturesPosition?.originData?.leverage ?: 0
        val averageOpenPrice = currentFuturesPosition?.originData?.holdAvgPrice ?: 0.0

        val triggerPrice = when (type) {
            TpSlType.Coin -> {
                value
            }

            TpSlType.PNL -> {
                FuturesUtil.getTriggerPriceByPNL(averageOpenPrice, value, logic, currentOpenType, currentFuturesCoin?.coin?.faceValue() ?: 0.0)
            }

            TpSlType.ROE -> {
                FuturesUtil.getTriggerPriceByROE(averageOpenPrice, value / 100, currentOpenType, leverage)
            }
        }
        val roe = when (type) {
            TpSlType.Coin -> {
                FuturesUtil.getROEByPrice(averageOpenPrice, value, currentOpenType, leverage) * 100
            }

            TpSlType.PNL -> {
                FuturesUtil.getROEByPnl(averageOpenPrice, value, logic, currentOpenType, leverage, currentFuturesCoin?.coin?.faceValue() ?: 0.0) * 100
            }

            TpSlType.ROE -> {
                value
            }
        }
        // value is reused to hold the PNL: in PNL mode it already is the PNL, and otherwise it is
        // replaced by the converted amount.
        when (type) {
            TpSlType.Coin -> {
                value = FuturesUtil.getPnlByTriggerPrice(averageOpenPrice, value, logic, currentOpenType, currentFuturesCoin?.coin?.faceValue() ?: 0.0)
            }

            TpSlType.PNL -> {
            }

            TpSlType.ROE -> {
                value = FuturesUtil.getPnlByROE(averageOpenPrice, value / 100, logic, currentOpenType, leverage, currentFuturesCoin?.coin?.faceValue() ?: 0.0)
            }
        }

        return CurrentResult(priceType, orderType, type, triggerPrice, value, roe, getQty(pageType), priceStr)
    }

    /**
     * By default both sides are editable; a subclass can lock one, which disables its row, its
     * input, its summary and its price-type picker.
     */
    open fun canBeSet(type: OpenOrderTpSlData.TpSlType): Boolean {
        return true
    }

    /**
     * Host callbacks: order removal and success come through from the presenter, the theme and
     * coupon balance may be null, and disMissDialog closes the host when there is nothing to
     * submit.
     */
    interface TpSlPositionBaseListener {
        fun deleteTpSlOrder(data: OpenOrderTpSlData)
        fun onPlanSuccess()
        fun getCurrentPageThemeIsLight(): Boolean?
        fun disMissDialog()
        fun getFuturesCouponBalance(): Double?
    }
}
