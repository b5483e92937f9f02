/*
 * Holds one float progress kept between min and max by clamp. Every change goes through
 * changeProgress, which redraws and notifies only when the clamped value moved. onDraw maps the
 * value to a pixel with xOf, and onTouchEvent maps the finger's x back with valueAt, both over the
 * same track inset by the thumb radius. setProgress and the lift of a finger add a final notice,
 * so a caller can tell a live drag from a settled value.
 */
package com.dravera.ex.widget.bubble;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dravera.ex.R;

/**
 * A horizontal seek bar between a minimum and a maximum value: the track, the part up to the
 * progress in the second track colour, optional section marks and a round thumb. Dragging or
 * tapping the track moves the thumb; the listener hears every change, the lift of the finger and
 * the final value.
 */
public class CusBubbleSeekBar extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(CusBubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnActionUp(CusBubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(CusBubbleSeekBar bubbleSeekBar, int progress, float progressFloat);
    }

    public interface OnProgressTouchListener {
        void onTouch(boolean touching);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min;
    private float max;
    private float progress;
    private float trackSize;
    private float secondTrackSize;
    private float thumbRadius;
    private int trackColor;
    private int secondTrackColor;
    private int thumbColor;
    private int sectionCount;
    private boolean showSectionMark;
    private boolean currentSelfIsTouch;
    private OnProgressChangedListener onProgressChangedListener;
    private OnProgressTouchListener onProgressTouchListener;

    public CusBubbleSeekBar(Context context) {
        this(context, null);
    }

    public CusBubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CusBubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CusBubbleSeekBar, defStyleAttr, 0);
        min = a.getFloat(R.styleable.CusBubbleSeekBar_bsb_min, 0f);
        max = a.getFloat(R.styleable.CusBubbleSeekBar_bsb_max, 100f);
        progress = a.getFloat(R.styleable.CusBubbleSeekBar_bsb_progress, min);
        trackSize = a.getDimension(R.styleable.CusBubbleSeekBar_bsb_track_size, 2 * density);
        secondTrackSize = a.getDimension(R.styleable.CusBubbleSeekBar_bsb_second_track_size, trackSize);
        thumbRadius = a.getDimension(R.styleable.CusBubbleSeekBar_bsb_thumb_radius, 7 * density);
        trackColor = a.getColor(R.styleable.CusBubbleSeekBar_bsb_track_color,
                ContextCompat.getColor(context, R.color.bic_btn_disable_bg_color_dark));
        secondTrackColor = a.getColor(R.styleable.CusBubbleSeekBar_bsb_second_track_color,
                ContextCompat.getColor(context, R.color.bic_color));
        thumbColor = a.getColor(R.styleable.CusBubbleSeekBar_bsb_thumb_color, secondTrackColor);
        sectionCount = a.getInt(R.styleable.CusBubbleSeekBar_bsb_section_count, 0);
        showSectionMark = a.getBoolean(R.styleable.CusBubbleSeekBar_bsb_show_section_mark, false);
        a.recycle();
        // Progress from XML may lie outside the range, so it is clamped once the range is known;
        // no listener exists yet, so nobody is told.
        progress = clamp(progress);
    }

    private float clamp(float value) {
        // Math.min against max first, then Math.max against min: 150 in 0..100 gives 100 and −5
        // gives 0; with min above max the result is min.
        return Math.max(min, Math.min(max, value));
    }

    public int getProgress() {
        // Rounds half up: 2.5 gives 3, −2.5 gives −2.
        return Math.round(progress);
    }

    public float getProgressFloat() {
        return progress;
    }

    public void setProgress(float value) {
        changeProgress(value);
        if (onProgressChangedListener != null) {
            // Called even when the value did not change, unlike onProgressChanged.
            onProgressChangedListener.getProgressOnFinally(this, getProgress(), progress);
        }
    }

    public void setProgress(int value) {
        setProgress((float) value);
    }

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }

    public void setMaximumValue(float value) {
        max = value;
        // Keeps min no greater than max, then re-clamps the progress; e.g. range 0..100 at 80 with
        // a new maximum of 50 moves progress to 50 and fires onProgressChanged, but not
        // getProgressOnFinally.
        if (min > max) {
            min = max;
        }
        changeProgress(progress);
    }

    public void setMaximumValue(int value) {
        setMaximumValue((float) value);
    }

    public void setMinimumValue(float value) {
        min = value;
        // Mirror of setMaximumValue: a minimum above max drags max up with it before the progress
        // is re-clamped.
        if (max < min) {
            max = min;
        }
        changeProgress(progress);
    }

    public void setMinimumValue(int value) {
        setMinimumValue((float) value);
    }

    /**
     * One step up, stopping at the maximum.
     */
    public void plusSelf() {
        // Steps from the rounded value, so 2.6 becomes 4, not 3.6.
        setProgress(getProgress() + 1f);
    }

    /**
     * One step down, stopping at the minimum.
     */
    public void reduceSelf() {
        setProgress(getProgress() - 1f);
    }

    public boolean getCurrentSelfIsTouch() {
        return currentSelfIsTouch;
    }

    public void setCurrentSelfIsTouch(boolean touching) {
        // onTouchEvent sets this flag on touch down and clears it on lift; this setter also lets a
        // caller change it.
        currentSelfIsTouch = touching;
    }

    public OnProgressChangedListener getOnProgressChangedListener() {
        return onProgressChangedListener;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        onProgressChangedListener = listener;
    }

    public void setOnProgressTouchListener(OnProgressTouchListener listener) {
        onProgressTouchListener = listener;
    }

    /**
     * The unfilled track follows the theme.
     */
    public void setTheme(boolean isLight) {
        // Only the unfilled track changes; the filled part and the thumb keep their colours.
        trackColor = ContextCompat.getColor(getContext(),
                isLight ? R.color.bic_btn_disable_bg_color_light : R.color.bic_btn_disable_bg_color_dark);
        invalidate();
    }

    private void changeProgress(float value) {
        float old = progress;
        progress = clamp(value);
        invalidate();
        // Dragging past an end leaves the clamped value unchanged, so no repeated notices are
        // sent.
        if (old != progress && onProgressChangedListener != null) {
            onProgressChangedListener.onProgressChanged(this, getProgress(), progress);
        }
    }

    private float trackLeft() {
        // Insetting by the thumb radius keeps the whole thumb inside the padding at either end.
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(float value) {
        float range = max - min;
        // An empty or reversed range puts the thumb at the left end; e.g. 0..100 on a track from
        // 10 to 210 px, value 25 gives 10 + 200 × 0.25 = 60 px.
        float ratio = range <= 0 ? 0 : (value - min) / range;
        return trackLeft() + (trackRight() - trackLeft()) * ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the thumb's diameter plus vertical padding; width is the exact size the parent
        // sets, or the suggested minimum width when the parent only gives an upper bound.
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Vertical centre of the area inside the padding, shared by the track, the marks and the
        // thumb.
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float x = xOf(progress);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(trackColor);
        paint.setStrokeWidth(trackSize);
        canvas.drawLine(trackLeft(), cy, trackRight(), cy, paint);
        paint.setColor(secondTrackColor);
        paint.setStrokeWidth(secondTrackSize);
        // The filled part is drawn over the base track, from the left end to the thumb.
        canvas.drawLine(trackLeft(), cy, x, cy, paint);
        if (showSectionMark && sectionCount > 0) {
            // sectionCount sections give sectionCount + 1 marks, both ends included; e.g. 4
            // sections on a 200 px track put a mark every 50 px.
            float step = (trackRight() - trackLeft()) / sectionCount;
            for (int i = 0; i <= sectionCount; i++) {
                float mx = trackLeft() + step * i;
                // Marks at or to the left of the thumb take the filled colour.
                paint.setColor(mx <= x ? secondTrackColor : trackColor);
                // The paint keeps its default fill style, so these are solid dots.
                canvas.drawCircle(mx, cy, secondTrackSize * 2, paint);
            }
        }
        paint.setColor(thumbColor);
        // Drawn last so it covers the track and the marks.
        canvas.drawCircle(x, cy, thumbRadius, paint);
    }

    private float valueAt(float x) {
        float width = trackRight() - trackLeft();
        // Inverse of xOf with the ratio held to 0..1, so touches in the padding pick the nearest
        // end; e.g. x = 110 on a track from 10 to 210 px in 0..100 gives 50.
        float ratio = width <= 0 ? 0 : (x - trackLeft()) / width;
        return min + (max - min) * Math.max(0f, Math.min(1f, ratio));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar takes no touches and notifies nobody.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture while the thumb is
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                currentSelfIsTouch = true;
                if (onProgressTouchListener != null) {
                    onProgressTouchListener.onTouch(true);
                }
                // A tap jumps straight to the touched value.
                changeProgress(valueAt(event.getX()));
                return true;
            case MotionEvent.ACTION_MOVE:
                changeProgress(valueAt(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                // The lift's own position sets the last value, even on cancel; the touch flag is
                // cleared before any listener is told.
                changeProgress(valueAt(event.getX()));
                currentSelfIsTouch = false;
                if (onProgressTouchListener != null) {
                    onProgressTouchListener.onTouch(false);
                }
                if (onProgressChangedListener != null) {
                    onProgressChangedListener.getProgressOnActionUp(this, getProgress(), progress);
                    // After the lift both notices fire, whether or not the value changed.
                    onProgressChangedListener.getProgressOnFinally(this, getProgress(), progress);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
