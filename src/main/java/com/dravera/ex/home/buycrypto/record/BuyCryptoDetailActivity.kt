/*
 * Shows one buy-crypto record passed in the launching Intent as a RecordData under the key "data".
 * onCreate binds every view, fills them from the record through initData, then applies the light
 * or dark colours in reloadTheme and wires the copy icon to the order id. The open companion
 * builds that Intent, so it and onCreate must use the same extra key. isMvpEnabled returns false,
 * and no presenter call appears here.
 */
package com.dravera.ex.home.buycrypto.record

import android.content.Intent
import android.os.Bundle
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
import com.dravera.ex.view.bic.BicTitle
import com.dravera.ex.widget.GlideCircleBorderTransform
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

class BuyCryptoDetailActivity : BaseActivity<IViewBase,BasePresenter<IViewBase>>() {
    private var llParent:LinearLayout?=null
    private var bicTitle: BicTitle? = null
    private var tvAmount:TextView? = null
    private var ivFiatLogo:ImageView? = null
    private var ivCryptoLogo:ImageView? = null
    private var tvStatus:TextView? = null
    private var ivStatus:ImageView? = null
    private var clInfo:ConstraintLayout? = null
    /**
     * An ImageView despite its prefix; initData gives it the provider logo from RecordData.source.
     */
    private var tvServiceProvider:ImageView?=null
    private var tvUnitPrice:TextView?=null
    private var tvTotalFlag:TextView?=null
    private var tvTotal:TextView?=null
    private var tvFeeFlag:TextView?=null
    private var tvFee:TextView?=null
    private var tvTime:TextView?=null
    private var vLine:View? = null
    private var tvOrderId:TextView?=null
    private var ivCopy:ImageView? = null
    override fun isMvpEnabled() = false
    override fun getContentLayout()  =R.layout.activity_buycrypto_detail
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bicTitle = findViewById(R.id.bic_title)
        llParent = findViewById(R.id.ll_detail_parent)
        tvAmount = findViewById(R.id.tv_amount)
        ivFiatLogo = findViewById(R.id.iv_fiat_logo)
        ivCryptoLogo = findViewById(R.id.iv_crypto_logo)
        tvStatus = findViewById(R.id.tv_status)
        ivStatus = findViewById(R.id.iv_status_icon)
        // Bound to R.id.rl_name; reloadTheme gives it a rounded, theme-coloured fill.
        clInfo = findViewById(R.id.rl_name)
        tvServiceProvider = findViewById(R.id.tv_service_provider)
        tvUnitPrice = findViewById(R.id.tv_unit_price)
        tvTotalFlag = findViewById(R.id.tv_total_flag)
        tvTotal = findViewById(R.id.tv_total)
        tvFeeFlag = findViewById(R.id.tv_fee_flag)
        tvFee = findViewById(R.id.tv_fee)
        tvTime = findViewById(R.id.tv_time)
        vLine = findViewById(R.id.v_line)
        tvOrderId = findViewById(R.id.tv_order_id)
        ivCopy = findViewById(R.id.iv_address_copy)
        resetStatusViewHeight()
        // The is-check covers a missing extra or one of another type; in either case initData is
        // skipped and the views keep their layout text.
        val data =intent.getSerializableExtra("data")
        if (data != null && data is RecordData) {
            initData(data)
        }
        // Runs after initData and overrides the text colour of total, fee, time and order id. It
        // leaves tvStatus alone, so the status colour set in initData stays.
        reloadTheme()
        // Copies whatever text the order id view currently shows, then confirms with a toast.
        ivCopy?.setOnClickListener {
            StringUtil.getInstance().copy(this,tvOrderId?.text.toString())
            showSuccessToastMsg(getString(R.string.key_personal_copied))
        }

    }
    /**
     * Fills every view from the record. The crypto side uses ecurrency and the fiat side uses
     * currency: with crypto_amount "0.5", ecurrency "BTC" and currency "USD", the amount reads
     * "0.5 BTC" and the labels end in "(USD)".
     */
    private fun initData(data: RecordData){
        tvAmount?.text = "${data.crypto_amount} ${data.ecurrency}"
        // Gson leaves source null for a provider with no ChannelType constant; it has no logo to show.
        data.source?.let { tvServiceProvider?.setImageResource(it.getLogoRes(App.app.isLight)) }
        tvOrderId?.text =  data.order_id
        tvTotalFlag?.text=getString(R.string.key_fiat_total)+"(${data.currency})"
        tvFeeFlag?.text = getString(R.string.key_spot_history_details_fee)+"(${data.currency})"
        tvTime?.text=data.create_time
        tvTotal?.text=data.amount
        // Status codes are strings; getStatus maps them to BuyStatus, which supplies the text,
        // colour and optional icon.
        val status = getStatus(data.status)
        tvStatus?.text = getString(status.showRes)
        tvStatus?.setTextColor(ContextCompat.getColor(this,status.showColor))
        // A status without a drawable leaves the icon from the layout unchanged.
        status.bgDrawable?.let { res-> ivStatus?.setImageResource(res) }
        tvFee?.text = data.fee
        // With price "30000", this reads "1 BTC ≈ 30000 USD".
        tvUnitPrice?.text="1 ${data.ecurrency} ≈ ${data.price} ${data.currency}"
        ivFiatLogo?.let { iv->
            Glide.with(this).load(data.fiat_image).into(iv)
        }

        // The 4dp border is converted to pixels. Its colour is the same one llParent gets as
        // background in each theme, so the ring blends with the page.
        val mBorderWidth = ScreenUtil.dip2px(this, 4F)
        val mBorderColor =  ContextCompat.getColor(this,
            if (App.app.isLight)R.color.bic_gary_bg_color
            else R.color.bic_text_color_light)

        // DiskCacheStrategy.DATA caches the downloaded source, so the circular border transform is
        // applied again on each load.
        val options: RequestOptions = RequestOptions.bitmapTransform(GlideCircleBorderTransform(mBorderWidth,mBorderColor))
            .diskCacheStrategy(DiskCacheStrategy.DATA)
        ivCryptoLogo?.let { iv ->
            Glide.with(this).load(data.coin_image).apply(options).into(iv)
        }

    }
    /**
     * Maps "0" to "4" onto the five BuyStatus values. Any other string, including an empty one,
     * falls back to Failure. BuyCryptoRecordAdapter holds the same table, so a new code must be
     * added in both.
     */
    private fun getStatus(status:String): RecordData.BuyStatus {
        return when(status){
            "0"->   RecordData.BuyStatus.Submitted
            "1"->   RecordData.BuyStatus.PaySuccessful
            "2"->   RecordData.BuyStatus.Failure
            "3"->   RecordData.BuyStatus.Successful
            "4"->   RecordData.BuyStatus.Cancel
            else-> RecordData.BuyStatus.Failure
        }
    }
    private fun reloadTheme() {
        // The theme flag is read once, so every colour below comes from the same theme.
        val light = App.app.isLight
        //detail
        TextViewUtil.getInstance().setTextColor2(
            ContextCompat.getColor(
                App.context,
                if (light) R.color.bic_text_color_light else R.color.bic_text_color_dark
            ), tvTotal, tvFee, tvTime, tvOrderId
        )
        // Rounded corners of 10dp, converted to pixels, on the info block.
        ShapeUtil.getInstance().setFillViewRadio(
            this,
            clInfo,
            if (light) R.color.bic_bg_color_light else R.color.bic_white_input_bg_color_dark,
            ScreenUtil.dip2px(context, 10F)
        )
        llParent?.setBackgroundColor(ContextCompat.getColor(this,if(light) R.color.bic_gary_bg_color else R.color.bic_text_color_light))
        vLine?.setBackgroundColor(ContextCompat.getColor(this,if(light) R.color.bic_input_bg_color_light  else R.color.bic_input_bg_color_dark))

    }
    companion object{
        /**
         * Stores the record under "data", the key onCreate reads back with getSerializableExtra,
         * and starts the activity from the given fragment.
         */
        fun open(fragment: BaseFragment<*, *>, itemBuyCorptoData: RecordData) {
            val intent = Intent(fragment.context,BuyCryptoDetailActivity::class.java)
            intent.putExtra("data", itemBuyCorptoData)
            fragment.goToActivity(intent)
        }
    }
}
