/*
 * Binds a list of indicator parameters to rows where the user toggles a checkbox and edits an
 * integer value by typing or with plus and minus buttons. Each edit is written straight into the
 * row's IndicatorDetailData, so the bound objects always hold the current state. Theme colors are
 * resolved once at construction, while checkbox and button icons follow getCurThemeIsLight at bind
 * time. DetailSettingListener decides only whether the checkbox and color swatch are shown.
 */
package com.dravera.ex.index.kline.indicator_setting

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.valdanix.meet.edittext.MeetEditTextView
import com.valdanix.meet.util.ShapeUtil

class IndicatorDetailSettingAdapter(
    private val indicatorContext: Context,
    isLight: Boolean,
    indicatorList: List<IndicatorDetailDataWarper>,
    val listener: DetailSettingListener
) : BaseRecyclerViewAdapter<IndicatorDetailDataWarper, IndicatorDetailSettingAdapter.ViewHolder>(
    indicatorContext,
    indicatorList,
    isLight
) {

    /**
     * Input box background, picked from the isLight flag passed to the constructor.
     */
    private val etParentColor: Int =
        ContextCompat.getColor(
            indicatorContext,
            if (isLight) R.color.bic_btn_disable_bg_color_light else R.color.bic_btn_disable_bg_color_dark
        )
    /**
     * Text color for the label and input, handed to each ViewHolder when it is created.
     */
    private val tvShowColor: Int =
        ContextCompat.getColor(
            indicatorContext,
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_kline_setting_indicator_detail
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view, tvShowColor)
    }

    override fun setItemData(holder: ViewHolder, dataWarrper: IndicatorDetailDataWarper, position: Int) {
        // Reset to hidden first because holders are recycled, so a view made visible for another
        // row does not stay shown.
        holder.ivCheck?.visibility = View.GONE
        holder.vColor?.visibility = View.GONE
        if(listener.needShowCheck()){
            holder.ivCheck?.visibility= View.VISIBLE
            holder.vColor?.visibility= View.VISIBLE
        }

        val data = dataWarrper.data

        // Fills the swatch with the wrapper's color.
        ShapeUtil.getInstance().setFillViewHalfRadio2(indicatorContext, holder.vColor, dataWarrper.color)
        holder.tvLabText?.text = indicatorContext.getString(data.name)
        ShapeUtil.getInstance()
            .setViewHalfRadioDrawable2(indicatorContext, holder.llInput, borderColor = null, fillColor = etParentColor)

        //checkbox
        holder.ivCheck?.setImageResource(
            if (data.checkSelf) {
                R.mipmap.icon_checkbox_square_select
            } else if (getCurThemeIsLight()) {
                R.mipmap.icon_checkbox_square_normal_light
            } else {
                R.mipmap.icon_checkbox_square_normal_dark
            }
        )

        holder.ivAdd?.setImageResource(if (getCurThemeIsLight()) R.mipmap.icon_plus2_light else R.mipmap.icon_plus2_dark)
        holder.ivMinus?.setImageResource(if (getCurThemeIsLight()) R.mipmap.icon_reduce2_light else R.mipmap.icon_reduce2_dark)

        // A missing or non-numeric value counts as 0, so plus on "abc" gives "1". setText then
        // fires the watcher below, which checks the row.
        holder.ivAdd?.setOnClickListener {
            //add
            val cnt = (data.value.toIntOrNull() ?: 0) + 1
            data.value = "$cnt"
            holder.etInputNum?.setText(data.value)
        }

        // Minus stops at 1: "2" becomes "1", but "1", "0" or an empty value stay unchanged.
        holder.ivMinus?.setOnClickListener {
            //减 最小 1
            val cnt = (data.value.toIntOrNull() ?: 0)
            if (cnt > 1) {
                data.value = "${cnt - 1}"
                holder.etInputNum?.setText(data.value)
            }
        }

        // Toggles only the flag and its icon and leaves the value text as it is.
        holder.ivCheck?.setOnClickListener {
            //check
            data.checkSelf = !data.checkSelf
            holder.ivCheck?.setImageResource(
                if (data.checkSelf) {
                    R.mipmap.icon_checkbox_square_select
                } else if (getCurThemeIsLight()) {
                    R.mipmap.icon_checkbox_square_normal_light
                } else {
                    R.mipmap.icon_checkbox_square_normal_dark
                }
            )
        }

        // drop the watcher bound to this recycled holder before refilling it
        holder.etInputNum?.removeTextChangedListener(holder.etInputNum?.tag as? TextWatcher)
        // Filling the text before the new watcher is attached keeps binding from running the
        // auto-check logic.
        holder.etInputNum?.setText(data.value)

        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null sequence is treated as empty input.
                val input = s?.toString() ?: ""
                //自动选中
                if (TextUtils.isEmpty(input)) {
                    // Clearing the field stores an empty value and unchecks the row.
                    data.value = ""
                    data.checkSelf = false
                    holder.ivCheck?.setImageResource(
                        if (getCurThemeIsLight()) {
                            R.mipmap.icon_checkbox_square_normal_light
                        } else {
                            R.mipmap.icon_checkbox_square_normal_dark
                        }
                    )
                } else {
                    val inputInt = input.toIntOrNull()
                    // Zero, or text that doesn't parse, such as a number too large for Int, is
                    // replaced with "1". Any other input is stored as typed. Either way the row
                    // ends up checked.
                    if (inputInt == null || inputInt == 0) {
                        data.value = "1"
                        holder.etInputNum?.setText("1")
                    } else {
                        data.value = input
                    }
                    data.checkSelf = true
                    holder.ivCheck?.setImageResource(R.mipmap.icon_checkbox_square_select)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        }
        holder.etInputNum?.addTextChangedListener(textWatcher)
        // The watcher is kept in the view's tag so the next bind of this holder can remove it.
        holder.etInputNum?.tag = textWatcher
    }

    /**
     * Lets the host decide whether rows show the checkbox and color swatch.
     */
    interface DetailSettingListener {
        fun needShowCheck():Boolean
    }

    /**
     * Looks up the row views once. Each may be null if the layout lacks that id, which is why the
     * adapter uses safe calls throughout.
     */
    class ViewHolder(view: View, tvColor: Int) : BaseViewHolder(view) {

        val ivCheck: ImageView? = view.findViewById(R.id.iv_select)
        val vColor: View? = view.findViewById(R.id.v_color)
        val tvLabText: TextView? = view.findViewById(R.id.tv_lab_text)
        val llInput: LinearLayout? = view.findViewById(R.id.ll_detail_input)

        val ivMinus: ImageView? = view.findViewById(R.id.iv_detail_minus)
        val ivAdd: ImageView? = view.findViewById(R.id.iv_detail_add)
        val etInputNum: MeetEditTextView? = view.findViewById(R.id.et_detail_input)

        init {
            tvLabText?.setTextColor(tvColor)
            etInputNum?.setTextColor(tvColor)
        }

    }
}
