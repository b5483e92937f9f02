/*
 * A horizontal indicator, 3 dp tall, made of maxNum items, each 18 dp wide, centred in the view.
 * With a positive space it draws separate bars with gaps between them and highlights the one at
 * currentIndex. With space 0 it draws one continuous track and lays the selected segment over it.
 * setMaxMum, setCheck and setSpace change this state and redraw. setNormalColor only changes the
 * paint and waits for the next redraw.
 */
package com.dravera.ex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.tools.utils.ScreenUtil;

public class HomeFunOriIndicatorLayout extends View{
    /**
     * selectP paints the current item and normalP paints the others or the track.
     */
    private final Paint selectP,normalP;
    private final int itemWidth;
    private final int itemHeight;
    private int maxNum = 0;
    /**
     * -1 means nothing is selected.
     */
    private int currentIndex = -1;
    private final RectF rectF = new RectF();
    /**
     * Zero picks the continuous-track mode in onDraw.
     */
    private int space = 0;
    public HomeFunOriIndicatorLayout(Context context) {
        this(context,null);
    }

    public HomeFunOriIndicatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public HomeFunOriIndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemWidth = ScreenUtil.dpToPx(context, 18);
        itemHeight = ScreenUtil.dpToPx(context, 3);
        selectP = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectP.setStyle(Paint.Style.FILL);
        normalP = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalP.setStyle(Paint.Style.FILL);
        init(context, attrs,selectP,normalP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Width comes straight from the spec's size in both modes. Height is always one item tall,
        // whatever the parent allows.
        setMeasuredDimension(w, itemHeight);
    }

    private void init(Context context, AttributeSet attrs,Paint selectP,Paint normalP) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HomeFunOriIndicatorLayout);
        int selectColor = array.getColor(R.styleable.HomeFunOriIndicatorLayout_selectColor, ContextCompat.getColor(context,R.color.bic_color));
        // The default unselected color depends on the app's light or dark setting at construction
        // time only.
        int normalColor = array.getColor(R.styleable.HomeFunOriIndicatorLayout_normalColor,ContextCompat.getColor(context, App.getApp().getIsLight() ? R.color.bic_btn_disable_bg_color_light : R.color.bic_btn_disable_bg_color_dark));
        array.recycle();
        selectP.setColor(selectColor);
        normalP.setColor(normalColor);
    }
    /**
     * Takes color resource ids and resolves them, unlike setNormalColor, which takes a color int.
     */
    public void setColor(int selectColor,int normalColor){
        selectP.setColor(ContextCompat.getColor(getContext(), selectColor));
        normalP.setColor(ContextCompat.getColor(getContext(), normalColor));
        invalidate();
    }
    public void setMaxMum(int maxNum){
        this.maxNum = maxNum;
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(space > 0){
            // This is the row's total width. For example, 3 items at 54 px with 12 px gaps give
            // 3*54 + 2*12 = 186, so startX = width/2 - 93.
            int h = itemWidth * maxNum;
            h += (maxNum - 1) * space;
            float startX = getWidth() / 2f - (h / 2f);
            for (int i = 0; i < maxNum; i++) {
                // Item i starts at startX + i*(itemWidth + space).
                float l = startX + (i * itemWidth) + (space *i);
                rectF.set(l, 0, l + itemWidth, itemHeight);
                // The corner radius is a fixed 10 px, not scaled by density.
                canvas.drawRoundRect(rectF,10,10,i == currentIndex ? selectP : normalP);
            }
        }else{
            int w = maxNum * itemWidth;
            float startX = getWidth() / 2f - (w / 2f);
            rectF.set(startX, 0, startX + w, itemHeight);
            canvas.drawRoundRect(rectF,10,10,normalP);
            // setCheck does no range check, so the segment is drawn at currentIndex * itemWidth
            // from the track's start for any index other than -1.
            if(currentIndex != -1){
                float l = (startX + (currentIndex * itemWidth));
                rectF.set(l, 0, l + itemWidth, itemHeight);
                canvas.drawRoundRect(rectF,10,10,selectP);
            }
        }
    }

    public void setCheck(int point) {
        this.currentIndex = point;
        invalidate();
    }

    public void setSpace(int px) {
        // Space can only grow. setSpace(8) followed by setSpace(4) keeps 8, and once space is
        // positive the view cannot go back to continuous mode.
        if(px <= space){
            return;
        }
        this.space = px;
        invalidate();
    }

    public void setNormalColor(int color) {
        normalP.setColor(color);
    }
}
