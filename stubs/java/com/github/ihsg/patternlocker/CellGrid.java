// Part of the stand-in for the PatternLocker library: lays out the 3x3 cells in a view's content box.
package com.github.ihsg.patternlocker;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class CellGrid {

    private CellGrid() {
    }

    /** Nine cells, row by row, in a square centred in the view; radius is a fraction of a cell's side. */
    static List<CellBean> layout(View view, float radiusOfSide) {
        float width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        float side = Math.min(width, height) / 3f;
        float left = view.getPaddingLeft() + (width - side * 3f) / 2f;
        float top = view.getPaddingTop() + (height - side * 3f) / 2f;
        List<CellBean> cells = new ArrayList<>(9);
        for (int i = 0; i < 9; i++) {
            cells.add(new CellBean(i, left + side * (i % 3 + 0.5f), top + side * (i / 3 + 0.5f), side * radiusOfSide));
        }
        return cells;
    }
}
