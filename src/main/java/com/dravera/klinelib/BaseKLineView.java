/*
 * Lays out a main chart, the shown child indicator charts and a date row, maps candle indexes and
 * values to pixels, and turns drags, flings, pinches and long presses into a scroll offset, a zoom
 * factor and a selected candle. Each onDraw recomputes the rectangles, then the visible index
 * range and value ranges, then hands every visible candle to the main and child renderers on a
 * canvas shifted and scaled to model x. After that the subclass draws its overlays in screen
 * coordinates. Adapter changes, gestures and setters only change state and invalidate, so all
 * geometry is derived again on the next draw. Subclasses supply the empty state, the overlays, the
 * load-more request and tap handling.
 */
package com.dravera.klinelib;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.IndicatorBounds;
import unnamed.IndicatorRenderer;
import unnamed.KLineAdapter;
import unnamed.MainChartRenderer;
import unnamed.PlainValueFormatter;
import unnamed.ScrollDetector;

/**
 * K线图的骨架：布局（主图、副图、日期行）、滚动与缩放、长按选中，以及主图/副图的坐标换算。
 * The renderers of unnamed/ draw through it: candles and lines get model x values (getX(i)) on a
 * canvas that is translated and scaled here; labels get screen coordinates.
 * Scrolling is kept as the distance from the newest candle, so loading older pages keeps the view.
 */
public abstract class BaseKLineView extends View {

    /**
     * Source of candles; calculateValue casts every visible item to KlineData, so each item must
     * be one.
     */
    protected KLineAdapter mAdapter;
    protected DateType mDateType = DateType.day1;
    protected MainChartRenderer mMainRenderer;
    /**
     * Every child chart that can be shown, with its renderer; mChildDraws lists the ones actually
     * shown, in top-to-bottom order.
     */
    protected final Map<ChildView, IndicatorRenderer> mChildRenderers = new LinkedHashMap<>();
    protected final List<ChildView> mChildDraws = new ArrayList<>();
    /**
     * Rebuilt by every calculateRects, so only shown children have an entry; the bounds' value
     * holds the child's pixels per unit, set in calculateValue.
     */
    protected final Map<ChildView, IndicatorBounds> mChildBounds = new LinkedHashMap<>();
    /**
     * Per shown child: [0] is the highest and [1] the lowest value of the visible candles,
     * recomputed on every draw.
     */
    protected final Map<ChildView, float[]> mChildRange = new LinkedHashMap<>();

    protected final RectF mMainRect = new RectF();
    /**
     * Overwritten in calculateValue before any use; after that they include the padding added
     * there.
     */
    protected float mMainMaxValue = Float.MIN_VALUE;
    protected float mMainMinValue = Float.MAX_VALUE;
    /**
     * Pixels per price unit in the main chart.
     */
    protected float mMainScaleY = 1;
    /**
     * Visible candles with the highest high and the lowest low, or -1 when nothing is visible; the
     * subclass draws its max/min markers from them.
     */
    protected int mMainHighIndex = -1;
    protected int mMainLowIndex = -1;

    /**
     * Distance between candle centres in model units, before zoom.
     */
    protected float mPointWidth;
    /**
     * Horizontal zoom, kept between 0.4 and 3 by setScaleValue.
     */
    protected float mScaleX = 1f;
    /**
     * How far, in screen pixels, the newest candle has been pushed right of its resting place: 0
     * shows the newest data, getMaxScroll shows the oldest.
     */
    protected float mScrollX = 0f;
    /**
     * Model-x offset derived from mScrollX in calculateValue; the canvas transform and
     * translateXtoX both apply it.
     */
    protected float mTranslateX = 0f;
    /**
     * First and last visible candle indexes, both clamped into the data.
     */
    protected int mStartIndex = 0;
    protected int mStopIndex = -1;
    protected int mWidth;
    protected int mHeight;

    protected float mTopPadding;
    protected float mBottomPadding;
    /**
     * Empty width kept right of the newest candle when scrolled to the newest data.
     */
    protected float mRightSpace;
    protected float mChildLabelHeight;

    protected boolean mLongPress = false;
    protected int mSelectedIndex = -1;
    protected float mSelectedY = 0;
    protected boolean mTouch = false;
    /**
     * Set once a page of older data has been requested, so resting at the oldest edge asks only
     * once; cleared by new data or resetLoadMoreEnd.
     */
    protected boolean mLoadMoreAsked = false;
    protected boolean mMainDrawLine = false;

    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mMinuteFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mGridRows = 4;
    protected int mGridColumns = 4;

    protected final PlainValueFormatter mPriceFormatter = new PlainValueFormatter();
    protected final OverScroller mScroller;
    protected final GestureDetector mGestureDetector;
    protected final ScaleGestureDetector mScaleDetector;
    /**
     * Tells whether a gesture is mostly horizontal; onTouchEvent uses its answer to keep or
     * release the parent's touch stream.
     */
    protected final ScrollDetector mScrollDetector = new ScrollDetector(new ScrollDetector.Callback() {
    });

    /**
     * Both callbacks re-clamp the scroll and redraw, so adapter notifications need no other
     * wiring.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    public BaseKLineView(Context context) {
        this(context, null);
    }

    public BaseKLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseKLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without this a View subclass may skip onDraw, and the chart would never appear.
        setWillNotDraw(false);
        mPointWidth = getResources().getDimension(R.dimen.chart_point_width);
        mTopPadding = dp2px(30);
        mBottomPadding = dp2px(18);
        mRightSpace = dp2px(60);
        mChildLabelHeight = getResources().getDimension(R.dimen.child_top_padding);
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.chart_text_size));
        mTextPaint.setColor(0xFF8E8E93);
        mGridPaint.setColor(0x14888888);
        mGridPaint.setStrokeWidth(1);
        mMinuteFillPaint.setStyle(Paint.Style.FILL);
        mScroller = new OverScroller(context);
        mGestureDetector = new GestureDetector(context, new GestureListener());
        mGestureDetector.setIsLongpressEnabled(true);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pinch zoom multiplies the current factor; setScaleValue clamps it and scales the
                // scroll with it.
                setScaleValue(mScaleX * detector.getScaleFactor());
                return true;
            }
        });
    }

    // ------------------------------------------------------------------ data

    public void setAdapter(KLineAdapter adapter) {
        // Unregistering the previous adapter first keeps its later changes from redrawing this
        // view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Runs even for a null adapter: the scroll clamps to zero and any selection is dropped.
        onDataChanged();
    }

    public KLineAdapter getAdapter() {
        return mAdapter;
    }

    public int getItemCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    /**
     * Null outside the data (before the first or after the last candle).
     */
    public Object getItem(int position) {
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            return null;
        }
        return mAdapter.getItem(position);
    }

    protected void onDataChanged() {
        // A new data set may be shorter than the scroll position or the selection.
        mScrollX = clampScroll(mScrollX);
        // The selection is dropped only when it falls past the new end; a smaller index stays
        // selected even if it now points at another candle.
        if (mSelectedIndex >= getItemCount()) {
            mLongPress = false;
            mSelectedIndex = -1;
        }
        // New data may have moved the oldest edge, so reaching it again may ask for another page.
        mLoadMoreAsked = false;
        invalidate();
    }

    public void setDateTimeFormatter(DateType dateType) {
        if (dateType != null) {
            mDateType = dateType;
            invalidate();
        }
    }

    public DateType getDateTimeFormatter() {
        return mDateType;
    }

    // ------------------------------------------------------------------ geometry

    public int dp2px(float dp) {
        // Rounds to the nearest pixel: 30 dp at density 3 gives 90, at density 2.625 gives 79
        // (78.75 + 0.5, truncated).
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public float getChartWidth() {
        return mWidth;
    }

    public RectF getMianRect() {
        return mMainRect;
    }

    /**
     * Model x of a candle's centre; the canvas the renderers draw lines on maps it to the screen.
     */
    public float getX(int position) {
        // Candle i spans model x from i*w up to (i+1)*w; with w = 10, candle 3 is centred at 35.
        return position * mPointWidth + mPointWidth / 2;
    }

    /**
     * Model x to screen x.
     */
    public float translateXtoX(float translateX) {
        // Matches the canvas transform in onDraw (translate by mTranslateX * mScaleX, then scale),
        // so overlays line up with what the renderers drew.
        return (translateX + mTranslateX) * mScaleX;
    }

    /**
     * Screen x to model x.
     */
    public float xToTranslateX(float x) {
        // Inverse of translateXtoX; used to find the candle under a touch or under a grid column.
        return x / mScaleX - mTranslateX;
    }

    public float getMainY(float value) {
        // Higher values give smaller y: the main rect's top is mMainMaxValue and its bottom
        // mMainMinValue, padding included.
        return mMainRect.top + (mMainMaxValue - value) * mMainScaleY;
    }

    /**
     * Value at a screen y inside the main chart.
     */
    public float getMainValue(float y) {
        // A zero scale comes from a main rect with no height; returning the top value avoids
        // dividing by zero.
        if (mMainScaleY == 0) {
            return mMainMaxValue;
        }
        return mMainMaxValue - (y - mMainRect.top) / mMainScaleY;
    }

    public RectF getChildRect(ChildView childView) {
        IndicatorBounds bounds = mChildBounds.get(childView);
        return bounds == null ? null : bounds.getRect();
    }

    public float getChildY(ChildView childView, float value) {
        IndicatorBounds bounds = mChildBounds.get(childView);
        float[] range = mChildRange.get(childView);
        if (bounds == null || range == null) {
            return 0;
        }
        // Same mapping as getMainY: range[0], the visible maximum, sits at the top of the child
        // rect, and the bounds' value gives pixels per unit.
        return bounds.getRect().top + (range[0] - value) * bounds.getValue();
    }

    protected float getDataWidth() {
        // Width of all candles in screen pixels at the current zoom.
        return getItemCount() * mPointWidth * mScaleX;
    }

    protected float getMaxScroll() {
        // Scroll at which candle 0 reaches the left edge, or zero when the data fits left of
        // mRightSpace. Example: 200 candles of 10 px in a 1000 px view with 60 px right space give
        // 2000 - 940 = 1060.
        return Math.max(0, getDataWidth() - (mWidth - mRightSpace));
    }

    protected float clampScroll(float scroll) {
        return Math.max(0, Math.min(scroll, getMaxScroll()));
    }

    protected boolean isScrolledToNewest() {
        return mScrollX <= 0;
    }

    /**
     * Lays out main and child charts: each child takes up to 18% of the height (less when four are
     * shown), the date row sits at the bottom.
     */
    protected void calculateRects() {
        // Height above the date row, shared by the main and child charts.
        float total = mHeight - mBottomPadding;
        int n = mChildDraws.size();
        // Each child gets 18% of that height, but all children together at most 60%: up to three
        // children get 18% each, four get 15%, five 12%. Example: height 600 and bottom padding 18
        // give 582; two children get 104.76 px each, and the main chart ends at 372.48.
        float childHeight = n == 0 ? 0 : Math.min(total * 0.18f, total * 0.6f / n);
        float mainBottom = total - n * childHeight;
        // The main chart starts below mTopPadding, which holds the main label row.
        mMainRect.set(0, mTopPadding, mWidth, mainBottom);
        mChildBounds.clear();
        float top = mainBottom;
        for (ChildView childView : mChildDraws) {
            // A child's drawing rect starts below a label strip of mChildLabelHeight at the top of
            // its slot.
            RectF rect = new RectF(0, top + mChildLabelHeight, mWidth, top + childHeight);
            mChildBounds.put(childView, new IndicatorBounds(mChildRenderers.get(childView), rect, 0, top, 1));
            top += childHeight;
        }
    }

    protected void calculateValue() {
        int count = getItemCount();
        if (getDataWidth() <= mWidth - mRightSpace) {
            // Fewer candles than the width: they start at the left edge and nothing scrolls.
            mTranslateX = 0;
        } else {
            // Puts the newest candle's right edge mScrollX pixels right of width - mRightSpace.
            // Example: width 1000, right space 60, scroll 0, zoom 1, 200 candles of 10: translate
            // = 940 - 2000 = -1060, so candle 199 ends at (2000 - 1060) = 940 on screen.
            mTranslateX = (mWidth - mRightSpace + mScrollX) / mScaleX - count * mPointWidth;
        }
        // Example continued: screen x 0 is model x 1060, candle 106; screen x 1000 is model x
        // 2060, clamped to candle 199.
        mStartIndex = indexOfTranslateX(xToTranslateX(0));
        mStopIndex = indexOfTranslateX(xToTranslateX(mWidth));
        // Starting from opposite extremes lets the first visible item set both ends.
        mMainMaxValue = -Float.MAX_VALUE;
        mMainMinValue = Float.MAX_VALUE;
        mMainHighIndex = -1;
        mMainLowIndex = -1;
        float highest = -Float.MAX_VALUE;
        float lowest = Float.MAX_VALUE;
        for (ChildView childView : mChildDraws) {
            mChildRange.put(childView, new float[]{-Float.MAX_VALUE, Float.MAX_VALUE});
        }
        // The i < count test covers the empty case, where both indexes are 0.
        for (int i = mStartIndex; i <= mStopIndex && i < count; i++) {
            Object item = getItem(i);
            if (item == null) {
                continue;
            }
            if (mMainRenderer != null) {
                // The renderer decides which values the main range covers; the marker indexes
                // below look only at high and low prices.
                mMainMaxValue = Math.max(mMainMaxValue, mMainRenderer.getMax(item));
                mMainMinValue = Math.min(mMainMinValue, mMainRenderer.getMin(item));
            }
            unnamed.KlineData entity = (unnamed.KlineData) item;
            // Strict comparisons keep the leftmost candle when several share the extreme.
            if (entity.getHighPrice() > highest) {
                highest = entity.getHighPrice();
                mMainHighIndex = i;
            }
            if (entity.getLowPrice() < lowest) {
                lowest = entity.getLowPrice();
                mMainLowIndex = i;
            }
            for (ChildView childView : mChildDraws) {
                IndicatorRenderer renderer = mChildRenderers.get(childView);
                float[] range = mChildRange.get(childView);
                if (renderer != null && range != null) {
                    range[0] = Math.max(range[0], renderer.getMax(item));
                    range[1] = Math.min(range[1], renderer.getMin(item));
                }
            }
        }
        // No visible item touched the range (both extremes still in place): fall back to 0..1 so
        // the scale stays finite.
        if (mMainMaxValue < mMainMinValue) {
            mMainMaxValue = 1;
            mMainMinValue = 0;
        }
        if (mMainMaxValue == mMainMinValue) {
            // A flat series still needs a range: half a percent either way (or 1 around zero).
            float pad = Math.abs(mMainMaxValue) * 0.005f;
            // Example: a flat 100 becomes 99.5..100.5, a flat 0 becomes -1..1.
            if (pad == 0) {
                pad = 1;
            }
            mMainMaxValue += pad;
            mMainMinValue -= pad;
        }
        // Eight percent of the range above and below keeps the extremes off the edges: 100..110
        // becomes 99.2..110.8, and a 400 px rect then gives 400 / 11.6 ≈ 34.5 px per unit.
        float padding = (mMainMaxValue - mMainMinValue) * 0.08f;
        mMainMaxValue += padding;
        mMainMinValue -= padding;
        mMainScaleY = mMainRect.height() / (mMainMaxValue - mMainMinValue);
        for (ChildView childView : mChildDraws) {
            float[] range = mChildRange.get(childView);
            IndicatorBounds bounds = mChildBounds.get(childView);
            if (range == null || bounds == null) {
                continue;
            }
            // No visible candle gave this child a value: use 0..1.
            if (range[0] < range[1]) {
                range[0] = 1;
                range[1] = 0;
            }
            // A flat child series is widened upward by one unit, so the scale below does not
            // divide by zero.
            if (range[0] == range[1]) {
                range[0] += 1;
            }
            // Pixels per unit, read back by getChildY.
            bounds.setValue(bounds.getRect().height() / (range[0] - range[1]));
        }
    }

    protected int indexOfTranslateX(float translateX) {
        int count = getItemCount();
        if (count == 0) {
            return 0;
        }
        // Positions left or right of the data clamp to the first or last candle, so callers get a
        // valid index whenever data exists.
        int index = (int) Math.floor(translateX / mPointWidth);
        return Math.max(0, Math.min(index, count - 1));
    }

    // ------------------------------------------------------------------ what the renderers call

    public void drawMainLine(Canvas canvas, Paint paint, float startX, float startValue, float stopX, float stopValue) {
        // Renderers call this inside the shifted and scaled canvas, so x stays in model units and
        // only y is mapped here.
        canvas.drawLine(startX, getMainY(startValue), stopX, getMainY(stopValue), paint);
    }

    /**
     * Time-share fill: the area under the close line down to the bottom of the main chart.
     */
    public void drawMainMinuteLine(Canvas canvas, Paint paint, float startX, float startValue, float stopX, float stopValue) {
        // A new path per call: each pair of neighbouring candles fills its own trapezoid.
        Path path = new Path();
        path.moveTo(startX, mMainRect.bottom);
        path.lineTo(startX, getMainY(startValue));
        path.lineTo(stopX, getMainY(stopValue));
        path.lineTo(stopX, mMainRect.bottom);
        path.close();
        mMinuteFillPaint.setColor(paint.getColor());
        // The fill takes the line's colour but at most alpha 60 of 255, so it stays translucent
        // whatever the line's alpha.
        mMinuteFillPaint.setAlpha(Math.min(paint.getAlpha(), 60));
        canvas.drawPath(path, mMinuteFillPaint);
    }

    public void drawChildLine(Canvas canvas, Paint paint, ChildView childView, float startX, float startValue, float stopX, float stopValue) {
        // A child that is not shown has no bounds, and nothing is drawn.
        if (!mChildBounds.containsKey(childView)) {
            return;
        }
        canvas.drawLine(startX, getChildY(childView, startValue), stopX, getChildY(childView, stopValue), paint);
    }

    public Paint getTextPaint() {
        return mTextPaint;
    }

    /**
     * A price at the chart's price precision.
     */
    public String formatValue(float value) {
        return mPriceFormatter.format(value);
    }

    /**
     * A value with a fixed number of decimals, rounded half up.
     */
    public String formatValue(int digits, float value) {
        // BigDecimal cannot hold NaN or infinity; they come back as Java prints them.
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return String.valueOf(value);
        }
        // Going through Float.toString uses the float's shortest decimal form, so 1.005f becomes
        // 1.005 and rounds to 1.01 with two digits, where its exact binary value would round down
        // to 1.00.
        return new BigDecimal(Float.toString(value)).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public boolean isLongPress() {
        return mLongPress;
    }

    public boolean isTouch() {
        return mTouch;
    }

    public boolean getViewIsScrolling() {
        // True while a fling is still running.
        return !mScroller.isFinished();
    }

    // ------------------------------------------------------------------ drawing

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // A smaller view may lower the maximum scroll.
        mScrollX = clampScroll(mScrollX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first layout there is nothing to measure.
        if (mWidth == 0 || mHeight == 0) {
            return;
        }
        // Order matters: the value scales divide by rect heights, and the grid and renderers need
        // both.
        calculateRects();
        calculateValue();
        drawGrid(canvas);
        // The grid still shows under the empty state.
        if (getItemCount() == 0) {
            drawEmpty(canvas);
            return;
        }
        canvas.save();
        // Model x maps to (x + mTranslateX) * mScaleX, the same as translateXtoX; only x is
        // scaled, so y values from getMainY stay in pixels.
        canvas.translate(mTranslateX * mScaleX, 0);
        canvas.scale(mScaleX, 1);
        for (int i = mStartIndex; i <= mStopIndex; i++) {
            Object current = getItem(i);
            if (current == null) {
                continue;
            }
            float currentX = getX(i);
            // The first candle has no predecessor; passing itself makes the connecting segment
            // zero length.
            Object last = i == 0 ? current : getItem(i - 1);
            float lastX = i == 0 ? currentX : getX(i - 1);
            drawItem(canvas, last, current, lastX, currentX, i);
        }
        // Overlays come after the restore, in screen coordinates.
        canvas.restore();
        drawAfterItems(canvas);
    }

    /**
     * One candle: the main chart, then every shown child chart.
     */
    protected void drawItem(Canvas canvas, Object last, Object current, float lastX, float currentX, int position) {
        if (mMainRenderer != null) {
            mMainRenderer.drawLine(last, current, lastX, currentX, canvas, this, position);
        }
        for (ChildView childView : mChildDraws) {
            IndicatorRenderer renderer = mChildRenderers.get(childView);
            if (renderer != null) {
                renderer.drawLine(last, current, lastX, currentX, canvas, this, position);
            }
        }
    }

    protected void drawGrid(Canvas canvas) {
        // Rows split the main chart evenly; rows + 1 lines include its top and bottom edges.
        float rowSpace = mMainRect.height() / Math.max(1, mGridRows);
        for (int i = 0; i <= mGridRows; i++) {
            canvas.drawLine(0, mMainRect.top + rowSpace * i, mWidth, mMainRect.top + rowSpace * i, mGridPaint);
        }
        for (IndicatorBounds bounds : mChildBounds.values()) {
            canvas.drawLine(0, bounds.getRect().bottom, mWidth, bounds.getRect().bottom, mGridPaint);
        }
        // Only the inner column lines are drawn, from the main top down to the date row.
        float columnSpace = mWidth / (float) Math.max(1, mGridColumns);
        for (int i = 1; i < mGridColumns; i++) {
            canvas.drawLine(columnSpace * i, mMainRect.top, columnSpace * i, mHeight - mBottomPadding, mGridPaint);
        }
    }

    protected abstract void drawEmpty(Canvas canvas);

    protected abstract void drawAfterItems(Canvas canvas);

    // ------------------------------------------------------------------ scroll, scale, long press

    public void setScaleValue(float scale) {
        float old = mScaleX;
        // Example: a pinch from 1 to 2 with scroll 100 gives scroll 200 before clamping, keeping
        // the same candles at the right edge.
        mScaleX = Math.max(0.4f, Math.min(scale, 3f));
        // An unchanged factor, already at a limit, skips the redraw.
        if (old != mScaleX) {
            mScrollX = clampScroll(mScrollX * mScaleX / old);
            invalidate();
        }
    }

    protected void scrollByX(float dx) {
        float target = mScrollX + dx;
        mScrollX = clampScroll(target);
        // Fires when a drag or fling reaches or pushes past the oldest edge, only when the data is
        // wider than the view, and only once until the flag is cleared.
        if (target >= getMaxScroll() && getMaxScroll() > 0 && !mLoadMoreAsked) {
            mLoadMoreAsked = true;
            onLoadMore();
        }
        invalidate();
    }

    /**
     * The oldest candle came into view: the subclass asks its listener for an older page.
     */
    protected abstract void onLoadMore();

    /**
     * Back to the newest candle (after new data or a tap on the jump icon).
     */
    public void resetPosition() {
        // Stops a fling that would otherwise move the chart away again.
        mScroller.forceFinished(true);
        mScrollX = 0;
        invalidate();
    }

    public void resetLoadMoreEnd() {
        // Lets the next arrival at the oldest edge ask for another page even without new data.
        mLoadMoreAsked = false;
    }

    public void hideSelectData() {
        mLongPress = false;
        mSelectedIndex = -1;
        invalidate();
    }

    protected void selectAt(float x, float y) {
        if (getItemCount() == 0) {
            return;
        }
        int index = indexOfTranslateX(xToTranslateX(x));
        // The selection stays among the visible candles, and the crosshair's y inside the main
        // chart.
        mSelectedIndex = Math.max(mStartIndex, Math.min(index, mStopIndex));
        mSelectedY = Math.max(mMainRect.top, Math.min(y, mMainRect.bottom));
        invalidate();
    }

    /**
     * A tap that was not used by the long-press box; true when handled.
     */
    protected abstract boolean onSingleTap(MotionEvent e);

    @Override
    public void computeScroll() {
        // Each animation frame moves to the scroller's position through scrollByX, so flings also
        // clamp and can request older data.
        if (mScroller.computeScrollOffset()) {
            float target = mScroller.getCurrX();
            scrollByX(target - mScrollX);
            // The position was clamped at an edge: stop the fling instead of pushing against it.
            if (mScrollX != target) {
                mScroller.forceFinished(true);
            }
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A finger down stops any fling, so a touch holds the chart in place.
                mTouch = true;
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // While a long press is active, moving the finger moves the crosshair; onScroll
                // ignores the same move.
                if (mLongPress && event.getPointerCount() == 1) {
                    selectAt(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouch = false;
                break;
        }
        // A horizontal drag belongs to the chart, a vertical one to the scrolling parent.
        boolean horizontal = mScrollDetector.onTouchEvent(event, event.getX(), event.getY());
        if (getParent() != null) {
            // Pinches (more than one pointer) and long presses also keep the parent from taking
            // the gesture.
            getParent().requestDisallowInterceptTouchEvent(horizontal || mLongPress || event.getPointerCount() > 1);
        }
        // Both detectors see every event; the listener checks isInProgress and pointer counts so
        // that a pinch does not also scroll.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down is needed for the detector to report the later scroll, fling and
            // long press.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // No scrolling while the crosshair is shown or during a pinch.
            if (mLongPress || mScaleDetector.isInProgress() || e2.getPointerCount() > 1) {
                return false;
            }
            // Dragging right (distanceX < 0) goes back in time.
            scrollByX(-distanceX);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mLongPress || mScaleDetector.isInProgress()) {
                return false;
            }
            // The scroller works in mScrollX units, from 0 to the maximum scroll; a rightward
            // fling (positive velocity) raises mScrollX toward older candles.
            mScroller.fling(Math.round(mScrollX), 0, Math.round(velocityX), 0,
                    0, Math.round(getMaxScroll()), 0, 0);
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // With no data there is nothing to select.
            if (getItemCount() == 0) {
                return;
            }
            mLongPress = true;
            selectAt(e.getX(), e.getY());
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The subclass sees the tap first; if it does not use it, a tap closes the crosshair.
            if (onSingleTap(e)) {
                return true;
            }
            if (mLongPress) {
                hideSelectData();
                return true;
            }
            return false;
        }
    }
}
