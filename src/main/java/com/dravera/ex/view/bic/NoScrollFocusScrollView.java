/*
 * A ScrollView that still scrolls by touch, but never scrolls by itself to bring a focused child
 * or a requested rectangle into view.
 */
package com.dravera.ex.view.bic;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NoScrollFocusScrollView extends ScrollView {

    public NoScrollFocusScrollView(@NonNull Context context) {
        super(context);
    }

    public NoScrollFocusScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollFocusScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Keeps the view from scrolling when a child gains focus
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect r) {
        // Zero tells ScrollView's focus and requestChildRectangleOnScreen handling that no scroll
        // is needed, so focus changes leave the scroll position where it is.
        return 0;
    }
}
