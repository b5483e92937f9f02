/*
 * Shows a bottom confirmation sheet for a crypto purchase. upDateUI opens it, fills in amounts,
 * account, channel logo and a one-unit exchange rate, and keeps the values needed for submission.
 * A disclaimer checkbox in the footer toggles agreeDisclaimer, and updateConfirmUI mirrors that
 * flag in both the checkbox icon and whether the confirm action is enabled. On confirm,
 * getConfirmClick checks the agreement and the stored values, then either hands them to the
 * SubmitListener or shows an error toast through it. View fields are set by getConfirmCustomLayout
 * and getFooterView and stay null until those run.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.ShowToastListener
import com.dravera.ex.home.buycrypto.ChannelType
import com.dravera.ex.person_center.others.WebActivity
import com.dravera.ex.tools.utils.IntroMap
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil

class BuyCryptoConfirmOrderPopupWindow(
    private val buyCryptoConfirmContext: Context,
    val listener: SubmitListener
) :
    CustomConfirmBottomDialog(buyCryptoConfirmContext, listener), View.OnClickListener {
    private var tvWantSpend: TextView? = null
    private var tvDisclaimer: TextView? = null
    private var tvWillReceive: TextView? = null
    private var tvAccount: TextView? = null
    private var ivTerms: ImageView? = null
    private var tvTerms: TextView? = null
    private var ivChannelLogo: ImageView? = null
    private var tvWantSpendFlag: TextView? = null
    private var tvReceiveFlag: TextView? = null
    private var tvRate: TextView? = null

    /**
     * Only the checkbox tap changes this; upDateUI does not reset it, so an agreement carries over
     * to later calls on the same instance.
     */
    private var agreeDisclaimer = false
    /**
     * The current* fields hold what is passed to onOrderConfirmClick. They start empty, and
     * getConfirmClick refuses to submit while any of them is still empty.
     */
    private var currentWantSpend = ""
    private var currentWantSpendType = ""
    private var currentWantReceiveType = ""
    private var currentWantReceiveNetwork = ""
    /**
     * Holds channel.showStr, the display string, not the ChannelType itself.
     */
    private var currentChannel = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the confirm state from agreeDisclaimer, which is false at first, so confirm starts
        // disabled. The icon is set only if the footer has already been built.
        updateConfirmUI()
    }

    override fun getFooterView(): View {
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_buycrypto_disclaimer, null)
        ivTerms = rootView.findViewById(R.id.iv_terms)
        tvTerms = rootView.findViewById(R.id.tv_terms_flag)
        // Each tap flips the flag, then refreshes the icon and the confirm state together.
        ivTerms?.setOnClickListener {
            agreeDisclaimer = !agreeDisclaimer
            updateConfirmUI()
        }
        return rootView
    }

    private fun updateConfirmUI() {
        ivTerms?.let {
            // The selected icon is the same in both themes. The unchecked one follows the app-wide
            // App.getApp().isLight, not the isLight passed to reloadTheme.
            val res = if (agreeDisclaimer) {
                R.mipmap.icon_checkbox_square_select
            } else {
                if (App.getApp().isLight) {
                    R.mipmap.icon_checkbox_square_normal_light
                } else {
                    R.mipmap.icon_checkbox_square_normal_dark
                }
            }
            it.setImageResource(res)
        }
        setConfirmConfirmEnable(agreeDisclaimer)
    }

    /**
     * willReceive, price and account are only displayed. Only the spend amount, both types, the
     * network and the channel are kept for submission.
     */
    fun upDateUI(
        wantSpend: String,
        wantSpendType: String,
        willReceive: String,
        price: String,
        willReceiveType: String,
        willReceiveNetwork: String,
        account: String,
        channel: ChannelType
    ) {
        // Dialog.show runs onCreate on the first show. The view fields below are null until
        // getConfirmCustomLayout has run, and the safe calls skip any that are still null.
        show()
        this.currentWantSpend = wantSpend
        this.currentWantSpendType = wantSpendType
        this.currentWantReceiveType = willReceiveType
        this.currentChannel = channel.showStr
        this.currentWantReceiveNetwork = willReceiveNetwork
        tvWantSpend?.text = wantSpend
        tvWillReceive?.text = willReceive
        tvAccount?.text = account
        ivChannelLogo?.setImageResource(channel.getLogoRes(App.getApp().isLight))
        tvWantSpendFlag?.text = StringUtil.instance.plus(
            context.getString(R.string.key_fiat_total),
            StringUtil.instance.addParenthesis(wantSpendType)
        )
        tvReceiveFlag?.text = StringUtil.instance.plus(
            context.getString(R.string.key_fiat_i_will_receive_1),
            StringUtil.instance.addParenthesis(willReceiveType)
        )
        // An empty or unparseable price becomes 0.0 instead of throwing.
        val priceDouble = try {
            if (!TextUtils.isEmpty(price)) {
                price.toDouble()
            } else {
                0.0
            }
        } catch (e: Exception) {
            0.0
        }
        // A zero price shows "0" instead of dividing by zero. Otherwise the rate is the inverse of
        // the price: for example, price "20" gives 1/20 = 0.05, which preStatics rounds to the
        // precision IntroMap reports for willReceiveType.
        val rate = if (priceDouble == 0.0) {
            "0"
        } else {
            StringUtil.instance.preStatics(1 / priceDouble, IntroMap.queryAssetPrecision(willReceiveType))
        }
        // Joins "1", the spend type, " ≈ ", the rate and the receive type into one string.
        tvRate?.text = StringUtil.instance.plus("1", wantSpendType, " ≈ ", rate, willReceiveType)

        val disclaimerStr = context.getString(R.string.key_fiat_payment_details_disclaimer, channel.showStr)
        // tvDisclaimer is dereferenced with !!, so this throws if getConfirmCustomLayout has not
        // run yet. The channel name inside the disclaimer is colored with bic_color, and tapping
        // it opens WebActivity with channel.describe.
        BlueTextUtil.instance.setTextViewColors(
            tvDisclaimer!!, mutableListOf(
                BlueTextFlag(channel.showStr, ContextCompat.getColor(context, R.color.bic_color), object :
                    BlueTextUtil.OnBlueTextClickListener {
                    override fun onClick() {
                        WebActivity.startOpen(context, channel.describe)
                    }
                })
            ), disclaimerStr
        )
    }

    override fun onClick(v: View?) {
        // Only the tv_cancel id is handled; any other view does nothing.
        when (v?.id) {
            R.id.tv_cancel -> {
                dismiss()
            }
        }
    }

    override fun getConfirmClick() {
        // Rechecks the agreement even though confirm is disabled without it. Also rejects any
        // stored value that is still empty, as when upDateUI has never been called.
        if (!agreeDisclaimer || TextUtils.isEmpty(this.currentWantSpend) || TextUtils.isEmpty(this.currentWantSpendType)
            || TextUtils.isEmpty(this.currentWantReceiveType) || TextUtils.isEmpty(this.currentChannel)
            || TextUtils.isEmpty(this.currentWantReceiveNetwork)
        ) {
            listener.showToast(context.getString(R.string.error))
        } else {
            listener.onOrderConfirmClick(
                this.currentWantSpend, this.currentWantSpendType, this.currentWantReceiveType,
                this.currentWantReceiveNetwork, this.currentChannel
            )
        }
    }

    override fun getConfirmCustomLayout(): View {
        val rootView = LayoutInflater.from(buyCryptoConfirmContext).inflate(R.layout.dialog_bottom_buycrypto, null)
        tvWantSpend = rootView.findViewById(R.id.tv_want_spend)
        tvDisclaimer = rootView.findViewById(R.id.tv_disclaimer)
        tvWillReceive = rootView.findViewById(R.id.tv_will_receive)
        tvAccount = rootView.findViewById(R.id.tv_account)
        ivChannelLogo = rootView.findViewById(R.id.iv_channel_logo)
        tvWantSpendFlag = rootView.findViewById(R.id.tv_want_spend_flag)
        tvReceiveFlag = rootView.findViewById(R.id.tv_receive_flag)
        tvRate = rootView.findViewById(R.id.tv_rate)
        return rootView
    }

    override fun getTitleStr(): String {
        return context.getString(R.string.key_fiat_payment_details)
    }

    /**
     * Text colors follow the isLight argument. tv_disclaimer_flag and v_line003 are looked up by
     * id on the dialog and skipped if absent.
     */
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        val textColor =
            ContextCompat.getColor(App.getContext(), if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        tvWantSpend?.setTextColor(textColor)
        tvWillReceive?.setTextColor(textColor)
        tvAccount?.setTextColor(textColor)
        val disclaimerFlag = findViewById<TextView>(R.id.tv_disclaimer_flag)
        disclaimerFlag?.setTextColor(textColor)
        findViewById<View>(R.id.v_line003)?.setBackgroundColor(
            ContextCompat.getColor(
                App.getContext(),
                if (isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark
            )
        )
        tvTerms?.setTextColor(textColor)
    }

    /**
     * Extends ShowToastListener, so validation errors go through the same listener that receives
     * the confirmed order.
     */
    interface SubmitListener : ShowToastListener {
        fun onOrderConfirmClick(
            currentWantSpend: String, currentWantSpendType: String, currentWantReceiveType: String,
            currentWantReceiveNetwork: String, currentChannel: String
        )
    }
}
