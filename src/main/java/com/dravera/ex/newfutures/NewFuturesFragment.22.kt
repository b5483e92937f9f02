package com.dravera.ex.newfutures

import android.media.SoundPool
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.index.MainActivity
import com.dravera.ex.newfutures.list.openorders.GenericNotifyData
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.dravera.ex.newfutures.list.positions.PositionsFragment
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderTpAndSlDialog2
import com.dravera.ex.ws.future.FuturesWebSocketManager
import com.hjq.window.EasyWindow
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.LogUtil
import com.valdanix.meet.edittext.CustomTextInput2
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import java.util.PriorityQueue
import kotlin.math.abs

@CreatePresenter(NewFuturesPresenter::class)
class NewFuturesFragment :
    BaseTradeFragment<FuturesDataWrapper, INewFuturesView, NewFuturesPresenter>(), INewFuturesView {
    
    enum class PushType(val iconRes: Int, val priority: Int) {
        Normal(R.mipmap.icon_future_push_normal, 1),
        Warning(R.mipmap.icon_future_push_warning, 2);
    }
    
    companion object {
        const val marginScale = 4
    }
    
    interface FuturesListener : BaseTradeFragmentListener<FuturesDataWrapper> {
        fun onPositionList(listBaseData: List<PositionShowData>?)
    }
    
    private var positionFragment: PositionsFragment? = null
    /**
     * Pending pushes are ordered by PushTypeComparator, so a Warning (priority 2) can be taken
     * before a Normal (priority 1) queued earlier.
     */
    private var pushPriorityQueue: PriorityQueue<Triple<PushType, String, String>> =
        PriorityQueue<Triple<PushType, String, String>>(PushTypeComparator())
    private var soundPool: SoundPool? = null
    private var soundId: Int? = null
    private var soundIsOpen = true
    private var streamId: Int? = null
    private lateinit var openType: OrderType
    private lateinit var triggerPriceType: TriggerPriceType
    private var tpSlDialog: FuturesOrderTpAndSlDialog2? = null
    
    /**
     * 必定是非空的
     */
    private lateinit var numtype: NumType
    private var tvMaxCloseLongUnit: TextView? = null
    private var tvMaxCloseLong: TextView? = null
    private var tvMaxCloseShortUnit: TextView? = null
    private var tvMaxCloseShort: TextView? = null
    private var etQtyInput: CustomTextInput2? = null
    private val radio = 0f
    private var currentMaxLongClose: Double = 0.0
    private var currentMaxShortClose: Double = 0.0
    internal var currentFuturesData: FuturesDataWrapper? = null
    private var llTriggerPriceChange: LinearLayout? = null
    private var llPriceConditionalLimitChangeType: LinearLayout? = null
    private var etTriggerPrice: CustomTextInput2? = null
    private var etPriceConditionalLimit: CustomTextInput2? = null
    private var llTriggerPrice: LinearLayout? = null
    private var llPriceConditionalLimit: LinearLayout? = null
    private var llPriceLimit: LinearLayout? = null
    private var llQtyParent: LinearLayout? = null
    private var etPriceLimit: CustomTextInput2? = null
    private var currentGear: String? = null
    private var futuresListener: FuturesListener? = null
    private var userBalance: FuturesBalance? = null
    
    private fun updateMaxCloseUI() {
        var maxLongValueStr = ""
        var maxShortValueStr = ""
        val showMaxUnitStr = numtype.getShowLab(requireContext(), currentFuturesData?.coin)
        // Both maxima are reset before reading, so with no futures data or an empty symbol the
        // labels show an empty value and the fields stay 0.0.
        currentMaxLongClose = 0.0
        currentMaxShortClose = 0.0
        currentFuturesData?.let { data ->
            if (!TextUtils.isEmpty(data.coin.symbol)) {
                currentMaxLongClose =
                    positionFragment?.getTotalVol(data.coin.symbol, OpenType.Long) ?: 0.0
                currentMaxShortClose =
                    positionFragment?.getTotalVol(data.coin.symbol, OpenType.Short) ?: 0.0
            }
            // 按成本计价时，可平数量按计价币种显示
            val showType = if (numtype == NumType.QuoteByCost) NumType.Quote else numtype
            val precision = showType.getPrecision3(data.coin)
            // Position volumes come in contracts (Cont) and are converted to the display unit
            // using face value and the close-calculation price for the current openType.
            val longAmount = FuturesUtil.getQtyAmount(
                NumType.Cont, showType, data.coin.faceValue(),
                getCloseCalculatePrice(openType, data), currentMaxLongClose
            )
            maxLongValueStr = StringUtil.getInstance().prePrecisionToString2(
                FuturesUtil.dealQtyValue3(longAmount, showType, data.coin), precision
            )
            val shortAmount = FuturesUtil.getQtyAmount(
                NumType.Cont, showType, data.coin.faceValue(),
                getCloseCalculatePrice(openType, data), currentMaxShortClose
            )
            maxShortValueStr = StringUtil.getInstance().prePrecisionToString2(
                FuturesUtil.dealQtyValue3(shortAmount, showType, data.coin), precision
            )
        }
        // The texts are computed off the UI thread and only applied inside runOnUiThread.
        requireActivity().runOnUiThread {
            tvMaxCloseLongUnit?.text = showMaxUnitStr
            tvMaxCloseShortUnit?.text = showMaxUnitStr
            tvMaxCloseLong?.text = maxLongValueStr
            tvMaxCloseShort?.text = maxShortValueStr
        }
    }
    
    fun addNewFuturesListener(listener: FuturesListener) {
        futuresListener = listener
        setBaseTradeFragmentListener(listener)
    }
    
    private fun needSubscribeFundingRateSocket() {
        currentFuturesData?.coin?.symbol?.apply {
            // An empty symbol would create a useless subscription, so it returns early. The return
            // exits the whole function, not just the apply block.
            if (this.isEmpty()) return
            FuturesWebSocketManager.getFuturesWebSocketInstance()?.subscribeFundingRate(this)
        }
    }
    
    private fun needSubscribeFairPriceSocket() {
        currentFuturesData?.coin?.symbol?.apply {
            if (this.isEmpty()) return
            FuturesWebSocketManager.getFuturesWebSocketInstance()?.subscribeFairPrice(this)
        }
    }
    
    private fun needSubscribeDepthSocket() {
        currentFuturesData?.apply {
            // The depth list is requested only once a gear has been chosen.
            if (!currentGear.isNullOrEmpty()) {
                mvpPresenter?.requestDepthList(coin.symbol, currentGear)
            }
        }
    }
    
    /**
     * 可用余额减去全仓持仓的浮动亏损，最小为0
     */
    private fun getActualAvailable(): Double {
        var diff = 0.0
        // Only Cross positions are summed; isolated positions do not reduce the available balance
        // here.
        positionFragment?.findListByMarginMode(marginMode = MarginMode.Cross)
            ?.forEach { tempProfitAndLoss ->
                if (tempProfitAndLoss.pnlValue < 0) {
                    diff += abs(tempProfitAndLoss.pnlValue)
                }
            }
        // Available balance minus the summed absolute loss of losing cross-margin positions,
        // floored at 0. Example: avlBal 100, cross pnl of -30, -90 and +50 gives diff 120, so the
        // result is 0 rather than -20; profitable positions never add to it.
        return (userBalance?.avlBal ?: 0.0).minus(diff).let { if (it < 0) 0.0 else it }
    }
    
    private fun showPopup(type: PushType, title: String, descriptionStr: String) {
        // This only queues the message; nothing is shown until an entry is taken from the queue
        // and passed to executePush.
        pushPriorityQueue.offer(Triple(type, title, descriptionStr))
    }
    
    /**
     * 推送爆仓警告消息
     */
    private fun pushLiquidation(
        @StringRes titleRes: Int,
        @StringRes infoRes: Int,
        position: GenericNotifyData
    ) {
        showPopup(
            PushType.Warning, getString(titleRes),
            getString(infoRes, position.param.showNameEn.replace("_", ""))
        )
    }
    
    private fun executePush(type: PushType, title: String, descriptionStr: String, showTime: Int) {
        LogUtil.d(
            NewFuturesFragment::class.java.name,
            "showPopup,type:$type" +
                    ";title:$title" +
                    ";descriptionStr:$descriptionStr" +
                    ";showTime:$showTime"
        )
        val activity = requireActivity()
        // Popups rely on MainActivity's front-page flag, so any other host activity shows nothing.
        if (activity !is MainActivity) return
        activity.runOnUiThread {
            // A push is dropped entirely, sound included, when the activity or this fragment is
            // not in front; it is not re-queued.
            if (!activity.activityIsFrontPage || !isOnFront()) return@runOnUiThread
            // Any stream still playing from an earlier push is stopped first, so back-to-back
            // pushes never overlap their sounds. A stream id of 0 is skipped because
            // SoundPool.play returns 0 on failure.
            streamId?.toInt()?.let { id ->
                if (id != 0) soundPool?.stop(id)
            }
            if (soundIsOpen) {
                soundId?.let { soundIdRef ->
                    val id = soundIdRef.toInt()
                    // Plays once at full volume (loop 0, rate 1). The returned id is kept so the
                    // next push can stop it.
                    streamId = soundPool?.play(id, 1F, 1F, 1, 0, 1F)
                }
            }
            val fillViewRadio = ShapeUtil.getInstance()
                .getFillViewRadio(
                    activity, if (App.getApp().isLight) R.color.bic_text_color_dark else R.color.bic_white_input_bg_color_dark,
                    null, ScreenUtil.dpToPx(requireContext(), 6f)
                )
            EasyWindow.with(activity)?.apply {
                setDuration(showTime)
                setContentView(R.layout.layout_cus_future_message)
                setAnimStyle(R.style.CustomMessageStyle)
                setBackground(
                    R.id.cl_message_parent,
                    fillViewRadio
                )
                setOnClickListener(R.id.iv_close) { window, _ -> window.cancel() }
                setImageDrawable(R.id.iv_status_icon, type.iconRes)
                setText(R.id.tv_title, title)
                setTextColor(
                    R.id.tv_title, ContextCompat.getColor(
                        requireContext(),
                        if (App.getApp().isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
                    )
                )
                setVisibility(
                    R.id.tv_push_message_detail,
                    if (descriptionStr.isEmpty()) View.GONE else View.VISIBLE
                )
                setText(R.id.tv_push_message_detail, descriptionStr)
                showAsDropDown(titleParentView, Gravity.BOTTOM)
            }
        }
    }
    
    private fun updatePriceLimitBgUI() {
        updateBgUI(etPriceLimit, llPriceLimit)
    }
    
    private fun updateTriggerPriceConditionalBgUI() {
        updateBgUI(etTriggerPrice, llTriggerPrice)
    }
    
    private fun updateOrderPriceConditionalBgUI() {
        updateBgUI(etPriceConditionalLimit, llPriceConditionalLimit)
    }
    
    private fun updateQtyBgUI() {
        updateBgUI(etQtyInput, llQtyParent)
    }
    
    private fun updateBgUI(et: CustomTextInput2?, bgView: LinearLayout?) {
        val backGroundRes = if (App.getApp().isLight) R.color.bic_new_input_bg_color_light
        else R.color.bic_new_input_bg_color_dark
        // The stroke colour is set only while the input has focus; otherwise it is null, so the
        // background has no border.
        val strokeColorRes = et?.takeIf {
            return@takeIf it.getCurrentIsFocus()
        }?.let {
            return@let R.color.bic_color
        }
        ShapeUtil.getInstance()
            .setFillViewRadio(
                App.getContext(),
                bgView,
                backGroundRes,
                strokeColorRes,
                radio
            )
    }
    
    private fun updateConditionalPriceTypeUI() {
        val focus = etPriceConditionalLimit?.takeIf {
            return@takeIf it.getCurrentIsFocus()
        }?.let {
            true
        } ?: false
        val pricePrecisionText = currentFuturesData?.coin?.quote() ?: ""
        val textResValue =
            if (!focus && getConditionalLimitPriceContent().isEmpty()) {
                llPriceConditionalLimitChangeType?.visibility = View.VISIBLE
                com.dravera.klinelib.R.string.key_common_price
            } else {
                llPriceConditionalLimitChangeType?.visibility = View.GONE
                R.string.key_futures_conditional_limit
            }
        // The quote currency is appended in parentheses only when it is known.
        val textHintValue = if (!pricePrecisionText.isNullOrEmpty()) {
            StringUtil.getInstance()
                .plus(
                    getString(textResValue),
                    " ",
                    StringUtil.getInstance().addParenthesis(pricePrecisionText)
                )
        } else getString(textResValue)
        // The hint is applied after a 100 ms delay, presumably so it lands after focus changes
        // settle. Unlike the trigger-price version, there is no isAdded check.
        Handler(Looper.getMainLooper()).postDelayed(
            { etPriceConditionalLimit?.hint = textHintValue },
            100
        )
    }
    
    private fun updateConditionalTriggerPriceTypeUI() {
        Handler(Looper.getMainLooper()).postDelayed(
            {
                // The fragment may be detached by the time the delayed call runs; getString would
                // then fail, so the update is skipped.
                if (isAdded) {
                    val focus = etTriggerPrice?.takeIf {
                        return@takeIf it.getCurrentIsFocus()
                    }?.let {
                        true
                    } ?: false
                    val textHintTag =
                        if (!focus && getTriggerPriceContent().isEmpty()) {
                            llTriggerPriceChange?.visibility = View.VISIBLE
                            ""
                        } else {
                            llTriggerPriceChange?.visibility = View.GONE
                            StringUtil.getInstance().plus(
                                " ", StringUtil.getInstance().addParenthesis(
                                    getString(triggerPriceType.showSimplenessTextRes)
                                )
                            )
                        }
                    etTriggerPrice?.hint =
                        StringUtil.getInstance().plus(
                            getString(R.string.key_futures_trigger_price),
                            textHintTag
                        )
                }
            },
            100
        )
    }
    
    override fun onKeyboardVisibilityChanged(keyboardVisible: Boolean) {
        super.onKeyboardVisibilityChanged(keyboardVisible)
        // When the keyboard hides, the TP/SL dialog is told to drop its own keyboard state too, so
        // the two stay in sync.
        if (!keyboardVisible) {
            tpSlDialog?.showSoftKeyBoard(false)
        }
    }
}
