/*
 * Draws a stroked rounded-rectangle outline that fills the whole view, with its color, corner
 * radius and optional dash pattern read from XML attributes. Every constructor ends in init, which
 * builds the single Paint that onDraw uses. setColor changes that paint later and redraws.
 */
package com.dravera.ex.view.bic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dravera.ex.R;

public class DashedBorderView extends View {
    private Paint paint;
    private int radius;

    public DashedBorderView(Context context) {
        this(context, null);
    }

    public DashedBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DashedBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    private void init(Context context, AttributeSet attrs) {
        // The stroke is 5 px wide and centred on the view's edges, so about half of it falls
        // outside the bounds and is clipped.
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        // Without XML attributes the paint keeps Paint's default black, the stroke stays solid and
        // the radius stays 0, which gives square corners.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DashedBorderView);
            int curColor = ContextCompat.getColor(context, R.color.bic_black_color);
            if (array.hasValue(R.styleable.DashedBorderView_border_view_color)) {
                curColor = array.getColor(R.styleable.DashedBorderView_border_view_color,ContextCompat.getColor(context, R.color.bic_black_color));
            }
            int type = array.getInt(R.styleable.DashedBorderView_border_view_type, -1);
            // Only type 1 turns on dashing, with 5 px dashes and 5 px gaps. A missing attribute
            // reads as -1 and gives a solid line.
            if (type == 1) {
                PathEffect effects = new DashPathEffect(new float[]{5, 5}, 0);
                paint.setPathEffect(effects);
            }
            radius = array.getDimensionPixelSize(R.styleable.DashedBorderView_border_view_radius, 0);
            paint.setColor(curColor);
            array.recycle();
        }
    }
    /**
     * Takes a resolved color int, not a resource id. It takes effect at once through invalidate.
     */
    public void setColor(int Color){
        paint.setColor(Color);
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A new rect is built on each draw from the current size, so the outline follows any
        // resize.
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
    }
}
