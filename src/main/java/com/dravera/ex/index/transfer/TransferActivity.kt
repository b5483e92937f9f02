/*
 * Runs the screen that moves one asset between the futures, spot and earn accounts. Callers launch
 * it through OPEN.startTransfer, which packs the asset name and the two TransferAccountType values
 * into the intent. onCreate reads those back, binds the views, registers with EventBus and asks
 * the presenter for the source account's balance. Spot balances arrive through onDetailData or
 * SpotAssetChange events and futures balances through FuturesAssetChange events; each is cached
 * and drawn by upDateAvailable. The Go button validates the amount, may first show a bonus
 * warning, then calls the presenter's transfer, and onTransferSuccess hands the outcome back to
 * the caller and closes.
 */
package com.dravera.ex.index.transfer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.newfutures.FuturesBalance
import com.dravera.ex.newfutures.FuturesBalanceWrapper
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.IntroMap
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.view.bic.AmountInputView
import com.dravera.ex.view.bic.BicTitle
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.bumptech.glide.Glide
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.ViewUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil

import java.io.Serializable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@CreatePresenter(TransferPresenter::class)
class TransferActivity : BaseActivity<ITransferView, TransferPresenter>(), ITransferView {

    /**
     * Holds the intent extra keys and the launch helpers. The TRANSFER_FROM and TRANSFER_TO keys
     * are reused in the result intent built by onTransferSuccess.
     */
    object OPEN {
        const val INTENT_ASSET = "intent_name_asset"
        const val TRANSFER_FROM = "from"
        const val TRANSFER_TO = "to"

        /**
         * 返回Boolean "transfer_status" true 为转账成功
         * 反回类型 TransferAccountType "from" "to"
         */
        const val TRANSFER_STATUS = "transfer_status"

        /**
         * Builds the intent with the fragment's context and hands it, together with requestCode,
         * to the fragment's goToActivity.
         */
        fun startTransfer(
            fragment: BaseFragment<*, *>,
            assetsInfo: String,
            fromType: TransferAccountType,
            toType: TransferAccountType,
            requestCode: Int
        ) {
            fragment.goToActivity(
                getTransferIntent(fragment.requireContext(), assetsInfo, fromType, toType),
                requestCode
            )
        }

        /**
         * Same as the overload above, but passes -1 as the request code.
         */
        fun startTransfer(
            fragment: BaseFragment<*, *>,
            assetsInfo: String,
            fromType: TransferAccountType,
            toType: TransferAccountType
        ) {
            startTransfer(fragment, assetsInfo, fromType, toType, -1)
        }


        /**
         * Activity counterpart of the fragment launcher; the activity itself serves as the Context
         * for the intent.
         */
        fun startTransfer(
            activity: BaseActivity<*, *>,
            assetsInfo: String,
            fromType: TransferAccountType,
            toType: TransferAccountType,
            requestCode: Int
        ) {
            activity.goToActivity(
                getTransferIntent(activity, assetsInfo, fromType, toType),
                requestCode
            )
        }

        /**
         * Passes -1 as the request code to the five-argument activity overload.
         */
        fun startTransfer(
            activity: BaseActivity<*, *>,
            assetsInfo: String,
            fromType: TransferAccountType,
            toType: TransferAccountType
        ) {
            startTransfer(activity, assetsInfo, fromType, toType, -1)
        }

        /**
         * Both account types go in as Serializable extras, and onCreate reads them back with
         * getSerializableExtra under the same keys.
         */
        private fun getTransferIntent(
            context: Context,
            assetsInfo: String,
            from: TransferAccountType,
            to: TransferAccountType
        ): Intent {
            return Intent().apply {
                setClass(context, TransferActivity::class.java)
                putExtra(TRANSFER_FROM, from)
                putExtra(TRANSFER_TO, to)
                putExtra(INTENT_ASSET, assetsInfo)
            }
        }

    }

    /**
     * Each account kind carries a string resource for its display name and a typeStr code.
     * Implementing Serializable lets the values travel in intent extras.
     */
    enum class TransferAccountType constructor(accountRes: Int, val typeStr: String) :
        Serializable {
        future(R.string.key_assets_portfolio_futures, "futures"),
        spot(R.string.key_assets_portfolio_spot, "spot"),
        earn(R.string.key_assets_portfolio_earn, "earn");

        companion object INSTANCE {
            /**
             * Maps a code back to its constant by comparing it with each typeStr. For example,
             * "spot" gives spot, while any other text, including a different letter case, gives
             * null.
             */
            fun getTypeByStr(typeStr: String): TransferAccountType? {
                return when (typeStr) {
                    future.typeStr -> {
                        future
                    }
                    spot.typeStr -> {
                        spot
                    }
                    earn.typeStr -> {
                        earn
                    }
                    else -> null
                }
            }
        }

        /**
         * String resource id that upDateAvailable shows in tvFrom and tvTo. It starts as the
         * constructor's accountRes.
         */
        var title: Int = accountRes
        /**
         * Picks the light or dark wallet icon for this account. The when covers all three
         * constants, so every value maps to an icon.
         */
        fun getAssetIcon(colorIsLight: Boolean): Int {
            return when (this) {
                future -> {
                    if (colorIsLight) {
                        R.mipmap.icon_wallet_futures_light
                    } else {
                        R.mipmap.icon_wallet_futures_dark
                    }
                }
                spot -> {
                    if (colorIsLight) {
                        R.mipmap.icon_wallet_spot_light
                    } else {
                        R.mipmap.icon_wallet_spot_dark
                    }
                }
                earn -> {
                    if (colorIsLight) {
                        R.mipmap.icon_wallet_earn_light
                    } else {
                        R.mipmap.icon_wallet_earn_dark
                    }
                }
            }
        }
    }

    /**
     * Asset code taken from the launch intent. It stays empty when the extra is missing, and an
     * empty value makes onCreate close the screen.
     */
    private var assetName: String = ""


    override fun isMvpEnabled(): Boolean {
        return true
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_transfer
    }

    /**
     * These view references are filled in onCreate before any other setup. reloadTheme
     * dereferences several of them with !!, so it must run after the lookups.
     */
    private var llTransferParent: LinearLayout? = null
    private var tvFrom: TextView? = null
    private var tvTo: TextView? = null
    private var tvAvailable: TextView? = null
    private var tvFrozen: TextView? = null
    private var tvGo: TextView? = null
    private var inputAmount: AmountInputView? = null
    private var ivAssetLogo: ImageView? = null
    private var tvAssetName: TextView? = null
    private var bicTitle: BicTitle? = null
    private var ivFromFlag: ImageView? = null
    private var ivToFlag: ImageView? = null
    private var tvFromFlag: TextView? = null
    private var tvToFlag: TextView? = null
    private var tvAmountFlag: TextView? = null
    private var clCryptoInfo: ConstraintLayout? = null
    private var llAsset: LinearLayout? = null
    private var clBalanceInfo: ConstraintLayout? = null
    private var tvAvailableFlag: TextView? = null
    private var tvFrozenFlag: TextView? = null
    private var tvAvailableUnit: TextView? = null
    private var tvFrozenUnit: TextView? = null
    private var tvFuturesVouchersUnit: TextView? = null
    private var tvFuturesVouchers: TextView? = null
    private var tvFuturesVouchersFlag: TextView? = null
    private var clTipFutures: ConstraintLayout? = null

    /**
     * Current source and destination accounts. The convert button swaps them, and getFromType and
     * getToType assume both are non-null after onCreate's check.
     */
    private var fromAccountType: TransferAccountType? = null
    private var toAccountType: TransferAccountType? = null
    /**
     * Last futures balance taken from a non-WebSocket FuturesAssetChange message. It is null until
     * one arrives and is cleared on each swap.
     */
    private var futuresBalance: FuturesBalance? = null
    /**
     * Last spot balance, stored as available to frozen. It is cleared on swap so the old account's
     * figures are not shown for the new source.
     */
    private var spotBalance: Pair<Double, Double>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tvAvailableFlag = findViewById(R.id.tv_available_flag)
        tvFrozenFlag = findViewById(R.id.tv_frozen_flag)
        tvFromFlag = findViewById(R.id.tv_from_flag)
        tvToFlag = findViewById(R.id.tv_to_flag)
        tvAmountFlag = findViewById(R.id.tv_amount_flag)
        clBalanceInfo = findViewById(R.id.cl_balance_info)
        clCryptoInfo = findViewById(R.id.cl_crypto_info)
        bicTitle = findViewById(R.id.bic_title)
        tvGo = findViewById(R.id.tv_go)
        ivFromFlag = findViewById(R.id.iv_from_flag)
        ivToFlag = findViewById(R.id.iv_to_flag)
        tvFrom = findViewById(R.id.tv_from)
        tvTo = findViewById(R.id.tv_to)
        tvAssetName = findViewById(R.id.tv_asset_name)
        ivAssetLogo = findViewById(R.id.iv_asset_logo)
        llAsset = findViewById(R.id.ll_asset)
        tvAvailable = findViewById(R.id.tv_available)
        tvFrozen = findViewById(R.id.tv_frozen)
        llTransferParent = findViewById(R.id.ll_transfer_parent)
        tvAvailableUnit = findViewById(R.id.tv_available_unit)
        tvFrozenUnit = findViewById(R.id.tv_frozen_unit)
        tvFuturesVouchersUnit = findViewById(R.id.tv_futures_vouchers_unit)
        tvFuturesVouchers =
            findViewById(R.id.tv_futures_vouchers)
        tvFuturesVouchersFlag =
            findViewById(R.id.tv_futures_vouchers_flag)
        clTipFutures = findViewById(R.id.cl_tip_futures)
        inputAmount = findViewById(R.id.input_amount)
        resetStatusViewHeight()
        // Registration comes before the first loadAvailable call, so FuturesAssetChange messages
        // posted after that request can reach onReceiveEventMessage.
        EventBus.getDefault().register(this)
        assetName = intent.getStringExtra(OPEN.INTENT_ASSET) ?: ""
        // An extra of any other type is ignored and leaves the field null, which the check below
        // treats the same as a missing extra.
        intent.getSerializableExtra(OPEN.TRANSFER_FROM)?.let {
            if (it is TransferAccountType) {
                fromAccountType = it
            }
        }

        intent.getSerializableExtra(OPEN.TRANSFER_TO)?.let {
            if (it is TransferAccountType) {
                toAccountType = it
            }
        }

        // Without an asset or either account type, the screen shows an error and finishes. In that
        // case none of the click listeners are attached.
        if (TextUtils.isEmpty(assetName) || fromAccountType == null || toAccountType == null) {
            showToastMsg(getString(R.string.error))
            finishIt()
        } else {
            // Limits the input's decimals to the asset's precision before the first render.
            inputAmount?.setPrecisionLimit(getCurrentAssetPrecision())
            upDateAvailable()
            reloadTheme()
            // Asks the presenter for the source account's balance. onDetailData and the EventBus
            // handler are the entry points that store and draw balances.
            mvpPresenter.loadAvailable(fromAccountType!!)
            findViewById<View>(R.id.iv_convert)?.also {
                // Swaps the two accounts, drops both cached balances and clears the typed amount
                // so nothing from the old source remains. It then redraws with zeros and requests
                // the new source's balance.
                it.setOnClickListener { v ->
                    val tempType = fromAccountType
                    fromAccountType = toAccountType
                    toAccountType = tempType
                    futuresBalance = null
                    spotBalance = null
                    inputAmount?.setEditTextContent("")
                    upDateAvailable()
                    mvpPresenter.loadAvailable(fromAccountType!!)
                }
            }
            tvGo?.setOnClickListener {
                // The checks run in order and stop at the first failure: asset, then account
                // types, then amount. An empty field, or text such as "0" or "abc", reads as 0.0
                // and shows the enter-amount prompt.
                when {
                    "" == assetName -> {
                        showFailToastMsg(getString(R.string.bi_select))
                    }
                    fromAccountType == null || toAccountType == null -> {
                        showFailToastMsg(getString(R.string.error))
                    }
                    TextUtils.isEmpty(inputAmount?.getContent()) || getInputAmount() <= 0f -> {
                        showFailToastMsg(
                            getString(R.string.key_common_please_enter_the_amount)
                        )
                    }
                    else -> {
                        // A futures source whose cached bonus is above zero needs confirmation
                        // first. When futuresBalance has not arrived yet, the transfer goes
                        // straight through at the final call.
                        if (fromAccountType == TransferAccountType.future) {
                            futuresBalance?.let {
                                if (it.bonus > 0f) {
                                    // The dialog is built once and reused. Its confirm handler
                                    // calls getInputAmount when pressed, so it sends the amount in
                                    // the field at that moment, not the amount when the dialog was
                                    // created.
                                    if (futuresHasBonusTipDialog == null) {
                                        futuresHasBonusTipDialog = BicDialog(this).apply {
                                            setDialogTitle(getString(R.string.key_personal_notice))
                                            setDialogIconRes(R.mipmap.icon_dialog_cancel)
                                            setDialogContentGravity(Gravity.CENTER_HORIZONTAL)
                                            setDialogContent(getString(R.string.key_assets_transfer_coupon_recalled_position_closed))
                                            setOperationStr(
                                                getString(R.string.key_common_cancel),
                                                getString(R.string.key_common_confirm)
                                            )
                                            setListener(object :
                                                BaseBicDialog.BicDialogListener {
                                                override fun onDialogConfirm(extra: Any?) {
                                                    super.onDialogConfirm(extra)
                                                    mvpPresenter.transfer(
                                                        getInputAmount(),
                                                        assetName
                                                    )
                                                }

                                                override fun onDialogCancel() {
                                                    super.onDialogCancel()
                                                    futuresHasBonusTipDialog?.disMiss()
                                                }
                                            })
                                        }
                                    }
                                    futuresHasBonusTipDialog?.show()
                                    // Leaves the click handler so the direct transfer below does
                                    // not also run. In this case the transfer happens only from
                                    // onDialogConfirm.
                                    return@setOnClickListener
                                }
                            }


                        }
                        // Direct path for spot and earn sources, and for a futures source with no
                        // bonus or no balance loaded yet.
                        mvpPresenter.transfer(getInputAmount(), assetName)
                    }
                }

            }
        }

    }


    private fun reloadTheme() {
        // Reads the light/dark flag once and applies matching colors to the background, the
        // panels, the input and the texts.
        val colorIsLight = App.getApp().getIsLight()
        val bicTextColor = ContextCompat.getColor(
            App.getContext(),
            if (colorIsLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        BgColorUtil.updateSubmitUI(App.getContext(), tvGo, true)
        BgColorUtil.setViewBgColor(App.getContext(), llTransferParent!!, colorIsLight)
        val fillColorRes = if (colorIsLight) {
            R.color.bic_input_bg_color_light
        } else {
            R.color.bic_input_bg_color_dark
        }
        // Converts 8 dp to pixels once and gives the same rounded corners to all three panels.
        val cornerRadius: Float =
            ScreenUtil.dpToPx(App.getContext(), 8F).toFloat()
        ShapeUtil.getInstance()
            .setFillViewRadio(
                App.getContext(),
                clCryptoInfo!!,
                fillColorRes,

                cornerRadius
            )
        ShapeUtil.getInstance()
            .setFillViewRadio(App.getContext(), llAsset!!, fillColorRes, cornerRadius)
        ShapeUtil.getInstance()
            .setFillViewRadio(App.getContext(), clBalanceInfo!!, fillColorRes, cornerRadius)
        inputAmount?.setTheme(App.getApp().getIsLight())
        tvFrom?.setTextColor(bicTextColor)
        tvTo?.setTextColor(bicTextColor)
        tvAssetName?.setTextColor(bicTextColor)
        val flagColor = ContextCompat.getColor(
            App.getContext(),
            if (colorIsLight) R.color.bic_deep_grey_color else R.color.bic_light_grey_color
        )
        // Labels get the opposite grey from values. In light mode values use the deep grey and
        // labels the light grey; in dark mode it is the reverse.
        val flagThinkColor = ContextCompat.getColor(
            App.getContext(),
            if (colorIsLight) R.color.bic_light_grey_color else R.color.bic_deep_grey_color
        )
        tvFromFlag?.setTextColor(flagColor)
        tvToFlag?.setTextColor(flagColor)
        tvAmountFlag?.setTextColor(flagColor)
        tvAvailable?.setTextColor(flagColor)
        tvFrozen?.setTextColor(flagColor)
        tvAvailableUnit?.setTextColor(flagColor)
        tvFrozenUnit?.setTextColor(flagColor)
        tvFuturesVouchers?.setTextColor(flagColor)
        tvFuturesVouchersUnit?.setTextColor(flagColor)
        tvAvailableFlag?.setTextColor(flagThinkColor)
        tvFrozenFlag?.setTextColor(flagThinkColor)
        tvFuturesVouchersFlag?.setTextColor(flagThinkColor)
    }

    /**
     * 获取输入Amount
     */
    fun getInputAmount(): Double {
        // Empty or non-numeric text gives 0.0; for example, "1.5x" yields 0.0. This lets callers
        // compare against zero without a separate null check.
        return inputAmount?.getContent()?.toDoubleOrNull() ?: 0F.toDouble()
    }

    /**
     * Uses !! because onCreate finishes the screen when either type is missing.
     */
    override fun getFromType(): TransferAccountType {
        return fromAccountType!!

    }

    override fun getToType(): TransferAccountType {
        return toAccountType!!
    }

    override fun getAssetName(): String {
        return this.assetName
    }

    /**
     * Stores the spot balance as available to frozen and redraws. The SpotAssetChange branch can
     * call this off the UI thread, and upDateAvailable posts its view work to the UI thread.
     */
    override fun onDetailData(available: Double, frozen: Double) {
        spotBalance = Pair(
            available,
            frozen
        )
        upDateAvailable()
    }

    /**
     * Closes any open error dialog, then returns RESULT_OK with transfer_status set to true plus
     * the from and to types passed in, and finishes.
     */
    override fun onTransferSuccess(from: TransferAccountType, to: TransferAccountType) {
        transferErrorDialog?.disMiss()
        showSuccessToastMsg(getString(R.string.key_common_success))
        setResult(
            RESULT_OK,
            Intent().apply {
                putExtra(OPEN.TRANSFER_STATUS, true)
                putExtra(OPEN.TRANSFER_FROM, from)
                putExtra(OPEN.TRANSFER_TO, to)
            })
        finishIt()
    }

    /**
     * The request goes out as a RequestFuturesAsset event rather than a direct call. The loading
     * indicator shown here is hidden when a FuturesAssetChange message arrives.
     */
    override fun sendRequestFuturesAsset(showLoading: Boolean) {
        showLoading(showLoading)
        EventBus.getDefault()
            .post(BicMessage(MessageType.RequestFuturesAsset))
    }

    /**
     * Created on the first showAccountTransferError call and reused after that. onTransferSuccess
     * and onDestroy dismiss it.
     */
    private var transferErrorDialog: BicDialog? = null
    override fun showAccountTransferError() {
        if (transferErrorDialog == null) {
            // A single-action notice: confirm dismisses the dialog, and cancel only runs the
            // default handler.
            transferErrorDialog = BicDialog(this).apply {
                setListener(object : BaseBicDialog.BicDialogListener {
                    override fun onDialogConfirm(extra: Any?) {
                        disMiss()
                    }

                    override fun onDialogCancel() {
                        super.onDialogCancel()
                    }

                })
                setDialogContent(getString(R.string.key_futures_transfer_bonues_issue_tip))
                setOperationStr("", getString(R.string.key_common_confirm))
                setDialogIconRes(R.mipmap.icon_dialog_important)
            }
        }
        transferErrorDialog?.show()
    }

    /**
     * EventBus delivers on a background thread. View work is therefore posted with runOnUiThread
     * or routed through upDateAvailable, which does the same.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onReceiveEventMessage(message: BicMessage) {
        when (message.messageType) {
            MessageType.FuturesAssetChange -> {
                runOnUiThread {
                    showLoading(false)
                    if (message.messageData is FuturesBalanceWrapper) {
                        // A WebSocket-sourced update is not used directly. It triggers a fresh
                        // request without the loading indicator, and only a non-WebSocket reply is
                        // cached and drawn.
                        if ((message.messageData as FuturesBalanceWrapper).isFromWS) {
                            sendRequestFuturesAsset(false)
                        } else {
                            futuresBalance =
                                (message.messageData as FuturesBalanceWrapper).futuresAssetInfo
                            upDateAvailable()
                        }
                    }
                }
            }
            MessageType.SpotAssetChange -> {
                // Applies only while spot is the source. Frozen is freeze plus other_freeze; for
                // example, 1.5 and 0.5 give 2.0.
                if (!TextUtils.isEmpty(assetName) && fromAccountType != null && fromAccountType!! == TransferAccountType.spot) {
                    IntroMap.getSpotAssetByCode(assetName)?.let {
                        onDetailData(
                            it.available.toDouble(), it.freeze.toDouble() + it.other_freeze.toDouble()
                        )
                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * 获取当前币种精度
     */
    private fun getCurrentAssetPrecision(): Int {
        // Falls back to 8 decimals when no asset is set; otherwise the precision comes from
        // IntroMap.
        return if (!TextUtils.isEmpty(assetName)) {
            IntroMap.queryAssetPrecision(assetName)
        } else {
            8
        }
    }

    private fun upDateAvailable() {
        // Skips all view work once the activity is finishing, for example after an invalid launch
        // or a completed transfer.
        if (isFinishing) {
            return
        }
        runOnUiThread {
            ivAssetLogo?.let {
                Glide.with(this)
                    .load(IntroMap.getIconUrlByName(assetName))
                    .into(it)
            }
            val colorIsLight = App.getApp().getIsLight()
            // These !! dereferences rely on onCreate having checked both types before the first
            // call.
            ivFromFlag?.setImageResource(fromAccountType!!.getAssetIcon(colorIsLight))
            ivToFlag?.setImageResource(toAccountType!!.getAssetIcon(colorIsLight))
            tvFrom?.setText(getString(fromAccountType!!.title))
            tvTo?.setText(getString(toAccountType!!.title))
            tvAvailableUnit?.setText(assetName)
            tvFrozenUnit?.setText(assetName)
            tvFuturesVouchersUnit?.setText(assetName)
            tvAssetName?.setText(assetName)
            // Resets the input's label and sets its value back to 0.0 on every redraw.
            inputAmount?.setValue(
                assetName,
                getString(R.string.key_common_transfer_total) + StringUtil.getInstance().addParenthesis(
                    assetName
                ),
                0.0
            )
            val precision = getCurrentAssetPrecision()
            var availableAssets = 0.0
            var frozenAssets = 0.0
            var ticketAssets = 0.0
            // Picks the figures by source account. Futures gives withdrawable (null is read as
            // 0.0), frozen and bonus; spot gives the cached pair; earn has no branch, so all three
            // stay 0.0. For example, with futures canWithdraw null, frzBal 3 and bonus 5, the
            // screen shows 0 available, 3 frozen and a voucher row of 5.
            when (fromAccountType) {
                TransferAccountType.future -> {
                    futuresBalance?.let {
                        availableAssets = it.canWithdraw ?: 0.0
                        frozenAssets = it.frzBal
                        ticketAssets = it.bonus
                    }
                }
                TransferAccountType.spot -> {
                    spotBalance?.let {
                        availableAssets = it.first
                        frozenAssets = it.second
                    }
                }
                else -> {
                }
            }

            tvAvailable?.setText(
                StringUtil.getInstance()
                    .formatDecimalToString(availableAssets, precision)
            )
            tvFrozen?.setText(
                StringUtil.getInstance()
                    .formatDecimalToString(frozenAssets, precision)
            )
            // The available figure is also passed as the input's max limit, so it changes with
            // every balance update and every swap.
            inputAmount?.setAmountValue(availableAssets)
            inputAmount?.setMaxLimit(availableAssets)

            // The voucher row and the futures tip panel are shown only when the bonus is above
            // zero, and only the futures branch can set the bonus.
            if (ticketAssets > 0f) {
                tvFuturesVouchers?.setText(
                    StringUtil.getInstance()
                        .formatDecimalToString(ticketAssets, precision)
                )
                ViewUtil.setViewVisibility(
                    View.VISIBLE,
                    tvFuturesVouchersFlag,
                    tvFuturesVouchers,
                    tvFuturesVouchersUnit,
                    clTipFutures
                )
            } else {
                ViewUtil.setViewVisibility(
                    View.GONE,
                    tvFuturesVouchersFlag,
                    tvFuturesVouchers,
                    tvFuturesVouchersUnit,
                    clTipFutures
                )
            }

        }
    }

    /**
     * Bonus warning dialog, built by the Go button on first use and reused afterwards.
     */
    private var futuresHasBonusTipDialog: BicDialog? = null
    override fun onDestroy() {
        // Unregisters first so no further EventBus messages reach this activity while it is torn
        // down, then dismisses whichever dialogs were created.
        EventBus.getDefault().unregister(this)
        futuresHasBonusTipDialog?.disMiss()
        transferErrorDialog?.disMiss()
        super.onDestroy()
    }
}
