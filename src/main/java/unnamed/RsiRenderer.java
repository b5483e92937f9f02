/*
 * Draws three RSI line series and a legend row, each with its own Paint, after casting items to
 * RsiData. Unlike KDJ, the value range is read from the item's stored max and min instead of being
 * computed from the three lines. A segment needs both of its endpoints non-zero. Legend entries
 * also depend on the per-line periods in DataHelper, but the lines do not.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dravera.klinelib.BaseKLineView;
import com.dravera.klinelib.ChildView;
import com.dravera.klinelib.DataHelper;

public class RsiRenderer implements IndicatorRenderer {
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG. Each paint serves both a line and its legend text.
     */
    public final Paint rsi1Paint = new Paint(1);
    public final Paint rsi2Paint = new Paint(1);
    public final Paint rsi3Paint = new Paint(1);

    public RsiRenderer() {
    }

    @Override
    public float getMax(Object dataItem) {
        return this.getMax((RsiData)dataItem);
    }

    @Override
    public float getMin(Object dataItem) {
        return this.getMin((RsiData)dataItem);
    }

    /**
     * Returns whatever max the data source stored, even if it differs from the largest of the
     * three RSI values.
     */
    public float getMax(RsiData data) {
        return data.getRsiMax();
    }

    public float getMin(RsiData data) {
        return data.getRsiMin();
    }

    @Override
    public void drawLine(Object prevDataItem, Object currentDataItem, float prevX, float currentX, Canvas canvas, BaseKLineView view, int position) {
        this.drawRsiLines((RsiData)prevDataItem, (RsiData)currentDataItem, prevX, currentX, canvas, view, position);
    }

    public void drawRsiLines(RsiData prevData, RsiData currentData, float prevX, float currentX, Canvas canvas, BaseKLineView view, int position) {
        // A null neighbour on either side means no segment is drawn for any of the three lines.
        if(prevData != null && currentData != null) {
            float prev1 = prevData.getRsi1();
            float current1 = currentData.getRsi1();
            // A zero at either end leaves a gap. For example, prev 0 with current 55 draws
            // nothing, and so does prev 55 with current 0.
            if(prev1 != 0.0F && current1 != 0.0F) {
                view.drawChildLine(canvas, this.rsi1Paint, ChildView.RSI, prevX, prev1, currentX, current1);
            }

            float prev2 = prevData.getRsi2();
            float current2 = currentData.getRsi2();
            if(prev2 != 0.0F && current2 != 0.0F) {
                view.drawChildLine(canvas, this.rsi2Paint, ChildView.RSI, prevX, prev2, currentX, current2);
            }

            float prev3 = prevData.getRsi3();
            float current3 = currentData.getRsi3();
            if(prev3 != 0.0F && current3 != 0.0F) {
                view.drawChildLine(canvas, this.rsi3Paint, ChildView.RSI, prevX, prev3, currentX, current3);
            }

        }
    }

    @Override
    public void drawLabel(Canvas canvas, BaseKLineView view, int position, float startX, float y) {
        // A null item passes the cast, and the null check then skips the whole legend.
        Object dataItem = view.getItem(position);
        RsiData rsiData = (RsiData)dataItem;
        if(rsiData != null) {
            float x = startX;
            float rsi1 = rsiData.getRsi1();
            // A zero period hides this legend entry even when its value is non-zero; the lines are
            // not gated this way.
            int rsi1Parm = DataHelper.rsi1;
            if(rsi1 != 0.0F && rsi1Parm != 0) {
                // A period of 6 gives "RSI6:", then the value formatted with 2 passed to the view,
                // then three spaces.
                String text = "RSI" + rsi1Parm + ":" + view.formatValue(2, rsi1) + "   ";
                canvas.drawText(text, x, y, this.rsi1Paint);
                // x moves by the drawn width in this paint, so the next entry starts right after
                // it.
                x += this.rsi1Paint.measureText(text);
            }

            float rsi2 = rsiData.getRsi2();
            int rsi2Parm = DataHelper.rsi2;
            if(rsi2 != 0.0F && rsi2Parm != 0) {
                String text = "RSI" + rsi2Parm + ":" + view.formatValue(2, rsi2) + "   ";
                canvas.drawText(text, x, y, this.rsi2Paint);
                x += this.rsi2Paint.measureText(text);
            }

            float rsi3 = rsiData.getRsi3();
            int rsi3Parm = DataHelper.rsi3;
            if(rsi3 != 0.0F && rsi3Parm != 0) {
                String text = "RSI" + rsi3Parm + ":" + view.formatValue(2, rsi3) + "   ";
                // This is the last entry, so x is not advanced.
                canvas.drawText(text, x, y, this.rsi3Paint);
            }

        }
    }

    @Override
    public ValueFormatter getFormatter() {
        // Each call creates a new PlainValueFormatter.
        return new PlainValueFormatter();
    }

    public void setRsi1Color(int color) {
        this.rsi1Paint.setColor(color);
    }

    public void setRsi2Color(int color) {
        this.rsi2Paint.setColor(color);
    }

    public void setRsi3Color(int color) {
        this.rsi3Paint.setColor(color);
    }

    /**
     * Text size affects legend text and stroke width affects line segments, because the same three
     * paints draw both.
     */
    public void setTextSize(float size) {
        this.rsi1Paint.setTextSize(size);
        this.rsi2Paint.setTextSize(size);
        this.rsi3Paint.setTextSize(size);
    }

    public void setStrokeWidth(float width) {
        this.rsi1Paint.setStrokeWidth(width);
        this.rsi2Paint.setStrokeWidth(width);
        this.rsi3Paint.setStrokeWidth(width);
    }
}
