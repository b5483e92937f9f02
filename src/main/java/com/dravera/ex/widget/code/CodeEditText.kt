/*
 * Keeps the text in the EditText as usual but never shows it: the text is transparent, the cursor
 * hidden and the background removed, and onDraw paints only boxes and digits. The box count comes
 * from the maxLength filter, which also limits input, and onSelectionChanged pins the caret to the
 * end, so digits are added or removed only there.
 */
package com.dravera.ex.widget.code

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.dravera.ex.R

/**
 * A verification code field drawn as one box per digit (maxLength boxes, 6 when unset): each typed
 * digit sits centred in its box, and the box for the next digit takes the selected border colour.
 */
class CodeEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var codeCount = 6
    private var bgColor = Color.TRANSPARENT
    private var borderColor = Color.GRAY
    private var selectBorderColor = Color.GRAY
    private var borderWidth: Float
    private var borderRadius: Float
    private var itemWidth: Float

    init {
        val density = resources.displayMetrics.density
        val array = context.obtainStyledAttributes(attrs, R.styleable.CodeEditText)
        bgColor = array.getColor(R.styleable.CodeEditText_code_bg_color, bgColor)
        borderColor = array.getColor(R.styleable.CodeEditText_code_border_color, borderColor)
        // Read before setTextColor below makes the text transparent, so this default and the digit
        // colour both take the visible text colour.
        selectBorderColor = array.getColor(R.styleable.CodeEditText_code_border_select_color, currentTextColor)
        borderWidth = array.getDimension(R.styleable.CodeEditText_code_border_width, density)
        borderRadius = array.getDimension(R.styleable.CodeEditText_code_border_radius, 6 * density)
        itemWidth = array.getDimension(R.styleable.CodeEditText_code_item_width, 44 * density)
        textPaint.color = array.getColor(R.styleable.CodeEditText_code_content_color, currentTextColor)
        textPaint.textSize = array.getDimension(R.styleable.CodeEditText_code_content_size, textSize)
        array.recycle()
        val maxLength = filters.filterIsInstance<InputFilter.LengthFilter>().firstOrNull()?.max ?: -1
        // Without a maxLength, the whole filter array is replaced by one limit of codeCount, which
        // is 6 by default.
        if (maxLength > 0) codeCount = maxLength else filters = arrayOf(InputFilter.LengthFilter(codeCount))
        textPaint.textAlign = Paint.Align.CENTER
        isCursorVisible = false
        setTextColor(Color.TRANSPARENT)
        background = null
    }

    fun setCodeBgColor(color: Int) {
        bgColor = color
        invalidate()
    }

    fun setCodeTextColor(color: Int) {
        textPaint.color = color
        invalidate()
    }

    fun setDefaultBorderColor(color: Int) {
        borderColor = color
        invalidate()
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        // The caret always stays after the last digit.
        val length = text?.length ?: 0
        // setSelection re-enters this method with the caret at the end, and that call reaches
        // super.
        if (selStart != length || selEnd != length) setSelection(length) else super.onSelectionChanged(selStart, selEnd)
    }

    override fun onDraw(canvas: Canvas) {
        // super.onDraw is never called, so the field's own text and hint are not painted.
        val content = text?.toString() ?: ""
        // Boxes are itemWidth wide unless the view is too narrow; spare width becomes equal gaps,
        // so the first box starts at 0 and the last ends at the right edge; e.g. width 300 with 6
        // boxes of 44 gives gaps of (300 − 264) / 5 = 7.2.
        val box = minOf(itemWidth, width.toFloat() / codeCount)
        val gap = if (codeCount > 1) (width - box * codeCount) / (codeCount - 1) else 0f
        // Centred vertically; padding plays no part in where the boxes go.
        val top = (height - box) / 2f
        boxPaint.strokeWidth = borderWidth
        for (i in 0 until codeCount) {
            val left = i * (box + gap)
            // Inset by half the stroke so the border lies inside the box.
            rect.set(left + borderWidth / 2, top + borderWidth / 2, left + box - borderWidth / 2, top + box - borderWidth / 2)
            boxPaint.style = Paint.Style.FILL
            boxPaint.color = bgColor
            canvas.drawRoundRect(rect, borderRadius, borderRadius, boxPaint)
            boxPaint.style = Paint.Style.STROKE
            // Only while focused, the box the next digit will fill is highlighted; once every box
            // is full, none is.
            boxPaint.color = if (i == content.length && isFocused) selectBorderColor else borderColor
            canvas.drawRoundRect(rect, borderRadius, borderRadius, boxPaint)
            if (i < content.length) {
                // Shifts the baseline so the glyph's ascent and descent are centred on the box.
                val baseline = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2
                canvas.drawText(content[i].toString(), rect.centerX(), baseline, textPaint)
            }
        }
    }
}
