/*
 * Draws the KDJ indicator as three line series and a legend row, each with its own Paint. Items
 * arrive as Object and are cast to KdjData, so a non-KdjData item throws ClassCastException.
 * Nothing is drawn while any of the three KDJ parameters in DataHelper is zero. A series is also
 * skipped where its checked value is exactly zero. The colour, text size and stroke width setters
 * change the shared paints, so they affect both lines and legend text on the next draw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dravera.klinelib.BaseKLineView;
import com.dravera.klinelib.ChildView;
import com.dravera.klinelib.DataHelper;

public class KdjRenderer implements IndicatorRenderer {
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths both line and text edges.
     */
    public final Paint kPaint = new Paint(1);
    public final Paint dPaint = new Paint(1);
    public final Paint jPaint = new Paint(1);

    public KdjRenderer() {
    }

    @Override
    public float getMax(Object dataItem) {
        return this.getMax((KdjData)dataItem);
    }

    @Override
    public float getMin(Object dataItem) {
        return this.getMin((KdjData)dataItem);
    }

    /**
     * The range top is the largest of the three values. For example, K=80, D=70 and J=95 give 95,
     * so J can raise the scale above K and D.
     */
    public float getMax(KdjData data) {
        float maxK = Math.max(data.getK(), data.getD());
        return Math.max(maxK, data.getJ());
    }

    /**
     * The same pattern applies for the floor. For example, K=20, D=30 and J=-5 give -5.
     */
    public float getMin(KdjData data) {
        float minK = Math.min(data.getK(), data.getD());
        return Math.min(minK, data.getJ());
    }

    @Override
    public void drawLine(Object prevDataItem, Object currentDataItem, float prevX, float currentX, Canvas canvas, BaseKLineView view, int position) {
        this.drawKdjLines((KdjData)prevDataItem, (KdjData)currentDataItem, prevX, currentX, canvas, view, position);
    }

    public void drawKdjLines(KdjData prevData, KdjData currentData, float prevX, float currentX, Canvas canvas, BaseKLineView view, int position) {
        // Without both neighbouring items there is no segment to draw.
        if(prevData != null && currentData != null) {
            // Any zero parameter suppresses all three lines; drawLabel applies the same check to
            // the legend.
            if(DataHelper.kdjP != 0 && DataHelper.kdjMa1 != 0 && DataHelper.kdjMa2 != 0) {
                float prevK = prevData.getK();
                float currentK = currentData.getK();
                // Only the previous value is checked. A zero previous K skips the segment, while a
                // zero current K still draws a segment ending at value 0.
                if(prevK != 0.0F) {
                    view.drawChildLine(canvas, this.kPaint, ChildView.KDJ, prevX, prevK, currentX, currentK);
                }

                float prevD = prevData.getD();
                float currentD = currentData.getD();
                if(prevD != 0.0F) {
                    view.drawChildLine(canvas, this.dPaint, ChildView.KDJ, prevX, prevD, currentX, currentD);
                }

                float prevJ = prevData.getJ();
                float currentJ = currentData.getJ();
                if(prevJ != 0.0F) {
                    view.drawChildLine(canvas, this.jPaint, ChildView.KDJ, prevX, prevJ, currentX, currentJ);
                }

            }
        }
    }

    @Override
    public void drawLabel(Canvas canvas, BaseKLineView view, int position, float startX, float y) {
        // getItem may return null; the cast lets null through, and the check below then skips the
        // whole legend.
        Object dataItem = view.getItem(position);
        KdjData kdjData = (KdjData)dataItem;
        if(kdjData != null && DataHelper.kdjP != 0 && DataHelper.kdjMa1 != 0 && DataHelper.kdjMa2 != 0) {
            // Parameters 9, 3 and 3 give "KDJ(9,3,3)" followed by two spaces, drawn in the view's
            // own text paint.
            String text = "KDJ(" + DataHelper.kdjP + "," + DataHelper.kdjMa1 + "," + DataHelper.kdjMa2 + ")  ";
            float x = startX;
            canvas.drawText(text, x, y, view.getTextPaint());
            // Each piece moves x by its measured width in the paint that drew it, so the next
            // piece starts right after it.
            x += view.getTextPaint().measureText(text);
            float k = kdjData.getK();
            // A zero value hides its whole entry, so later entries shift left into its place.
            if(k != 0.0F) {
                text = "K:" + view.formatValue(2, k) + " ";
                canvas.drawText(text, x, y, this.kPaint);
                x += this.kPaint.measureText(text);
            }

            float d = kdjData.getD();
            if(d != 0.0F) {
                text = "D:" + view.formatValue(2, d) + " ";
                canvas.drawText(text, x, y, this.dPaint);
                x += this.dPaint.measureText(text);
            }

            float j = kdjData.getJ();
            if(j != 0.0F) {
                // J is the last entry, so x is not advanced after it.
                text = "J:" + view.formatValue(2, j) + " ";
                canvas.drawText(text, x, y, this.jPaint);
            }
        }
    }

    @Override
    public ValueFormatter getFormatter() {
        // Each call creates a new PlainValueFormatter.
        return new PlainValueFormatter();
    }

    public void setKColor(int color) {
        this.kPaint.setColor(color);
    }

    public void setDColor(int color) {
        this.dPaint.setColor(color);
    }

    public void setJColor(int color) {
        this.jPaint.setColor(color);
    }

    public void setTextSize(float size) {
        this.kPaint.setTextSize(size);
        this.dPaint.setTextSize(size);
        this.jPaint.setTextSize(size);
    }

    public void setStrokeWidth(float width) {
        this.kPaint.setStrokeWidth(width);
        this.dPaint.setStrokeWidth(width);
        this.jPaint.setStrokeWidth(width);
    }

}
