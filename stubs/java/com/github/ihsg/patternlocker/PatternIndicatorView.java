// Stand-in for com.github.ihsg.patternlocker.PatternIndicatorView (the PatternLocker library): a small
// 3x3 grid that shows a pattern given as cell indexes (0..8, row by row), drawn by the given cell views.
package com.github.ihsg.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PatternIndicatorView extends View {

    private INormalCellView normalCellView;
    private IHitCellView hitCellView;
    private List<CellBean> cells = Collections.emptyList();
    private final List<Integer> hitIndexList = new ArrayList<>();
    private boolean isError;

    public PatternIndicatorView(Context context) {
        this(context, null);
    }

    public PatternIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PatternIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PatternIndicatorView setNormalCellView(INormalCellView normalCellView) {
        this.normalCellView = normalCellView;
        return this;
    }

    public PatternIndicatorView setHitCellView(IHitCellView hitCellView) {
        this.hitCellView = hitCellView;
        return this;
    }

    /** Applies the cell views set before. */
    public void build() {
        invalidate();
    }

    public void updateState(List<Integer> hitIndexList, boolean isError) {
        this.hitIndexList.clear();
        if (hitIndexList != null) {
            this.hitIndexList.addAll(hitIndexList);
        }
        this.isError = isError;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cells = CellGrid.layout(this, 0.3f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only cells are drawn in this stub; the library's indicator also draws a line joining the
        // hit cells in order.
        for (CellBean cell : cells) {
            if (hitIndexList.contains(cell.id)) {
                if (hitCellView != null) {
                    hitCellView.draw(canvas, cell, isError);
                }
            } else if (normalCellView != null) {
                normalCellView.draw(canvas, cell);
            }
        }
    }
}
