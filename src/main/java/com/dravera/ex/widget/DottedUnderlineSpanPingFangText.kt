/*
 * Draws a dashed underline under every laid-out line of text, before the text itself, and
 * changeOpenDotted turns it on or off. The paint is built once in the constructor as a 2 px grey
 * stroke with 10 px dashes and 5 px gaps.
 */
package com.dravera.ex.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.valdanix.meet.textview.MeetTextView

class DottedUnderlineSpanPingFangText : MeetTextView {
    /**
     * Both shorter constructors chain here, passing null attributes and -1, so the paint is always
     * created.
     */
    constructor(context: Context, attributes: AttributeSet?, defStyleAttr: Int) : super(context, attributes, defStyleAttr) {
        initPaint(context)
    }

    constructor(context: Context) :this(context,null)
    constructor(context: Context, attributes: AttributeSet?) :this(context,attributes,-1)

    private var currentPaint: Paint? = null
    /**
     * The underline is shown by default.
     */
    private var openDotted = true

    /**
     * invalidate is needed so that onDraw runs again and adds or removes the dashes.
     */
    fun changeOpenDotted(isOpen:Boolean){
        openDotted = isOpen
        invalidate()
    }

    private fun initPaint(context: Context) {
        currentPaint = Paint().apply {
            style = Paint.Style.STROKE
            color = ContextCompat.getColor(context, R.color.new_gray)
            isAntiAlias = true
            strokeWidth = 2f
            pathEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f)
        }
    }

    /**
     * Both rects are reused on every draw, so onDraw allocates nothing per line.
     */
    private val textRect: RectF = RectF()

    private val textBounds = Rect()

    /**
     * The dashes are drawn before super.onDraw so the text paints over them. For each line,
     * getLineBounds returns the baseline in view coordinates, and the dash runs 5 px below it; a
     * baseline of 40 gives a line at y = 45.
     */
    override fun onDraw(canvas: Canvas) {
        if(openDotted){
            for (i in 0 until lineCount) {
                val baseline = getLineBounds(i, textBounds)
                textRect.left = (layout.getLineLeft(i) + paddingLeft)
                textRect.right = (layout.getLineRight(i) + paddingRight)
                //x轴与虚线高度
                textRect.top = (baseline + paddingTop + 0f)
                textRect.bottom = (baseline + 5f + 0)
                //画虚线
                currentPaint?.let {
                    canvas.drawLine(textRect.left, textRect.bottom, textRect.right, textRect.bottom, it)
                }
            }
        }
        super.onDraw(canvas)
    }
}
