/*
 * Holds two hit rectangles with a start and end date, and reports which rectangle a point falls
 * in. hitTest returns this object paired with TRUE for the first rectangle, FALSE for the second,
 * or null for neither.
 */
package unnamed;

import android.graphics.RectF;
import android.util.Pair;

public class TouchRegion {
    /**
     * Both rectangles are owned here and filled by copying, so caller edits after setRegions do
     * not reach them.
     */
    public final RectF firstRect = new RectF();
    public final RectF secondRect = new RectF();
    public long endDate;
    public long startDate;

    public TouchRegion() {
    }

    public void reset() {
        this.firstRect.setEmpty();
        this.secondRect.setEmpty();
        this.startDate = 0L;
        this.endDate = 0L;
    }

    public long getEndDate() {
        return this.endDate;
    }

    public long getStartDate() {
        return this.startDate;
    }

    public void setRegions(RectF rect1, RectF rect2, Long startDate, Long endDate) {
        // A null rectangle keeps the previous one rather than clearing it. Call reset first for a
        // clean slate.
        if(rect1 != null) {
            this.firstRect.set(rect1);
        }

        if(rect2 != null) {
            this.secondRect.set(rect2);
        }

        // Unboxing makes a null startDate or endDate throw NullPointerException.
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Pair hitTest(float x, float y) {
        // The first rectangle wins where the two overlap. An empty RectF contains no point, so
        // after reset hitTest returns null.
        if(this.firstRect.contains(x, y)) {
            return new Pair(this, Boolean.TRUE);
        } else {
            return this.secondRect.contains(x, y)?new Pair(this, Boolean.FALSE):null;
        }
    }
}
