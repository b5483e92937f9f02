/*
 * Renders the WR sub-chart as one line from the previous item's R to each item's R, plus a label
 * with the period and the current value. Both range methods return R, so R alone decides the
 * view's range. Nothing is drawn while DataHelper.wr is 0.
 */
package com.dravera.klinelib.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dravera.klinelib.BaseKLineView;
import com.dravera.klinelib.ChildView;
import com.dravera.klinelib.DataHelper;

import unnamed.IndicatorRenderer;
import unnamed.PlainValueFormatter;
import unnamed.ValueFormatter;
import unnamed.WrData;

/**
 * WR 副图：一条 %R 线（周期 DataHelper.wr）。
 */
public class WrDraw implements IndicatorRenderer {
    public final Paint rPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final PlainValueFormatter formatter = new PlainValueFormatter();

    @Override
    public float getMax(Object dataItem) {
        // Max and min are the same single value, so the range over all items comes from R only.
        return ((WrData) dataItem).getR();
    }

    @Override
    public float getMin(Object dataItem) {
        return ((WrData) dataItem).getR();
    }

    @Override
    public void drawLine(Object prevDataItem, Object currentDataItem, float prevX, float currentX, Canvas canvas, BaseKLineView view, int position) {
        WrData prev = (WrData) prevDataItem;
        WrData current = (WrData) currentDataItem;
        // A segment needs two distinct items; a first item passed with itself draws nothing.
        if (prev == null || current == null || prev == current || DataHelper.wr == 0) {
            return;
        }
        view.drawChildLine(canvas, rPaint, ChildView.WR, prevX, prev.getR(), currentX, current.getR());
    }

    @Override
    public void drawLabel(Canvas canvas, BaseKLineView view, int position, float startX, float y) {
        WrData data = (WrData) view.getItem(position);
        if (data == null || DataHelper.wr == 0) {
            return;
        }
        String text = "WR(" + DataHelper.wr + ")  ";
        canvas.drawText(text, startX, y, view.getTextPaint());
        // The value is formatted by view.formatValue with 2, not by this class's formatter, and is
        // placed right after the measured header.
        canvas.drawText("WR:" + view.formatValue(2, data.getR()), startX + view.getTextPaint().measureText(text), y, rPaint);
    }

    @Override
    public ValueFormatter getFormatter() {
        // This formatter is handed to the view, but the label itself does not use it.
        return formatter;
    }

    public void setTextSize(float size) {
        rPaint.setTextSize(size);
    }

    public void setStrokeWidth(float width) {
        rPaint.setStrokeWidth(width);
    }
}
