/*
 * Drives a buy-crypto screen: the user picks a currency to spend and a coin to receive, types an
 * amount and chooses a payment channel, then places an order. Data moves in a chain. requestCoins
 * leads to onConfigList, which picks a default spend currency. That picks a default coin, which
 * asks the presenter for channels. onChannelList then fills the channel list and starts a
 * 30-second countdown that repeats the channel request. The selected channel's limits, held in
 * minFait and maxFait, drive input validation, the limit message and whether confirm is enabled.
 * Confirming fetches order details into a popup, whose submit creates the order and returns it to
 * the caller.
 */
package com.dravera.ex.home.buycrypto

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.data.limit.KycLimitState
import com.dravera.ex.data.limit.LimitType
import com.dravera.ex.data.limit.UserLimit
import com.dravera.ex.deal.history.SpotHistoryRecordActivity
import com.dravera.ex.person.new_kyc.IdentityStatus
import com.dravera.ex.person.new_kyc.identity_detail.AuthenticationShowActivity
import com.dravera.ex.person.new_kyc.identity_list.IdentityVerificationDetailActivity
import com.dravera.ex.person_center.asset.recharge.RechargeActivity
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.IntroMap
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.view.bic.BicTitle
import com.dravera.ex.widget.dialog.bic.KycCompleteTipDialog
import com.dravera.ex.widget.dialog.bottom.custom.BuyCryptoConfirmOrderPopupWindow
import com.dravera.ex.widget.dialog.bottom.custom.select.ChangeBuyCryptoCryptoBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.ChangeBuyCryptoFaitBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.bumptech.glide.Glide
import com.ice.work.lib.base.CreatePresenter
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.edittext.MeetEditTextView
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

import io.reactivex.disposables.Disposable

import java.util.Timer
import java.util.TimerTask

import kotlin.jvm.internal.Ref

/**
 * Acts as the presenter's view, receiving coin, channel, order and limit callbacks, and as the
 * confirm popup's submit listener, so popup confirmation comes back through onOrderConfirmClick.
 */
@CreatePresenter(BuyCryptoPresenter::class)
class BuyCryptoActivity : BaseActivity<IBuyCryptoView, BuyCryptoPresenter>(), IBuyCryptoView, View.OnClickListener,
    BuyCryptoConfirmOrderPopupWindow.SubmitListener {


    /**
     * Corner radius of 8dp converted to pixels once per instance, shared by the input shapes and
     * the theme backgrounds.
     */
    private val radio = ScreenUtil.dpToPx(App.getContext(), 8f).toFloat()
    /**
     * Eight radius values where only the first two and last two carry the radius; the spend row in
     * reloadTheme gets the opposite pattern, with only the middle four set.
     */
    private val radios = floatArrayOf(radio, radio, 0f, 0f, 0f, 0f, radio, radio)

    /**
     * Input backgrounds come in three states, each prebuilt for light and dark: focused (bic_color
     * as the extra color), normal (fill only) and out of range (downs_main as the extra color);
     * updateEtSpendUI picks one of the six by the current theme.
     */
    private val hasFocusLight = ShapeUtil.getInstance()
        .getFillViewRadio(App.getContext(), R.color.bic_input_bg_color_light, R.color.bic_color, radios)
    private val hasFocusDark = ShapeUtil.getInstance()
        .getFillViewRadio(App.getContext(), R.color.bic_input_bg_color_dark, R.color.bic_color, radios)

    private val normalLight = ShapeUtil.getInstance()
        .getFillViewRadio(App.getContext(), R.color.bic_input_bg_color_light, radios)
    private val normalDark = ShapeUtil.getInstance()
        .getFillViewRadio(App.getContext(), R.color.bic_input_bg_color_dark, radios)

    private val illegalLight = ShapeUtil.getInstance()
        .getFillViewRadio(App.getContext(), R.color.bic_input_bg_color_light, com.ice.work.lib.R.color.downs_main, radios)
    private val illegalDark = ShapeUtil.getInstance()
        .getFillViewRadio(App.getContext(), R.color.bic_input_bg_color_dark, com.ice.work.lib.R.color.downs_main, radios)

    private var bicTitle: BicTitle? = null

    private var ivHeaderTopBg: ImageView? = null

    /**
     * Created lazily in onBuyDetail and then reused; the countdown checks whether it is showing,
     * so an open order summary is not refreshed underneath.
     */
    internal var buyCryptoConfirmOrderPopupWindow: BuyCryptoConfirmOrderPopupWindow? = null

    /**
     * Selected currency pair; sendRequest and the confirm button refuse to proceed while either is
     * null.
     */
    private var currentFait: FaitCoinData? = null
    private var currentCrypto: CryptoCoinData? = null

    private var tvRefreshTimer: TextView? = null
    private var rlReceive: View? = null
    private var rlSpend: View? = null
    private var llRefresh: View? = null

    private var llCryptoParent: ConstraintLayout? = null

    private var vLine: View? = null

    private var etSpend: MeetEditTextView? = null
    private var tvSpendType: TextView? = null
    private var tvReceiveType: TextView? = null
    private var tvReceiveNetwork: TextView? = null
    private var tvReceive: TextView? = null
    private var tvPaymentAmountFlag: TextView? = null
    private var tvPaymentChannelFlag: TextView? = null
    private var tvConfirm: TextView? = null

    private var ivSpend: ImageView? = null
    private var ivReceive: ImageView? = null

    private var tvPriceIllegal: TextView? = null

    private var adapter: BuyCryptoChannelAdapter? = null
    /**
     * Channels for the current pair. The adapter is built with this list, so changes are made in
     * place and followed by notifyDataSetChanged. After each load or tap exactly one entry is
     * marked select, unless the list is empty.
     */
    private val listData = mutableListOf<ChannelData>()

    private var chooseFaitDialog: ChangeBuyCryptoFaitBottomDialog? = null
    private var chooseCryptoDialog: ChangeBuyCryptoCryptoBottomDialog? = null

    /**
     * Countdown driving auto-refresh; it is set to null after each cancel.
     */
    internal var timer: Timer? = null
    /**
     * Handle of the latest channel request, disposed before a new one is sent.
     */
    private var refreshRequest: Disposable? = null

    /**
     * Request code for the verification screen opened from the KYC dialog; onActivityResult checks
     * its result. The next code is only passed when opening the review notice and has no result
     * handling here.
     */
    private val REQUEST_CODE_KYC_SUBMIT_STATUS = 7001
    private val REQUEST_CODE_REVIEWING = 7002

    override fun getContentLayout(): Int {
        return R.layout.activity_buycrypto
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resetStatusViewHeight()
        adapter = BuyCryptoChannelAdapter(
            this,
            App.getApp().isLight,
            listData,
            object : BuyCryptoChannelAdapter.BuyCryptoChannelAdapterListener {
                // The adapter reads the typed amount through this to compute each channel's
                // receive figure.
                override fun getInputAmount(): Double {
                    return getEtSpendAmount()
                }

                override fun getShowReceiveNum(showPrice: Double, name: String): String {
                    return getShowReceiveCryptoNum(showPrice, name)
                }

                // Marks only the tapped row as selected. updateLimit must run before the UI
                // updates below, since they all read the minFait and maxFait it sets.
                override fun onItemClick(data: ChannelData, pos: Int) {
                    listData.forEachIndexed { index, channelData ->
                        channelData.select = index == pos
                    }
                    updateLimit()
                    adapter?.notifyDataSetChanged()
                    updateEtSpendUI()
                    changeConfirmEnable()
                    updateWillReceiveFlagView()
                }
            })
        findViewById<RecyclerView>(R.id.rv_channel).apply {
            adapter = this@BuyCryptoActivity.adapter
            layoutManager = LinearLayoutManager(this@BuyCryptoActivity, LinearLayoutManager.VERTICAL, false)
        }
        rlReceive = findViewById(R.id.rl_receive)
        rlReceive?.setOnClickListener(this)

        rlSpend = findViewById(R.id.ll_currency)
        llRefresh = findViewById(R.id.ll_refresh)
        tvRefreshTimer = findViewById(R.id.tv_auto_refresh_sec)

        ivHeaderTopBg = findViewById(R.id.iv_top_bg)

        vLine = findViewById(R.id.v_line_02)

        llRefresh?.setOnClickListener(this)
        rlSpend?.setOnClickListener(this)

        etSpend = findViewById(R.id.et_spend)
        tvSpendType = findViewById(R.id.tv_spend_type)
        tvReceiveType = findViewById(R.id.tv_receive_type)
        tvReceiveNetwork = findViewById(R.id.tv_receive_network)
        tvReceive = findViewById(R.id.tv_receive)
        tvPaymentAmountFlag = findViewById(R.id.tv_payment_amount_flag)
        tvPaymentChannelFlag = findViewById(R.id.tv_payment_channel_flag)
        tvConfirm = findViewById(R.id.tv_confirm)
        ivSpend = findViewById(R.id.iv_spend_logo)
        ivReceive = findViewById(R.id.iv_receive_logo)

        tvPriceIllegal = findViewById(R.id.tv_price_illegal)

        bicTitle = findViewById(R.id.bic_title)

        llCryptoParent = findViewById(R.id.ll_crypto_parent)

        tvConfirm?.setOnClickListener(this)

        findViewById<View>(R.id.tv_deposit)?.run { setOnClickListener(this@BuyCryptoActivity) }

        // Each edit re-validates the amount, re-checks the confirm button and recomputes the
        // receive estimate.
        etSpend?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                updateEtSpendUI()
                changeConfirmEnable()
                updateWillReceiveFlagView()
            }

        })
        // Focus only changes the background, so only the input styling is refreshed.
        etSpend?.setOnFocusChangeListener { v, hasFocus -> updateEtSpendUI() }
        // Starts the load chain; its result arrives in onConfigList.
        mvpPresenter.requestCoins()

        // Picking a currency resets the coin to that currency's first coin and reloads channels
        // through changeFait. Picking a coin reloads channels through changeCrypto.
        chooseFaitDialog = ChangeBuyCryptoFaitBottomDialog(this, object : BaseCustomSelectBottomDialog.SelectListener<FaitCoinData> {
            override fun onSelected(data: FaitCoinData) {
                currentFait = data
                changeFait()
            }

            override fun showToast(msg: String) {
                this@BuyCryptoActivity.showFailToastMsg(msg)
            }
        })

        chooseCryptoDialog =
            ChangeBuyCryptoCryptoBottomDialog(this@BuyCryptoActivity, object : BaseCustomSelectBottomDialog.SelectListener<CryptoCoinData> {
                override fun onSelected(data: CryptoCoinData) {
                    this@BuyCryptoActivity.currentCrypto = data
                    changeCrypto()
                }

                override fun showToast(msg: String) {
                    this@BuyCryptoActivity.showFailToastMsg(msg)
                }
            })

        // Applies theme colors after all views are found, which also runs the first validation
        // pass on the empty input.
        reloadTheme()
    }

    override fun rightImageClick() {
        SpotHistoryRecordActivity.open(this, SpotHistoryRecordActivity.HistoryType.Fiat)
    }

    /**
     * The estimate is the typed amount divided by the selected channel's price; spending 100 at a
     * price of 25 shows 4. A missing channel, an unparseable price or a zero price leaves the
     * estimate at 0.0, which getShowReceiveCryptoNum renders as "--".
     */
    private fun updateWillReceiveFlagView() {
        val spend = getEtSpendAmount()
        val data = adapter?.getSelectChannelData()
        val price = data?.price?.toDoubleOrNull() ?: 0.0
        var receive = 0.0
        if (price != 0.0) {
            receive = spend / price
        }
        tvReceive?.text = StringUtil.getInstance().plus(
            getShowReceiveCryptoNum(
                showPrice = receive, currentCrypto?.name ?: ""
            ), " ", currentCrypto?.name ?: ""
        )
    }

    /**
     * Empty input is never flagged: it gets the focused or normal background and the limit message
     * is hidden. Non-empty text is parsed, with unparseable text counting as 0.0, and checked
     * inclusively against minFait..maxFait. With limits 10 and 1000, 1000 passes, while 1000.01
     * shows the alert background plus the range message. While no channel has set limits both are
     * 0.0, so any nonzero amount is flagged.
     */
    private fun updateEtSpendUI() {
        val isLight = App.getApp().isLight
        val text = etSpend?.text.toString()
        val hasFocus = etSpend?.hasFocus() ?: false
        if (TextUtils.isEmpty(text)) {
            if (hasFocus) {
                etSpend?.background =
                    if (isLight)
                        hasFocusLight
                    else
                        hasFocusDark
            } else {
                etSpend?.background =
                    if (isLight)
                        normalLight else normalDark
            }
            tvPriceIllegal?.visibility = View.GONE
            tvPriceIllegal?.text = ""
        } else {
            val amount = text.toDoubleOrNull() ?: 0.0
            val min = minFait
            val max = maxFait
            if (!(amount <= max && min <= amount)) {
                etSpend?.background =
                    if (isLight)
                        illegalLight
                    else
                        illegalDark
                // Both range bounds are formatted via preStatisc with 10 as the second argument,
                // followed by the currency code.
                tvPriceIllegal?.text =
                    getString(
                        R.string.key_fiat_limit_per_transaction,
                        "${StringUtil.getInstance().preStatisc(min, 10)}-${StringUtil.getInstance()
                            .preStatisc(max, 10)}", currentFait?.fiat_code ?: ""
                    )
                tvPriceIllegal?.visibility = View.VISIBLE
            } else {
                if (hasFocus) {
                    etSpend?.background =
                        if (isLight)
                            hasFocusLight
                        else
                            hasFocusDark
                } else {
                    etSpend?.background =
                        if (isLight)
                            normalLight
                        else
                            normalDark
                }
                tvPriceIllegal?.visibility = View.GONE
                tvPriceIllegal?.text = ""
            }
        }
    }

    /**
     * The first currency becomes the default and its preview selection is synced in the picker; an
     * empty list leaves currentFait unset and sends no channel request.
     */
    override fun onConfigList(list: List<FaitCoinData>) {
        chooseFaitDialog?.addAllList(list)
        if (list.size > 0) {
            currentFait = list[0]
            changeFait()
            chooseFaitDialog?.changePreviewSelect(currentFait!!)
        }
    }

    /**
     * The countdown restarts on every successful load, because sendRequest cancelled the previous
     * one. The first channel is preselected, and updateLimit runs before validation and the button
     * check so they see the new limits.
     */
    override fun onChannelList(faitCoinData: FaitCoinData, cryptoData: CryptoCoinData, list: MutableList<ChannelData>) {
        startTimer()
        adapter?.setSymbol(faitCoinData, cryptoData)
        listData.clear()
        listData.addAll(list)
        if (listData.size > 0) {
            listData[0].select = true
        }
        updateLimit()
        changeConfirmEnable()
        updateEtSpendUI()
        adapter?.notifyDataSetChanged()
        updateWillReceiveFlagView()
    }

    /**
     * Counts down from 30 at one tick per second on the Timer's background thread, posting the
     * label update to the UI thread; the first tick fires at once and shows 29. At zero, if the
     * order popup is showing, the countdown restarts without refreshing. Otherwise sendRequest
     * cancels this timer, and the next one starts from the channel callbacks.
     */
    internal fun startTimer() {
        // Mutable counter holder captured by the task so each tick can decrement it.
        val count = Ref.IntRef()
        count.element = 30
        timer = Timer()
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                count.element = count.element - 1
                runOnUiThread {
                    tvRefreshTimer?.text = StringUtil.getInstance()
                        .plus(count.element.toString(), getString(R.string.key_personal_s))
                }
                if (count.element == 0) {
                    if (buyCryptoConfirmOrderPopupWindow?.isShowing == true) {
                        timer?.cancel()
                        timer = null
                        startTimer()
                    } else {
                        sendRequest()
                    }
                }
            }

        }, 0, 1000L)
    }

    /**
     * Restarting the countdown after a failure means another channel request is tried when it
     * reaches zero.
     */
    override fun onChannelListFailed(msg: String) {
        showFailToastMsg(msg)
        startTimer()
    }

    /**
     * The popup is made once and then filled with the quote; the account shown is read from Hawk
     * under "remember_login_account" and is blank when absent.
     */
    override fun onBuyDetail(
        currentFait: FaitCoinData,
        currentCrypto: CryptoCoinData,
        selectChannelData: ChannelData,
        buyDetail: BuyDetailData
    ) {

        if (buyCryptoConfirmOrderPopupWindow == null) {
            buyCryptoConfirmOrderPopupWindow = BuyCryptoConfirmOrderPopupWindow(this, this)
        }
        buyCryptoConfirmOrderPopupWindow?.upDateUI(
            buyDetail.amount,
            currentFait.fiat_code,
            buyDetail.fund,
            buyDetail.price,
            currentCrypto.name,
            currentCrypto.network,
            Hawk.get<String>("remember_login_account", ""),
            selectChannelData.name
        )
    }

    /**
     * Closes the summary and hands the created order back to the caller as the "result" extra with
     * RESULT_OK before closing this screen.
     */
    override fun onBuySuccess(buySuccess: BuyCryptoCreateOrderData) {
        if (buyCryptoConfirmOrderPopupWindow?.isShowing == true) {
            buyCryptoConfirmOrderPopupWindow?.dismiss()
        }
        val dataIntent = Intent()
        dataIntent.putExtra("result", buySuccess)
        setResult(Activity.RESULT_OK, dataIntent)
        finish()
    }

    /**
     * Only a successful verification submit whose returned status is ReviewIng leads anywhere,
     * opening a notice screen; other statuses or a missing extra do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_KYC_SUBMIT_STATUS && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val verificationSubmitStatusCode = data.getSerializableExtra("verification_submit_status")
                if (verificationSubmitStatusCode != null && verificationSubmitStatusCode is IdentityStatus) {
                    if (verificationSubmitStatusCode == IdentityStatus.ReviewIng) {
                        AuthenticationShowActivity.open(
                            this, IdentityStatus.ReviewIng,
                            "${getString(R.string.key_personal_kyc_submitted_successfully_1)}\n${getString(R.string.key_personal_kyc_submitted_successfully_2)}",
                            getString(R.string.key_common_submitted_successfully),
                            getString(R.string.key_personal_got_it),
                            REQUEST_CODE_REVIEWING
                        )
                    }
                }
            }
        }
    }

    /**
     * A null state from checkKycLimit for deposits means no KYC block, so the deposit screen opens
     * for the current coin. Otherwise the KYC dialog is shown, flagged when the state is
     * UnderReview. Its action opens verification with the request code handled in
     * onActivityResult.
     */
    override fun onUserLimitCallback(limit: UserLimit) {
        val limitState = limit.checkKycLimit(LimitType.Deposit)
        if (limitState == null) {
            if (currentCrypto == null) {
                showFailToastMsg(getString(R.string.error))
                return
            }
            //主网充币
            RechargeActivity.open(this, currentCrypto!!.name)
        } else {
            if (kycVerificationDialog == null) {
                kycVerificationDialog = KycCompleteTipDialog(this@BuyCryptoActivity) {
                    IdentityVerificationDetailActivity.open(this@BuyCryptoActivity, REQUEST_CODE_KYC_SUBMIT_STATUS)
                }
            }
            // The fallback toast runs only when the safe-call chain evaluates to null.
            kycVerificationDialog?.show(limitState == KycLimitState.UnderReview)
                ?: showFailToastMsg(R.string.error)
        }
    }

    /**
     * Subscription for the deposit button's limit request, disposed in onDestroy; the dialog below
     * is created on first need.
     */
    private var kycVerificationRequest: Disposable? = null
    private var kycVerificationDialog: KycCompleteTipDialog? = null

    /**
     * Posted to the UI thread. Refills the coin picker for the new currency, clears its search
     * text and makes the first coin current, which triggers a channel request. If the currency has
     * no coins, currentCrypto keeps its previous value and no request is sent.
     */
    private fun changeFait() {
        runOnUiThread {
            if (currentFait == null) {
                showFailToastMsg(getString(R.string.error))
                return@runOnUiThread
            }
            tvSpendType?.text = currentFait?.fiat_code
            Glide.with(this).load(currentFait!!.fiat_img).into(ivSpend!!)
            val list = currentFait!!.coins
            chooseCryptoDialog?.addAllList(list)
            chooseCryptoDialog?.setInPutText("")
            if (list.size > 0) {
                currentCrypto = list[0]
                chooseCryptoDialog?.changePreviewSelect(currentCrypto!!)
                changeCrypto()
            }

        }
    }

    /**
     * Updates the receive row for the chosen coin, then reloads channels for the pair.
     */
    private fun changeCrypto() {
        if (currentCrypto == null) {
            showFailToastMsg(getString(R.string.error))
            return
        }
        currentCrypto?.run {
            Glide.with(this@BuyCryptoActivity).load(this.coin_img).into(ivReceive!!)
            tvReceiveType?.text = this.name
            tvReceiveNetwork?.text = this.network
            sendRequest()
        }
    }

    /**
     * Stops the countdown before requesting so it cannot fire again mid-request; the channel
     * callbacks start a fresh one. The previous request is disposed, so only the newest one stays
     * subscribed.
     */
    internal fun sendRequest() {
        timer?.cancel()
        timer = null
        if (currentCrypto == null || currentFait == null) {
            showFailToastMsg(getString(R.string.error))
            return
        }
        refreshRequest?.dispose()
        refreshRequest = mvpPresenter?.requestChannel(currentFait!!, currentCrypto!!)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_receive -> chooseCryptoDialog?.show()
            R.id.ll_currency -> chooseFaitDialog?.show()
            // Repeats the checks behind the button state before asking for order details. With
            // channel limits 10 and 1000, an amount of 5 or 0 only shows the error toast. Details
            // arrive in onBuyDetail.
            R.id.tv_confirm -> {
                val data = adapter?.getSelectChannelData()
                val spend = getEtSpendAmount()
                if (currentFait == null || currentCrypto == null || data == null || spend <= 0.0 || spend < data.fiat_min.toDouble()
                    || spend > data.fiat_max.toDouble()
                ) {
                    showFailToastMsg(getString(R.string.error))
                } else {
                    mvpPresenter.sendRequestDetail(currentFait!!, currentCrypto!!, data, spend)
                }
            }
            // The limit result comes back in onUserLimitCallback, which decides between deposit
            // and KYC.
            R.id.tv_deposit -> kycVerificationRequest = mvpPresenter.requestUserLimit()
            R.id.ll_refresh -> sendRequest()
        }
    }

    /**
     * Called by the confirm popup with the values it shows; the created order arrives in
     * onBuySuccess.
     */
    override fun onOrderConfirmClick(
        currentWantSpend: String,
        currentWantSpendType: String,
        currentWantReceiveType: String,
        currentWantReceiveNetwork: String,
        currentChannel: String
    ) {
        mvpPresenter.requestCreate(
            currentWantSpend,
            currentWantSpendType,
            currentWantReceiveType,
            currentWantReceiveNetwork,
            currentChannel
        )
    }

    override fun showToast(msg: String) {
        showFailToastMsg(msg)
    }

    /**
     * Cancelling the timer keeps its task from firing refresh requests or UI posts after the
     * screen is gone.
     */
    override fun onDestroy() {
        if (buyCryptoConfirmOrderPopupWindow?.isShowing == true) {
            buyCryptoConfirmOrderPopupWindow?.dismiss()
        }
        if (chooseCryptoDialog?.isShowing == true) {
            chooseCryptoDialog?.dismiss()
        }
        if (kycVerificationDialog?.isShowing == true) {
            kycVerificationDialog?.disMiss()
        }
        kycVerificationRequest?.dispose()
        if (chooseFaitDialog?.isShowing == true) {
            chooseFaitDialog?.dismiss()
        }
        timer?.cancel()
        timer = null
        super.onDestroy()
    }

    /**
     * Re-applies colors for the current theme, then re-runs input validation and the button check
     * so the input background and confirm state match it.
     */
    private fun reloadTheme() {
        val isLight = App.getApp().isLight
        TextViewUtil.getInstance().setTextColor2(
            ContextCompat.getColor(
                App.getContext(),
                if (isLight)
                    R.color.bic_text_color_light
                else
                    R.color.bic_text_color_dark
            ),
            tvReceive,
            tvPaymentAmountFlag,
            tvPaymentChannelFlag,
            tvSpendType,
            tvReceiveType
        )
        chooseCryptoDialog?.reloadTheme(isLight)
        val bgResId = if (isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), rlReceive, bgResId, radio)
        vLine?.setBackgroundColor(
            ContextCompat.getColor(
                App.getContext(),
                if (isLight) R.color.bic_input_bg_color_light else R.color.bic_text_color_light
            )
        )
        llCryptoParent?.setBackgroundColor(
            ContextCompat.getColor(
                App.getContext(),
                if (isLight) R.color.bic_bg_color_light else R.color.bic_white_input_bg_color_dark
            )
        )
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), rlSpend, bgResId, floatArrayOf(0f, 0f, radio, radio, radio, radio, 0f, 0f))
        ShapeUtil.getInstance().setFillViewHalfRadio(App.getContext(), llRefresh, bgResId)

        etSpend?.reloadTheme(isLight)
        bicTitle?.setTitleRightImg(if (isLight) R.mipmap.icon_record_light else R.mipmap.icon_record_dark)
        ivHeaderTopBg?.setImageResource(if (isLight) R.mipmap.bg_buy_crypto_light else R.mipmap.bg_buy_crypto_dark)
        tvRefreshTimer?.setTextColor(
            ContextCompat.getColor(
                App.getContext(),
                if (isLight)
                    R.color.bic_light_grey_color
                else
                    R.color.bic_deep_grey_color
            )
        )

        updateEtSpendUI()
        changeConfirmEnable()
    }

    /**
     * Enabled only when the amount is positive and within minFait..maxFait inclusive; while both
     * limits are still 0.0, the button stays disabled for every amount.
     */
    private fun changeConfirmEnable() {
        val spend = getEtSpendAmount()
        var enable = true
        if (spend <= 0 || !(spend <= maxFait && minFait <= spend)) {
            enable = false
        }
        BgColorUtil.INSTANCE_2.updateSubmitUI(App.getContext(), tvConfirm, enable)
    }

    /**
     * Empty or non-numeric input reads as 0.0, which every check treats as no amount.
     */
    private fun getEtSpendAmount(): Double {
        return etSpend?.text.toString().toDoubleOrNull() ?: 0.0
    }

    /**
     * Limits of the selected channel, set by updateLimit; both start at 0.0 and keep their last
     * values if no channel is selected.
     */
    private var minFait = 0.0
    private var maxFait = 0.0

    /**
     * Uses the first selected channel. The limits are appended as Double, so a fiat_min of 10 and
     * a fiat_max of 1000 give the hint "10.0-1000.0".
     */
    private fun updateLimit() {
        for (data in listData) {
            if (data.select) {
                minFait = data.fiat_min.toDouble()
                maxFait = data.fiat_max.toDouble()
                etSpend?.hint = StringBuilder().append(minFait).append("-").append(maxFait).toString()
                break
            }
        }
    }

    /**
     * A zero amount shows "--"; any other amount is formatted with the precision IntroMap holds
     * for that coin name.
     */
    private fun getShowReceiveCryptoNum(showPrice: Double, name: String): String {
        return if (showPrice == 0.0) "--"
        else StringUtil.getInstance().preStatics(showPrice, IntroMap.queryAssetPrecision(name))
    }
}
