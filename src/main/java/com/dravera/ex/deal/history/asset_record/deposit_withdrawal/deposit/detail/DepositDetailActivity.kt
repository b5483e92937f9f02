/*
 * Shows the details of one deposit record, identified by an id passed in the launching Intent.
 * open() packs the id, and onCreate() reads it back, binds the views, applies light or dark
 * colors, then asks DepositDetailPresenter to fetch the record. The presenter answers through
 * onDepositDetailCallBack(), which fills the labels and picks between two layouts. Internal
 * transfers show the sender UID, while on-chain deposits show the transaction id, address and
 * network, plus the memo with a copy button when the record has one. View fields stay null until
 * initViews() runs, so later steps reach them through safe calls.
 */
package com.dravera.ex.deal.history.asset_record.deposit_withdrawal.deposit.detail

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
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
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.deposit.DepositData
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.view.bic.BicTitle
import com.bumptech.glide.Glide
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.DateUtil
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import java.util.Date

/**
 * 充币记录详情
 */
@CreatePresenter(DepositDetailPresenter::class)
class DepositDetailActivity : BaseActivity<IDepositDetailView, DepositDetailPresenter>(),
        IDepositDetailView {

    private var vStatus2: View? = null
    private var llDepositParent: LinearLayout? = null

    private var ticTitle: BicTitle? = null

    /**
     * Each Flag view is the label beside its value view; reloadTheme() colors labels and values
     * differently.
     */
    private var tvDepositTypeFlag: TextView? = null // 充币方式:
    private var tvDepositType: TextView? = null // 充币方式

    private var clDepositInfo: ConstraintLayout? = null
    private var tvUidFlag: TextView? = null // 区块ID：/账户UID
    private var tvUid: TextView? = null // 区块ID/账户UID具体ID

    private var ivDepositLogo: ImageView? = null // 充币币种Logo
    private var tvDepositAmountFlag: TextView? = null // 金额
    private var tvDepositAmount: TextView? = null // 充币币种、数量

    private var ivDepositStatusIcon: ImageView? = null // 状态图标
    private var tvDepositStatus: TextView? = null // 状态文案

    private var tvDepositTip: TextView? = null // 提示文本

    private var tvDepositNetworkFlag: TextView? = null // 转账网络：
    private var tvDepositNetwork: TextView? = null // 充币网络

    private var tvDepositAddressFlag: TextView? = null // 充币地址
    private var tvDepositAddress: TextView? = null  // 充币地址
    private var ivDepositAddressCopy: ImageView? = null // 地址复制

    private var tvDepositMemoFlag: TextView? = null // Memo
    private var tvDepositMemo: TextView? = null // Memo值
    private var ivDepositMemoCopy: ImageView? = null // Memo复制

    private var tvDepositTimeFlag: TextView? = null // 充币时间：
    private var tvDepositTime: TextView? = null // 充币时间


    companion object {
        /**
         * Intent extra key carrying the deposit id as a Long; open() writes it and onCreate()
         * reads it with the same key.
         */
        const val DEPOSIT_ID = "deposit_id"

        /**
         * Starts this screen from a fragment, passing the record id; navigation goes through the
         * fragment's goToActivity().
         */
        fun open(fragment: BaseFragment<*, *>, depositId: Long) {
            val intent = Intent(fragment.requireContext(), DepositDetailActivity::class.java)
            intent.putExtra(DEPOSIT_ID, depositId)
            fragment.goToActivity(intent)
        }

    }

    override fun getContentLayout(): Int {
        return R.layout.activity_deposit_detail
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -1 is the default when the extra is absent, so a launch without an id shows an error
        // toast and closes before any view is bound or any request is sent.
        val depositId = intent.getLongExtra(DEPOSIT_ID, -1)
        if (depositId == -1L) {
            showFailToastMsg(getString(R.string.error))
            finishIt()
            return
        }
        // Order matters: views must be bound before reloadTheme() colors them and before the
        // presenter's callback tries to fill them.
        initViews()
        reloadTheme()
        mvpPresenter?.requestDepositDetail(depositId)
    }

    private fun initViews() {
        vStatus2 = findViewById(R.id.v_status2)
        llDepositParent = findViewById(R.id.ll_deposit_parent)

        ticTitle = findViewById(R.id.bic_title)

        tvDepositTypeFlag = findViewById(R.id.tv_deposit_type_flag)
        tvDepositType = findViewById(R.id.tv_deposit_type)

        clDepositInfo = findViewById(R.id.cl_deposit_info)
        tvUidFlag = findViewById(R.id.tv_deposit_id_flag)
        tvUid = findViewById(R.id.tv_deposit_id)

        ivDepositLogo = findViewById(R.id.iv_deposit_logo)
        tvDepositAmountFlag = findViewById(R.id.tv_deposit_amount_flag)
        tvDepositAmount = findViewById(R.id.tv_deposit_amount)

        ivDepositStatusIcon = findViewById(R.id.iv_deposit_status_icon)
        tvDepositStatus = findViewById(R.id.tv_deposit_status)
        tvDepositTip = findViewById(R.id.tv_deposit_tip)

        tvDepositNetworkFlag = findViewById(R.id.tv_deposit_network_flag)
        tvDepositNetwork = findViewById(R.id.tv_deposit_network)

        tvDepositAddressFlag = findViewById(R.id.tv_deposit_address_flag)
        tvDepositAddress = findViewById(R.id.tv_deposit_address)
        ivDepositAddressCopy = findViewById(R.id.iv_deposit_address_copy)

        tvDepositMemoFlag = findViewById(R.id.tv_deposit_memo_flag)
        tvDepositMemo = findViewById(R.id.tv_deposit_memo)
        ivDepositMemoCopy = findViewById(R.id.iv_deposit_memo_copy)

        tvDepositTimeFlag = findViewById(R.id.tv_deposit_time_flag)
        tvDepositTime = findViewById(R.id.tv_deposit_time)

        resetStatusViewHeight()
        ticTitle?.setTitle(getString(R.string.key_assets_deposit_details))
    }

    /**
     * Colors the screen for the app-wide light or dark setting; isLight is force-unwrapped, so it
     * must already be set when this screen opens.
     */
    private fun reloadTheme() {
        val isLight = App.getApp().isLight!!
        val context = App.getApp().baseContext
        clDepositInfo?.let {
            ShapeUtil.getInstance().setFillViewRadio(context, it,
                    if (isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark,
                    ScreenUtil.dip2px(context, 10f)
            )
        }
        val textColor = ContextCompat.getColor(context, if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        // The two label greys swap with the theme: in light mode most labels get light grey while
        // the amount label and tip get deep grey, and in dark mode the reverse.
        val flagTextColor88 = ContextCompat.getColor(context, if (isLight) R.color.bic_deep_grey_color else R.color.bic_light_grey_color)
        val flagTextColorCc = ContextCompat.getColor(context, if (isLight) R.color.bic_light_grey_color else R.color.bic_deep_grey_color)

        TextViewUtil.getInstance().setTextColor2(textColor, tvDepositMemo, tvDepositAmount, tvDepositAddress, tvDepositNetwork, tvDepositTime,
                tvUid, tvDepositType)

        TextViewUtil.getInstance().setTextColor2(flagTextColorCc, tvDepositMemoFlag, tvDepositAddressFlag, tvDepositNetworkFlag, tvDepositTimeFlag,
                tvUidFlag, tvDepositTypeFlag)

        TextViewUtil.getInstance().setTextColor2(flagTextColor88, tvDepositAmountFlag, tvDepositTip)

        BgColorUtil.setViewBgColor(this, llDepositParent, isLight)
    }

    /**
     * Fills the screen from the fetched record. When currentIsInternal() is true it shows the
     * sender UID and the internal-deposit type. Otherwise it shows the tx id, the on-chain type,
     * the address and the network, and it adds the memo when currentMemo() is true. Empty text
     * values show as "--".
     */
    override fun onDepositDetailCallBack(data: DepositData) {
        Glide.with(this)
                .load(data.asset_icon)
                .into(ivDepositLogo!!)

        // The amount is formatted by StringUtil with the record's precision, followed by a space
        // and the asset symbol, so an asset "BTC" makes the text end in " BTC".
        tvDepositAmount?.text = StringUtil.getInstance().plus(
                StringUtil.getInstance().preStatisc(data.amount.toDouble(), data.precision)
                        + " " + data.asset
        )

        // The status comes from currentWithDrawStatus, which supplies the icon, label and color
        // used below; a null showImage leaves the icon view as it was.
        val withDrawStatus = data.currentWithDrawStatus
        val imageRes = withDrawStatus.showImage

        tvDepositTip?.setText(R.string.key_assets_deposit_details_tips)


        if (data.currentIsInternal()) {
            tvUidFlag?.setText(R.string.key_assets_deposit_details_sender)
            tvUid?.text = if (TextUtils.isEmpty(data.from_uid)) "--" else data.from_uid
        } else {
            tvUidFlag?.setText(R.string.key_assets_txid)
            tvUid?.text = if (TextUtils.isEmpty(data.tx_id)) "--" else data.tx_id
        }

        tvDepositType?.setText(if (data.currentIsInternal())
            R.string.key_assets_internal_deposit
        else
            R.string.key_assets_deposit_details_on_chain_deposit)

        // date is in seconds and Date expects milliseconds, hence the multiply by 1000: a date of
        // 60 becomes 60000 ms.
        tvDepositTime?.text = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02).format(Date(data.date * 1000))

        imageRes?.let {
            ivDepositStatusIcon?.setImageResource(imageRes)
        }
        tvDepositStatus?.text = withDrawStatus.showName(this)
        tvDepositStatus?.setTextColor(ContextCompat.getColor(this, withDrawStatus.showColor))

        // The address views and copy listener are reset first so that a repeated callback cannot
        // leave an earlier record's address or copy action in place; they are shown again only for
        // on-chain records.
        tvDepositAddress?.visibility = View.GONE
        tvDepositAddressFlag?.visibility = View.GONE
        ivDepositAddressCopy?.visibility = View.GONE
        ivDepositAddressCopy?.setOnClickListener(null)
        if (!data.currentIsInternal()) {
            tvDepositAddress?.visibility = View.VISIBLE
            tvDepositAddressFlag?.visibility = View.VISIBLE

            // When currentMemo() is true the address comes from recharge_address, otherwise from
            // address; the copy icon appears only when the chosen value is non-empty.
            val addressStr =
                    if (data.currentMemo()) data.recharge_address else data.address
            if (TextUtils.isEmpty(addressStr)) {
                tvDepositAddress?.text = "--"
            } else {
                tvDepositAddress?.text = addressStr
                ivDepositAddressCopy?.visibility = View.VISIBLE
                ivDepositAddressCopy?.setOnClickListener {
                    // The listener captures addressStr, so it copies the value shown when this
                    // callback ran.
                    if (TextUtils.isEmpty(addressStr)) {
                        showFailToastMsg(getString(R.string.error))
                    } else {
                        StringUtil.getInstance().copy(this, addressStr!!)
                        showSuccessToastMsg(getString(R.string.key_personal_copied))
                    }
                }
            }
        }

        // The network views are only switched on here and never hidden, so for internal records
        // they keep whatever visibility the layout gives them.
        if (!data.currentIsInternal()) {
            tvDepositNetwork?.visibility = View.VISIBLE
            tvDepositNetworkFlag?.visibility = View.VISIBLE
            tvDepositNetwork?.text = if (TextUtils.isEmpty(data.network)) "--" else data.network
        }

        // Only the memo listener is cleared up front. The memo views are made visible for on-chain
        // memo records, and the copy listener is attached only when recharge_address_memo is
        // non-empty.
        ivDepositMemoCopy?.setOnClickListener(null)
        if (!data.currentIsInternal() && data.currentMemo()) {
            tvDepositMemo?.visibility = View.VISIBLE
            tvDepositMemoFlag?.visibility = View.VISIBLE
            tvDepositMemo?.text = if (TextUtils.isEmpty(data.recharge_address_memo)) "--" else data.recharge_address_memo
            if (!TextUtils.isEmpty(data.recharge_address_memo)) {
                ivDepositMemoCopy?.setOnClickListener {
                    if (TextUtils.isEmpty(data.recharge_address_memo)) {
                        showFailToastMsg(getString(R.string.error))
                    } else {
                        StringUtil.getInstance().copy(this, data.recharge_address_memo!!)
                        showSuccessToastMsg(getString(R.string.key_personal_copied))
                    }
                }
            }
        }
    }
}
