/*
 * Explains price alerts in a bottom list dialog whose header holds three tabs: alert types, alert
 * frequencies and rules. The three lists of string-resource pairs are built once at construction,
 * and choosing a tab replaces the list contents through addAllList. getHeaderTipView creates the
 * tab layout and divider and keeps references to them. This lets reloadTheme recolor them later
 * along with the rows, whose title color comes from localIsLight at bind time.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.widget.dialog.bottom.custom.list.base.BaseCustomListBottomDialog
import com.dravera.ex.widget.newtab.NewTabLayout3
import com.dravera.klinelib.entity.PriceAlertFrequency
import com.dravera.klinelib.entity.PriceAlertType
import com.ice.work.lib.utils.ScreenUtil

class PriceAlertDescribeDialog(
    private val priceDescribeContext: Context
) : BaseCustomListBottomDialog<PriceAlertDescribeDialog.AlertDesData, PriceAlertDescribeDialog.ViewHolder>(priceDescribeContext) {

    /**
     * Each title is a PriceAlertType's localTypeShow, invoked through a property reference, which
     * gives the same value as reading the property directly. Each title is paired with a
     * description string resource.
     */
    private val typeList = run {
        val typeList = mutableListOf<AlertDesData>()
        typeList.add(
            AlertDesData(
                (PriceAlertType::localTypeShow)(PriceAlertType.Reaches),
                R.string.key_market_triggered_when_the_last_price_reaches_your_set_price
            )
        )
        typeList.add(
            AlertDesData(
                (PriceAlertType::localTypeShow)(PriceAlertType.Above),
                R.string.key_market_triggered_when_the_last_price_moves_above_your_set_price
            )
        )
        typeList.add(
            AlertDesData(
                (PriceAlertType::localTypeShow)(PriceAlertType.Below),
                R.string.key_market_triggered_when_the_last_price_moves_below_your_set_price
            )
        )
        typeList.add(
            AlertDesData(
                (PriceAlertType::localTypeShow)(PriceAlertType.Gain24H),
                R.string.key_market_triggered_when_the_24h_gain_exceeds_your_set_price_change
            )
        )
        typeList.add(
            AlertDesData(
                (PriceAlertType::localTypeShow)(PriceAlertType.Loss24H),
                R.string.key_market_triggered_when_the_24h_loss_exceeds_your_set_price_change
            )
        )
        typeList
    }
    /**
     * Frequency entries take the same form: Repeat and AlertOnlyOnce, each with its description
     * string.
     */
    private val frequencyList = run {
        val frequencyList = mutableListOf<AlertDesData>()
        frequencyList.add(
            AlertDesData(
                (PriceAlertFrequency::localShowText)(PriceAlertFrequency.Repeat),
                R.string.key_market_receive_an_alert_on_every_trigger_event
            )
        )
        frequencyList.add(
            AlertDesData(
                (PriceAlertFrequency::localShowText)(
                    PriceAlertFrequency.AlertOnlyOnce
                ),
                R.string.key_market_receive_an_only_on_the_first_trigger_event
            )
        )
        frequencyList
    }
    /**
     * Rule entries carry only a title and a null description. baseListItemData then hides the
     * description line and shows the spacer instead.
     */
    private val ruleList = run {
        val ruleList = mutableListOf<AlertDesData>()
        ruleList.add(
            AlertDesData(
                R.string.key_maximum_of_10_alerts_can_be_created_for_current_pairs,
                null
            )
        )
        ruleList.add(
            AlertDesData(
                R.string.key_market_maximum_of_70_alerts_can_be_created_for_all_pairs,
                null
            )
        )
        ruleList.add(
            AlertDesData(
                R.string.key_market_each_alert_is_valid_for_90_days,
                null
            )
        )
        ruleList
    }

    /**
     * The list area has a fixed height of 400 dp, converted to pixels for this context.
     */
    override fun scrollViewHeight(): Int {
        return ScreenUtil.dip2px(priceDescribeContext, 400f)
    }

    /**
     * The title color is reapplied on every bind from localIsLight. That flag stays false, which
     * gives the dark-theme color, until reloadTheme sets it.
     */
    override fun baseListItemData(
        viewHolder: ViewHolder,
        data: AlertDesData,
        position: Int
    ) {
        viewHolder.tvTitle?.setTextColor(
            ContextCompat.getColor(
                priceDescribeContext,
                if (localIsLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
            )
        )
        viewHolder.tvTitle?.setText(data.title)
        // Exactly one of the description and the spacer is visible per row. Both must be set on
        // each bind, because a recycled holder may have shown the other kind of entry before.
        if (data.desInfo == null) {
            viewHolder.tvDes?.visibility = View.GONE
            viewHolder.vSpace?.visibility = View.VISIBLE
        } else {
            viewHolder.tvDes?.visibility = View.VISIBLE
            viewHolder.vSpace?.visibility = View.GONE
            viewHolder.tvDes?.setText(data.desInfo)
        }
    }

    override fun baseListItemLayout(): Int {
        return R.layout.item_price_alert_describe
    }

    override fun baseListViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun getTitleStr(): String {
        return priceDescribeContext.getString(R.string.key_market_alerts)
    }

    override fun baseListItemClick(data: AlertDesData, pos: Int) {
    }

    override fun getHeaderTipView(): View? {
        val headerView =
            LayoutInflater.from(priceDescribeContext)
                .inflate(R.layout.layout_price_alert_describe_header, null)
        val tabLayoutView = headerView.findViewById<NewTabLayout3>(R.id.tb_layout)
        headerBottomLine = headerView.findViewById(R.id.v_tb_line)
        // Positions map to lists in the order the titles are passed to resetTabList3: 0 is type, 1
        // is frequency, 2 is rule, and any other position clears the list. The listener is
        // attached before the tabs are set, so any selection raised while setting them already
        // reaches it.
        tabLayoutView.addListener(object : NewTabLayout3.OnTab3SelectedListener {
            override fun onSelected(pos: Int, item: Any?) {
                if (pos == 0) {
                    addAllList(typeList)
                } else if (pos == 1) {
                    addAllList(frequencyList)
                } else if (pos == 2) {
                    addAllList(ruleList)
                } else {
                    addAllList(arrayListOf())
                }
            }
        })
        tabLayoutView.resetTabList3(
            mutableListOf(
                priceDescribeContext.getString(R.string.key_common_type),
                priceDescribeContext.getString(R.string.key_market_frequency),
                priceDescribeContext.getString(R.string.key_market_rule)
            )
        )
        // This reference and headerBottomLine let reloadTheme restyle the header. Both stay null
        // until this method runs, and until then the safe calls in reloadTheme skip them.
        localTabLayoutView = tabLayoutView
        return headerView
    }

    private var localTabLayoutView: NewTabLayout3? = null
    private var headerBottomLine: View? = null
    private var localIsLight: Boolean = false

    /**
     * The flag is stored before notifyDataSetChanged, so the rebound rows pick up the new title
     * color.
     */
    override fun reloadTheme(currentLight: Boolean) {
        super.reloadTheme(currentLight)
        localIsLight = currentLight
        notifyDataSetChanged()
        headerBottomLine?.setBackgroundColor(
            ContextCompat.getColor(
                priceDescribeContext,
                if (currentLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark
            )
        )
        localTabLayoutView?.reLoadTheme(currentLight)
    }

    /**
     * Both fields are string resource IDs, and a null desInfo marks a title-only row.
     */
    data class AlertDesData(
        val title: Int,
        val desInfo: Int?
    )

    /**
     * Views are looked up as nullable, so a layout without one of these IDs leaves that field null
     * and the bind code's safe calls skip it.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val tvTitle: TextView? = view.findViewById(R.id.tv_title)
        val tvDes: TextView? = view.findViewById(R.id.tv_title_des)
        val vSpace: View? = view.findViewById(R.id.v_space)
    }
}
