/*
 * Contract for one indicator pane: per-item max and min for its range, a segment between two
 * items, and a legend row. Implementations cast the Object items themselves.
 */
package unnamed;

import android.graphics.Canvas;

import com.dravera.klinelib.BaseKLineView;

public interface IndicatorRenderer {
    float getMax(Object dataItem);

    float getMin(Object dataItem);

    void drawLine(Object prevDataItem, Object currentDataItem, float prevX, float currentX, Canvas canvas, BaseKLineView view, int position);

    void drawLabel(Canvas canvas, BaseKLineView view, int position, float startX, float y);

    ValueFormatter getFormatter();
}
