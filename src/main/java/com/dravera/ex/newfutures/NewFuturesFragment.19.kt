package com.dravera.ex.newfutures

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dravera.ex.R
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.index.transfer.TransferActivity
import com.dravera.ex.newfutures.settings.FuturesSettingsFragment
import com.dravera.ex.widget.bubble.CusBubbleSeekBar
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesContractUnitTradeCloseDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesContractUnitTradeOpenDialog
import com.dravera.ex.widget.percent_slide.PercentSlide2
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.edittext.CustomTextInput2
import com.valdanix.meet.edittext.MeetEditTextView
import org.greenrobot.eventbus.EventBus

/**
 * The base class and this view interface are bound to NewFuturesPresenter through this annotation.
 * The presenter class has to stay in step with the type arguments.
 */
@CreatePresenter(NewFuturesPresenter::class)
class NewFuturesFragment :
    BaseTradeFragment<FuturesDataWrapper, INewFuturesView, NewFuturesPresenter>(),
    INewFuturesView {

    /**
     * The open and close unit dialogs are kept alive in these fields, so a unit change made in
     * settings can be pushed into them while they exist. If they are null, nothing is updated.
     */
    private var changeQtyTypeCloseDialog: FuturesContractUnitTradeCloseDialog? = null
    private var changeQtyTypeOpenDialog: FuturesContractUnitTradeOpenDialog? = null
    /**
     * Latest data for the contract on screen. getCurrentPriceNew reads its ticker, and a null here
     * leads to prices of 0.0.
     */
    var currentFuturesData: FuturesDataWrapper? = null
    private var etPriceConditionalLimit: CustomTextInput2? = null
    private var etPriceLimit: CustomTextInput2? = null
    private var etQtyInput: CustomTextInput2? = null
    private var etStopLoss: MeetEditTextView? = null
    private var etTakeProfit: MeetEditTextView? = null
    private var etTriggerPrice: CustomTextInput2? = null
    private var ivPriceConditionalLimitChangeType: ImageView? = null
    private var ivPriceConditionalMarketChangeType: ImageView? = null
    private var ivPriceLimitPlus: ImageView? = null
    private var ivPriceLimitReduce: ImageView? = null
    private var ivQtyType: ImageView? = null
    private var ivTriggerPriceChange: ImageView? = null
    private var llPriceConditionalLimit: LinearLayout? = null
    private var llPriceConditionalLimitChangeType: LinearLayout? = null
    private var llPriceConditionalMarket: LinearLayout? = null
    private var llPriceConditionalMarketChangeType: LinearLayout? = null
    private var llPriceLimit: LinearLayout? = null
    private var llQtyParent: LinearLayout? = null
    private var llQtyPercentParent: LinearLayout? = null
    private var llQtyTypeChange: LinearLayout? = null
    private var llTriggerPrice: LinearLayout? = null
    private var llTriggerPriceChange: LinearLayout? = null
    private var percentBlock: PercentSlide2? = null
    private var percentSlide: CusBubbleSeekBar? = null
    private var rlPercentSlide: RelativeLayout? = null
    private var tvPercentSlide: TextView? = null
    private var tvPriceConditionalLimitChangeType: TextView? = null
    private var tvPriceConditionalMarket: TextView? = null
    private var tvPriceConditionalMarketChangeType: TextView? = null
    private var tvPriceMarket: TextView? = null
    private var tvQtyPercent: TextView? = null
    private var tvQtyPercentHit: TextView? = null
    private var tvQtyType: TextView? = null
    private var tvQtyValue: TextView? = null
    private var tvTriggerPriceChange: TextView? = null
    private var openType: OrderType? = null
    private var numtype: NumType? = null

	// ------------------------------
	// region View Find
    // ------------------------------
	private fun findViewPrice(contentViewParent: View?) {
        // Every lookup goes through a nullable parent, so a missing view or a null parent leaves
        // the field null rather than throwing. All later uses must stay null-safe.
        llPriceLimit = contentViewParent?.findViewById(R.id.ll_price_limit)
        etPriceLimit = contentViewParent?.findViewById(R.id.et_price_limit)
        ivPriceLimitReduce = contentViewParent?.findViewById(R.id.iv_price_reduce)
        ivPriceLimitPlus = contentViewParent?.findViewById(R.id.iv_price_plus)
        tvPriceMarket = contentViewParent?.findViewById(R.id.tv_price_market)

        llPriceConditionalLimit = contentViewParent?.findViewById(R.id.ll_price_conditional_limit)
        etPriceConditionalLimit = contentViewParent?.findViewById(R.id.et_price_conditional_limit)
        llPriceConditionalLimitChangeType =
            contentViewParent?.findViewById(R.id.ll_price_conditional_limit_change)
        tvPriceConditionalLimitChangeType =
            contentViewParent?.findViewById(R.id.tv_price_conditional_limit_change)
        ivPriceConditionalLimitChangeType =
            contentViewParent?.findViewById(R.id.iv_price_conditional_limit_change)

        llPriceConditionalMarket =
            contentViewParent?.findViewById(R.id.ll_price_conditional_market)
        tvPriceConditionalMarket = contentViewParent?.findViewById(R.id.tv_price_conditional_market)
        llPriceConditionalMarketChangeType =
            contentViewParent?.findViewById(R.id.ll_price_conditional_market_change)
        tvPriceConditionalMarketChangeType =
            contentViewParent?.findViewById(R.id.tv_price_conditional_market_change)
        ivPriceConditionalMarketChangeType =
            contentViewParent?.findViewById(R.id.iv_price_conditional_market_change)

        llTriggerPrice = contentViewParent?.findViewById(R.id.ll_trigger_price)
        etTriggerPrice = contentViewParent?.findViewById(R.id.et_trigger_price)

        // The trigger-type selector uses the ids tv/ll/iv_trigger_type, which do not follow the
        // ...Change names of the fields they fill.
        tvTriggerPriceChange = contentViewParent?.findViewById(R.id.tv_trigger_type)
        llTriggerPriceChange = contentViewParent?.findViewById(R.id.ll_trigger_type)
        ivTriggerPriceChange = contentViewParent?.findViewById(R.id.iv_trigger_type)
    }

    private fun findViewQty(contentViewParent: View?) {
        // The quantity ids use "num" (ll_num, et_num, tv_num), and each is bound to a field named
        // with "Qty".
        llQtyParent = contentViewParent?.findViewById(R.id.ll_num)
        etQtyInput = contentViewParent?.findViewById(R.id.et_num)
        tvQtyPercent = contentViewParent?.findViewById(R.id.tv_num)
        tvQtyPercentHit = contentViewParent?.findViewById(R.id.tv_percent_num_hint)
        llQtyPercentParent = contentViewParent?.findViewById(R.id.ll_percent_num)

        llQtyTypeChange = contentViewParent?.findViewById(R.id.ll_num_type)
        tvQtyType = contentViewParent?.findViewById(R.id.tv_num_type)
        ivQtyType = contentViewParent?.findViewById(R.id.iv_num_type)
        tvQtyValue = contentViewParent?.findViewById(R.id.tv_qty_value)

        percentBlock = contentViewParent?.findViewById(R.id.percent_block)
        percentSlide = contentViewParent?.findViewById(R.id.percent_slide)
        rlPercentSlide = contentViewParent?.findViewById(R.id.rl_percent_slide_helper)
        tvPercentSlide = contentViewParent?.findViewById(R.id.tv_percent_slide_helper)

    }

    // ------------------------------
    // endregion View Find
    // ------------------------------

    // ------------------------------
    // region input model
    // ------------------------------

    private val REQUEST_CODE_TRANSFER = 0
    /**
     * Request codes for activities started from this fragment. They must stay distinct from
     * request_code_preference and from each other, because onActivityResult dispatches on the
     * first match.
     */
    private val REQUEST_CODE_CALCULATOR = 1

    /**
     * Handles results from the preference screen, the calculator and the transfer screen; any
     * result that isn't RESULT_OK, or has no data, is dropped without action.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            // request_code_preference is not declared in this class, so it must not be given the
            // value 0 or 1, or this branch would take over the calculator or transfer results.
            if (requestCode == request_code_preference) {
                val boolean = data.getBooleanExtra(FuturesSettingsFragment.QTY_TYPE_CHANGE, false)
                if (boolean) {
                    // The settings screen changed the default quantity unit. The fragment switches
                    // to it first, then hands the new numtype to both unit dialogs so their
                    // highlighted choice matches the input field.
                    needChangeNumType(NumType.localDefaultType)
                    changeQtyTypeOpenDialog?.changeCurrentSelect(numtype)
                    changeQtyTypeCloseDialog?.changeCurrentSelect(numtype)
                }
            } else if (requestCode == REQUEST_CODE_CALCULATOR) {
                refreshMoreIconNewFun()
            } else if (requestCode == REQUEST_CODE_TRANSFER) {
                val transferStatus = data.getBooleanExtra("transfer_status", false)
                if (transferStatus) {
                    // Extras that are missing or of another type are set to null, so a bad payload
                    // falls through to the check below instead of failing on a cast.
                    var from = data.getSerializableExtra("from")
                    var to = data.getSerializableExtra("to")
                    if (from !is TransferActivity.TransferAccountType) {
                        from = null
                    }
                    if (to !is TransferActivity.TransferAccountType) {
                        to = null
                    }
                    // Each account in the transfer has its own refresh request. A transfer between
                    // futures and spot posts both RequestFuturesAsset and RequestSpot.
                    if (from != null || to != null) {
                        // Refresh the assets of whichever account took part in the transfer
                        if (from == TransferActivity.TransferAccountType.future || to == TransferActivity.TransferAccountType.future) {
                            EventBus.getDefault().post(BicMessage(MessageType.RequestFuturesAsset))
                        }
                        if (from == TransferActivity.TransferAccountType.spot || to == TransferActivity.TransferAccountType.spot) {
                            EventBus.getDefault().post(BicMessage(MessageType.RequestSpot))
                        }
                    }
                }
            }
        }
    }

    /**
     * Both overloads return an empty string when the view or its text is null, so callers never
     * get null.
     */
    private fun getNormalInputContent(etInput: MeetEditTextView?): String {
        return etInput?.text?.toString() ?: ""
    }

    private fun getNormalInputContent(etInput: CustomTextInput2?): String {
        return etInput?.text ?: ""
    }

    /**
     * An empty field, non-numeric text such as "." or "1,5", or a null view all give 0.0. Callers
     * cannot tell a blank entry from a real zero. For example, "12.5" gives 12.5 and "" gives 0.0.
     */
    private fun getNormalPriceContentValue(etInput: MeetEditTextView?): Double {
        val content = getNormalInputContent(etInput)
        return try {
            if (TextUtils.isEmpty(content)) 0.0 else content.toDoubleOrNull() ?: 0.0
        } catch (e: Exception) {
            0.0
        }
    }

    /**
     * Same parsing as the MeetEditTextView overload, applied to CustomTextInput2 fields. The
     * quantity input also goes through it, so a blank quantity becomes 0.0.
     */
    private fun getNormalPriceContentValue(etInput: CustomTextInput2?): Double {
        val content = getNormalInputContent(etInput)
        return try {
            if (TextUtils.isEmpty(content)) 0.0 else content.toDoubleOrNull() ?: 0.0
        } catch (e: Exception) {
            0.0
        }
    }



    private fun getLimitPriceContentValue(): Double {
        val content = getNormalPriceContentValue(etPriceLimit)
        return content
    }

    /**
     * The quantity is parsed with the price parser, so it is read as a plain decimal whatever unit
     * numtype currently shows.
     */
    private fun getQtyInputContentValue(): Double {
        val content = getNormalPriceContentValue(etQtyInput)
        return content
    }

    private fun getQtyInputContent(): String {
        val content = getNormalInputContent(etQtyInput)
        return content
    }

    private fun getTriggerPriceContent(): String {
        val content = getNormalInputContent(etTriggerPrice)
        return content
    }

    private fun getConditionalLimitPriceContent(): String {
        val content = getNormalInputContent(etPriceConditionalLimit)
        return content
    }

    private fun getConditionalLimitPriceContentValue(): Double {
        val content = getNormalPriceContentValue(etPriceConditionalLimit)
        return content
    }

    private fun getConditionalTriggerPriceContentValue(): Double {
        val content = getNormalPriceContentValue(etTriggerPrice)
        return content
    }

    private fun getTakeProfitContentValue(): Double {
        val content = getNormalPriceContentValue(etTakeProfit)
        return content
    }

    private fun getStopLossContentValue(): Double {
        val content = getNormalPriceContentValue(etStopLoss)
        return content
    }

    /**
     * Best ask and best bid fall back to 0.0 when there is no data or ticker. They are passed as
     * Pair(ask1, bid1), and getCalculatePrice picks between them based on type and the current
     * openType. Keep that order.
     */
    fun getCurrentPriceNew(type: OpenType): Double {
        val ask1 = currentFuturesData?.ticker?.ask1 ?: 0.0
        val bid1 = currentFuturesData?.ticker?.bid1 ?: 0.0
        return getCalculatePrice(type, Pair(ask1, bid1), openType)
    }

}
