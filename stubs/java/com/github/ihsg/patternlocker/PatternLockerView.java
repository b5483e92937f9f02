// Stand-in for com.github.ihsg.patternlocker.PatternLockerView (the PatternLocker library): a 3x3 grid
// that tracks the finger, hits each cell it passes over once, and reports the hit cell indexes
// (0..8, row by row) to the OnPatternChangeListener. Cells are drawn by the given cell views.
package com.github.ihsg.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PatternLockerView extends View {

    private INormalCellView normalCellView;
    private IHitCellView hitCellView;
    private OnPatternChangeListener listener;
    private List<CellBean> cells = Collections.emptyList();
    private final List<Integer> hitIndexList = new ArrayList<>();
    private boolean isError;

    public PatternLockerView(Context context) {
        this(context, null);
    }

    public PatternLockerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PatternLockerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PatternLockerView setNormalCellView(INormalCellView normalCellView) {
        this.normalCellView = normalCellView;
        return this;
    }

    public PatternLockerView setHitCellView(IHitCellView hitCellView) {
        this.hitCellView = hitCellView;
        return this;
    }

    /** Applies the cell views set before. */
    public void build() {
        invalidate();
    }

    public void setOnPatternChangedListener(OnPatternChangeListener listener) {
        this.listener = listener;
    }

    /** Marks the drawn pattern as wrong (true) or right (false) and redraws it. */
    public void updateStatus(boolean isError) {
        this.isError = isError;
        invalidate();
    }

    public void clearHitState() {
        hitIndexList.clear();
        isError = false;
        invalidate();
        if (listener != null) {
            listener.onClear(this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cells = CellGrid.layout(this, 0.3f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                hitIndexList.clear();
                isError = false;
                if (listener != null) {
                    listener.onStart(this);
                }
                hit(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                hit(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                hit(event.getX(), event.getY());
                // The pattern stays shown after onComplete until clearHitState or the next touch;
                // the PatternLocker library by default clears it on its own after a short freeze
                // delay.
                if (listener != null && !hitIndexList.isEmpty()) {
                    listener.onComplete(this, new ArrayList<>(hitIndexList));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearHitState();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void hit(float x, float y) {
        for (CellBean cell : cells) {
            if (!hitIndexList.contains(cell.id) && cell.contains(x, y)) {
                hitIndexList.add(cell.id);
                invalidate();
                if (listener != null) {
                    listener.onChange(this, new ArrayList<>(hitIndexList));
                }
                return;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only cells are drawn here, with no line joining the hit cells, whereas the library also
        // draws a linked line through them.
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
