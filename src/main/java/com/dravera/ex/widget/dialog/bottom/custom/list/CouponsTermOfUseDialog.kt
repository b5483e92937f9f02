/*
 * Shows a bottom-sheet list of coupon terms with one string per row. The caller passes the strings
 * to show(), which opens the dialog and then loads them through the base class's addAllList. Row
 * text colour is worked out once, when the dialog is built, from the app's light flag, so a later
 * theme change does not recolour the rows.
 */
package com.dravera.ex.widget.dialog.bottom.custom.list

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.widget.dialog.bottom.custom.list.base.BaseCustomListBottomDialog

class CouponsTermOfUseDialog(selfContext: Context, val textColor: Int = ContextCompat.getColor(App.getContext(),if (App.getApp().isLight)R.color.bic_light_grey_color else R.color.bic_deep_grey_color)) :
    BaseCustomListBottomDialog<String, CouponsTermOfUseDialog.ViewHolder>(selfContext) {

    override fun baseListItemLayout(): Int = R.layout.item_coupon_term

    override fun getTitleStr(): String =
        App.getContext().getString(R.string.key_futures_voucher_terms_of_use)

    override fun baseListViewHolder(view: View): ViewHolder = ViewHolder(view,textColor)

    class ViewHolder(view: View , textColor:Int) : BaseViewHolder(view) {
        // The colour is applied once, when the holder is created; binding only sets the text.
        val tvShow = view.findViewById<TextView>(R.id.tv_title)?.apply { setTextColor(textColor) }
    }

    override fun baseListItemData(viewHolder: ViewHolder, data: String, position: Int) {
        viewHolder.tvShow?.text = data
    }

    /**
     * Tapping a term row does nothing.
     */
    override fun baseListItemClick(data: String, pos: Int) {

    }

    fun show(listData: List<String>) {
        super.show()
        // addAllList clears both backing lists first, so calling show again replaces the terms
        // rather than appending to them.
        addAllList(listData)
    }


}
