/*
 * Shows K-line date periods as a four-column grid in a bottom sheet. show(localData) copies the
 * caller's items into a list that the adapter holds by reference. A tap clears selfCheck on every
 * item, checks the tapped one, redraws the grid and reports it through onSelectDate, and the sheet
 * stays open. The header row opens the period settings page. The starting theme comes from the
 * listener, and reloadTheme recolours the grid, the settings label and the divider line.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select_period

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.index.kline.interval_setting.DatePack
import com.dravera.ex.index.kline.interval_setting.SelectKLinePeriodDecoration
import com.dravera.ex.widget.dialog.bottom.custom.base.CustomBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.kline.KLineSettingAdapter
import com.dravera.ex.widget.dialog.bottom.custom.kline.KLineSettingBaseSelectListener

class KLineDateSelectPeriodDialog(
    private val kLineDatePeriodContext: Context,
    val iKlineSettingListener: KLineSettingBaseSelectListener<DatePack>
) : CustomBottomDialog(kLineDatePeriodContext) {

    private var rvContent: RecyclerView? = null
    private var dateAdapter: KLineSettingAdapter<DatePack>? = null
    private var tvPeriodSetting: TextView? = null
    private var vSettingLine: View? = null
    /**
     * The adapter reads this list by reference, so it is cleared and refilled in place rather than
     * replaced. Replacing it would leave the adapter drawing the old items.
     */
    private val list = mutableListOf<DatePack>()

    override fun getDefaultDialogTheme(): Boolean {
        return iKlineSettingListener.getCurrentThemeIsLight()
    }

    override fun getCustomLayout(): View {
        val contentView =
            LayoutInflater.from(kLineDatePeriodContext)
                .inflate(R.layout.dialog_bottom_kline_period_select, null)
        contentView.findViewById<View>(R.id.ll_select_prop).setOnClickListener {
            iKlineSettingListener.toSettingPeriodPage()
        }
        tvPeriodSetting = contentView.findViewById<TextView>(R.id.tv_period_setting)
        vSettingLine = contentView.findViewById<View>(R.id.v_setting_line)
        rvContent = contentView.findViewById<RecyclerView>(R.id.rv_date_list)

         // The click handler refers back to dateAdapter, which has been assigned before any click
         // can arrive.
         dateAdapter = KLineSettingAdapter(
            kLineDatePeriodContext, getCurrentLight(), list, object : BaseRecyclerViewAdapter.OnItemClickListener<DatePack> {
                override fun onItemClick(data: DatePack, pos: Int) {
                    // This keeps a single selection. For example, if the second of six items was
                    // checked and the fifth is tapped, only the fifth ends up with selfCheck true.
                    list.forEach {
                        it.selfCheck = false
                    }
                    data.selfCheck = true
                    dateAdapter?.notifyDataSetChanged()
                    iKlineSettingListener.onSelectDate(data)
                }

            }

        )
        rvContent?.adapter = dateAdapter
        // With four columns, eight periods fill two rows.
        val gridLayoutManager = GridLayoutManager(kLineDatePeriodContext, 4)
        rvContent?.layoutManager = gridLayoutManager
        rvContent?.addItemDecoration(SelectKLinePeriodDecoration(kLineDatePeriodContext))
        return contentView
    }

    override fun getTitleStr(): String {
        return getContext().getString(R.string.key_line_intervals)
    }

    /**
     * super.show() runs before the list is filled, and the notify call then redraws the grid. The
     * list holds the caller's own DatePack objects, so later selfCheck changes are visible on them
     * too.
     */
    fun show(localData: List<DatePack>) {
        super.show()
        list.clear()
        list.addAll(localData)
        dateAdapter?.notifyDataSetChanged()
    }


    /**
     * This empties the list instead of only clearing the check flags, so the grid stays blank
     * until show is called again with data.
     */
    fun resetSelect() {
        list.clear()
        dateAdapter?.notifyDataSetChanged()
    }

    /**
     * Each view picks its light or dark colour resource from isLight.
     */
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        dateAdapter?.changeAdapterTheme(isLight)
        tvPeriodSetting?.setTextColor(ContextCompat.getColor(kLineDatePeriodContext, if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark))
        vSettingLine?.setBackgroundColor(ContextCompat.getColor(kLineDatePeriodContext, if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark))

    }

    override fun needCoverSlide(): Boolean {
        return true
    }


}
