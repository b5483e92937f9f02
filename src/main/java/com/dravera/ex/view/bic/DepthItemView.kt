/*
 * Draws one depth row by hand: a background bar anchored to the right edge whose width is a
 * fraction of the view, left text with an optional dot, and right-aligned right text. setAllData,
 * setData and ofNull only store values and invalidate, and onDraw reads them back. Each draw first
 * shrinks both paints until the two strings fit the current width.
 */
package com.dravera.ex.view.bic

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.ice.work.lib.R
import com.ice.work.lib.utils.ScreenUtil

class DepthItemView : View {
    private lateinit var currentContext: Context
    private var leftPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var rightPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bgRect = RectF()
    private var leftStr = "--"
    private var rightStr = "--"
    /**
     * Fraction of the view width covered by the background bar, so 0.3 on a 200 px view covers x
     * from 140 to 200.
     */
    private var currentPercent = 0.0
    private var showDots = false
    private val leftRect = Rect()
    private val rightRect = Rect()

    constructor(context: Context) : super(context) {
        initSelf(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initSelf(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle,
    ) {
        initSelf(context)
    }

    fun setLeftTextColor(@ColorRes color: Int) {
        leftPaint.color = ContextCompat.getColor(currentContext, color)
        invalidate()
    }

    /**
     * all the data from outside,update view
     */
    fun setAllData(dotShow: Boolean, tradeLeft: String, tradeRight: String, percent: Double) {
        showDots = dotShow
        leftStr = tradeLeft
        rightStr = tradeRight
        currentPercent = percent
        invalidate()
    }

    fun setBgColor(@ColorRes color: Int) {
        bgPaint.color = ContextCompat.getColor(currentContext, color)
        invalidate()
    }

    /**
     * Restores the "--" placeholders, an empty bar and no dot.
     */
    fun ofNull() {
        leftStr = "--"
        rightStr = "--"
        currentPercent = 0.0
        showDots = false
        invalidate()
    }

    /**
     * Unlike setAllData, this leaves showDots as it was.
     */
    fun setData(tradeLeft: String, tradeRight: String, percent: Double) {
        leftStr = tradeLeft
        rightStr = tradeRight
        currentPercent = percent
        invalidate()
    }

    private fun initSelf(context: Context) {
        // Must be set before the color setters below, because they resolve colors through
        // currentContext.
        currentContext = context
        setLeftTextColor(R.color.downs_main)
        rightPaint.color = ContextCompat.getColor(context, com.dravera.ex.R.color.new_gray)
        setBgColor(R.color.c_red_l)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //step1,calculate fit text size
        calculateSize(width)
        //step2,draw bg
        val bgWidth = (currentPercent * width).toFloat()
        bgRect.set(width - bgWidth, 0f, width.toFloat(), height.toFloat())
        canvas.drawRect(bgRect, bgPaint)
        //step3,draw left text
        leftPaint.getTextBounds(leftStr, 0, leftStr.length, leftRect)
        val textHeight = leftRect.height()
        // Baseline that vertically centers the left text; the right text reuses it so both sit on
        // one line.
        val centerDiff = height / 2f + textHeight / 2f
        canvas.drawText(leftStr, 0F, centerDiff, leftPaint)
        if (showDots) {
            // The dot is placed 4 dp right of the left text's measured width, at mid-height, with
            // a 2 dp radius, in the left text color.
            canvas.drawCircle(
                leftRect.width().toFloat() + ScreenUtil.dip2px(currentContext, 4F),
                height / 2f,
                ScreenUtil.dip2px(currentContext, 2F).toFloat(),
                leftPaint
            )
        }
        //step4,draw right text, such as 0.31
        rightPaint.getTextBounds(rightStr, 0, rightStr.length, rightRect)
        // Right-aligned with a 2 px inset from the right edge, using the measured width of
        // rightStr.
        canvas.drawText(
            rightStr,
            width - rightRect.width() - 2f,
            centerDiff,
            rightPaint
        )
    }

    /**
     * Starts both paints at 10 sp, then lowers both by 1 px at least once, repeating while left
     * text, "AA" and right text together are wider than width; the measurement uses leftPaint
     * only.
     */
    private fun calculateSize(width: Int) {
        leftPaint.textSize = ScreenUtil.sp2px(currentContext, 10F).toFloat()
        rightPaint.textSize = ScreenUtil.sp2px(currentContext, 10F).toFloat()
        val fitAllLeft = leftStr + "AA" + rightStr
        val rect = Rect()
        do {
            leftPaint.textSize = leftPaint.textSize - 1f
            rightPaint.textSize = rightPaint.textSize - 1f
            leftPaint.getTextBounds(fitAllLeft, 0, fitAllLeft.length, rect)
        } while (rect.width() > width)
    }
}
