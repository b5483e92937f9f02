/*
 * Guide shown before binding a Google authenticator. The key row's action opens the
 * authenticator's app-store page, and the next button starts GoogleKeyActivity for a result. When
 * that screen returns RESULT_OK under this request code, the cached user info is marked as having
 * two-step set and the guide closes as well.
 */
package com.dravera.ex.person.security.bind.google;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.base.BaseActivity;
import com.dravera.ex.tools.bean.UserInfo;
import com.dravera.ex.tools.utils.BgColorUtil;
import com.dravera.ex.tools.utils.OpenOtherAppUtil;
import com.dravera.ex.view.bic.BicTitle;
import com.dravera.ex.widget.LabShowView2;
import com.ice.work.lib.base.BasePresenter;
import com.ice.work.lib.base.IViewBase;

/**
 * Google验证器绑定引导页
 */
public class GoogleKeyGuidActivity extends BaseActivity<IViewBase, BasePresenter<IViewBase>> {
    private LabShowView2 lsKey;
    private BicTitle bicTitle;
    private TextView tvNext;
    private TextView tvTip2;
    private LinearLayout llGoogleGuidParent;

    @Override
    public int getContentLayout() {
        return R.layout.activity_google_key_guid;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetStatusViewHeight();

        tvNext = findViewById(R.id.tv_next);
        tvTip2 = findViewById(R.id.tv_tip2);
        bicTitle = findViewById(R.id.bic_title);
        llGoogleGuidParent = findViewById(R.id.ll_google_guid_parent);
        lsKey = findViewById(R.id.lab_key);
        // Here the row's action button opens the store entry for the authenticator rather than
        // copying anything.
        lsKey.setOnFunClickListener(() -> {
            //在应用商店打开Google验证器
            OpenOtherAppUtil.INSTANCE.openGoogleStore(this,"com.google.android.apps.authenticator2");
        });

        Boolean curTheme = App.getApp().getIsLight();
        BgColorUtil.INSTANCE_2.setViewBgColor(App.getContext(), llGoogleGuidParent, curTheme);
        int blueColor = ContextCompat.getColor(App.getContext(), curTheme ? R.color.bic_light_grey_color : R.color.bic_deep_grey_color);
        tvTip2.setTextColor(blueColor);
        BgColorUtil.INSTANCE_2.updateSubmitUI(App.getContext(), tvNext, true);
        lsKey.setTheme(curTheme);

        // Started for a result so onActivityResult can learn whether binding succeeded.
        tvNext.setOnClickListener(v -> {
            goToActivity(new Intent(this, GoogleKeyActivity.class), bindGoogleRequestCode);
        });
    }

    /**
     * Request code matched in onActivityResult; as a field initializer it is set before onCreate
     * runs.
     */
    private int bindGoogleRequestCode = 201;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or a different code leaves this guide open, so the user can try
        // again.
        if (requestCode == bindGoogleRequestCode && resultCode == RESULT_OK) {
            UserInfo userInfo = ((App) getApplication()).getUserInfo();
            if (userInfo != null) {
                userInfo.setTwo_step_set(1);
            }
            finishIt();
        }
    }

    @Override
    protected boolean isMvpEnabled() {
        return false;
    }

}
