/*
 * Horizontal row of equal-width percent buttons, created from the test_view_name_b count
 * attribute. The index currentClickPos is 0 when nothing is selected, and 1..count picks the
 * button labelled with that fraction of 100. Clicks, setPercent and cleanPercent all change the
 * index, repaint through updateIteUI and can report getCurrentPercent to the OnChangeListener.
 * Buttons are built only when attributes are present, so a view created in code alone has no
 * buttons and always reports 0.
 */
package com.dravera.ex.widget.percent_slide

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.valdanix.meet.textview.MeetTextView
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil

class PercentSlide2 : LinearLayout {

    /**
     * 0 means no selection, and n selects childViews[n - 1].
     */
    private var currentClickPos = 0
    /**
     * Holds only the percent buttons, not the spacer views between them, so its size equals the
     * count.
     */
    private val childViews = mutableListOf<MeetTextView>()
    private var listener: OnChangeListener? = null
    private var currentIsLight = true

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews(context, attrs)
    }

    fun setChangeListener(changeListener: OnChangeListener) {
        listener = changeListener
    }

    private fun initViews(context: Context, attrs: AttributeSet?) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        if (attrs != null) {
            val typeArray = context.obtainStyledAttributes(attrs, R.styleable.PercentSlide2)
            // Example: a count of 4 gives buttons labelled 25, 50, 75 and 100 percent, formatted
            // through StringUtil.
            var count = typeArray.getInt(R.styleable.PercentSlide2_test_view_name_b, 0)

            // The text size attribute is read in pixels with a 12dp default, converted back to dp
            // and then applied as sp.
            val percentTextSize = ScreenUtil.px2dip(
                context,
                typeArray.getDimension(
                    R.styleable.PercentSlide2_cus_percent_text_size,
                    ScreenUtil.dip2px(context, 12f).toFloat()
                )
            )

            if (count > 0) {
                for (i in 1..count) {
                    // create text
                    val child = MeetTextView(context)
                    child.gravity = Gravity.CENTER
                    val percentStr = StringUtil.getInstance()
                            .formatDecimalToString(StringUtil.getInstance().divide(100.0, count.toDouble()) * i, 2)
                    child.setText(context.getString(R.string.placeholder_percent, percentStr))
                    child.setTextSize(TypedValue.COMPLEX_UNIT_SP, percentTextSize)
                    addView(child)

                    val lp = LayoutParams(0, LayoutParams.MATCH_PARENT)
                    lp.weight = 1f
                    child.layoutParams = lp

                    childViews.add(child) // cache child view
                    // Passes the 1-based index i, which matches currentClickPos.
                    child.setOnClickListener { onChildViewClick(i, true) }

                    // A 4dp-wide spacer goes between buttons but not after the last one.
                    if (i < count) {
                        val split = View(context)
                        val splitParams = LayoutParams(com.dravera.ex.tools.utils.ScreenUtil.dpToPx(context, 4f), 1)
                        split.layoutParams = splitParams
                        addView(split)
                    }
                }
            }
            typeArray.recycle()
        }

        updateIteUI()
        // currentClickPos is still 0, so this toggles to 0 and reports 0.0 to a listener, though
        // during construction no listener is set yet.
        onChildViewClick(0, true)
    }


    /**
     * Clicking the selected button clears the selection back to 0; any other position becomes the
     * selection.
     */
    private fun onChildViewClick(clickPos: Int, needCallBack: Boolean) {
        currentClickPos = if (currentClickPos == clickPos) {
            0
        } else {
            clickPos
        }

        updateIteUI()
        if(needCallBack) {
            listener?.run {
                onChange(getCurrentPercent())
            }
        }
    }

    fun getCurrentPercent(): Double {
        return if (childViews.isNotEmpty()) {
            // Example: 4 buttons at position 3 give 100.0 / 4 * 3 = 75.0.
            100.0 / (childViews.size) * (currentClickPos)
        } else {
            0.0
        }
    }

    /**
     * Only currentIsLight affects the repaint; it switches the button fill between the light and
     * dark input colors.
     */
    fun reloadTheme(isLight: Boolean) {
        var normalBgColor = ContextCompat.getColor(
            App.getContext(), if (isLight) R.color.bic_text_color_light else
                R.color.bic_text_color_dark
        )
        var textNormalColor = ContextCompat.getColor(
            App.getContext(), if (isLight) R.color.bic_input_bg_color_light else
                R.color.bic_input_bg_color_dark
        )
        currentIsLight = isLight
        updateIteUI()
    }

    fun cleanPercent() {
        cleanPercent(true)
    }
    /**
     * Resets to no selection; passing false updates the UI without notifying the listener.
     */
    fun cleanPercent(needCallBack: Boolean) {
        onChildViewClick(0, needCallBack)
    }

    fun setPercent(percent: Double) {
        setPercent(percent, true)
    }
    fun setPercent(percent: Double, needCallBack: Boolean) {
        // Rounds down to a button: with 4 buttons, 60 gives 2 (50 percent) and 100 gives 4. Values
        // that map outside 0..size are ignored, and unlike a click this never toggles.
        var clickPos = (childViews.size * (percent / 100)).toInt()
        if (clickPos <= childViews.size && clickPos >= 0) {
            currentClickPos = clickPos
            updateIteUI()
            if(needCallBack) {
                listener?.run {
                    onChange(getCurrentPercent())
                }
            }
        }
    }

    private fun updateIteUI() {
        val radius = com.dravera.ex.tools.utils.ScreenUtil.dpToPx(context, 4f).toFloat()
        for (i in 0 until childViews.size) {
            // Button i is highlighted only when currentClickPos is i + 1, so position 0 highlights
            // none.
            var isSelect = currentClickPos == (i + 1)
            val child = childViews[i]
            child.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (isSelect) R.color.bic_color else R.color.new_gray
                )
            )
            // Every button gets a fill that depends on the theme and 4dp corners, and only the
            // selected one also gets bic_color as the second color.
            ShapeUtil.getInstance().setFillViewRadio(
                context,
                child,
                if (currentIsLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark,
                if (isSelect) {
                    R.color.bic_color
                } else {
                    null
                },
                radius
            )
        }
    }

    interface OnChangeListener {
        fun onChange(percent: Double)
    }
}
