/*
 * Renders the volume sub-chart: up or down colored bars standing on the bottom of the child area,
 * two moving-average lines, and a label. getMin is always 0, so the scale starts at zero, and the
 * view supplies the area through getChildRect and the value-to-y mapping through getChildY. An
 * average whose period in DataHelper.volMa1 or volMa2 is 0 is neither drawn nor labelled.
 */
package com.dravera.klinelib.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.dravera.klinelib.BaseKLineView;
import com.dravera.klinelib.ChildView;
import com.dravera.klinelib.DataHelper;

import unnamed.IndicatorRenderer;
import unnamed.PrecisionFormatter;
import unnamed.ValueFormatter;
import unnamed.VolumeData;

/**
 * 成交量副图：涨跌着色的量柱与两条量均线（DataHelper.volMa1 / volMa2）。
 */
public class VolumeDraw implements IndicatorRenderer {
    public final Paint upPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint downPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ma1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ma2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final PrecisionFormatter formatter = new PrecisionFormatter();
    public float barWidth;

    public VolumeDraw(float barWidth) {
        this.barWidth = barWidth;
    }

    @Override
    public float getMax(Object dataItem) {
        VolumeData data = (VolumeData) dataItem;
        // The top of the range is the largest of the volume and both averages, so the lines stay
        // inside the area.
        return Math.max(data.getVolume(), Math.max(data.getVolMa1(), data.getVolMa2()));
    }

    @Override
    public float getMin(Object dataItem) {
        // The range is fixed at zero so every bar grows from the bottom of the area and bar
        // heights stay comparable.
        return 0;
    }

    @Override
    public void drawLine(Object prevDataItem, Object currentDataItem, float prevX, float currentX, Canvas canvas, BaseKLineView view, int position) {
        VolumeData prev = (VolumeData) prevDataItem;
        VolumeData current = (VolumeData) currentDataItem;
        RectF rect = view.getChildRect(ChildView.VOL);
        // Without the child rectangle there is no bottom edge to draw the bar down to.
        if (current == null || rect == null) {
            return;
        }
        float top = view.getChildY(ChildView.VOL, current.getVolume());
        // The color follows the candle, and a close equal to the open counts as rising.
        Paint paint = current.getClosePrice() >= current.getOpenPrice() ? upPaint : downPaint;
        // The bar runs from the volume's y down to rect.bottom, centered on currentX; for example,
        // barWidth 6 at x 100 covers 97 to 103.
        canvas.drawRect(currentX - barWidth / 2, top, currentX + barWidth / 2, rect.bottom, paint);
        if (prev != null && prev != current) {
            // A zero average on the previous item gives no segment, so a line only starts from an
            // item that has a value.
            if (DataHelper.volMa1 != 0 && prev.getVolMa1() != 0) {
                view.drawChildLine(canvas, ma1Paint, ChildView.VOL, prevX, prev.getVolMa1(), currentX, current.getVolMa1());
            }
            if (DataHelper.volMa2 != 0 && prev.getVolMa2() != 0) {
                view.drawChildLine(canvas, ma2Paint, ChildView.VOL, prevX, prev.getVolMa2(), currentX, current.getVolMa2());
            }
        }
    }

    @Override
    public void drawLabel(Canvas canvas, BaseKLineView view, int position, float startX, float y) {
        VolumeData data = (VolumeData) view.getItem(position);
        if (data == null) {
            return;
        }
        float x = startX;
        String text = "VOL:" + formatter.format(data.getVolume()) + "  ";
        canvas.drawText(text, x, y, view.getTextPaint());
        x += view.getTextPaint().measureText(text);
        // This is the same test as for the line. A skipped average leaves no gap, because x only
        // advances after something has been drawn.
        if (DataHelper.volMa1 != 0 && data.getVolMa1() != 0) {
            text = "MA" + DataHelper.volMa1 + ":" + formatter.format(data.getVolMa1()) + "  ";
            canvas.drawText(text, x, y, ma1Paint);
            x += ma1Paint.measureText(text);
        }
        if (DataHelper.volMa2 != 0 && data.getVolMa2() != 0) {
            // This is the last segment, so it has no trailing spaces and x is not advanced.
            text = "MA" + DataHelper.volMa2 + ":" + formatter.format(data.getVolMa2());
            canvas.drawText(text, x, y, ma2Paint);
        }
    }

    @Override
    public ValueFormatter getFormatter() {
        return formatter;
    }

    public void setTextSize(float size) {
        // Only the average paints are set; the bar paints draw no text.
        ma1Paint.setTextSize(size);
        ma2Paint.setTextSize(size);
    }

    public void setStrokeWidth(float width) {
        // Bars use barWidth, so the stroke width only matters for the two lines.
        ma1Paint.setStrokeWidth(width);
        ma2Paint.setStrokeWidth(width);
    }
}
