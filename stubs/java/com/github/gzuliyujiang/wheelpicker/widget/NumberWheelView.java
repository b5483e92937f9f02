// Part of the stand-in for the AndroidPicker wheel picker (its wheel view): a vertical wheel of whole
// numbers from min to max that the finger drags and flings and that settles on one number in the
// middle row. The middle row sits on a "curtain" of curtainColor whose rounded corners are chosen by
// curtainCorner: 0 none, 1 all, 2 top, 3 bottom, 4 left, 5 right.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.Locale;

public class NumberWheelView extends View {

    interface OnNumberSelectedListener {
        void onNumberSelected(NumberWheelView view, int value);
    }

    private static final int VISIBLE_COUNT = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint curtainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path curtainPath = new Path();
    private final RectF curtainRect = new RectF();
    private final OverScroller scroller;
    private final float itemHeight;
    private final float cornerRadius;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final boolean twoDigits;
    private VelocityTracker velocityTracker;
    private OnNumberSelectedListener listener;

    private int min;
    private int max;
    private int value;
    /** Scroll position in pixels: index * itemHeight puts that index in the middle row. */
    private float position;
    private float lastY;
    private int textColor = 0xFF999999;
    private int selectedTextColor = 0xFF333333;
    private int curtainColor;
    private int curtainCorner;

    NumberWheelView(Context context, boolean twoDigits) {
        super(context);
        this.twoDigits = twoDigits;
        scroller = new OverScroller(context);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        itemHeight = textSize * 2.5f;
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public int getCurtainCorner() {
        return curtainCorner;
    }

    public void setCurtainCorner(int curtainCorner) {
        this.curtainCorner = curtainCorner;
        invalidate();
    }

    void setCurtainColor(int curtainColor) {
        this.curtainColor = curtainColor;
        invalidate();
    }

    void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        invalidate();
    }

    void setOnNumberSelectedListener(OnNumberSelectedListener listener) {
        this.listener = listener;
    }

    /** Sets the range and keeps the value inside it, without telling the listener. */
    void setRange(int min, int max) {
        this.min = min;
        this.max = Math.max(min, max);
        setValue(value);
    }

    /** Moves to the value (kept inside the range) without telling the listener. */
    void setValue(int value) {
        scroller.forceFinished(true);
        this.value = Math.max(min, Math.min(max, value));
        position = (this.value - min) * itemHeight;
        invalidate();
    }

    int getValue() {
        return value;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) textPaint.measureText("0000") + getPaddingLeft() + getPaddingRight() + (int) itemHeight;
        int height = (int) (itemHeight * VISIBLE_COUNT) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        if (Color.alpha(curtainColor) != 0) {
            drawCurtain(canvas, centerY);
        }
        float baselineShift = -(textPaint.ascent() + textPaint.descent()) / 2f;
        int first = Math.max(min, min + (int) Math.floor((position - centerY) / itemHeight));
        int last = Math.min(max, min + (int) Math.ceil((position + centerY) / itemHeight));
        float middle = Math.round(position / itemHeight);
        for (int v = first; v <= last; v++) {
            float y = centerY + (v - min) * itemHeight - position;
            textPaint.setColor((v - min) == middle ? selectedTextColor : textColor);
            String label = twoDigits ? String.format(Locale.ROOT, "%02d", v) : String.valueOf(v);
            canvas.drawText(label, centerX, y + baselineShift, textPaint);
        }
    }

    private void drawCurtain(Canvas canvas, float centerY) {
        curtainRect.set(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f);
        float r = cornerRadius;
        boolean tl = curtainCorner == 1 || curtainCorner == 2 || curtainCorner == 4;
        boolean tr = curtainCorner == 1 || curtainCorner == 2 || curtainCorner == 5;
        boolean br = curtainCorner == 1 || curtainCorner == 3 || curtainCorner == 5;
        boolean bl = curtainCorner == 1 || curtainCorner == 3 || curtainCorner == 4;
        float[] radii = {tl ? r : 0, tl ? r : 0, tr ? r : 0, tr ? r : 0, br ? r : 0, br ? r : 0, bl ? r : 0, bl ? r : 0};
        curtainPath.reset();
        curtainPath.addRoundRect(curtainRect, radii, Path.Direction.CW);
        curtainPaint.setColor(curtainColor);
        canvas.drawPath(curtainPath, curtainPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || max <= min) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                scroller.forceFinished(true);
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                position = clamp(position + lastY - event.getY());
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    scroller.fling(0, (int) position, 0, (int) -velocity, 0, 0, 0, (int) maxPosition());
                    postInvalidateOnAnimation();
                } else {
                    snap();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            position = clamp(scroller.getCurrY());
            if (scroller.isFinished()) {
                snap();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    private void snap() {
        int index = Math.round(position / itemHeight);
        float target = index * itemHeight;
        if (Math.abs(target - position) >= 1f) {
            scroller.startScroll(0, (int) position, 0, (int) (target - position), 150);
            postInvalidateOnAnimation();
            return;
        }
        position = target;
        invalidate();
        int newValue = min + index;
        if (newValue != value) {
            value = newValue;
            if (listener != null) {
                listener.onNumberSelected(this, value);
            }
        }
    }

    private float maxPosition() {
        return (max - min) * itemHeight;
    }

    private float clamp(float p) {
        return Math.max(0, Math.min(maxPosition(), p));
    }
}
