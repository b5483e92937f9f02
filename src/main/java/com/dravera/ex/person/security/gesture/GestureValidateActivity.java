/*
 * Checks a drawn gesture against the pattern stored in Hawk under "gesture_pwd". A correct
 * drawing, the fifth wrong drawing, the back key or the "other" link each end the screen through
 * onVailBack. onVailBack always sets RESULT_OK and puts one of the 201–204 codes in the "gesture"
 * extra. Callers therefore have to read that extra to learn the outcome.
 */
package com.dravera.ex.person.security.gesture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.base.BaseActivity;
import com.dravera.ex.tools.bean.UserInfo;
import com.dravera.ex.tools.utils.BgColorUtil;
import com.github.ihsg.patternlocker.OnPatternChangeListener;
import com.github.ihsg.patternlocker.PatternLockerView;
import com.ice.work.lib.base.BasePresenter;
import com.ice.work.lib.utils.ScreenUtil;
import com.orhanobut.hawk.Hawk;

import java.util.List;

public class GestureValidateActivity extends BaseActivity<GestureValidateActivity, BasePresenter<GestureValidateActivity>> {

    /**
     * Outcome codes placed in the result intent under RESULT_DATA_GESTURERESULT_KEY: cancel (back
     * key), failed (five wrong drawings), success, and other (the "other" link).
     */
    public static final int RESULT_DATA_GESTURERESULT_CANCEL = 201;
    public static final int RESULT_DATA_GESTURERESULT_FAILED = 202;
    public static final int RESULT_DATA_GESTURERESULT_SUCCESS = 203;
    public static final int RESULT_DATA_GESTURERESULT_OTHER = 204;
    public static final String RESULT_DATA_GESTURERESULT_KEY = "gesture";
    /**
     * Boolean extra that controls whether the "other" link is shown; it defaults to visible when
     * the extra is absent.
     */
    public static final String EXTRA_INTENT_GESTURERESULT_ANOTHER = "gestureresult_another";

    private PatternLockerView lockerView;

    /**
     * Wrong drawings for this screen instance. It is never reset here, so failures keep adding up
     * until the fifth one ends the screen.
     */
    private int mFaileTime;
    /**
     * Stored pattern string. If nothing is stored it is null, and String.equals(null) is false, so
     * every drawing then counts as wrong.
     */
    private String pwd;

    @Override
    public int getContentLayout() {
        return R.layout.activity_gesture_validate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout llGesturePwdParent = findViewById(R.id.ll_gesture_parent);
        lockerView =  findViewById(R.id.pattern_lock_view);

        TextView tvGestureNumber = findViewById(R.id.tv_account_number);
        TextView tvOther = findViewById(R.id.tv_other);

        // The bound account number is shown only when a local user exists; otherwise the view
        // keeps its layout text.
        UserInfo userInfo = UserInfo.getLocalUser();
        if ( userInfo != null ){
            tvGestureNumber.setText(userInfo.getBindNum());
        }

        resetStatusViewHeight();

        tvOther.setVisibility(getIntent().getBooleanExtra(EXTRA_INTENT_GESTURERESULT_ANOTHER, true) ? View.VISIBLE : View.GONE);

        pwd = Hawk.get("gesture_pwd");
        Boolean isLight = App.getApp().getIsLight();

        // Colors and background come from the application context rather than this activity.
        Context context = App.getContext();
        int textColor = ContextCompat.getColor(context, isLight ? R.color.bic_text_color_light : R.color.bic_text_color_dark);

        BgColorUtil.INSTANCE_2.setViewBgColor(context, llGesturePwdParent, isLight);
        tvOther.setTextColor(textColor);
        tvGestureNumber.setTextColor(textColor);

        initLookerView(context, isLight);

        // The "other" link ends validation with its own code so the caller can offer a different
        // way to verify.
        tvOther.setOnClickListener((v) -> {
            onVailBack(RESULT_DATA_GESTURERESULT_OTHER);
        });
    }

    private void initLookerView(Context context, Boolean isLight) {

        // Same cell drawing as the setup screen: an 11dp inner dot, with an outer ring for hit
        // cells that turns to the error colors when flagged.
        int cellCoverRadius = ScreenUtil.dip2px(context, 11);

        /**
         * normal 状态下的画笔
         */
        Paint paintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintNormal.setStyle(Paint.Style.FILL);
        paintNormal.setColor(ContextCompat.getColor(context, isLight ? R.color.bic_btn_disable_bg_color_light : R.color.bic_btn_disable_bg_color_dark));

        /**
         * hit 状态下外圈的画笔
         */
        Paint paintHit = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintHit.setStyle(Paint.Style.FILL);
        int checkedPointColor = ContextCompat.getColor(context,
                R.color.bic_02_color);
        paintHit.setColor(checkedPointColor);

        /**
         * hit 状态下中心实心圆的画笔
         */
        Paint paintInnerCircleHit = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintInnerCircleHit.setStyle(Paint.Style.FILL);
        int checkedHitPointColor = ContextCompat.getColor(context,
                R.color.bic_color);
        paintInnerCircleHit.setColor(checkedHitPointColor);


        /**
         * error 状态下外圈的画笔
         */
        Paint paintError = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintError.setStyle(Paint.Style.FILL);
        int paintErrorColor = ContextCompat.getColor(context, R.color.downs_main_02);
        paintError.setColor(paintErrorColor);

        /**
         * error 状态下中心实心圆的画笔
         */
        Paint paintInnerCircleError = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintInnerCircleError.setStyle(Paint.Style.FILL);
        int paintInnerCircleErrorColor = ContextCompat.getColor(context, com.ice.work.lib.R.color.downs_main);
        paintInnerCircleError.setColor(paintInnerCircleErrorColor);


        lockerView
                .setNormalCellView((canvas, cellBean) -> {
                    int arrowsCount = canvas.save();
                    canvas.drawCircle(cellBean.x, cellBean.y, cellCoverRadius, paintNormal);
                    canvas.restoreToCount(arrowsCount);
                })
                .setHitCellView((canvas, cellBean, isError) -> {
                    int hitCount = canvas.save();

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
                // Builds the same index-concatenated string as GesturePwdSetActivity, so the
                // stored and drawn values compare directly.
                StringBuilder pwdUtils = new StringBuilder();
                for (Integer val : hitIndexList) {
                    pwdUtils.append(val);
                }

                if (pwdUtils.toString().equals(pwd)) {
                    // Clears any earlier error coloring before the screen closes with success.
                    lockerView.updateStatus(false);

                    onVailBack(RESULT_DATA_GESTURERESULT_SUCCESS);
                } else {
                    mFaileTime++;
                    // Five wrong drawings in total end the screen with the failed code, and no
                    // further toast is shown.
                    if (mFaileTime >= 5) {
                        onVailBack(RESULT_DATA_GESTURERESULT_FAILED);
                    } else {
                        // Remaining tries are 5 − mFaileTime. For example, after the second wrong
                        // drawing the toast reports 3.
                        showFailToastMsg(getString(R.string.gesture_error_time, (5 - mFaileTime)));
                        lockerView.updateStatus(true);
                    }
                }

            }

            @Override
            public void onClear(PatternLockerView view) {

            }
        });


    }


    @Override
    public void onBackPressed() {
        // Back is turned into a cancel result instead of closing without a result.
        onVailBack(RESULT_DATA_GESTURERESULT_CANCEL);
    }

    /**
     * Every exit path goes through here, so the result code always reaches the caller as RESULT_OK
     * with the outcome in the extra.
     */
    private void onVailBack(int result) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_DATA_GESTURERESULT_KEY, result);
        setResult(Activity.RESULT_OK, intent);
        finishIt();
    }

    @Override
    protected boolean isMvpEnabled() {
        return false;
    }
}
