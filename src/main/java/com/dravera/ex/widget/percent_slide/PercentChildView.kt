/*
 * One entry of a percent selector: an inflated item_percent_slide row that shows a percent label
 * and a v_show bar. Two separate setters switch the label and the bar between normal and selected
 * colors.
 */
package com.dravera.ex.widget.percent_slide

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R

class PercentChildView : LinearLayout {
    private var currentSelectColor: Int? = null
    private var normalBackgroundColor: Int? = null
    private var selectBgColor: Int? = null
    /**
     * Truncated from the constructor's percent, so 33.9 becomes 33; this value is both the label
     * and what getCurPercent returns.
     */
    private var curPercent = 0
    fun getCurPercent(): Int {
        return curPercent
    }

    private var vShow: View? = null
    private var tvName: TextView? = null

    constructor(
        context: Context,
        selectTextColor: Int,
        backgroundColor: Int,
        percent: Double
    ) : super(
        context
    ) {
        // The layout is inflated without a parent and then added as the only child, so its views
        // can be found by id on this view.
        addView(LayoutInflater.from(context).inflate(R.layout.item_percent_slide, null))
        curPercent = percent.toInt()

        vShow = findViewById(R.id.v_show)
        tvName = findViewById(R.id.tv_name)
        tvName?.run {
            setText(context.getString(R.string.placeholder_percent, curPercent.toString()))
        }
        currentSelectColor = selectTextColor
        normalBackgroundColor = backgroundColor
        // The selected bar color is always bic_color; only the normal bar color and the selected
        // text color can be changed.
        selectBgColor =
            ContextCompat.getColor(context, R.color.bic_color)
    }

    fun setViewTitleSelect(isSelect: Boolean) {
        if (isSelect) {
            selectBgColor?.run {
                vShow?.setBackgroundColor(this)
            }
        } else {
            normalBackgroundColor?.run {
                vShow?.setBackgroundColor(this)
            }
        }
    }

    /**
     * Unselected text always uses bic_deep_grey_color rather than a stored color.
     */
    fun setTextTitleSelect(isSelect: Boolean) {
        if (isSelect) {
            currentSelectColor?.run {
                tvName?.setTextColor(this)
            }
        } else {
            tvName?.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.bic_deep_grey_color
                )
            )
        }
    }

    /**
     * Only stores the new colors; nothing repaints until setViewTitleSelect or setTextTitleSelect
     * is called again.
     */
    fun setTextColor(selectTextColor: Int, currentBackgroundColor: Int) {
        currentSelectColor = selectTextColor
        normalBackgroundColor = currentBackgroundColor
    }
}
