/*
 * Draws a vertical strip of letters, each in an equal-height slot, and maps touches on the strip
 * to a letter. Touch handling turns the finger's y position into an index. It then highlights that
 * letter, reports it to the listener and shows it in an optional TextView. Lifting the finger
 * clears the background and hides that TextView. resetLetters replaces the list and clears the
 * highlight, and wrap_content sizes come from the paint's text metrics.
 */
package com.dravera.ex.coin.facoin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dravera.ex.R;
import com.ice.work.lib.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class SideBar extends View {
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Public and mutable, and read by drawing, touch handling and measuring; resetLetters is the
     * path that also clears the highlight and requests a new layout.
     */
    public List<String> characters = new ArrayList<>();
    private TextView mTextDialog;
    /**
     * Index of the highlighted letter, -1 for none.
     */
    private int ifSelected = -1;
    private final Paint paint = new Paint();

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SideBar(Context context) {
        this(context, null);
    }

    private void init() {
        paint.setAntiAlias(true);
        // Text size of 10sp in pixels; onMeasure uses the same paint, so this also sets the
        // wrap_content size.
        paint.setTextSize(ScreenUtil.sp2px(getContext(), 10));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (characters.size() > 0) {
            int height = getHeight();
            int width = getWidth();
            // Integer division: 26 letters in 530px give 20px slots and leave 10px unused at the
            // bottom.
            int singleHeight = height / characters.size();
            for (int i = 0; i < characters.size(); i++) {
                if (i == ifSelected) {
                    paint.setColor(getResources()
                            .getColor(R.color.bic_color));
                    paint.setFakeBoldText(true);
                } else {
                    paint.setColor(getResources()
                            .getColor(R.color.login_input_lab));
                    paint.setFakeBoldText(false);
                }
                float xPos = (float) width / 2 - paint.measureText(characters.get(i)) / 2;
                // The text baseline sits at the bottom of slot i, so with 20px slots the third
                // letter (i = 2) is drawn at y = 60.
                float yPos = singleHeight * i + singleHeight;
                canvas.drawText(characters.get(i), xPos, yPos, paint);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        int oldPosition = ifSelected;
        // Scales y to an index: y = 135 on a 260px bar with 26 letters gives 135 / 260 * 26 =
        // 13.5, truncated to 13. Indexes outside 0..size-1 are rejected below.
        int position = (int) (y / getHeight() * characters.size());
        // Lifting the finger clears the background and hides the preview but keeps ifSelected, so
        // the last letter stays highlighted.
        if (action == MotionEvent.ACTION_UP) {
            setBackgroundDrawable(new ColorDrawable(0x00000000));
            invalidate();
            if (mTextDialog != null)
                mTextDialog.setVisibility(INVISIBLE);
        } else {

            // Every event other than up, including down and move, shows the pressed background.
            setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bg_color_01)));
            //若是选中同一个就直接不搞了
            if (oldPosition != position && position >= 0 && position < characters.size()) {

                if (onTouchingLetterChangedListener != null)
                    onTouchingLetterChangedListener.onTouchingLetterChanged(characters.get(position));

                if (mTextDialog != null) {
                    mTextDialog.setText(characters.get(position));
                    mTextDialog.setVisibility(VISIBLE);
                }
                // Storing the index here is what lets later moves within the same slot be skipped.
                setIfSelected(position);
            }
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * 根据index 定位
     */
    public void setIfSelected(int position) {
        ifSelected = position;
        invalidate();
    }

    /**
     * 根据letter 定位到index
     *
     * @return 存在则返回right index
     */
    public int findPosByLetter(String letter) {
        // Exact, case-sensitive match that returns the first equal entry; -1 when the letter is
        // absent, the same value setIfSelected uses for no highlight.
        for (int i = 0; i < characters.size(); i++)
            if (letter.equals(characters.get(i)))
                return i;
        return -1;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public void resetLetters(List<String> letters) {
        characters.clear();
        characters.addAll(letters);
        // Both steps are needed: the old index may not fit the new list, and the wrap_content
        // height depends on the letter count.
        setIfSelected(-1);
        requestLayout();
    }


    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec); //测量尺寸
        int widthMode = MeasureSpec.getMode(widthMeasureSpec); //测量模式
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        //处理warp_content情况
        //warp_content情况下是AT_MOST,填充父容器情况下为EXACTLY
        if (widthMode != MeasureSpec.EXACTLY) {
            // The width of "A" plus horizontal padding serves as the width of the letter column.
            float temp = paint.measureText("A");
            widthSize = (int) (getPaddingLeft() + temp + getPaddingRight());
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float temp = fontMetrics.bottom - fontMetrics.top;
            // One font line height per letter plus padding: with a 14px line, 26 letters give
            // 364px before padding.
            heightSize = (int) (getPaddingTop() + temp * characters.size() + getPaddingBottom());
        }
        //保存测量结果
        setMeasuredDimension(widthSize, heightSize);
    }

}
