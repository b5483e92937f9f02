/*
 * Drives a single-choice list sheet whose rows show a label supplied by the listener, highlighted
 * when selected, with a divider under every row but the last. The three colors are read once at
 * construction from the app's current theme and replaced in reloadTheme. The binding step uses
 * whatever values they hold when a row is bound. Showing and dismissing are also forwarded to the
 * listener as onSelectDialogChange true and false.
 */
package com.dravera.ex.widget.dialog.bottom.unify.select

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.widget.dialog.bottom.unify.select.base.BaseUnifySelectBottomDialog

open class ChangeTypeSelectBottomDialog<T>(
    context: Context,
    private val changeTypeSelectListener: ChangeTypeSelectListener<T>
) : BaseUnifySelectBottomDialog<T, ChangeTypeSelectBottomDialog.ViewHolder>(
    context,
    changeTypeSelectListener
) {

    /**
     * Must stay declared above the color fields, because their initializers read it in declaration
     * order.
     */
    val isLight: Boolean = App.getApp().isLight

    private var lineBgColor: Int = ContextCompat.getColor(
        context,
        if (isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark
    )

    private var selectTextColor = ContextCompat.getColor(context, R.color.bic_color)
    private var unSelectTextColor: Int = ContextCompat.getColor(
        context,
        if (isLight) R.color.bic_deep_grey_color else R.color.bic_light_grey_color
    )

    override fun onDialogDismiss() {
        super.onDialogDismiss()
        changeTypeSelectListener.onSelectDialogChange(false)

    }

    override fun show() {
        super.show()
        changeTypeSelectListener.onSelectDialogChange(true)
    }

    override fun baseUnifySelectItemLayout(): Int {
        return R.layout.item_select_popup
    }

    override fun baseUnifySelectViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun baseUnifySelectItemData(
        holder: ViewHolder,
        data: T,
        selected: Boolean,
        position: Int
    ) {
        holder.tvItem.text = changeTypeSelectListener.itemShowStr(data)
        holder.tvItem.setTextColor(
            if (selected) {
                selectTextColor
            } else {
                unSelectTextColor
            }
        )
        // Hides the divider on the last row only: with three items, positions 0 and 1 show it and
        // position 2 does not.
        holder.vLine.visibility = if (position == unifyListData.size - 1) View.GONE else View.VISIBLE
        holder.vLine.setBackgroundColor(lineBgColor)
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val tvItem: TextView = view.findViewById(R.id.tv_item_name)
        val vLine: View = view.findViewById(R.id.v_change_type_line)
    }

    /**
     * Rows bound after this call use the new colors. Rows already on screen keep theirs until they
     * are bound again.
     */
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        lineBgColor = ContextCompat.getColor(
            App.getContext(),
            if (isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark
        )

        selectTextColor = ContextCompat.getColor(App.getContext(), R.color.bic_color)
        unSelectTextColor = ContextCompat.getColor(
            App.getContext(),
            if (isLight) R.color.bic_deep_grey_color else R.color.bic_light_grey_color
        )
    }

    interface ChangeTypeSelectListener<LT> : BaseUnifySelectListener<LT> {
        fun itemShowStr(data: LT): String

        /**
         * Has an empty default, so implementers may leave it out.
         */
        fun onSelectDialogChange(show:Boolean) {}
    }

}
