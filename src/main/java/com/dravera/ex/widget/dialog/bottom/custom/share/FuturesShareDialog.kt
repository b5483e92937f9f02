/*
 * Builds a shareable card for a futures position inside a bottom-sheet dialog, showing the symbol,
 * side, leverage, PnL, two labelled prices, the current time and a QR code.
 * getCustomShareContentView inflates the layout, caches its views and wires four checkboxes that
 * show or hide parts of the card. show(data) fills those views and starts a referral request. The
 * request callback, the referral checkbox and show itself all call refreshReferralUI, which
 * combines showReferralCode and referralInfo to choose the QR target. saveView hands the card
 * container back to the base class.
 */
package com.dravera.ex.widget.dialog.bottom.custom.share

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.dravera.ex.R
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.QrCodeUtil
import com.dravera.ex.widget.CusCheckBox
import com.bumptech.glide.Glide
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.ice.work.lib.utils.DateUtil
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import java.io.Serializable
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

/**
 * Both constructor values are also passed to the base dialog; the activity is reused here for
 * inflation, resources, Glide and QR rendering.
 */
class FuturesShareDialog(
    val futuresShareActivity: FragmentActivity,
    val futuresShareListener: FuturesShareListener
) : BaseShareBottomDialog(futuresShareActivity, futuresShareListener) {
    /**
     * View references stay null until getCustomShareContentView runs; every later write uses a
     * safe call, so writes made before inflation are silently skipped.
     */
    private var tvTime: TextView? = null
    private var vFuturesShareInfo: View? = null
    private var tvPnlFlag: TextView? = null
    private var tvPnlRate: TextView? = null
    private var tvPnlValue: TextView? = null
    private var tvSymbolName: TextView? = null
    private var tvSide: TextView? = null
    private var vLeverageLine: View? = null
    private var tvLeverage: TextView? = null
    private var tvOpenPrice: TextView? = null
    private var tvClosePrice: TextView? = null
    private var tvOpenPriceFlag: TextView? = null
    private var tvClosePriceFlag: TextView? = null
    private var tvReferralCode: TextView? = null
    private var tvReferralCodeFlag: TextView? = null
    private var tvReferralCodeTip: TextView? = null

    private var vCodeBg: View? = null
    private var ivCode: ImageView? = null

    /**
     * Checkbox toggles that control which sections of the card are visible.
     */
    private var tvLeverageInfo: CusCheckBox? = null
    private var tvPnlQtyInfo: CusCheckBox? = null
    private var tvReferralCodeInfo: CusCheckBox? = null
    private var tvPriceInfo: CusCheckBox? = null

    /**
     * The referral code appears only when this flag is set and referralInfo has arrived;
     * referralInfo holds the invite code first and the link URL second.
     */
    private var showReferralCode = false
    private var referralInfo: Pair<String, String>? = null

    /**
     * Returns only the card container, not the whole dialog content.
     */
    override fun saveView(): View? {
        return vFuturesShareInfo
    }

    override fun getCustomShareContentView(): View {
        val view =
            LayoutInflater.from(futuresShareActivity).inflate(R.layout.dialog_bottom_share_futures, null)
        tvTime = view.findViewById(R.id.tv_time)
        vFuturesShareInfo = view.findViewById(R.id.cl_share_futures_parent)
        tvPnlFlag = view.findViewById(R.id.tv_pnl_flag)
        tvPnlRate = view.findViewById(R.id.tv_rate)
        tvPnlValue = view.findViewById(R.id.tv_pnl)
        tvSymbolName = view.findViewById(R.id.tv_name)
        tvSide = view.findViewById(R.id.tv_side)
        vLeverageLine = view.findViewById(R.id.v_multiple_flag)
        tvLeverage = view.findViewById(R.id.tv_multiple)
        tvOpenPriceFlag = view.findViewById(R.id.tv_open_price_flag)
        tvClosePriceFlag = view.findViewById(R.id.tv_close_price_flag)
        tvOpenPrice = view.findViewById(R.id.tv_open_price)
        tvClosePrice = view.findViewById(R.id.tv_close_price)
        vCodeBg = view.findViewById(R.id.v_code)
        ivCode = view.findViewById(R.id.iv_code)
        tvReferralCodeFlag = view.findViewById(R.id.tv_referral_code_flag)
        tvReferralCode = view.findViewById(R.id.tv_referral_code)
        tvReferralCodeTip = view.findViewById(R.id.tv_tip_01)

        tvLeverageInfo = view.findViewById(R.id.tv_leverage)
        tvPnlQtyInfo = view.findViewById(R.id.tv_pnl_qty)
        tvPriceInfo = view.findViewById(R.id.tv_price)
        tvReferralCodeInfo = view.findViewById(R.id.tv_code)

        // Leverage uses GONE, which removes its space, while the other toggles use INVISIBLE,
        // which keeps the layout from shifting.
        tvLeverageInfo?.checkChangeListener = object : CusCheckBox.CheckChangeListener {
            override fun onChange(curCheck: Boolean) {
                vLeverageLine?.visibility = if (curCheck) View.VISIBLE else View.GONE
                tvLeverage?.visibility = if (curCheck) View.VISIBLE else View.GONE
            }

        }
        tvPnlQtyInfo?.checkChangeListener = object : CusCheckBox.CheckChangeListener {
            override fun onChange(curCheck: Boolean) {
                tvPnlValue?.visibility = if (curCheck) View.VISIBLE else View.INVISIBLE
            }

        }
        tvPriceInfo?.checkChangeListener = object : CusCheckBox.CheckChangeListener {
            override fun onChange(curCheck: Boolean) {
                val show = if (curCheck) View.VISIBLE else View.INVISIBLE
                tvOpenPriceFlag?.visibility = show
                tvClosePriceFlag?.visibility = show
                tvOpenPrice?.visibility = show
                tvClosePrice?.visibility = show
            }
        }
        // Unlike the other toggles, this one also changes the QR target, so it triggers a full
        // referral refresh.
        tvReferralCodeInfo?.checkChangeListener = object : CusCheckBox.CheckChangeListener {
            override fun onChange(curCheck: Boolean) {
                showReferralCode = curCheck
                refreshReferralUI()
            }
        }

        return view
    }

    /**
     * The card gets a 10dp rounded dark fill, and the QR background gets a 4dp white fill whatever
     * isLight is; the checkboxes then retheme themselves.
     */
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        ShapeUtil.getInstance().setFillViewRadio(
            futuresShareActivity,
            vFuturesShareInfo,
            R.color.bic_bg_color_dark,
            R.color.bic_dark_bg,
            ScreenUtil.dip2px(futuresShareActivity, 10f)
        )
        ShapeUtil.getInstance().setFillViewRadio(
            futuresShareActivity,
            vCodeBg,
            R.color.bic_white_color,
            ScreenUtil.dip2px(futuresShareActivity, 4f)
        )

        tvLeverageInfo?.reloadTheme(isLight)
        tvPnlQtyInfo?.reloadTheme(isLight)
        tvPriceInfo?.reloadTheme(isLight)
        tvReferralCodeInfo?.reloadTheme(isLight)
    }

    /**
     * Call this method instead of the plain show(), because it fills the card after the base
     * dialog is shown.
     */
    fun show(data: FuturesShareData) {
        super.show()
        tvSymbolName?.text = StringUtil.getInstance().plus(data.symbol, " ", futuresShareActivity.getString(R.string.key_home_search_perpetual))
        tvSide?.text = futuresShareActivity.getString(data.openType.textRes)
        tvSide?.setTextColor(ContextCompat.getColor(futuresShareActivity, data.openType.flagColor))
        tvLeverage?.text = StringUtil.getInstance().plus(data.leverage.toString(), "X")

        val pnlValue = data.pnlValue
        val pnlInfo = data.pnlInfo
        // A positive pnlValue.second picks ups_main and zero or negative picks downs_main; for
        // example 12.5 is shown in the up colour and 0.0 in the down colour.
        val pnlColor = ContextCompat.getColor(futuresShareActivity, if (pnlValue.second > 0) {
            com.ice.work.lib.R.color.ups_main
        } else {
            com.ice.work.lib.R.color.downs_main
        })

        // The pair fields are used crosswise: pnlValue.first is the label, pnlInfo.first is the
        // amount and pnlInfo.second is the rate.
        tvPnlFlag?.text = pnlValue.first
        tvPnlRate?.text = pnlInfo.second
        tvPnlValue?.text = pnlInfo.first
        tvPnlRate?.setTextColor(pnlColor)
        tvPnlValue?.setTextColor(pnlColor)

        val openPriceInfo = data.priceInfo1
        val closePriceInfo = data.priceInfo2
        tvOpenPriceFlag?.text = openPriceInfo.first
        // Prices are shown with a leading "$", so a second value of "25000.5" is displayed as
        // "$25000.5".
        tvOpenPrice?.text = StringUtil.getInstance().plus("$", openPriceInfo.second)
        tvClosePriceFlag?.text = closePriceInfo.first
        tvClosePrice?.text = StringUtil.getInstance().plus("$", closePriceInfo.second)

        // The time stamp records when the dialog was shown, not any time carried in the data.
        tvTime?.text = StringUtil.getInstance().plus(futuresShareActivity.getString(com.dravera.klinelib.R.string.key_common_time), " : ", DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_kchart_y).format(Date()))

        // Each show starts a new request; when it answers, the callback overwrites referralInfo
        // and redraws the QR.
        getReferralInfo(object : ReferralListener {
            override fun onInfo(code: String, url: String) {
                referralInfo = Pair(code, url)
                refreshReferralUI()
            }
        })
        // Draws the QR right away with whatever referral info is already held, which on the first
        // show is none, so the sign-up URL is used.
        refreshReferralUI()
        // Every show resets all four toggles to checked, whatever the user chose last time.
        tvLeverageInfo?.changeCheck(true)
        tvPnlQtyInfo?.changeCheck(true)
        tvPriceInfo?.changeCheck(true)
        tvReferralCodeInfo?.changeCheck(true)
    }

    /**
     * Serializable, so an instance can be put into a Bundle or Intent.
     */
    data class FuturesShareData(
        val pnlInfo: Pair<String, String>,
        val pnlValue: Pair<String, Double>,
        val priceInfo1: Pair<String, String>,
        val priceInfo2: Pair<String, String>,
        val symbol: String,
        val openType: OpenType,
        val leverage: Int,
    ) :
        Serializable

    interface FuturesShareListener : ShareBottomListener

    private fun refreshReferralUI() {
        // Without a visible referral code the QR code points to the sign-up page
        var qrUrl = Constants.WEBURL_SIGNUP
        // Both conditions are needed; if the user enables the toggle before the response arrives,
        // the code stays hidden and the QR keeps the sign-up URL.
        if (showReferralCode && referralInfo != null) {
            tvReferralCode?.visibility = View.VISIBLE
            tvReferralCodeFlag?.visibility = View.VISIBLE
            tvReferralCode?.text = referralInfo!!.first
            qrUrl = referralInfo!!.second
        } else {
            tvReferralCode?.visibility = View.GONE
            tvReferralCodeFlag?.visibility = View.GONE
        }
        // The QR bitmap is rebuilt on every refresh at size 500 and loaded through Glide into the
        // image view.
        val createQrCode = QrCodeUtil.createQrCode(qrUrl, 500)
        ivCode?.let {
            Glide.with(futuresShareActivity).load(createQrCode).into(it)
        }
    }

    /**
     * Sends a GET request without parameters. onInfo fires only when the response has a non-empty
     * "links" array, and its first entry becomes the URL. An empty body, malformed JSON or missing
     * links leaves the listener uncalled, and a failed request shows the message as a toast.
     */
    fun getReferralInfo(listener: ReferralListener) {
        var inviteCode = ""
        HttpProxy.createBuilder()
            .setUrl(Constants.URL_INVITE_DETAIL)
            .setMthod(HttpMethod.GET)
            .setMap(null)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    if (!TextUtils.isEmpty(t)) {
                        try {
                            val jsonObject = JSONObject(t)
                            val linksJsonArray = jsonObject.optJSONArray("links")
                            // optString yields an empty string when "invite_code" is absent, so
                            // onInfo can receive an empty code together with a valid link.
                            inviteCode = jsonObject.optString("invite_code")
                            if (linksJsonArray != null && linksJsonArray.length() > 0) {
                                listener.onInfo(inviteCode, linksJsonArray.getString(0))
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailed(msg: String) {
                    futuresShareListener.showToast(msg)
                }
            })
            .build()
            .executeIt()
    }

    /**
     * Callback that delivers the invite code and referral URL.
     */
    interface ReferralListener{
        fun onInfo(code: String, url: String)
    }
}
