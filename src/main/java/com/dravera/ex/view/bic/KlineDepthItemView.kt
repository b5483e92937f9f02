package com.dravera.ex.view.bic

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.ice.work.lib.R
import com.ice.work.lib.utils.ScreenUtil

/**
 * One row of the K-line page's depth list: the bid on the left half (amount, then price) and the
 * ask on the right half (price, then amount). Each side's share (0 to 1) is drawn as a bar
 * growing outwards from the middle.
 */
class KlineDepthItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val amountPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val buyPricePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val sellPricePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val buyBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val sellBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var buyAmount = ""
    private var buyPrice = ""
    private var buyPercent = 0.0
    private var sellAmount = ""
    private var sellPrice = ""
    private var sellPercent = 0.0

    init {
        val textSize = ScreenUtil.sp2px(context, 11f).toFloat()
        amountPaint.textSize = textSize
        buyPricePaint.textSize = textSize
        sellPricePaint.textSize = textSize
        buyPricePaint.color = ContextCompat.getColor(context, R.color.ups_main)
        sellPricePaint.color = ContextCompat.getColor(context, R.color.downs_main)
        buyBgPaint.color = ContextCompat.getColor(context, R.color.c_green_l)
        sellBgPaint.color = ContextCompat.getColor(context, R.color.c_red_l)
    }

    /**
     * The colour of both amounts; the caller redraws the row afterwards.
     */
    fun setAmountTextColorNoInvalidate(color: Int) {
        amountPaint.color = color
    }

    fun setItemData(
        buyAmount: String, buyPrice: String, buyPercent: Double,
        sellAmount: String, sellPrice: String, sellPercent: Double,
    ) {
        this.buyAmount = buyAmount
        this.buyPrice = buyPrice
        this.buyPercent = buyPercent.coerceIn(0.0, 1.0)
        this.sellAmount = sellAmount
        this.sellPrice = sellPrice
        this.sellPercent = sellPercent.coerceIn(0.0, 1.0)
        invalidate()
    }

    /**
     * An empty row: "--" on both sides and no bars.
     */
    fun ofNull() {
        setItemData("--", "--", 0.0, "--", "--", 0.0)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = width / 2f
        val h = height.toFloat()
        canvas.drawRect(half - (half * buyPercent).toFloat(), 0f, half, h, buyBgPaint)
        canvas.drawRect(half, 0f, half + (half * sellPercent).toFloat(), h, sellBgPaint)
        val baseline = h / 2f - (amountPaint.descent() + amountPaint.ascent()) / 2f
        val inner = ScreenUtil.dip2px(context, 4f).toFloat()
        canvas.drawText(buyAmount, 0f, baseline, amountPaint)
        canvas.drawText(buyPrice, half - inner - buyPricePaint.measureText(buyPrice), baseline, buyPricePaint)
        canvas.drawText(sellPrice, half + inner, baseline, sellPricePaint)
        canvas.drawText(sellAmount, width - amountPaint.measureText(sellAmount), baseline, amountPaint)
    }
}
