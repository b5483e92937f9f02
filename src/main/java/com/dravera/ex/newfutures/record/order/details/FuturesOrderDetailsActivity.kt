/*
 * Shows the details of one futures order: a header with the order's fields, followed by a list of
 * rows. onCreate reads the order, the quantity display type and the product from the extras that
 * open puts in the Intent. listActivityAdapter builds the adapter and attaches the header from
 * getHeaderView, which binds the TextView fields. onLayoutCreated then fills those fields from
 * orderData. Each header field stays null until getHeaderView runs, and every write uses a safe
 * call, so a field written before that is skipped without an error.
 */
package com.dravera.ex.newfutures.record.order.details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.base.list.activity.BaseNewListActivity
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.DateUtil
import com.ice.work.lib.utils.ViewUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import java.util.Date

@CreatePresenter(value = FuturesOrderDetailsPresenter::class)
class FuturesOrderDetailsActivity :
    BaseNewListActivity<IFuturesOrderDetailsView, FuturesOrderDetailsPresenter,
            FuturesOrderDetailsData, OrderDetailAdapter.ViewHolder, OrderDetailAdapter>(),
    IFuturesOrderDetailsView {

    /**
     * Header views, bound in getHeaderView; null before it runs.
     */
    private var ivCopy: ImageView? = null
    private var tvSymbol: TextView? = null
    private var tvOrderTime: TextView? = null
    private var tvCloseTime: TextView? = null
    private var tvRealizedPNL: TextView? = null
    private var tvQty: TextView? = null
    private var tvFee: TextView? = null
    private var tvMarginUsed: TextView? = null
    private var tvAvg: TextView? = null
    private var tvPrice: TextView? = null
    private var tvFilled: TextView? = null
    private var tvStatus: TextView? = null
    private var tvOpenType: TextView? = null
    private var tvSide: TextView? = null
    private var tvOrderId: TextView? = null
    private var tvMarginUsedUnit: TextView? = null
    private var tvFeeUnit: TextView? = null
    private var tvRealizedPNLUnit: TextView? = null
    private var tvTradeDetails: TextView? = null
    private var tvFilledQtyUnit: TextView? = null
    private var vBottomLine: View? = null


    /**
     * Null when the order extra is missing or of another type; the header then keeps its layout
     * values, the copy button does nothing and getCurrentOrderId returns an empty string.
     */
    private var orderData: OpenOrderLimitData? = null

    /**
     * Falls back to contract units when no display type is passed; adapter rows read this through
     * the listener.
     */
    private var curNumType = NumType.Cont
    /**
     * May be null; face value then falls back to 1.0 and the adapter's price scale to 4.
     */
    private var product: FuturesDataWrapper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The type checks drop extras of the wrong class, so each field keeps its default.
        val data = intent.getSerializableExtra(ORDER_HISTORY_PARAMS)
        if (data != null && (data is OpenOrderLimitData)) {
            this.orderData = data
        }
        val sTypeData = intent.getSerializableExtra(NUMBER_TYPE_PARAMS)
        if (sTypeData != null && (sTypeData is NumType)) {
            this.curNumType = sTypeData
        }
        val waData = intent.getSerializableExtra(PRODUCT_PARAMS)
        if (waData != null && (waData is FuturesDataWrapper)) {
            this.product = waData
        }
    }

    override fun onLayoutCreated() {
        super.onLayoutCreated()
        val isLight = App.getApp().getIsLight()
        val textColor = ContextCompat.getColor(this, if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        TextViewUtil.getInstance().setTextColor2(textColor,tvOrderId,tvFilled,tvAvg,tvMarginUsed,tvFee,tvRealizedPNL,tvOrderTime,tvCloseTime,tvSymbol,tvTradeDetails)
        vBottomLine?.setBackgroundColor(ContextCompat.getColor(this,if (isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark))
        // Filled only when an order was passed.
        orderData?.let {data ->
            tvSymbol?.text = StringUtil.getInstance().plus(data.showSymbol, " ", getString(R.string.key_home_search_perpetual));
            tvOrderId?.text = data.orderId;
            val side = data.openSide;
            TextViewUtil.getInstance().setTextColor2(ContextCompat.getColor(this, side.flagColor),tvOpenType,tvSide)
            ViewUtil.setViewBgColor2(ContextCompat.getColor(this, side.bgColor),tvOpenType,tvSide)
            // A null orderType is shown as "--".
            tvOpenType?.text = data.orderType?.let { getString(it.showRes) }?:"--"
            tvSide?.text = getString(side.showRes)
            // createTime and updateTime go through Date(long), so they are epoch milliseconds.
            tvOrderTime?.text = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02).format(Date(data.createTime));
            tvCloseTime?.text = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02).format(Date(data.updateTime));
            val state = data.orderStatus
            // The status text takes both the ordered vol and the filled dealVol, so one state can
            // read differently depending on how much was filled.
            tvStatus?.text = state.getOrderStatusText(this,data.vol,data.dealVol)
            tvStatus?.setTextColor(ContextCompat.getColor(this,state.showColor))
            tvFilledQtyUnit?.text = StringUtil.getInstance().addParenthesis(curNumType.getShowLab(this, this.product?.coin));
            // Order amounts are stored in contracts (NumType.Cont) and converted to curNumType
            // using the face value and the average fill price. A price string that won't parse
            // becomes 0.0.
            tvFilled?.text = FuturesUtil.getQtyShowAmount(NumType.Cont, curNumType, this.product?.coin?.faceValue() ?: 1.0, data.dealAvgPriceStr.toDoubleOrNull()?:0.0, data.dealVol, data = this.product?.coin)
            // Same conversion for the full order size, but priced at the order price instead of
            // the fill average.
            tvQty?.text = FuturesUtil.getQtyShowAmount(NumType.Cont, curNumType, this.product?.coin?.faceValue() ?: 1.0, data.priceStr.toDoubleOrNull()?:0.0, data.vol, data = this.product?.coin)
            // Both prices use the product's quote precision.
            val pre = NumType.Quote.getPrecision2(this.product?.coin)
            tvAvg?.text = StringUtil.getInstance().formatDecimalToString(data.dealAvgPriceStr.toDoubleOrNull()?:0.0,pre)
            tvPrice?.text = StringUtil.getInstance().formatDecimalToString(data.priceStr.toDoubleOrNull()?:0.0,pre)
            // Margin, realized PNL and fee all take their unit from feeCur.
            val unit = StringUtil.getInstance().addParenthesis(data.feeCur)
            tvMarginUsedUnit?.text = unit
            tvRealizedPNLUnit?.text = unit
            tvFeeUnit?.text = unit
            // The fee shown is taker plus maker fee, at 4 decimals; for example, 0.0012 + 0.0003
            // gives 0.0015.
            tvFee?.text = StringUtil.getInstance().formatDecimalToString(data.takerFee+data.makerFee,4)
            tvRealizedPNL?.text = StringUtil.getInstance().formatDecimalToString(data.profit,4)
            tvMarginUsed?.text = StringUtil.getInstance().formatDecimalToString(data.dealMargin,4)

        }
    }

    /**
     * Returns false for both refresh and load-more, so the list has no pull-to-refresh or paging.
     */
    override fun canRefreshAndLoadMore(isRefresh: Boolean): Boolean {
        return false
    }

    /**
     * The adapter gets the theme flag, the shared listData, the product's price scale (4 without a
     * product) and a listener.
     */
    override fun listActivityAdapter(): OrderDetailAdapter {
        val adapter =
            OrderDetailAdapter(
                this,
                App.getApp().getIsLight(),
                listData,
                this.product?.coin?.priceScale() ?: 4,
                object : OrderDetailAdapter.OrderDetailListener {
                    // The listener returns the field each time it is called, so rows see the
                    // current value, not a copy.
                    override fun getCurrentNumType(): NumType {
                        return curNumType
                    }

                    override fun getCurrentProduct(): FuturesDataWrapper? {
                        return product
                    }
                })
        // Calling getHeaderView here is what binds the header fields that onLayoutCreated fills.
        adapter.setHeaderView(getHeaderView())
        return adapter
    }

    private fun getHeaderView(): View {

        // Inflated with no parent, because the adapter hosts it as a header.
        val view = LayoutInflater.from(this).inflate(R.layout.layout_future_order_detail_top, null)
        tvOrderId = view.findViewById(R.id.tv_order_id)
        tvFilled = view.findViewById(R.id.tv_filled)
        tvQty = view.findViewById(R.id.tv_qty)
        tvAvg = view.findViewById(R.id.tv_avg)
        tvPrice = view.findViewById(R.id.tv_price)
        tvMarginUsed = view.findViewById(R.id.tv_margin_used)
        tvFee = view.findViewById(R.id.tv_fee)
        tvRealizedPNL = view.findViewById(R.id.tv_realized_pnl)
        tvOrderTime = view.findViewById(R.id.tv_order_time)
        tvCloseTime = view.findViewById(R.id.tv_close_time)
        tvMarginUsedUnit = view.findViewById(R.id.tv_margin_used_unit)
        tvFeeUnit = view.findViewById(R.id.tv_fee_unit)
        tvRealizedPNLUnit = view.findViewById(R.id.tv_realized_pnl_unit)
        tvSymbol = view.findViewById(R.id.tv_symbol)
        tvStatus = view.findViewById(R.id.tv_status)
        tvOpenType = view.findViewById(R.id.tv_open_type)
        tvSide = view.findViewById(R.id.tv_side)

        tvTradeDetails = view.findViewById(R.id.tv_trade_details_flag)
        tvFilledQtyUnit = view.findViewById(R.id.tv_filled_qty_unit)

        this.ivCopy = view.findViewById(R.id.iv_copy)
        vBottomLine = view.findViewById(R.id.v_line)
        ivCopy?.setOnClickListener {
            // Copies the order id and shows a toast only when an order was passed.
            if(orderData != null) {
                StringUtil.getInstance().copy(this, orderData!!.orderId)
                this.showSuccessToastMsg(getString(R.string.key_personal_copied))
            }
        }
        return view
    }

    override fun getTitleText(): String {
            return getString(R.string.key_spot_history_order_details_title)
        }

    /**
     * Returns an empty string when no order was passed.
     */
    override fun getCurrentOrderId(): String {
        return orderData?.orderId ?: ""
    }

    companion object {

        /**
         * Extra keys shared by open and onCreate.
         */
        const val ORDER_HISTORY_PARAMS = "params_data"

        const val NUMBER_TYPE_PARAMS = "params_number"
        const val PRODUCT_PARAMS = "params_product"

        /**
         * Puts all three extras into the Intent and starts the activity through the fragment;
         * onCreate keeps its defaults for any extra that is missing.
         */
        fun open(
            fragment: BaseFragment<*, *>,
            data: OpenOrderLimitData,
            numType: NumType,
            product: FuturesDataWrapper
        ) {
            val intent = Intent(fragment.requireContext(), FuturesOrderDetailsActivity::class.java)
            intent.putExtra(ORDER_HISTORY_PARAMS, data)
            intent.putExtra(NUMBER_TYPE_PARAMS, numType)
            intent.putExtra(PRODUCT_PARAMS, product)
            fragment.goToActivity(intent)
        }
    }
}
