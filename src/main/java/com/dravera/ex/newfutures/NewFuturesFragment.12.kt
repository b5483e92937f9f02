package com.dravera.ex.newfutures

import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.newfutures.copy_trading.CopyTradingFragment
import com.dravera.ex.newfutures.kline.NewFuturesTradeDepthAdapter
import com.dravera.ex.newfutures.list.openorders.OpenOrdersListFragment
import com.dravera.ex.newfutures.list.positions.PositionsFragment
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.view.bic.PercentProgressView
import com.dravera.ex.widget.bubble.CusBubbleSeekBar
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.dravera.ex.widget.dialog.bottom.custom.AlertDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesAvailableBalanceDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesMarginModeAndLeverageDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesMoreBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderBookDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderTpAndSlDialog2
import com.dravera.ex.widget.dialog.bottom.custom.FuturesSimpleAdjustLeverageDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeConditionPriceTypeDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeConditionValidTimeConfirmBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeConditionalTriggerPriceTypeDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeLimitTimeInForceConfirmBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeOpenOrderType
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeOrderGearDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesContractUnitTradeCloseDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesContractUnitTradeOpenDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesMarginModeDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesPriceTypeDialog
import com.dravera.ex.widget.dialog.bottom.select.FuturesSettingTpAndSlDialog2
import com.dravera.ex.widget.dialog.bottom.tutorial.TutorialFuturesTradingDialog
import com.dravera.ex.widget.percent_slide.PercentSlide2
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.edittext.CustomTextInput2
import com.valdanix.meet.edittext.MeetEditTextView
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.TextViewUtil
import java.lang.ref.WeakReference

/**
 * Futures trading screen. The presenter is bound through the CreatePresenter annotation, and the
 * view state is carried as FuturesDataWrapper.
 */
@CreatePresenter(value = NewFuturesPresenter::class)
class NewFuturesFragment : BaseTradeFragment<FuturesDataWrapper, INewFuturesView, NewFuturesPresenter>(), INewFuturesView {

    private var bidAdapter: NewFuturesTradeDepthAdapter? = null
    private var askAdapter: NewFuturesTradeDepthAdapter? = null

    private var normalBicDialog: BicDialog? = null
    private var futuresMarketTipDialog: BicDialog? = null
    private var fundingRateBicDialog: BicDialog? = null

    private var positionFragment: PositionsFragment? = null
    private var openOrderFragment: OpenOrdersListFragment? = null
    private var copyTradingFragment: CopyTradingFragment? = null

    /**
     * This is the only dialog held weakly. Readers must go through get() and accept null once the
     * dialog has been collected.
     */
    private var settingTpAndSlDialog: WeakReference<FuturesSettingTpAndSlDialog2>? = null
    private var selectOpenOrdersType: FuturesChangeOpenOrderType? = null
    private var selectOrderGear: FuturesChangeOrderGearDialog? = null
    private var spEntrustPriceType: FuturesPriceTypeDialog? = null
    private var spPriceChange: FuturesChangeConditionPriceTypeDialog? = null
    private var spTriggerPriceChange: FuturesChangeConditionalTriggerPriceTypeDialog? = null
    private var changMarginModeDialog: FuturesMarginModeDialog? = null
    private var tpSlDialog: FuturesOrderTpAndSlDialog2? = null
    private var closeOrderDialog: BicDialog? = null

    private var percentBlock: PercentSlide2? = null
    private var percentSlide: CusBubbleSeekBar? = null
    private var marginModeSimpleDialog: FuturesSimpleAdjustLeverageDialog? = null
    private var marginModeAndChangeLeverageDialog: FuturesMarginModeAndLeverageDialog? = null
    private var futuresAvailableBalanceDialog: FuturesAvailableBalanceDialog? = null
    private var orderBookDialog: FuturesOrderBookDialog? = null
    private var moreDialog: FuturesMoreBottomDialog? = null
    private var tutorialDialog: TutorialFuturesTradingDialog? = null
    private var changeConditionValidTimeDialog: FuturesChangeConditionValidTimeConfirmBottomDialog? = null

    // region View
    private val radio: Float
    private var tvEntrustPriceType: TextView? = null
    private var tvPriceMarket: TextView? = null
    private var llPriceConditionalMarket: LinearLayout? = null
    private var tvPriceConditionalMarket: TextView? = null
    private var tvPriceConditionalLimitChangeType: TextView? = null
    private var tvPriceConditionalMarketChangeType: TextView? = null
    private var tvAvailable: TextView? = null
    private var tvAvailableFlag: TextView? = null
    private var tvCancelAll: TextView? = null

    private var etPriceLimit: CustomTextInput2? = null
    private var etPriceConditionalLimit: CustomTextInput2? = null
    private var etTriggerPrice: CustomTextInput2? = null
    private var etQtyInput: CustomTextInput2? = null

    private var tvQtyType: TextView? = null
    private var tvQtyPercent: TextView? = null

    private var tvTimeInForce: TextView? = null
    private var tvTriggerPriceChange: TextView? = null
    private var tvValidTime: TextView? = null

    private var rgTradeType: RadioGroup? = null
    private var rbTradeOpen: RadioButton? = null
    private var rbTradeClose: RadioButton? = null

    private var tvMaxOpenLong: TextView? = null
    private var tvMaxOpenLongUnit: TextView? = null
    private var tvMaxCloseLong: TextView? = null
    private var tvMaxCloseLongUnit: TextView? = null
    private var tvCostOpenLong: TextView? = null
    private var tvCostOpenLongUnit: TextView? = null

    private var tvMaxOpenShort: TextView? = null
    private var tvMaxOpenShortUnit: TextView? = null
    private var tvMaxCloseShort: TextView? = null
    private var tvMaxCloseShortUnit: TextView? = null
    private var tvCostOpenShort: TextView? = null
    private var tvCostOpenShortUnit: TextView? = null

    private var tvTakeProfit: TextView? = null
    private var tvStopLoss: TextView? = null
    private var etTakeProfit: MeetEditTextView? = null
    private var etStopLoss: MeetEditTextView? = null
    private var tvTpSlAdvancedFlag: TextView? = null
    private var tvTpSlStatusNew: TextView? = null

    // 买多 卖空
    private var llLongMarginLeverage: LinearLayout? = null
    private var llShortMarginLeverage: LinearLayout? = null
    private var tvLongMarginLeverage: TextView? = null
    private var tvShortMarginLeverage: TextView? = null
    // 简单交易
    private var tvMarginModeSimple: TextView? = null
    private var tvLeverageSimple: TextView? = null

    private var llOrderGear: LinearLayout? = null
    private var tvOrderGear: TextView? = null

    private var ivEntrustPriceType: ImageView? = null
    private var ibTimeInForce: ImageView? = null
    private var ivTriggerPriceChange: ImageView? = null
    private var ivPriceConditionalLimitChangeType: ImageView? = null
    private var ivPriceConditionalMarketChangeType: ImageView? = null
    private var ivQtyType: ImageView? = null
    private var ivTpSlAdvancedFlag: ImageView? = null
    private var ivPriceLimitReduce: ImageView? = null
    private var ivPriceLimitPlus: ImageView? = null
    private var ivOrderGear: ImageView? = null
    private var ivValidTime: ImageView? = null
    private var ivGoRecord: ImageView? = null

    // 中间部分
    private var tvCountDownTime: TextView? = null
    private var tvFundRate: TextView? = null
    // region 中间盘口部分
    private var ivDepthType: ImageView? = null
    private var pOrderBookProgress: PercentProgressView? = null
    // endregion

    private val inputDisableLight: Drawable

    private var rlEntrustType: LinearLayout? = null
    private var tvFundCountDowFlag: TextView? = null

    private var changeQtyTypeOpenDialog: FuturesContractUnitTradeOpenDialog? = null
    private var changeQtyTypeCloseDialog: FuturesContractUnitTradeCloseDialog? = null

    private var changeLimitTimeInForceDialog: FuturesChangeLimitTimeInForceConfirmBottomDialog? = null


    // endregion

    // region Style

    override fun reLoadTheme() {
        // Runs the base class theme reload first so that everything below is applied on top of it.
        super.reLoadTheme()
        // Read once, so every view and dialog in this pass uses the same theme even if the setting
        // changes during the call.
        val isLight = App.getApp().isLight
        // 通用
        normalBicDialog?.reloadTheme(requireContext(), isLight)
        futuresMarketTipDialog?.reloadTheme(requireContext(), isLight)
        fundingRateBicDialog?.reloadTheme(requireContext(), isLight)
        updateActivityEntranceUI()

        // One down-arrow resource is shared by every dropdown indicator below. A new dropdown icon
        // must be added to this list or it keeps the old theme.
        val bgImageRes = if (isLight) R.mipmap.icon_arrow_down_light else R.mipmap.icon_arrow_down_dark
        ibTimeInForce?.setImageResource(bgImageRes)
        ivTriggerPriceChange?.setImageResource(bgImageRes)

        ivEntrustPriceType?.setImageResource(bgImageRes)
        ivQtyType?.setImageResource(bgImageRes)
        ivOrderGear?.setImageResource(bgImageRes)
        ivPriceConditionalMarketChangeType?.setImageResource(bgImageRes)
        ivValidTime?.setImageResource(bgImageRes)
        ivPriceConditionalLimitChangeType?.setImageResource(bgImageRes)

        // Primary text color for the theme. It is resolved to a color int here, not a resource id,
        // because setTextColor2 takes the int.
        val lightColor = ContextCompat.getColor(
            App.getContext(),
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )

        ivGoRecord?.setImageResource(if (isLight) R.mipmap.icon_record_trade_light else R.mipmap.icon_record_trade_dark)

        // 切换委托 弹窗
        selectOpenOrdersType?.reloadTheme(isLight)
        selectOrderGear?.reloadTheme(isLight)

        // 止盈止损 弹窗
        tpSlDialog?.reloadTheme(isLight)
        ivTpSlAdvancedFlag?.setImageResource(if (isLight) R.mipmap.icon_arrow_right_07_light else R.mipmap.icon_arrow_right_07_dark)

        // 可用背景
        val tvAvailableBg = if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark

        // Text color for disabled or market-price fields. It is applied only to the two market
        // price views further down.
        val colorBlock = ContextCompat.getColor(
            App.getContext(),
            if (isLight) R.color.bic_input_dis_able_text_color_light else R.color.bic_input_dis_able_text_color_dark
        )

        // Cancel-all uses the fragment context here, while the other fills use the application
        // context.
        ShapeUtil.getInstance().setFillViewRadio(requireContext(), tvCancelAll, tvAvailableBg, radio)

        // 当前价格
        updatePriceLimitBgUI()
        updateQtyBgUI()
        updateTriggerPriceConditionalBgUI()
        updateOrderPriceConditionalBgUI()

        // Each fill uses the same background color and radius. Views that are null are passed as
        // they are, with no check at this point.
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), rlEntrustType, tvAvailableBg, radio)
        // 左侧下方买多
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), llLongMarginLeverage, tvAvailableBg, radio)
        // 底部 简单交易全仓杠杆
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), tvMarginModeSimple, tvAvailableBg, radio)
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), tvLeverageSimple, tvAvailableBg, radio)
        // 右侧下方卖空
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), llShortMarginLeverage, tvAvailableBg, radio)
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), llOrderGear, tvAvailableBg, radio)
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), ivDepthType, tvAvailableBg, radio)

        // 市价

        val inputDrawable = if (isLight) inputDisableLight else inputDisableDark
        tvPriceMarket?.background = inputDrawable
        llPriceConditionalMarket?.background = inputDrawable

        // 输入框
        val plusImageRes = if (isLight) R.mipmap.icon_plus3_light else R.mipmap.icon_plus3_dark
        val reduceImageRes = if (isLight) R.mipmap.icon_reduce3_light else R.mipmap.icon_reduce3_dark

        // The plus and minus images change together with the input theme so the stepper matches
        // the field.
        ivPriceLimitReduce?.setImageResource(reduceImageRes)
        ivPriceLimitPlus?.setImageResource(plusImageRes)
        etPriceLimit?.let {
            it.reloadTheme(isLight)
        }
        // 市价字体
        TextViewUtil.getInstance().setTextColor2(colorBlock, tvPriceConditionalMarket, tvPriceMarket)

        // Bulk color pass. Views that are still null before layout inflation are passed through
        // unchanged, and any view that needs a different color must be set after this call.
        TextViewUtil.getInstance().setTextColor2(
            lightColor,
            tvTpSlAdvancedFlag,//高级止盈止损
            tvMaxCloseLongUnit,
            tvMaxCloseShortUnit,
            tvMaxCloseLong,
            tvMaxCloseShort,
            tvCostOpenShort,
            tvCostOpenLong,
            tvMaxOpenShort,
            tvMaxOpenLong,
            tvMaxOpenShortUnit,
            tvMaxOpenLongUnit,
            tvCostOpenLongUnit,
            tvCostOpenShortUnit,
            tvCountDownTime,
            tvFundRate,
            tvValidTime,
            tvTimeInForce,
            tvTpSlStatusNew,

            // 限价 市价 更多方式
            tvPriceConditionalMarketChangeType,//市价
            tvPriceConditionalLimitChangeType,//限价
            tvTriggerPriceChange,//最新价
            tvQtyType,//指定合约量
            tvLongMarginLeverage, tvLeverageSimple,
            tvMarginModeSimple,
            tvShortMarginLeverage,
            tvEntrustPriceType,

            tvFundCountDowFlag,
            tvAvailable,
            tvAvailableFlag,
            tvQtyPercent,
            tvCancelAll,
            tvOrderGear,
        )

        // Called after the bulk text color pass, so the tab icon state is applied on the new
        // theme.
        updateTabOpenOrdersIcon()

        percentBlock?.reloadTheme(isLight)
        percentSlide?.setTheme(isLight)
        etPriceConditionalLimit?.reloadTheme(isLight)
        etTriggerPrice?.reloadTheme(isLight)
        etQtyInput?.reloadTheme(isLight)

        etTakeProfit?.reloadTheme(isLight)
        etStopLoss?.reloadTheme(isLight)

        spEntrustPriceType?.reloadTheme(isLight)
        spPriceChange?.reloadTheme(isLight)
        spTriggerPriceChange?.reloadTheme(isLight)

        changeConditionValidTimeDialog?.reloadTheme(isLight) // 有效时间选择的dialog
        changeQtyTypeOpenDialog?.reloadTheme(isLight)// 底部 指定合约量 开仓
        changeQtyTypeCloseDialog?.reloadTheme(isLight)// 底部 指定合约量 平仓
        changeLimitTimeInForceDialog?.reloadTheme(isLight) // - 选择 时间 dialog
        moreDialog?.reloadTheme(isLight)
        tutorialDialog?.reloadTheme(isLight)
        alertDialog?.reloadTheme(isLight)
        futuresAvailableBalanceDialog?.reloadTheme(isLight)

        // The depth adapters own their row colors, so bid and ask lists redraw only through this
        // call.
        bidAdapter?.changeAdapterTheme(isLight)
        askAdapter?.changeAdapterTheme(isLight)

        marginModeAndChangeLeverageDialog?.reloadTheme(isLight)
        marginModeSimpleDialog?.reloadTheme(isLight)
        changMarginModeDialog?.reloadTheme(isLight)

        pOrderBookProgress?.reloadTheme(isLight)

        orderBookDialog?.reloadTheme(isLight)

        // -- TPSL BEGIN
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), etTakeProfit, tvAvailableBg, radio)
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), etStopLoss, tvAvailableBg, radio)

        // The take-profit and stop-loss labels get the disabled-button background, which is
        // different from the input background used for their edit fields just above.
        val bgColor = if (isLight) R.color.bic_btn_disable_bg_color_light else R.color.bic_btn_disable_bg_color_dark
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), tvTakeProfit, bgColor, radio)
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), tvStopLoss, bgColor, radio)

        // The grey shade is inverted per theme: deep grey on light, light grey on dark.
        val greyColorId = if (isLight) R.color.bic_deep_grey_color else R.color.bic_light_grey_color
        val greyColor = ContextCompat.getColor(requireContext(), greyColorId)

        tvTakeProfit?.setTextColor(greyColor)
        tvStopLoss?.setTextColor(greyColor)
        // -- TPSL END

        // 可用背景
        val rlTvAvailableBg = if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark
        // Unlike setFillViewRadio, this variant takes an already resolved color int, so the
        // resource is converted with ContextCompat first.
        ShapeUtil.getInstance().setFillViewRadio2(
            App.getContext(),
            rgTradeType,
            ContextCompat.getColor(requireContext(), rlTvAvailableBg),
            radio
        )

        val checkedColor = if (isLight) R.color.radio_select_bg_color_light else R.color.radio_select_bg_color_dark
        // One checked-state drawable is built and handed to both radio buttons.
        val checkBg = ShapeUtil.getInstance().getFillViewRadio(App.getContext(), checkedColor, radio)

        val colorTextLight = ContextCompat.getColor(
            App.getContext(),
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        // The unchecked text color is the same in both themes. Only the checked color follows
        // isLight.
        val colorTextDark = ContextCompat.getColor(App.getContext(), R.color.new_gray)

        // Color and drawable are set independently, so their order differs between the two buttons
        // without effect.
        rbTradeOpen?.let {
            BgColorUtil.setRadioButtonColor(it, colorTextLight, colorTextDark)
            BgColorUtil.setRadioButtonDrawable(it, checkBg, null)
        }

        rbTradeClose?.let {
            BgColorUtil.setRadioButtonDrawable(it, checkBg, null)
            BgColorUtil.setRadioButtonColor(it, colorTextLight, colorTextDark)
        }


        // The weak reference may already be cleared. In that case the dialog is gone and needs no
        // theming.
        settingTpAndSlDialog?.get()?.reloadTheme(isLight)
        // Child fragments are themed by their own reloadTheme. This call only forwards the
        // request.
        positionFragment?.reloadTheme()
        openOrderFragment?.reloadTheme()
        copyTradingFragment?.reloadTheme()

        tpSlDialog?.reloadTheme(isLight)
        closeOrderDialog?.reloadTheme(requireContext(), isLight)
        // Lets the presenter restyle whatever views or dialogs it manages itself.
        mvpPresenter.reloadTheme(isLight)

        // These run last. Any view they touch keeps their styling rather than the generic colors
        // applied above.
        updateHideOtherUI()
        // 当前价 重新赋值
        updateCurrentPriceUI()
    }

    /**
     * Declared below reLoadTheme, which is fine for a Kotlin property. It is null until the dialog
     * is first created, and the safe call skips it until then.
     */
    private var alertDialog: AlertDialog? = null


    // endregion
}
