/*
 * Renders the MACD sub-chart one item at a time. The view asks getMax and getMin for the value
 * range, then calls drawLine for each visible item together with its predecessor, and drawLabel
 * for one position. drawLine paints a histogram bar from the zero line to the MACD value and joins
 * DIF and DEA to the previous item's values. drawLabel writes the parameter header and the three
 * values from left to right. Nothing is drawn while any of DataHelper.macdS, macdL or macdP is 0,
 * and the paints' colors are set from outside this class.
 */
package com.dravera.klinelib.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dravera.klinelib.BaseKLineView;
import com.dravera.klinelib.ChildView;
import com.dravera.klinelib.DataHelper;

import unnamed.IndicatorRenderer;
import unnamed.MacdData;
import unnamed.PlainValueFormatter;
import unnamed.ValueFormatter;

/**
 * MACD 副图：柱（正涨色、负跌色）与 DIF、DEA 两线。
 */
public class MacdDraw implements IndicatorRenderer {
    public final Paint upPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint downPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint difPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint deaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint macdPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final PlainValueFormatter formatter = new PlainValueFormatter();
    public float barWidth;

    public MacdDraw(float barWidth) {
        this.barWidth = barWidth;
        // Label values, and whatever the view formats through getFormatter, show four decimal
        // places.
        formatter.setPrecision(4);
    }

    @Override
    public float getMax(Object dataItem) {
        MacdData data = (MacdData) dataItem;
        // The range covers the bar and both lines so that none of them is clipped; the item's
        // getMacdMax is taken into the range too.
        return Math.max(data.getMacdMax(), Math.max(data.getMacd(), Math.max(data.getDif(), data.getDea())));
    }

    @Override
    public float getMin(Object dataItem) {
        MacdData data = (MacdData) dataItem;
        return Math.min(data.getMacdMin(), Math.min(data.getMacd(), Math.min(data.getDif(), data.getDea())));
    }

    @Override
    public void drawLine(Object prevDataItem, Object currentDataItem, float prevX, float currentX, Canvas canvas, BaseKLineView view, int position) {
        MacdData prev = (MacdData) prevDataItem;
        MacdData current = (MacdData) currentDataItem;
        if (current == null || DataHelper.macdS == 0 || DataHelper.macdL == 0 || DataHelper.macdP == 0) {
            return;
        }
        // The bar spans the y of zero and the y of the MACD value. The min and max calls order the
        // two so the rectangle's top is never below its bottom, whether the value is positive or
        // negative.
        float zeroY = view.getChildY(ChildView.MACD, 0);
        float macdY = view.getChildY(ChildView.MACD, current.getMacd());
        // A value of exactly zero counts as rising and takes upPaint.
        Paint paint = current.getMacd() >= 0 ? upPaint : downPaint;
        canvas.drawRect(currentX - barWidth / 2, Math.min(zeroY, macdY), currentX + barWidth / 2, Math.max(zeroY, macdY), paint);
        // Lines need a distinct previous item, so when the same item is passed as both, only the
        // bar is drawn.
        if (prev != null && prev != current) {
            view.drawChildLine(canvas, difPaint, ChildView.MACD, prevX, prev.getDif(), currentX, current.getDif());
            view.drawChildLine(canvas, deaPaint, ChildView.MACD, prevX, prev.getDea(), currentX, current.getDea());
        }
    }

    @Override
    public void drawLabel(Canvas canvas, BaseKLineView view, int position, float startX, float y) {
        MacdData data = (MacdData) view.getItem(position);
        if (data == null || DataHelper.macdS == 0 || DataHelper.macdL == 0 || DataHelper.macdP == 0) {
            return;
        }
        float x = startX;
        // With parameters 12, 26 and 9 the header reads "MACD(12,26,9)  ", and the two trailing
        // spaces separate it from the next value.
        String text = "MACD(" + DataHelper.macdS + "," + DataHelper.macdL + "," + DataHelper.macdP + ")  ";
        canvas.drawText(text, x, y, view.getTextPaint());
        // Each segment starts where the previous one ended, measured with the paint that drew it,
        // because the paints can differ in text size.
        x += view.getTextPaint().measureText(text);
        text = "MACD:" + formatter.format(data.getMacd()) + "  ";
        canvas.drawText(text, x, y, macdPaint);
        x += macdPaint.measureText(text);
        text = "DIF:" + formatter.format(data.getDif()) + "  ";
        canvas.drawText(text, x, y, difPaint);
        x += difPaint.measureText(text);
        text = "DEA:" + formatter.format(data.getDea());
        canvas.drawText(text, x, y, deaPaint);
    }

    @Override
    public ValueFormatter getFormatter() {
        return formatter;
    }

    /**
     * Only the three text paints are set, since the bar paints never draw text.
     */
    public void setTextSize(float size) {
        difPaint.setTextSize(size);
        deaPaint.setTextSize(size);
        macdPaint.setTextSize(size);
    }

    /**
     * Bars take their width from barWidth, so only the two line paints need a stroke width.
     */
    public void setStrokeWidth(float width) {
        difPaint.setStrokeWidth(width);
        deaPaint.setStrokeWidth(width);
    }
}
