package com.dravera.ex.view.bic

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.dravera.ex.R

/**
 * A line along the view's longer side, through its middle: solid (line_type 0) or dashed
 * (line_type 1), in line_color or the colour given to setColor.
 */
class LineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val path = Path()

    init {
        var dashed = false
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.LineView)
            paint.color = array.getColor(R.styleable.LineView_line_color, paint.color)
            dashed = array.getInt(R.styleable.LineView_line_type, 0) == 1
            array.recycle()
        }
        if (dashed) {
            val dash = 4 * resources.displayMetrics.density
            paint.pathEffect = DashPathEffect(floatArrayOf(dash, dash), 0f)
        }
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        path.reset()
        if (width >= height) {
            paint.strokeWidth = height.toFloat()
            path.moveTo(0f, height / 2f)
            path.lineTo(width.toFloat(), height / 2f)
        } else {
            paint.strokeWidth = width.toFloat()
            path.moveTo(width / 2f, 0f)
            path.lineTo(width / 2f, height.toFloat())
        }
        canvas.drawPath(path, paint)
    }
}
