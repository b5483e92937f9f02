/*
 * Sets a gesture password by having the user draw the same pattern twice on the locker view. A
 * drawing only counts if it covers at least six cells. The first counted drawing is kept in `pwd`
 * and shown on the small indicator view. The second counted drawing is compared with it: if they
 * match, the pattern is saved in Hawk under "gesture_pwd", the result is RESULT_OK and the screen
 * closes. If they differ, the count resets so the user starts from the first drawing again.
 */
package com.dravera.ex.person.security.gesture;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.base.BaseActivity;
import com.dravera.ex.tools.utils.BgColorUtil;
import com.github.ihsg.patternlocker.OnPatternChangeListener;
import com.github.ihsg.patternlocker.PatternIndicatorView;
import com.github.ihsg.patternlocker.PatternLockerView;
import com.ice.work.lib.base.BasePresenter;
import com.ice.work.lib.utils.ScreenUtil;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

public class GesturePwdSetActivity extends BaseActivity<GesturePwdSetActivity, BasePresenter<GesturePwdSetActivity>> {

    private TextView mTipTView;
    private PatternLockerView lockerView;
    private PatternIndicatorView indicatorView;
    private LinearLayout llGestureParent;

    /**
     * Digit string from the first counted drawing, compared against the second; it stays null
     * until a first drawing is accepted.
     */
    private StringBuilder pwd;

    /**
     * Counted drawings in the current round: 1 means the first pattern is captured, 2 triggers the
     * comparison. It goes back to 0 on a mismatch.
     */
    private int mSuccessTime;
    @Override
    public int getContentLayout() {
        return R.layout.activity_gesture_pwd_set;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetStatusViewHeight();
        indicatorView =  findViewById(R.id.pattern_indicator_view);
        llGestureParent =  findViewById(R.id.ll_gesture_parent);
        lockerView = findViewById(R.id.pattern_lock_view);
        mTipTView = findViewById(R.id.tv_tip);
        int titleColor = ContextCompat.getColor(this, App.getApp().getIsLight() ? R.color.bic_text_color_light : R.color.bic_text_color_dark);
        mTipTView.setTextColor(titleColor);

        BgColorUtil.INSTANCE_2.setViewBgColor(this, llGestureParent, App.getApp().getIsLight());
        initLookerView();
        initIndicatorView();

        // The first prompt asks for the initial drawing. The same resource is shown again after a
        // mismatch so the flow looks restarted.
        updateTipUI(R.string.gesture_set_title, false);
    }

    /**
     * When isAgain is true the tip is drawn in the downs_main color, otherwise in the theme text
     * color. Every call in this class passes false.
     */
    private void updateTipUI(@StringRes int stringRes, boolean isAgain) {
        mTipTView.setTextColor(ContextCompat.getColor(this, isAgain ? com.ice.work.lib.R.color.downs_main : (App.getApp().getIsLight() ? R.color.bic_text_color_light : R.color.bic_text_color_dark)));
        mTipTView.setText(stringRes);
    }

    private void initLookerView() {
        // Radius of the small filled dot, 11dp in pixels. Normal cells show only this dot, while
        // hit cells draw it on top of a full-size outer circle.
        int cellCoverRadius = ScreenUtil.dip2px(this, 11);

        /**
         * normal 状态下的画笔
         */
        Paint paintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintNormal.setStyle(Paint.Style.FILL);
        paintNormal.setColor(ContextCompat.getColor(this, App.getApp().getIsLight() ? R.color.bic_btn_disable_bg_color_light : R.color.bic_btn_disable_bg_color_dark));

        /**
         * hit 状态下外圈的画笔
         */
        Paint paintHit = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintHit.setStyle(Paint.Style.FILL);
        int checkedPointColor = ContextCompat.getColor(this,
                R.color.bic_02_color);
        paintHit.setColor(checkedPointColor);

        /**
         * hit 状态下中心实心圆的画笔
         */
        Paint paintInnerCircleHit = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintInnerCircleHit.setStyle(Paint.Style.FILL);
        int checkedHitPointColor = ContextCompat.getColor(this,
                R.color.bic_color);
        paintInnerCircleHit.setColor(checkedHitPointColor);


        /**
         * error 状态下外圈的画笔
         */
        Paint paintError = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintError.setStyle(Paint.Style.FILL);
        int paintErrorColor = ContextCompat.getColor(this, R.color.downs_main_02);
        paintError.setColor(paintErrorColor);

        /**
         * error 状态下中心实心圆的画笔
         */
        Paint paintInnerCircleError = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintInnerCircleError.setStyle(Paint.Style.FILL);
        int paintInnerCircleErrorColor = ContextCompat.getColor(this, com.ice.work.lib.R.color.downs_main);
        paintInnerCircleError.setColor(paintInnerCircleErrorColor);


        lockerView
                .setNormalCellView((canvas, cellBean) -> {
                    // Each cell's drawing is wrapped in save/restoreToCount so nothing drawn for
                    // one cell changes the canvas state for the next.
                    int arrowsCount = canvas.save();
                    canvas.drawCircle(cellBean.x, cellBean.y, cellCoverRadius, paintNormal);
                    canvas.restoreToCount(arrowsCount);
                })
                .setHitCellView((canvas, cellBean, isError) -> {
                    int hitCount = canvas.save();

                    // The outer ring uses the cell's own radius and switches to the error paint
                    // when the library marks the pattern as an error.
                    canvas.drawCircle(cellBean.x, cellBean.y, cellBean.radius, !isError ? paintHit : paintError);
                    canvas.drawCircle(cellBean.x, cellBean.y, cellCoverRadius, !isError ? paintInnerCircleHit : paintInnerCircleError);

                    canvas.restoreToCount(hitCount);
                })
                .build();

        lockerView.setOnPatternChangedListener(new OnPatternChangeListener() {
            @Override
            public void onStart(PatternLockerView view) {

            }

            @Override
            public void onChange(PatternLockerView view, List<Integer> hitIndexList) {

            }

            @Override
            public void onComplete(PatternLockerView view, List<Integer> hitIndexList) {
                // Short patterns are rejected before the counter moves, so a five-cell drawing
                // neither becomes the first pattern nor uses up the confirmation.
                if (hitIndexList.size() < 6) {
                    showFailToastMsg(getString(R.string.gesture_six));
                    return;
                }
                mSuccessTime++;
                // Cell indices are joined with no separator. For example [0,3,6,7,8,5] becomes
                // "036785", and this is the string that gets compared and stored.
                StringBuilder pwdUtils = new StringBuilder();
                for (Integer val : hitIndexList) {
                    pwdUtils.append(val);
                }

                if (mSuccessTime == 1) {
                    // Shows the captured pattern on the indicator as a reference while the user
                    // draws the confirmation.
                    indicatorView.updateState(hitIndexList, false);

                    pwd = new StringBuilder(pwdUtils);

                    // Clears the drawn path so the board is empty for the second drawing.
                    view.clearHitState();

                    updateTipUI(R.string.gesture_again, false);
                } else if (mSuccessTime == 2) {
                    // The indicator is emptied whether or not the two drawings match.
                    indicatorView.updateState(new ArrayList<>(), false);

                    if (pwd.toString().equals(pwdUtils.toString())) {
                        // Saved under the same key that GestureValidateActivity reads back for
                        // comparison.
                        Hawk.put("gesture_pwd", pwd.toString());
                        setResult(Activity.RESULT_OK);
                        finishIt();
                    } else {
                        // A mismatch restarts the flow. The old `pwd` stays until the next first
                        // drawing replaces it.
                        mSuccessTime = 0;
                        // Passing true switches the current pattern to the error colors.
                        view.updateStatus(true);
                        showFailToastMsg(getString(R.string.gesture_noequal));
                        updateTipUI(R.string.gesture_set_title, false);
                    }

                }

            }

            @Override
            public void onClear(PatternLockerView view) {

            }
        });


    }

    private void initIndicatorView() {

        // Indicator dots are 3dp in both states. Only the paint color shows whether a cell is part
        // of the reference pattern.
        int radius = ScreenUtil.dip2px(this, 3);

        /**
         * normal 状态下的画笔
         */
        Paint paintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintNormal.setStyle(Paint.Style.FILL);
        paintNormal.setColor(ContextCompat.getColor(this, App.getApp().getIsLight() ? R.color.bic_btn_disable_bg_color_light : R.color.bic_btn_disable_bg_color_dark));

        /**
         * hit 状态下的画笔
         */
        Paint paintHit = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintHit.setStyle(Paint.Style.FILL);
        int checkedPointColor = ContextCompat.getColor(this,
                R.color.bic_color);
        paintHit.setColor(checkedPointColor);

        indicatorView.setNormalCellView((canvas, cellBean) -> {
            int arrowsCount = canvas.save();
            canvas.drawCircle(cellBean.x, cellBean.y, radius, paintNormal);
            canvas.restoreToCount(arrowsCount);
        }).setHitCellView((canvas, cellBean, isError) -> {
            int hitCount = canvas.save();
            canvas.drawCircle(cellBean.x, cellBean.y, radius, paintHit);
            canvas.restoreToCount(hitCount);
        }).build();
    }

    @Override
    protected boolean isMvpEnabled() {
        return true;
    }
}
