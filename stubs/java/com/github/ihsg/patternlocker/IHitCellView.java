// Stand-in for the PatternLocker library's drawer of a hit cell (isError: the pattern was marked wrong).
package com.github.ihsg.patternlocker;

import android.graphics.Canvas;

public interface IHitCellView {
    void draw(Canvas canvas, CellBean cellBean, boolean isError);
}
