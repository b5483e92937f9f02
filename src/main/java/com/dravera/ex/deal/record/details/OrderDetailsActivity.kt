/*
 * Shows one spot order's details: a themed header with the order's summary, above a list of its
 * fills. The order id arrives as an Intent extra set by open(), and onCreate asks
 * OrderDetailsPresenter to fetch it. listActivityAdapter builds the DetailsAdapter and inflates
 * the header, storing its views in fields. When the presenter delivers a DetailListData,
 * onOrderDetailsInfo fills those header views, gives the adapter its units and precisions, then
 * hands it the order's Deals as rows.
 */
package com.dravera.ex.deal.record.details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.base.NewBaseListActivity
import com.dravera.ex.deal.SpotTradeFragment2
import com.dravera.ex.deal.record.SpotDirection
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.DateUtil
import com.ice.work.lib.utils.ViewUtil
import com.valdanix.meet.util.NumberFormatUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import java.util.Date

/**
 * OrderDetailsActivity
 * @Description:  订单详情界面
 */
@CreatePresenter(OrderDetailsPresenter::class)
class OrderDetailsActivity : NewBaseListActivity<IOrderDetailsView, OrderDetailsPresenter, DealsData,
        DetailsAdapter.ViewHolder, DetailsAdapter>(), IOrderDetailsView {

    /**
     * 追踪一个历史订单的头部信息
     */
    private var tvHeaderSymbol: TextView? = null
    private var tvHeaderStatus: TextView? = null

    private var tvHeaderType: TextView? = null
    private var tvHeaderSide: TextView? = null


    /**
     * The unit labels show an asset name wrapped by addParenthesis, set per order in
     * onOrderDetailsInfo.
     */
    private var tvHeaderPriceUnit: TextView? = null
    private var tvHeaderTotalUnit: TextView? = null
    private var tvHeaderFeeUnit: TextView? = null
    private var vHeaderLine: View? = null

    /**
     * The left column shows what was filled: the filled amount, fprice and f_order_total.
     */
    private var tvHeaderAmountLeft: TextView? = null
    private var tvHeaderPriceLeft: TextView? = null
    private var tvHeaderTotalLeft: TextView? = null

    /**
     * The right column shows what was ordered: amount, plus cprice and c_order_total, or the
     * market label for market orders.
     */
    private var tvHeaderAmountRight: TextView? = null
    private var tvHeaderPriceRight: TextView? = null
    private var tvHeaderTotalRight: TextView? = null


    private var tvHeaderFee: TextView? = null
    private var tvHeaderOrderTime: TextView? = null


    override fun getTitleText(): String {
        return getString(R.string.key_spot_history_order_details_title)
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    /**
     * Kept so onOrderDetailsInfo can pass units and precisions to the same adapter the list uses;
     * null until listActivityAdapter runs.
     */
    private var detailsAdapter: DetailsAdapter? = null
    override fun listActivityAdapter(): DetailsAdapter {
        //根据白天还是黑夜设置display 的背景色即内容层的背景颜色
        val displayBgColor = ContextCompat.getColor(
            App.context,
            if (App.app.isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark
        )

        //根据白天还是黑夜,设置日常显示的主要颜色，如token、price、amount等
        val displayTextColor =
            ContextCompat.getColor(this, if (App.app.isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        // The adapter takes the inherited listData; rows arrive later through resetData in
        // onOrderDetailsInfo.
        detailsAdapter = DetailsAdapter(this, displayTextColor, displayBgColor, listData, App.app.isLight)
        detailsAdapter?.headerView = getHeaderViewLayout(displayTextColor)
        // Cannot be null here because it was assigned two lines above.
        return detailsAdapter!!
    }

    /**
     * 加载头部显示的View并设置文字颜色
     */
    private fun getHeaderViewLayout(displayTextColor: Int): View {
        val headerView = LayoutInflater.from(this)
            .inflate(R.layout.layout_order_detail_header, null)

        // Every header field stays null until this runs, which is why onOrderDetailsInfo writes
        // them only through safe calls.
        tvHeaderSymbol = headerView.findViewById(R.id.tv_symbol)
        tvHeaderStatus = headerView.findViewById(R.id.tv_status)

        tvHeaderType = headerView.findViewById(R.id.tv_type)
        tvHeaderSide = headerView.findViewById(R.id.tv_side)


        tvHeaderPriceUnit = headerView.findViewById(R.id.tv_price_flag_unit)
        tvHeaderTotalUnit = headerView.findViewById(R.id.tv_total_unit)
        tvHeaderFeeUnit = headerView.findViewById(R.id.tv_fee_unit)
        vHeaderLine = headerView.findViewById(R.id.v_header_line)

        tvHeaderAmountLeft = headerView.findViewById(R.id.tv_left_amount)
        tvHeaderAmountRight = headerView.findViewById(R.id.tv_right_amount)

        tvHeaderPriceLeft = headerView.findViewById(R.id.tv_left_price)
        tvHeaderPriceRight = headerView.findViewById(R.id.tv_right_price)

        tvHeaderTotalLeft = headerView.findViewById(R.id.tv_left_total)
        tvHeaderTotalRight = headerView.findViewById(R.id.tv_right_total)


        tvHeaderFee = headerView.findViewById(R.id.tv_fee)

        tvHeaderOrderTime = headerView.findViewById(R.id.tv_time)




        // Only the symbol, left values, fee and time get the theme text color. Status, type and
        // side get per-order colors in onOrderDetailsInfo.
        TextViewUtil.getInstance().setTextColor2(
            displayTextColor,
            tvHeaderSymbol,
            tvHeaderAmountLeft,
            tvHeaderPriceLeft,
            tvHeaderTotalLeft,
            tvHeaderFee,
            tvHeaderOrderTime
        )


        return headerView
    }

    companion object {
        /**
         * 传入的订单id
         */
        const val EXTRA_ORDER_ID = "extra_order_id"

        /**
         * 跳转方法
         */
        fun open(
            fragment: BaseFragment<*, *>,
            openId: Long
        ) {
            // Inside with, this is the Intent, so the extra is put on it and it is passed to
            // goToActivity.
            with(Intent(fragment.requireContext(), OrderDetailsActivity::class.java)) {
                //order_id
                putExtra(EXTRA_ORDER_ID, openId)
                fragment.goToActivity(this)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -1 is the default when the extra is missing. Any other value, including 0, is sent to
        // the presenter; on -1 only an error toast shows and the header stays unfilled.
        val extraOrderId = intent.getLongExtra(EXTRA_ORDER_ID, -1)
        if (extraOrderId != -1L) {
            mvpPresenter.requestDetail(extraOrderId)
        } else {
            showFailToastMsg(getString(R.string.error))
        }
    }

    /**
     * 成功的返回值
     */
    override fun onOrderDetailsInfo(info: DetailListData) {
        // Market names use underscores, so "ABC_XYZ" is shown as "ABC/XYZ".
        tvHeaderSymbol?.text = info.market.replace("_", "/")
        tvHeaderStatus?.text = info.transactionStatus.getShowStr(this@OrderDetailsActivity)
        tvHeaderStatus?.setTextColor(info.transactionStatus.getShowColor(this@OrderDetailsActivity))
        val side = info.tradeDirection


        tvHeaderType?.text = info.priceType.getShowTextStr(this@OrderDetailsActivity)
        tvHeaderSide?.text = side.getSideShowStr(this@OrderDetailsActivity)

        // Type and side share the text color and background chosen by the trade direction, so both
        // badges match.
        TextViewUtil.getInstance().setTextColor2(
            ContextCompat.getColor(this@OrderDetailsActivity, side.getSideShowColor()),
            tvHeaderType,
            tvHeaderSide,
        )
        ViewUtil.setViewBgColor(
            this@OrderDetailsActivity,
            side.getSideBgColor(),
            tvHeaderType,
            tvHeaderSide,
        )

        vHeaderLine?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                if (App.app.isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark
            )
        )

        tvHeaderPriceUnit?.text = StringUtil.getInstance()
            .addParenthesis(info.quote_asset)
        tvHeaderTotalUnit?.text =
            StringUtil.getInstance().addParenthesis(info.quote_asset)
        // The fee is counted in the quote asset for sells and in the base asset otherwise;
        // setFeeUnit below follows the same rule.
        tvHeaderFeeUnit?.text = StringUtil.getInstance()
            .addParenthesis(if (side == SpotDirection.Sell) info.quote_asset else info.base_asset)


        tvHeaderAmountLeft?.text =
            NumberFormatUtil.formatWithUnit(info.filled, info.base_asset_precision)
        tvHeaderAmountRight?.text =
            NumberFormatUtil.formatWithUnit(info.amount, info.base_asset_precision)

        tvHeaderPriceLeft?.text =
            NumberFormatUtil.priceFormat(info.fprice, info.quote_asset_precision)
        // Market orders have no committed price, so the market label replaces cprice.
        tvHeaderPriceRight?.text = if (info.priceType == SpotTradeFragment2.PriceType.Market)
            getString(R.string.key_futures_conditional_market)
        else
            NumberFormatUtil.priceFormat(info.cprice, info.quote_asset_precision)

        // The filled total uses the sum of both precisions: quote 2 and base 4 give 6 decimal
        // places.
        tvHeaderTotalLeft?.text = NumberFormatUtil.priceFormat(
            info.f_order_total,
            info.quote_asset_precision + info.base_asset_precision
        )
        // The ordered total takes only the quote precision and, like the price, shows the market
        // label for market orders.
        tvHeaderTotalRight?.text = if (info.priceType == SpotTradeFragment2.PriceType.Market)
            getString(R.string.key_futures_conditional_market)
        else
            NumberFormatUtil.priceFormat(
                info.c_order_total,
                info.quote_asset_precision
            )

        // The fee ignores the asset precisions and always uses the fixed arguments 36 and false.
        tvHeaderFee?.text = NumberFormatUtil.priceFormat(info.deal_fee, 36, false)
        // ctime is rounded to zero decimals, parsed as a Long and multiplied by 1000, since Date
        // takes milliseconds; 12 becomes 12000.
        tvHeaderOrderTime?.text = DateUtil.getSimpleDateFormatByPattern(
            DateUtil.dateFormat_pattern_ymdhms02
        ).format(
            Date(
                StringUtil.getInstance().formatDecimal(info.ctime, 0).toLong() * 1000
            )
        )

        //设置单位和精度
        detailsAdapter?.setPriceUnit(info.quote_asset)
        // Units and precisions are set before resetData so the new rows bind with this order's
        // values.
        detailsAdapter?.setAmountUnit(info.base_asset)
        detailsAdapter?.setPricePrecision(info.quote_asset_precision)
        detailsAdapter?.setAmountPrecision(info.base_asset_precision)
        detailsAdapter?.setFeeUnit(if (side == SpotDirection.Sell) info.quote_asset else info.base_asset)
        // A copy of Deals replaces the list rows.
        resetData(info.Deals.toMutableList())
    }
}
