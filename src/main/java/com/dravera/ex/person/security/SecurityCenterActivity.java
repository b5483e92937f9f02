/*
 * Shows the account's security settings from the UserInfo cached in App: phone, email and Google
 * verification bindings, anti-phishing code, fund password, and a three-bar security level.
 * onCreate looks up the views, wires each row to its screen, applies the light or dark theme and
 * draws the fingerprint and gesture switches from the flags stored in SpUtils. onResume rebuilds
 * the binding labels on every return to the screen. Switch taps open screens for a result, and
 * onActivityResult writes the "fingerNeed"/"gestureNeed" flags and redraws the switches, keeping
 * the two locks from being on together. A successful password change logs the user out.
 */
package com.dravera.ex.person.security;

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
import com.dravera.ex.person.security.bind.BindEmailActiivty;
import com.dravera.ex.person.security.bind.BindPhoneActivity;
import com.dravera.ex.person.security.bind.detail.BindDetailActivity;
import com.dravera.ex.person.security.bind.google.GoogleKeyGuidActivity;
import com.dravera.ex.person.security.devices.ManagerDevicesActivity;
import com.dravera.ex.person.security.finger.FingerActivity;
import com.dravera.ex.person.security.fund.FundPasswordActivity;
import com.dravera.ex.person.security.gesture.GesturePwdSetActivity;
import com.dravera.ex.person.security.gesture.GestureValidateActivity;
import com.dravera.ex.person.security.manage.ManageAccountActivity;
import com.dravera.ex.person.security.white.TibiWhiteListActivity;
import com.dravera.ex.tools.bean.UserInfo;
import com.dravera.ex.tools.utils.BgColorUtil;
import com.dravera.ex.tools.utils.Constants;
import com.ice.work.lib.base.BasePresenter;
import com.ice.work.lib.base.IViewBase;
import com.ice.work.lib.utils.SpUtils;

public class SecurityCenterActivity extends BaseActivity<IViewBase, BasePresenter<IViewBase>> {

    /**
     * Result values read under RESULT_DATA_FINGERPRINT_KEY. onActivityResult also compares the
     * gesture validation result against RESULT_DATA_FINGERPRINT_SUCCESS.
     */
    public static final int RESULT_DATA_FINGERPRINT_CANCEL = 201;//指纹识别取消
    public static final int RESULT_DATA_FINGERPRINT_FAILED = 202;//指纹识别失败
    public static final int RESULT_DATA_FINGERPRINT_SUCCESS = 203;//指纹识别成功
    public static final String RESULT_DATA_FINGERPRINT_KEY = "fingerprint";//返回结果的key
    /**
     * EXTRA_INTENT_FINGERPRINT_ANOTHER intent中的boolean值
     */
    public static final String EXTRA_INTENT_FINGERPRINT_ANOTHER = "fingerprint_another";

    /**
     * Title labels whose text colour loadTheme sets from the light or dark theme.
     */
    private TextView tvEmailTitleFlag;
    private TextView tvPhoneTitleFlag;
    private TextView tvGoogleTitleFlag;
    private TextView tvPasswordTitleFlag;
    private TextView tvGestureTitleFlag;
    private TextView tvTouchTitleFlag;
    private TextView tvManageDevicesTitleFlag;
    private TextView tvAntiTittleFlag;
    private TextView tvManageAccountTitleFlag;
    private TextView tvTwoFlag;
    private TextView tvTowFlag2;
    private TextView tvFundPasswordTitleFlag;

    /**
     * Status labels and indicator views that onResume updates: each indicator is visible while its
     * item is not set up and hidden once it is.
     */
    private TextView tvFundPasswordFlag;
    private TextView tvAntiPhishingFlag;
    private TextView tvEmailFlag;
    private TextView tvPhoneFlag;
    private TextView tvGoogleFlag;
    private LinearLayout llSecurityParent;
    private View vEmailFlag;
    private View vPhoneFlag;
    private View vGoogleFlag;
    private View vLine01;
    private View vLine02;
    private View vFundPasswordFlag;
    private View vAntiPhishingFlag;
    //指纹、手势密码开关
    private ImageView mCkGesture;
    private ImageView mIvFinger;
    private LinearLayout llFinger;
    /**
     * Re-read from App on each onResume and on ACTIVITY_REQUEST results. Null counts as logged
     * out: the auth rows then do nothing, and the switch taps go to login.
     */
    private UserInfo userInfo = null;
    /**
     * Request codes for launches made through goToActivity. onActivityResult dispatches on them,
     * and the *_CLOSE codes mark a launch made to turn a switch off.
     */
    private final int REQUESTCODE_FINGERPRINT_SUCCESS = 203;
    private final int REQUESTCODE_GESTURE_SUCCESS = 202;
    private final int REQUESTCODE_UPDATEPWD_SUCCESS = 201;
    private final int REQUESTCODE_GESTURE_SUCCESS_CLOSE = 302;
    private final int REQUESTCODE_FINGERPRINT_SUCCESS_CLOSE = 303;
    /**
     * Holds the "fingerNeed" and "gestureNeed" flags. They are the only record of the two switch
     * states, and both default to false when read.
     */
    private SpUtils spUtils;
    private TextView tvWhiteListFlag;
    private View vSecurityLevel1;
    private View vSecurityLevel2;
    private View vSecurityLevel3;
    /**
     * Number of bound verification methods (phone, email, Google). It is reset to zero on every
     * onResume and ranges from 0 to 3.
     */
    private int securityNum = 0;


    @Override
    public int getContentLayout() {
        return R.layout.activity_security;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so that changes made in the bind, update or detail screens show
        // when the user comes back.
        userInfo = ((App) getApplication()).getUserInfo();

        securityNum = 0;

        // Phone counts as bound only when the flag is set and the number string is non-empty. The
        // label then shows the number instead of the add text.
        boolean isBindPhone = userInfo != null && userInfo.isBindPhone() && !userInfo.phone.isEmpty();
        vPhoneFlag.setVisibility(isBindPhone ? View.GONE : View.VISIBLE);
        tvPhoneFlag.setText(isBindPhone ? userInfo.phone : getString(R.string.key_futures_add));
        tvPhoneFlag.setText(isBindPhone ? userInfo.phone : getString(R.string.key_futures_add));

        if (isBindPhone) {
            ++securityNum;
        }

        boolean isBindEmail = userInfo != null && userInfo.isBindEmail() && !userInfo.email.isEmpty();
        vEmailFlag.setVisibility(isBindEmail ? View.GONE : View.VISIBLE);
        tvEmailFlag.setText(isBindEmail ? userInfo.email : getString(R.string.key_futures_add));
        if (isBindEmail) {
            ++securityNum;
        }

        // Google verification has no value to display, so a set step shows the change text
        // instead.
        boolean isBindGoogle = userInfo != null && userInfo.isStepSet();
        vGoogleFlag.setVisibility(isBindGoogle ? View.GONE : View.VISIBLE);
        tvGoogleFlag.setText(getString(isBindGoogle ? R.string.key_personal_change : R.string.key_futures_add));
        if (isBindGoogle) {
            ++securityNum;
        }

        // The anti-phishing code is displayed but does not count toward securityNum.
        boolean isBindAntiPhishingCode = userInfo != null && userInfo.isSetAntiPhishingCode();
        tvAntiPhishingFlag.setText(isBindAntiPhishingCode ? userInfo.getAnti_phishing_code() : getString(R.string.key_personal_not_linked));
        vAntiPhishingFlag.setVisibility(isBindAntiPhishingCode ? View.GONE : View.VISIBLE);

        // Each bar lights once the count exceeds its position. For example, with phone and email
        // bound but no Google, securityNum is 2, so bars 1 and 2 use bic_color and bar 3 stays
        // grey.
        vSecurityLevel1.setBackgroundColor(ContextCompat.getColor(this, securityNum > 0 ? com.dravera.ex.R.color.bic_color : com.dravera.ex.R.color.bic_light_grey_color));
        vSecurityLevel2.setBackgroundColor(ContextCompat.getColor(this, securityNum > 1 ? com.dravera.ex.R.color.bic_color : com.dravera.ex.R.color.bic_light_grey_color));
        vSecurityLevel3.setBackgroundColor(ContextCompat.getColor(this, securityNum > 2 ? com.dravera.ex.R.color.bic_color : com.dravera.ex.R.color.bic_light_grey_color));

        // The fund password is also left out of the level count. Its label switches between the
        // change and set text.
        boolean hasSetFundPassword = userInfo != null && userInfo.isSetWithdrawPwd();
        vFundPasswordFlag.setVisibility(hasSetFundPassword ? View.GONE : View.VISIBLE);
        tvFundPasswordFlag.setText(getString(hasSetFundPassword ? R.string.key_personal_change : R.string.key_personal_set));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences helper is created before the switch listeners, initFinger and
        // initGesture read from it.
        spUtils = SpUtils.getInstance(getApplicationContext());

        tvEmailTitleFlag = findViewById(R.id.tv_email_verification_flag);
        tvPhoneTitleFlag = findViewById(R.id.tv_phone_verification_flag);
        tvGoogleTitleFlag = findViewById(R.id.tv_google_verification_flag);

        tvPasswordTitleFlag = findViewById(R.id.tv_password_title_flag);
        tvFundPasswordTitleFlag = findViewById(R.id.tv_fund_password_title_flag);

        tvGestureTitleFlag = findViewById(R.id.tv_gesture_title_flag);
        tvManageDevicesTitleFlag = findViewById(R.id.tv_manage_devices_title_flag);
        tvTouchTitleFlag = findViewById(R.id.tv_touch_title_flag);
        tvAntiTittleFlag = findViewById(R.id.tv_anti_title_flag);
        tvManageAccountTitleFlag = findViewById(R.id.tv_manage_account_title_flag);

        tvTwoFlag = findViewById(R.id.tv_two_flag);
        tvTowFlag2 = findViewById(R.id.tv_tow_flag2);

        mCkGesture = findViewById(R.id.ck_gesture);
        mIvFinger = findViewById(R.id.iv_finger);

        llFinger = findViewById(R.id.ll_zhiwen);
        tvFundPasswordFlag = findViewById(R.id.tv_fund_password_flag);
        tvAntiPhishingFlag = findViewById(R.id.tv_anti_phishing_flag);
        tvEmailFlag = findViewById(R.id.tv_email_flag);
        tvPhoneFlag = findViewById(R.id.tv_phone_flag);
        tvGoogleFlag = findViewById(R.id.tv_google_flag);

        llSecurityParent = findViewById(R.id.ll_security_parent);
        vEmailFlag = findViewById(R.id.v_email_flag);
        vPhoneFlag = findViewById(R.id.v_phone_flag);
        vGoogleFlag = findViewById(R.id.v_google_flag);
        vLine01 = findViewById(R.id.v_line01);
        vLine02 = findViewById(R.id.v_line02);
        vFundPasswordFlag = findViewById(R.id.v_fund_password_flag);
        vAntiPhishingFlag = findViewById(R.id.v_anti_phishing_flag);
        vSecurityLevel1 = findViewById(R.id.v_security_level_01);
        vSecurityLevel2 = findViewById(R.id.v_security_level_02);
        vSecurityLevel3 = findViewById(R.id.v_security_level_03);

        tvWhiteListFlag = findViewById(R.id.tv_white_list_flag);

        findViewById(R.id.ll_manage_account).setOnClickListener(view ->
                goToActivity(new Intent(this, ManageAccountActivity.class)));

        findViewById(R.id.ll_change_password).setOnClickListener(view ->
                goToActivity(new Intent(this, UpdatePwdActivity.class),
                        REQUESTCODE_UPDATEPWD_SUCCESS));

        // Passes the current code to the edit screen. When logged out the row does nothing, like
        // the auth rows.
        findViewById(R.id.ll_anti_phishing).setOnClickListener(view -> {
            if (userInfo != null) {
                goToActivity(new Intent(this, AntiPhishingCodeActivity.class)
                        .putExtra("anti_code", userInfo.getAnti_phishing_code()));
            }
        });

        findViewById(R.id.ll_manage_devices).setOnClickListener(view ->
                goToActivity(new Intent(this, ManagerDevicesActivity.class)));

        findViewById(R.id.ll_white_list).setOnClickListener(view ->
                goToActivity(new Intent(this, TibiWhiteListActivity.class)));

        // When a withdraw password already exists, isSet=false is passed. Otherwise no extra is
        // added and the fund screen uses its own default.
        findViewById(R.id.ll_set_fundpassword).setOnClickListener(view -> {
            Intent intent = new Intent(SecurityCenterActivity.this, FundPasswordActivity.class);
            if (userInfo != null && userInfo.isSetWithdrawPwd()) {
                intent.putExtra("isSet", false);
            }
            goToActivity(intent);
        });

        // An unbound phone opens the bind screen. A bound phone opens the shared detail screen
        // with type 1; email uses 2 and Google 3.
        findViewById(R.id.ll_phone_auth).setOnClickListener(view ->
        {
            Intent intent;
            if (userInfo != null) {
                if (!userInfo.isBindPhone()) {
                    intent = new Intent(SecurityCenterActivity.this, BindPhoneActivity.class);
                } else {
                    intent = new Intent(SecurityCenterActivity.this, BindDetailActivity.class);
                    intent.putExtra("type", 1);
                }
                goToActivity(intent);
            }
        });

        findViewById(R.id.ll_email_auth).setOnClickListener(view ->
        {
            Intent intent;
            if (userInfo != null) {
                if (!userInfo.isBindEmail()) {
                    intent = new Intent(SecurityCenterActivity.this, BindEmailActiivty.class);
                } else {
                    intent = new Intent(SecurityCenterActivity.this, BindDetailActivity.class);
                    intent.putExtra("type", 2);
                }
                goToActivity(intent);
            }
        });

        findViewById(R.id.ll_google_auth).setOnClickListener(view ->
        {
            Intent intent;
            if (userInfo != null) {
                if (!userInfo.isStepSet()) {
                    intent = new Intent(SecurityCenterActivity.this, GoogleKeyGuidActivity.class);
                } else {
                    intent = new Intent(SecurityCenterActivity.this, BindDetailActivity.class);
                    intent.putExtra("type", 3);
                }
                goToActivity(intent);
            }
        });

        //设置手势解锁
        findViewById(R.id.ck_gesture).setOnClickListener((v) -> {
            if (userInfo == null) {
                goLoginActivity();
                return;
            }
            // The stored flag sets the direction: when off, the setup screen opens to enable the
            // lock; when on, the validation screen opens to disable it.
            boolean isGestureNeed = spUtils.getBoolean("gestureNeed", false);
            if (!isGestureNeed) {
                Intent intent = new Intent(SecurityCenterActivity.this, GesturePwdSetActivity.class);
                goToActivity(intent, REQUESTCODE_GESTURE_SUCCESS);
            } else {
                Intent intent = new Intent(SecurityCenterActivity.this, GestureValidateActivity.class);
                intent.putExtra("gestureresult_another", false);
                goToActivity(intent, REQUESTCODE_GESTURE_SUCCESS_CLOSE);
            }
        });
        findViewById(R.id.iv_finger).setOnClickListener((v) -> {
            if (userInfo == null) {
                goLoginActivity();
                return;
            }
            boolean isFingerNeed = spUtils.getBoolean("fingerNeed", false);
            // Both directions open the same FingerActivity. Only the request code tells
            // onActivityResult whether a success turns fingerprint on or off.
            int requestCode = REQUESTCODE_FINGERPRINT_SUCCESS;
            if (isFingerNeed) {
                requestCode = REQUESTCODE_FINGERPRINT_SUCCESS_CLOSE;
            }
            Intent fingerPrintIntent = new Intent(SecurityCenterActivity.this, FingerActivity.class);
            fingerPrintIntent.putExtra(EXTRA_INTENT_FINGERPRINT_ANOTHER, false);
            goToActivity(fingerPrintIntent, requestCode);
        });
        //添加顶部补全
        resetStatusViewHeight();
        // Theme colours and switch icons are applied only after every view field above has been
        // looked up.
        loadTheme();
        initFinger();
        initGesture();
    }

    /**
     * Shows the fingerprint row unconditionally and draws its switch from the stored flag.
     */
    private void initFinger() {
        llFinger.setVisibility(View.VISIBLE);
        upDateUI(true);
    }

    private void initGesture() {
        upDateUI(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled screen, leaves every flag and
        // switch unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_UPDATEPWD_SUCCESS:
                    // After a password change the session is ended through logOutApi and the login
                    // screen opens.
                    App.getApp().logOutApi(false);
                    goLoginActivity();
                    break;
                case REQUESTCODE_GESTURE_SUCCESS:
                    // Gesture and fingerprint are kept exclusive: enabling the gesture lock turns
                    // fingerprint off first, and a fingerprint success below does the reverse.
                    upDateSet(false, true);
                    upDateSet(true, false);
                    break;
                case REQUESTCODE_FINGERPRINT_SUCCESS:
                    if (data != null) {
                        // A missing extra defaults to RESULT_DATA_FINGERPRINT_FAILED, so only an
                        // explicit success value changes the switches.
                        int resultData = data.getIntExtra(RESULT_DATA_FINGERPRINT_KEY, RESULT_DATA_FINGERPRINT_FAILED);
                        if (resultData == RESULT_DATA_FINGERPRINT_SUCCESS) {
                            upDateSet(false, false);
                            upDateSet(true, true);
                        }
                    }
                    break;
                case REQUESTCODE_GESTURE_SUCCESS_CLOSE: {
                    if (data != null) {
                        // Turning the gesture lock off requires the validation result to equal
                        // RESULT_DATA_FINGERPRINT_SUCCESS. Fingerprint is left as it is.
                        int resultData = data.getIntExtra(GestureValidateActivity.RESULT_DATA_GESTURERESULT_KEY, RESULT_DATA_FINGERPRINT_FAILED);
                        if (resultData == RESULT_DATA_FINGERPRINT_SUCCESS) {
                            upDateSet(false, false);
                        }
                    }
                    break;
                }
                case REQUESTCODE_FINGERPRINT_SUCCESS_CLOSE: {
                    if (data != null) {
                        int resultData = data.getIntExtra(RESULT_DATA_FINGERPRINT_KEY, RESULT_DATA_FINGERPRINT_FAILED);
                        if (resultData == RESULT_DATA_FINGERPRINT_SUCCESS) {
                            upDateSet(false, true);
                        }
                    }
                    break;
                }
                // ACTIVITY_REQUEST only refreshes the cached user info; the on-screen state
                // updates on the next onResume.
                case Constants.ACTIVITY_REQUEST:
                    userInfo = ((App) getApplication()).getUserInfo();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * @param isOpen   true:打开，false:关闭
     * @param isFinger true:设置指纹，false 设置手势
     */
    private void upDateSet(boolean isOpen, boolean isFinger) {
        // Writes the flag for the chosen lock, then redraws that lock's switch by reading the flag
        // back from SpUtils.
        spUtils.asyncSaveBoolean(isFinger ? "fingerNeed" : "gestureNeed", isOpen);
        upDateUI(isFinger);
    }

    /**
     * 根据本地记录，刷新指纹和手势密码的开，关状态
     * @param isFinger true：指纹UI更新，false:手势UI更新
     */
    private void upDateUI(boolean isFinger) {
        boolean isChecked = spUtils.getBoolean(isFinger ? "fingerNeed" : "gestureNeed", false);//默认为关闭
        // Picks the fingerprint or gesture switch. The off state always uses the light off icon,
        // whatever the theme.
        ImageView view = isFinger ? mIvFinger : mCkGesture;
        int picId = isChecked ? R.mipmap.icon_switch_on : R.mipmap.icon_switch_off_light;
        view.setImageResource(picId);
    }

    @Override
    protected boolean isMvpEnabled() {
        return false;
    }

    private void loadTheme() {
        // Theme colours are set only from onCreate, not onResume, so they follow getIsLight() as
        // it was when the screen was created.
        int textColor = ContextCompat.getColor(this, App.getApp().getIsLight() ? R.color.bic_text_color_light : R.color.bic_text_color_dark);
        llSecurityParent.setBackgroundColor(ContextCompat.getColor(this, App.getApp().getIsLight() ? R.color.bic_bg_color_light : R.color.bic_bg_color_dark));
        tvTwoFlag.setTextColor(textColor);
        tvTowFlag2.setTextColor(ContextCompat.getColor(this, App.getApp().getIsLight() ? R.color.bic_light_grey_color : R.color.bic_deep_grey_color));

        tvEmailTitleFlag.setTextColor(textColor);
        tvPhoneTitleFlag.setTextColor(textColor);
        tvGoogleTitleFlag.setTextColor(textColor);
        tvPasswordTitleFlag.setTextColor(textColor);
        tvFundPasswordTitleFlag.setTextColor(textColor);
        tvGestureTitleFlag.setTextColor(textColor);
        tvManageDevicesTitleFlag.setTextColor(textColor);
        tvTouchTitleFlag.setTextColor(textColor);
        tvWhiteListFlag.setTextColor(textColor);
        tvAntiTittleFlag.setTextColor(textColor);
        tvManageAccountTitleFlag.setTextColor(textColor);
        BgColorUtil.INSTANCE_2.setLineBgColor(vLine01);
        BgColorUtil.INSTANCE_2.setLineBgColor(vLine02);
    }
}
