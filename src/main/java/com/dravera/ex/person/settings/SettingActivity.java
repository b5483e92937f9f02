package com.dravera.ex.person.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.base.BaseActivity;
import com.dravera.ex.base.BaseTradePreferenceFragment;
import com.dravera.ex.data.message.BicMessage;
import com.dravera.ex.data.message.MessageType;
import com.dravera.ex.index.push_setting.PushNotificationActivity;
import com.dravera.ex.newfutures.settings.PercentModeSettingActivity;
import com.dravera.ex.tools.bean.UserInfo;
import com.dravera.ex.tools.utils.BgColorUtil;
import com.ice.work.lib.base.BasePresenter;
import com.ice.work.lib.base.IViewBase;
import com.orhanobut.hawk.Hawk;
import com.valdanix.meet.util.TextViewUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Settings screen with three entries: fiat currency, push notifications and percent mode. The
 * currency label follows CHANGE_CURRENCY events from EventBus while the activity is registered,
 * between onCreate and onDestroy. The percent mode is read from Hawk on open and re-read after
 * PercentModeSettingActivity reports a change. When the user leaves by the back button or the left
 * button, the activity returns RESULT_OK with the PERCENT_MODE_CHANGE flag only if the mode now
 * differs from its value on open.
 */
public class SettingActivity extends BaseActivity<IViewBase, BasePresenter<IViewBase>> {

    /** 个人中心中的设置界面，有关于法币货币的相关修改 */

    private int REQUEST_CODE_PERCENT_MODE = 1001;

    private TextView tvCurrency;// 法币选择
    private LinearLayout llSettingParent;
    private TextView tvCurrencyFlag;
    private TextView tvNotificationFlag; // push通知
    private TextView tvPercentModeFlag;
    private ImageView ivPercentMode;

    /**
     * originPercentMode is the value on open and currentPercentMode the latest one; leftClick
     * compares the two.
     */
    private boolean originPercentMode = true; // 滑动模式
    private boolean currentPercentMode = true; // 滑动模式

    @Override
    protected boolean isMvpEnabled() {
        return false;
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resetStatusViewHeight();

        tvCurrency = findViewById(R.id.tv_currency_value);

        tvNotificationFlag = findViewById(R.id.tv_notifications);
        LinearLayout llNotifications = findViewById(R.id.ll_notifications);

        llSettingParent = findViewById(R.id.ll_setting_parent);
        tvCurrencyFlag = findViewById(R.id.tv_currency_flag);
        tvPercentModeFlag = findViewById(R.id.tv_percent_flag);
        ivPercentMode = findViewById(R.id.iv_percent_mode);

        tvCurrency.setText(App.getApp().getPriceType().getPriceName());

        UserInfo userInfo = App.getApp().getUserInfo();
        // The notifications row is hidden without user info, so its click listener can't be
        // reached.
        llNotifications.setVisibility(userInfo == null ? View.GONE : View.VISIBLE);

        // Runs after the views are looked up, since reloadTheme uses llSettingParent and the flag
        // TextViews.
        reloadTheme();

        // Paired with unregister in onDestroy; events arrive on the main thread, so the views can
        // be touched directly.
        EventBus.getDefault().register(this);


        // The key defaults to true, so the slide icon shows when nothing is stored yet.
        originPercentMode = Hawk.get("trade_percent_config", true);
        currentPercentMode = originPercentMode;
        refreshPercentMode();

        findViewById(R.id.ll_currency).setOnClickListener(v -> {
            Intent intent = new Intent(this, MultiPriceActivity.class);
            goToActivity(intent);
        });


        llNotifications.setOnClickListener(v -> {
            Intent intent = new Intent(this, PushNotificationActivity.class);
            goToActivity(intent);
        });

        findViewById(R.id.ll_percent).setOnClickListener(v -> {
            Intent intent = new Intent(this, PercentModeSettingActivity.class);
            // Started with a request code so onActivityResult can pick up the returned change
            // flag.
            goToActivity(intent, REQUEST_CODE_PERCENT_MODE);
        });

    }


    private void refreshPercentMode() {
        ivPercentMode.setImageResource(currentPercentMode ? R.mipmap.icon_percent_mode_slide : R.mipmap.icon_percent_mode_block);
    }

    @Override
    public void leftClick() {
        // A result is set only when the mode really differs; for example, opening with true and
        // ending at true after toggling returns no flag.
        if(currentPercentMode != originPercentMode) {
            Intent intent = new Intent();
            intent.putExtra(BaseTradePreferenceFragment.Companion.getPERCENT_MODE_CHANGE(), true);
            setResult(RESULT_OK, intent);
        }

        // The result is set before delegating to super.leftClick.
        super.leftClick();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through leftClick so both ways out report a mode change the same way.
        leftClick();
    }

    /**
     * 更改货币成功
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(BicMessage message){
        // Other message types are ignored; the name is re-read from App, not from the message.
        if (message.getMessageType() == MessageType.CHANGE_CURRENCY) {
            tvCurrency.setText(App.getApp().getPriceType().getPriceName());
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void reloadTheme() {
        Boolean isLight = App.getApp().getIsLight();

        BgColorUtil.INSTANCE_2.setViewBgColor(this, llSettingParent, isLight);

        // Picks the text color the same way CheckAdapter does.
        int textColor = ContextCompat.getColor(this, isLight ? R.color.bic_text_color_light : R.color.bic_text_color_dark);

        TextViewUtil.INSTANCE.getInstance().setTextColor2(textColor,
                tvCurrencyFlag, tvNotificationFlag, tvPercentModeFlag);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or empty results are ignored.
        if(resultCode == RESULT_OK && data != null) {
            if(requestCode == REQUEST_CODE_PERCENT_MODE) {
                boolean isPercentTypeChange = data.getBooleanExtra("percent_mode_type_change", false);
                if(isPercentTypeChange) {
                    // Uses the shown value as the default, so a missing key leaves the icon
                    // unchanged.
                    currentPercentMode = Hawk.get("trade_percent_config", currentPercentMode);

                    refreshPercentMode();
                }
            }
        }
    }
}
