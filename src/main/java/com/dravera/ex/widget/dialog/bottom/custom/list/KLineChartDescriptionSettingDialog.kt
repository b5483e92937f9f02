/*
 * Bottom-sheet list that explains chart settings; each KChartSettingData row shows a title, a
 * description and an image chosen for the current light or dark state. The starting theme comes
 * from the ThemeListener. reloadTheme re-binds every row so that the image and title colour follow
 * the new theme. Rows ignore taps, and the sheet covers the slide and sizes itself to its content
 * instead of using the base class's height.
 */
package com.dravera.ex.widget.dialog.bottom.custom.list

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.R
import com.dravera.ex.base.ThemeListener
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.index.kline.KChartSettingData
import com.dravera.ex.widget.dialog.bottom.custom.list.base.BaseCustomListBottomDialog

/**
 * 功能：K线图描述dialog
 */
class KLineChartDescriptionSettingDialog(
    private val descriptionContext: Context,
    private val descriptionListener: ThemeListener
) :
    BaseCustomListBottomDialog<KChartSettingData, KLineChartDescriptionSettingDialog.ViewHolder>
        (descriptionContext) {
    override fun baseListItemLayout(): Int = R.layout.item_kline_setting

    override fun getTitleStr(): String =
        descriptionContext.getString(R.string.key_k_line_info_chart_settings)

    /**
     * The first theme comes from the listener instead of the dialog's default, so it matches the
     * screen that opened it.
     */
    override fun getDefaultDialogTheme() =
        descriptionListener.getCurrentThemeIsLight()

    override fun baseListViewHolder(view: View): ViewHolder = ViewHolder(view)
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvDescription = view.findViewById<TextView>(R.id.tv_description)
        val ivDescription = view.findViewById<ImageView>(R.id.iv_description)
    }

    /**
     * Binding reads getCurrentLight() each time, so colours and images are only as current as the
     * last re-bind.
     */
    override fun baseListItemData(viewHolder: ViewHolder, data: KChartSettingData, position: Int) {
        viewHolder.tvTitle?.text = data.titleStr
        viewHolder.tvDescription?.text = data.descriptionStr
        // descriptionRes gives a different drawable for each theme; the current light flag selects
        // which one is shown.
        viewHolder.ivDescription?.setImageResource(data.descriptionRes.getShowRes(getCurrentLight()))
        viewHolder.tvTitle?.setTextColor(
            ContextCompat.getColor(
                descriptionContext, if (getCurrentLight())
                    R.color.bic_text_color_light else R.color.bic_text_color_dark
            )
        )
    }

    override fun baseListItemClick(data: KChartSettingData, pos: Int) {

    }

    override fun needCoverSlide(): Boolean = true

    override fun scrollViewHeight(): Int {
        // WRAP_CONTENT replaces the base class's minimum of 300dp. The base also passes this same
        // value to the adapter as the empty-view height.
        return RecyclerView.LayoutParams.WRAP_CONTENT
    }


}
