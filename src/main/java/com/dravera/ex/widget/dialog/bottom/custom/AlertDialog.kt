/*
 * A bottom dialog that creates a new price alert or edits an existing one for a spot or futures
 * trading pair. Each mode has its own show overload. show(IMarketData) starts add mode with
 * Reaches and Repeat as defaults, and show(PriceAlertItemData) stores the alert in deleteAlert to
 * start edit mode. Both pass through setLocalData, which fills the local fields and then calls
 * updateSelfCoinInfo and updatePriceTypeUI. updateSelfCoinInfo looks up market data for the
 * current coin type and symbol, and a main-looper runnable repeats it while the dialog is visible.
 * Saving either posts a new alert to the server or hands the changes to the listener's onModify.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.dravera.ex.R
import com.dravera.ex.base.ShowToastListener
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.core.db.merge.FuturesCoinManager
import com.dravera.ex.core.db.merge.SpotCoinManager
import com.dravera.ex.data.CoinType
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.view.bic.TipView
import com.dravera.ex.view.bic.input.OtherNormalInputView2
import com.dravera.ex.view.bic.input.float_input.UnitFloatInputView
import com.dravera.ex.widget.CusRadioButton
import com.dravera.ex.widget.dialog.bottom.custom.base.CustomBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.PriceAlertChangePriceTypeDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.dravera.ex.widget.dialog.bottom.select.PriceAlertSelectCoinDialog
import com.dravera.ex.widget.dialog.bottom.select.SelectCoinBottomSheetDialog
import com.dravera.klinelib.entity.IndicatorType
import com.dravera.klinelib.entity.PriceAlertFrequency
import com.dravera.klinelib.entity.PriceAlertItemData
import com.dravera.klinelib.entity.PriceAlertType
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.edittext.MeetInputType
import com.valdanix.meet.edittext.float_input.MeetBaseFloatEditView
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

import java.lang.ref.WeakReference
import java.util.LinkedHashMap

import kotlin.Pair

import org.greenrobot.eventbus.EventBus

/**
 * alertDialogThemeIsLight is mutable because reloadTheme overwrites it. The price-type picker's
 * theme callback reads it live, so the picker follows the latest theme.
 */
class AlertDialog(private val alertContext: Context, var alertDialogThemeIsLight: Boolean, internal val alertListener: PriceAlertListener) : CustomBottomDialog(alertContext) {

    //current data
    private var deleteAlert: PriceAlertItemData? = null //If it is modified mode, it is not empty
    /**
     * Null until setLocalData runs. Its localIndicator decides the input unit, the decimal
     * precision and the hint text.
     */
    internal var localPriceAlertType: PriceAlertType? = null
    internal var localCoinType: CoinType? = null // 现货 合约
    internal var localSymbol: String? = null //交易对
    /**
     * Set by setLocalData and afterwards kept in step by the radio group listener. While it is
     * null, both save paths refuse to proceed.
     */
    private var localFrequencyType: PriceAlertFrequency? = null

    //UI
    private var llSymbolName: LinearLayout? = null
    private var tvDelete: TextView? = null
    private var tvSave: TextView? = null
    private var tvSymbolName: TextView? = null
    private var ivChangeSymbolFlag: ImageView? = null
    private var tvPrice: TextView? = null
    private var etPriceType: OtherNormalInputView2? = null
    private var tipErrorInfo: TipView? = null
    /**
     * Internal so the rest of the module can read or reset the threshold input directly.
     */
    internal var etPrice: UnitFloatInputView? = null

    /**
     * Its checked-change listener is the only place that updates localFrequencyType after setup.
     */
    private var rgFrequency: RadioGroup? = null

    private var rbRepeat: CusRadioButton? = null //重复提醒
    private var rbOnlyOnce: CusRadioButton? = null //仅提醒一次

    private var tvRepeatFlag: TextView? = null //重复

    //dialog
    private var priceTypeDialog: PriceAlertChangePriceTypeDialog? = null
    private var describeAlertDialog: PriceAlertDescribeDialog? = null
    /**
     * Held weakly so this dialog does not keep the fragment alive. It is replaced each time the
     * symbol row is clicked.
     */
    private var selectCoinDialog: WeakReference<PriceAlertSelectCoinDialog>? = null

    /**
     * Written only by updateErrorInfo and read by checkSaveUI to decide whether the save button
     * looks enabled.
     */
    private var errorMessage: String = "" //""表示没有错误
    /**
     * Recomputed in updateSelfCoinInfo when setUnit is true. It becomes the coin's price unit for
     * a Price indicator and "%" for UpAndDown.
     */
    private var priceUnitStr: String = "--" //旁边两个单位 不同情况不一样

    //定时拉取
    val handler = Handler(Looper.getMainLooper())
    /**
     * All four flags are false, so each tick refreshes only the latest price text and its rise or
     * fall color. The runnable reposts itself every 1000 ms until onDialogDismiss removes it;
     * without that removal it would keep running after the dialog closes.
     */
    val runnable: Runnable = object : Runnable {
        override fun run() {
            updateSelfCoinInfo(false, setSymbol = false, setPriceToInput = false, setPrecisionLimit = false)
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * Child dialogs are released before super.release(). dismissAllowingStateLoss closes the coin
     * picker even if the host's state has already been saved.
     */
    override fun release() {
        priceTypeDialog?.release()
        describeAlertDialog?.release()
        selectCoinDialog?.get()?.dismissAllowingStateLoss()
        super.release()
    }

    /**
     * Shows the selected type's label, or the error string while no type is set, then rebuilds the
     * hint because the hint also depends on the type.
     */
    internal fun updatePriceTypeUI() {
        etPriceType?.apply {
            setFunStr(
                localPriceAlertType?.getShowStr(alertContext)
                    ?: alertContext.getString(R.string.error)
            )
        }
        updatePriceHint()
    }

    /**
     * Inflates the content and wires the listeners that behave the same in both modes. The
     * symbol-row and delete listeners differ by mode, so the show overloads set them instead.
     */
    override fun getCustomLayout(): View {
        val childView = LayoutInflater.from(alertContext).inflate(R.layout.dialog_alert, null)

        llSymbolName = childView.findViewById(R.id.ll_symbol_name)
        tvDelete = childView.findViewById(R.id.tv_delete_alert)
        tvSave = childView.findViewById(R.id.tv_save_alert)
        tvSymbolName = childView.findViewById(R.id.tv_coin_name) //BTCUSD
        ivChangeSymbolFlag = childView.findViewById(R.id.iv_change_symbol_flag)
        tvPrice = childView.findViewById(R.id.tv_price) //最新价
        etPriceType =
            childView.findViewById(R.id.et_price_type) //最新价格、24H 涨幅、24H 跌幅
        tipErrorInfo = childView.findViewById(R.id.tp_error) //错误信息
        etPrice = childView.findViewById(R.id.et_price) //该输入框的单位是动态切换的 种类 最新价格是价格 其他的是%
        rgFrequency = childView.findViewById(R.id.rg_repeat)
        rbRepeat = childView.findViewById(R.id.rb_repeat)
        rbOnlyOnce = childView.findViewById(R.id.rb_only_once)
        tvRepeatFlag = childView.findViewById(R.id.tv_repeat_flag)


        //change price types
        childView.findViewById<View>(R.id.v_price_type02)?.setOnClickListener {
            //show price alert change price types dialog
            priceTypeDialog?.show() ?: kotlin.run {
                // The picker is created lazily on the first click; later clicks only call show()
                // on the existing instance.
                priceTypeDialog = PriceAlertChangePriceTypeDialog(alertContext,
                        object : BaseCustomSelectBottomDialog.SelectListener<PriceAlertType> {
                            override fun onSelected(data: PriceAlertType) {
                                localPriceAlertType?.apply {
                                    // The old threshold is cleared only when the indicator kind
                                    // changes, because the value was entered in a different unit.
                                    // Switching between types that share an indicator keeps the
                                    // entered value.
                                    if (localIndicator != data.localIndicator) {
                                        //选择的提醒项目发生了变化 需要将原先预设的预警价格清空
                                        etPrice?.setEditTextContent("")
                                    }
                                }

                                // This must be assigned before updateSelfCoinInfo, which reads
                                // localIndicator to pick the new unit and precision.
                                localPriceAlertType = data

                                //1 更新单位
                                //2 更新价格精度
                                //3 更新placeHolder
                                updateSelfCoinInfo(true, setSymbol = false, setPriceToInput = false, setPrecisionLimit = true)

                                 updatePriceTypeUI()
                            }

                            override fun showToast(msg: String) {
                                alertListener.showToast(msg)
                            }
                        }, object : PriceAlertChangePriceTypeDialog.PriceAlertChangePriceTypeTheme {
                    override fun getCurrentTheme(): Boolean { //获取当前的主题
                        return alertDialogThemeIsLight
                    }
                })
                // These five types are the full set offered. The current type is then preselected
                // so the picker opens on it.
                priceTypeDialog!!.addAllList(mutableListOf(PriceAlertType.Reaches, PriceAlertType.Above, PriceAlertType.Below, PriceAlertType.Gain24H, PriceAlertType.Loss24H))
                localPriceAlertType?.let {
                    priceTypeDialog!!.changePreviewSelect(it)
                }
                priceTypeDialog?.show()
                // The theme is applied after show so the picker's views already exist when they
                // are recolored.
                priceTypeDialog!!.reloadTheme(alertDialogThemeIsLight)

            }
        }

        //Repeat reminder / remind only once
        rgFrequency?.setOnCheckedChangeListener { _, checkedId ->
            localFrequencyType = when (checkedId) {
                // Any other id maps localFrequencyType to null, and the save click then rejects
                // the form.
                R.id.rb_repeat -> PriceAlertFrequency.Repeat
                R.id.rb_only_once -> PriceAlertFrequency.AlertOnlyOnce
                else -> null //exception
            }
        }

        //UI
        val shapeViewRadio = ScreenUtil.dpToPx(alertContext, 6f)
        // Fill drawables with a 6 dp corner radius for the two frequency buttons. The unchecked
        // border color is chosen from the theme at the moment the layout is built.
        val radioButtonEnabledDrawable: Drawable? =
                ShapeUtil.getInstance().getFillViewRadio(alertContext, null, R.color.bic_color, shapeViewRadio)
        val border = if (alertDialogThemeIsLight) R.color.bic_border_color_light else R.color.bic_border_color_dark
        val radioButtonUnEnabledDrawable = ShapeUtil.getInstance().getFillViewRadio(alertContext, null, border, shapeViewRadio)
        rbRepeat?.let {
            BgColorUtil.setRadioButtonDrawable(
                it,
                radioButtonEnabledDrawable,
                radioButtonUnEnabledDrawable
            )
        }
        rbOnlyOnce?.let {
            BgColorUtil.setRadioButtonDrawable(
                it,
                radioButtonEnabledDrawable,
                radioButtonUnEnabledDrawable
            )
        }

        //input change
        etPrice?.setOnInputChangeListener(object : MeetBaseFloatEditView.OnInputChange {
            // Each edit recomputes both the save button state and the hint, since the hint adds
            // the unit once the field has content.
            override fun onChange(content: String) {
                checkSaveUI()
                updatePriceHint()
            }
        })
        etPrice?.setOnInputFocusChangeListener(object : MeetBaseFloatEditView.OnInputFocusChange {
            override fun onChange(hasFocus: Boolean) {
                updatePriceHint()
            }
        })
        // Restricts the price input to numbers.
        etPrice?.setInputType(MeetInputType.Number)

        //create alert
        tvSave?.setOnClickListener {
            // A non-null deleteAlert means edit mode. Otherwise the click creates a new alert.
            val da = deleteAlert
            if (da != null) {
                //如果是修改模式
                if (localCoinType == null
                        || TextUtils.isEmpty(localSymbol)
                        || localPriceAlertType == null
                        || localFrequencyType == null
                        || getInputPriceValue() <= 0
                ) {
                    // Any missing field, or a price that is not above zero, stops the modify path
                    // with a generic error toast.
                    alertListener.showToast(alertContext.getString(R.string.error))
                    return@setOnClickListener
                }

                //修改模式的时候 已经去除了选择交易对的机会
                alertListener.onModify(da, localCoinType!!, localSymbol!!, localPriceAlertType!!, localFrequencyType!!, etPrice?.getContent()
                        ?: "")
            } else {
                //If it is an added model, everything must exist
                if (getInputPriceValue() > 0 && localPriceAlertType != null && localCoinType != null && !TextUtils.isEmpty(localSymbol) && localFrequencyType != null) {
                    // Add mode sends the server request itself. The dialog stays open until the
                    // request succeeds.
                    addPriceAlertRequest(localSymbol!!, localCoinType!!, etPrice?.getContent() ?: "", localPriceAlertType!!, localFrequencyType!!)
                } else {
                    //UI提示判断用户错误
                    alertListener.showToast(alertContext.getString(R.string.error))
                }
            }
        }
        return childView
    }

    override fun getTitleStr(): String {
        return alertContext.getString(R.string.error)
    }


    /**
     * Empty or non-numeric text reads as 0.0, so "", "abc" and "-3" all fail the "> 0" checks,
     * while "12.5" gives 12.5.
     */
    private fun getInputPriceValue(): Double {
        return (etPrice?.getContent() ?: "").toDoubleOrNull() ?: 0.0
    }

    /**
     * With the field unfocused and empty, the hint is just the indicator label. Otherwise the
     * label is followed by a space and the unit passed through addParenthesis; for example, with
     * priceUnitStr "%" the hint is the label plus the parenthesised "%".
     */
    private fun updatePriceHint() {
        val isFocus = etPrice?.getCurrentFocus() ?: false
        val hasContent = (etPrice?.getContent() ?: "").isNotEmpty()
        val ss = if (localPriceAlertType == null) {
            "--"
        } else {
            localPriceAlertType?.let { p ->
                (if (!isFocus && !hasContent) {
                    alertContext.getString(p.localIndicator.hintResValue)
                } else {
                    StringUtil.getInstance().plus(alertContext.getString(p.localIndicator.hintResValue), " ", StringUtil.getInstance().addParenthesis(priceUnitStr))
                }) ?: "--"
            }
        }
        etPrice?.setHint(ss ?: "--")
    }

    /**
     * @param defaultPrice 一般在修改模式下 默认显示的价格
     */
    private fun setLocalData(type: CoinType, ss: String, priceAlertType: PriceAlertType, priceAlertFrequencyType: PriceAlertFrequency, defaultPrice: String, isAdd: Boolean) {
        // Runs on every show in both modes: it records in Hawk that the alert feature has been
        // used and posts PRICE_ALERT_USE_CHANGE on EventBus.
        Hawk.put("futures_more_alert_is_used", true)
        EventBus.getDefault().post(BicMessage(MessageType.PRICE_ALERT_USE_CHANGE))

        localCoinType = type
        localSymbol = ss
        localPriceAlertType = priceAlertType
        localFrequencyType = priceAlertFrequencyType
        // defaultPrice is "" in add mode. The later updateSelfCoinInfo call can then overwrite it
        // with the latest price.
        etPrice?.setEditTextContent(defaultPrice)

        // Keeps an already-created type picker's preselection in sync with the loaded type.
        priceTypeDialog?.changePreviewSelect(priceAlertType)

        //Repeat reminder / remind only once
        when (localFrequencyType) {
            PriceAlertFrequency.Repeat -> {
                rgFrequency?.check(R.id.rb_repeat)
            }
            PriceAlertFrequency.AlertOnlyOnce -> {
                rgFrequency?.check(R.id.rb_only_once)
            }
            else -> {
            }
        }
        // The fields must be set before this call, because updateSelfCoinInfo reads them.
        // Pre-filling the price only when isAdd is true keeps an edited alert's stored threshold
        // intact.
        updateSelfCoinInfo(setUnit = true, setSymbol = true, setPriceToInput = isAdd, setPrecisionLimit = true)

        //Update the price type text and the placeholder
        updatePriceTypeUI()
    }

    /**
     * This method is for the one that can be dynamically modified Currently price type and currency type
     * @param setUnit Switching the price type modifies the unit
     * @param setSymbol The trading pair of coins changes, mainly setting USDT, and changing the trading pair does not support it
     */
    internal fun updateSelfCoinInfo(setUnit: Boolean, setSymbol: Boolean, setPriceToInput: Boolean, setPrecisionLimit: Boolean) {
        // Without both a coin type and a symbol the lookup is skipped, and the whole update
        // becomes a no-op. Spot symbols are queried from SpotCoinManager and every other type from
        // FuturesCoinManager.
        val cd: IMarketData? = if (localCoinType == null || TextUtils.isEmpty(localSymbol)) {
            null
        } else {
            if (localCoinType == CoinType.Spot) SpotCoinManager.getInstance().queryCoinByName(localSymbol!!) as IMarketData?
            else FuturesCoinManager.getInstance().queryCoinByName(localSymbol!!) as IMarketData?
        }
        cd?.apply {
            // An empty price string leaves the previous text in place instead of blanking it.
            if (!TextUtils.isEmpty(getTradeLeftPrice())) {
                tvPrice?.text = getTradeLeftPrice()
            }
            //涨跌颜色需要更新
            tvPrice?.setTextColor(getTextRiseDownColor(alertContext, alertDialogThemeIsLight))
            // Only switching the type or the pair changes the unit, so the periodic tick skips
            // this step.
            if (setUnit) {
                priceUnitStr = when (localPriceAlertType?.localIndicator) {
                    IndicatorType.Price -> getPriceAlertPriceUnit()
                    IndicatorType.UpAndDown -> {
                        "%"
                    }
                    else -> {
                        "--"
                    }
                }
                etPrice?.setUnitTextStr(priceUnitStr)
            }
            // The symbol label changes only when the pair changes. An empty display symbol keeps
            // the old label.
            if (setSymbol) {
                val ss = getPriceAlertShowSymbol(alertContext)
                if (!TextUtils.isEmpty(ss)) {
                    tvSymbolName?.text = ss
                }
            }
            // Null indicator gives 4 decimals, UpAndDown gives 2 (a percentage such as 5.25), and
            // Price uses the coin's own price precision.
            if (setPrecisionLimit) {
                etPrice?.setPrecisionLimit(
                    when (localPriceAlertType?.localIndicator) {
                        null -> 4 //默认价格位4吧
                        IndicatorType.Price -> {
                            //一堆自定义的 小数点不再是4了 我们需要动态更新
                            getCoinPricePrecision()
                        }
                        IndicatorType.UpAndDown -> {
                            2
                        }
                    }
                )
            }
            //当前是预警价格的时候 直接更新 也就是初始化的时候
            if (localPriceAlertType?.localIndicator == IndicatorType.Price && setPriceToInput) {
                // Pre-fills the input with the current price, so a new Price alert starts from the
                // market value.
                etPrice?.setEditTextContent(this.priceStr)
            }
        }
    }

    /**
     * Stops the one-second polling and tells the host the dialog is hidden.
     */
    override fun onDialogDismiss() {
        super.onDialogDismiss()
        handler.removeCallbacks(runnable)
        alertListener.dialogShow(false)
    }

    override fun onDialogShow() {
        super.onDialogShow()
        // The first refresh comes 2000 ms after showing; the runnable then repeats every 1000 ms.
        handler.postDelayed(runnable, 2000)
        alertListener.dialogShow(true)
    }

    /**
     * The flag is stored before the children are refreshed, so the picker callback and later
     * updateSelfCoinInfo calls see the new theme. The no-flag update only recolors the price text.
     */
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        alertDialogThemeIsLight = isLight

        //UI 动态变化
        val color1 = ContextCompat.getColor(
            alertContext,
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        ivChangeSymbolFlag?.setImageResource(if (isLight) R.mipmap.icon_arrow_down_01_light else R.mipmap.icon_arrow_down_01_dark)

        etPriceType?.setTheme(isLight)
        etPrice?.setTheme(isLight)

        priceTypeDialog?.reloadTheme(isLight)
        describeAlertDialog?.reloadTheme(isLight)

        rbRepeat?.reloadTheme(isLight)
        rbOnlyOnce?.reloadTheme(isLight)

        updateSelfCoinInfo(setUnit = false, setSymbol = false, setPriceToInput = false, setPrecisionLimit = false)

        TextViewUtil.getInstance().setTextColor2(color1, tvSymbolName, tvRepeatFlag)
        BgColorUtil.updateSubSubmitUI2(alertContext, tvDelete, isLight)
        checkSaveUI()
    }

    override fun getDefaultDialogTheme(): Boolean {
        return alertDialogThemeIsLight
    }

    /**
     * Add mode: it clears deleteAlert, then loads the market's code and symbol with Reaches,
     * Repeat and an empty price. Only this mode installs the symbol-row click listener.
     */
    fun show(date: IMarketData) {
        super.show()

        setCustomTitle(alertContext.getString(R.string.key_market_new_alert))

        deleteAlert = null
        setLocalData(date.priceAlertCode, date.priceAlertSymbol, PriceAlertType.Reaches, PriceAlertFrequency.Repeat, "", true)

        //click  listener
        //Select coin
        llSymbolName?.setOnClickListener {

            // Any previously opened coin picker is dismissed before a new one replaces it.
            selectCoinDialog?.apply {
                get()?.dismiss()
                selectCoinDialog = null
            }
            val alertSelectCoinDialog = PriceAlertSelectCoinDialog()
            alertSelectCoinDialog.setSelectCoinListener(object : SelectCoinBottomSheetDialog.OnBaseCoinSelectListener<IMarketData> {
                // The price is cleared, then refilled with the new pair's latest price only when
                // the indicator is Price. The error check runs again for the newly chosen pair.
                override fun onItemCoinClick(data: IMarketData) {
                    localCoinType = data.priceAlertCode
                    localSymbol = data.priceAlertSymbol
                    etPrice?.setEditTextContent("")
                    updateSelfCoinInfo(setUnit = true, setSymbol = true, setPriceToInput = true, setPrecisionLimit = true) //单位,符号,精度,默认输入框
                    updateErrorInfo()
                }

                override fun currentPageIsLight(): Boolean {
                    return currentLight
                }

                override fun onItemFavoriteChange(t: IMarketData) {
                }
            })
            selectCoinDialog = WeakReference(alertSelectCoinDialog)

            // The picker opens only when the host supplies a FragmentManager. The third argument
            // tells it whether the current type is Futures.
            alertListener.showFragmentManager?.let {
                selectCoinDialog?.get()?.show(
                    it, "PriceAlertTag",
                    localCoinType == CoinType.Futures
                )
            }
        }
        ivChangeSymbolFlag?.visibility = View.VISIBLE
        tvDelete?.visibility = View.GONE
        tvSave?.text = alertContext.getString(R.string.key_market_add_alert)

        //显示交易对和错误信息
        updateErrorInfo()
    }

    /**
     * In edit mode the error is always empty; in add mode the listener decides it for the current
     * pair. Either way the tip visibility and the save button state follow.
     */
    internal fun updateErrorInfo() {
        errorMessage = if (deleteAlert == null) alertListener.getError(localCoinType, localSymbol)
        else ""
        if (TextUtils.isEmpty(errorMessage)) {
            tipErrorInfo?.visibility = View.GONE
        } else {
            tipErrorInfo?.visibility = View.VISIBLE
            tipErrorInfo?.setTipText(errorMessage)
        }
        checkSaveUI()
    }

    /**
     * Edit mode: the stored alert's type, frequency and condition are parsed. If any of them is
     * null, the dialog shows an error toast and dismisses itself, although the view setup below
     * still runs.
     */
    fun show(date: PriceAlertItemData) {
        super.show()
        setCustomTitle(alertContext.getString(R.string.key_market_edit_alert))

        deleteAlert = date
        val type = CoinType.getTypeByValue(date.biz_type)
        val priceAlertFrequencyType = date.alertFrequencyType
        val priceAlertType = date.alertConditionType
        if (type != null && priceAlertFrequencyType != null && priceAlertType != null) {
            setLocalData(type, date.symbol, priceAlertType, priceAlertFrequencyType, date.threshold, false)
        } else {
            alertListener.showToast(alertContext.getString(R.string.error))
            dismiss()
        }
        // Removing the listener and hiding the arrow stops the trading pair from being changed
        // while editing.
        llSymbolName?.setOnClickListener(null)
        ivChangeSymbolFlag?.visibility = View.GONE
        tvDelete?.visibility = View.VISIBLE
        BgColorUtil.updateSubSubmitUI2(alertContext, tvDelete, currentLight)
        tvDelete?.setOnClickListener {
            // Passes the stored alert to onDelete and leaves closing the dialog to the listener.
            deleteAlert?.apply {
                alertListener.onDelete(this)
            } ?: kotlin.run {
                alertListener.showToast(alertContext.getString(R.string.error))
            }

        }
        // The save button reads "save" here instead of the add label used in add mode.
        tvSave?.text = alertContext.getString(R.string.key_common_save)
        //显示交易对和错误信息
        updateErrorInfo()
    }

    /**
     * The title icon opens an explanation dialog, which is created lazily on the first click and
     * reused afterwards.
     */
    override fun getTitleIconInfo(): Pair<Int, View.OnClickListener> {
        return Pair(R.mipmap.icon_tip_gray, View.OnClickListener {
            describeAlertDialog?.show() ?: kotlin.run {
                describeAlertDialog = PriceAlertDescribeDialog(alertContext)
                describeAlertDialog?.show()
                describeAlertDialog!!.reloadTheme(currentLight)
            }
        })
    }

    /**
     * 添加新预警
     */
    private fun addPriceAlertRequest(symbol: String, coinType: CoinType, price: String, localPriceType: PriceAlertType, localFrequency: PriceAlertFrequency) {
        // LinkedHashMap keeps the keys in insertion order in the JSON POST body.
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["symbol"] = symbol
        map["biz_type"] = coinType.priceAlertType
        map["trigger_type"] = localPriceType.localTriggerType.triggerType
        map["indicator"] = localPriceType.localIndicator.indicatorValue
        map["threshold"] = price
        map["frequency"] = localFrequency.frequencyValue

        alertListener.showLoading(true)
        HttpProxy.createBuilder().setUrl(Constants.URL_PRICE_ALERTS).setMthod(HttpMethod.POST).setMapObject(map).setJsonRequest(true).setCallback(object : ApiCallback {
            override fun onNext(responseStr: String) {
                //success
                alertListener.onAddSuccess()
                // The dialog is dismissed only after success. On failure it stays open with the
                // server message shown, and onComplete hides the loading indicator.
                dismiss()
            }

            override fun onFailed(msg: String) {
                alertListener.showToast(msg)
            }

            override fun onComplete() {
                alertListener.showLoading(false)
            }
        }).build().executeIt()
    }

    /**
     * The host screen implements this to supply the pair error check, the fragment manager and the
     * loading display, and to receive add, modify and delete results.
     */
    interface PriceAlertListener : ShowToastListener {
        fun getError(localCoinType: CoinType?, localSymbol: String?): String
        fun onAddSuccess()

        fun onDelete(alertId: PriceAlertItemData)
        /**
         * When this is null, clicking the symbol row creates the picker but never shows it.
         */
        val showFragmentManager: FragmentManager?

        fun runOnUI(runnable: Runnable)

        fun dialogShow(show: Boolean)
        fun onModify(deleteAlert: PriceAlertItemData, localCoinType: CoinType, localSymbol: String, localPriceAlertType: PriceAlertType, localFrequencyType: PriceAlertFrequency, price: String)
        fun showLoading(show: Boolean)
    }

    /**
     * Styling only: the button looks enabled when there is no error and the price is above 0, so
     * "0" or "" shows it disabled. The save click still runs its own checks.
     */
    private fun checkSaveUI() {
        val canSave = TextUtils.isEmpty(errorMessage) && getInputPriceValue() > 0
        BgColorUtil.updateSubmitUI2(alertContext, tvSave, canSave, currentLight)
    }

}
