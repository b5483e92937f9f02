/*
 * Banner indicator that shows a "current/total" page counter as text instead of dots. onMeasure
 * sizes the view to the counter string and the paint's font height. onDraw centres the counter and
 * draws the current number in the selected colour and the "/total" part in the normal colour.
 */
package com.dravera.ex.index.guide

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.ice.work.lib.utils.ScreenUtil
import com.youth.banner.indicator.BaseIndicator

/**
 * 功能：主页引导 顶层Banner 指示器 1/5 样式
 */
class HomeBannerIndicator : BaseIndicator {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initBannerIndicator()
    }

    private fun initBannerIndicator() {
        // Text size is 10dp converted to pixels, so the counter scales with screen density.
        mPaint.textSize = ScreenUtil.dip2px(context, 10f).toFloat()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The measured string has four spaces between the two parts that onDraw never draws, so
        // the view is wider than the drawn text. For example, page 0 of 5 measures "1    /5" but
        // draws "1/5".
        val indicatorStr =
            "${config.currentPosition + 1}" + "    " + "/${config.indicatorSize}"
        val indicatorWidth = mPaint.measureText(indicatorStr)
        val metrics = mPaint.fontMetrics
        // Height runs from the font's top to its bottom extent, which fits any glyph in the font.
        val indicatorHeight = metrics.bottom - metrics.top
        setMeasuredDimension(indicatorWidth.toInt(), indicatorHeight.toInt())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // at
        val currentStr = "${config.currentPosition + 1}"
        // count
        val countStr = "/${config.indicatorSize}"
        // 当前item width
        val currentWidth = mPaint.measureText(currentStr)
        val countWidth = mPaint.measureText(countStr)
        val indicatorWidth = currentWidth + countWidth
        val metrics = mPaint.fontMetrics
        // fontMetrics.top is negative, so subtracting bottom and top and halving gives a baseline
        // that centres the text box vertically in the view.
        val currentY = (height - metrics.bottom - metrics.top) / 2f
        // Horizontal start that centres the combined width of both parts. The count part is drawn
        // right after the current part at currentX + currentWidth.
        val currentX = (width - indicatorWidth) / 2f
        // 画 当前/合计 文字
        mPaint.color = config.selectedColor
        canvas.drawText(currentStr, currentX, currentY, mPaint)
        mPaint.color = config.normalColor
        canvas.drawText(countStr, currentX + currentWidth, currentY, mPaint)
    }
}
