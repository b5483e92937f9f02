/*
 * Draws the card through one GradientDrawable set as the view's background: the constructor fills
 * it from the attributes, and setCardBackgroundColor recolours that same drawable later. The
 * platform's shadow follows the background's outline by default, so the elevation's shadow takes
 * the rounded corners.
 */
package com.dravera.ex.widget.cardview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dravera.ex.R;

/**
 * A card: its children on a rounded background (ycCardBackgroundColor, ycCardCornerRadius), raised
 * by ycCardElevation and padded by the ycContentPadding attributes.
 */
public class YcCardView extends FrameLayout {

    private final GradientDrawable background = new GradientDrawable();

    public YcCardView(Context context) {
        this(context, null);
    }

    public YcCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YcCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.YcCardView, defStyleAttr, 0);
        // An unset colour gives opaque white; an unset radius gives square corners.
        background.setColor(a.getColor(R.styleable.YcCardView_ycCardBackgroundColor, 0xFFFFFFFF));
        background.setCornerRadius(a.getDimension(R.styleable.YcCardView_ycCardCornerRadius, 0f));
        setElevation(a.getDimension(R.styleable.YcCardView_ycCardElevation, 0f));
        int padding = a.getDimensionPixelSize(R.styleable.YcCardView_ycContentPadding, 0);
        // Each side takes its own attribute when given and the shared ycContentPadding otherwise;
        // e.g. padding 8 with a top padding of 0 gives left 8, top 0, right 8, bottom 8.
        setPadding(a.getDimensionPixelSize(R.styleable.YcCardView_ycContentPaddingLeft, padding),
                a.getDimensionPixelSize(R.styleable.YcCardView_ycContentPaddingTop, padding),
                a.getDimensionPixelSize(R.styleable.YcCardView_ycContentPaddingRight, padding),
                a.getDimensionPixelSize(R.styleable.YcCardView_ycContentPaddingBottom, padding));
        a.recycle();
        setBackground(background);
    }

    public void setCardBackgroundColor(int color) {
        // Corner radius, elevation and padding stay as they were.
        background.setColor(color);
    }
}
