/*
 * Lets the user bind a phone number, or replace an existing one when the intent extra "update" is
 * true, by sending an SMS code and then passing a second security check. On start the screen
 * fetches the user's security settings into mBean. The code button checks the number, captures it
 * in phone and opens a slide verification dialog; when that passes, sendCode posts the request and
 * starts a 60-second countdown on the button. Submit needs mBean to be loaded and the form to pass
 * checkData, then opens BindPhoneSafeNewDialog, and onVerificationSuccess updates the cached user
 * and closes the screen.
 */
package com.dravera.ex.person.security.bind;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.base.BaseActivity;
import com.dravera.ex.base.select_country.ISelectView;
import com.dravera.ex.base.select_country.SelectCountryActivity;
import com.dravera.ex.data.message.SMSSceneType;
import com.dravera.ex.index.safevalidate.SecurityType;
import com.dravera.ex.index.safevalidate.base.multiple.SafeValidateDialog;
import com.dravera.ex.index.safevalidate.dialog.BindPhoneSafeNewDialog;
import com.dravera.ex.index.safevalidate.dialog.withdraw.setting.BaseWithdrawalSettingVerificationDialog;
import com.dravera.ex.tools.bean.CountryBean;
import com.dravera.ex.tools.bean.UserInfo;
import com.dravera.ex.tools.bean.ValidateBean;
import com.dravera.ex.tools.utils.BgColorUtil;
import com.dravera.ex.tools.utils.Constants;
import com.dravera.ex.view.bic.BicTitle;
import com.dravera.ex.view.bic.FunInputView2;
import com.dravera.ex.view.bic.OtherNormalInputView;
import com.dravera.ex.widget.dialog.BicSlideDialog;
import com.ice.work.lib.HttpProxy;
import com.ice.work.lib.base.CreatePresenter;
import com.ice.work.lib.biz.ICountCallback;
import com.ice.work.lib.biz.RxCountDownUtil;
import com.ice.work.lib.listener.ApiCallback;
import com.ice.work.lib.request.HttpMethod;
import com.ice.work.lib.utils.ValidateUtils;
import com.valdanix.meet.edittext.MeetBaseInputView;
import com.valdanix.meet.edittext.MeetInputType;
import com.valdanix.meet.util.TextViewUtil;

import io.reactivex.observers.DisposableObserver;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@CreatePresenter(BindPhonePresenter.class)
public class BindPhoneActivity extends SelectCountryActivity<ISelectView, BindPhonePresenter> implements ISelectView, MeetBaseInputView.OnInputChange, SafeValidateDialog.SafeValidateListener, BaseWithdrawalSettingVerificationDialog.BaseVerificationListener {

    /**
     * Subscription of the code-button countdown; onDestroy disposes it so the countdown does not
     * touch views after the screen is gone.
     */
    private DisposableObserver observer;
    /**
     * Number captured when the code button is pressed; sendCode sends this value, not the field's
     * current text, so edits made after requesting a code are not sent.
     */
    private String phone;
    private BindPhoneSafeNewDialog bindPhoneSafeDialog;
    /**
     * Which security methods the account has; stays null until loadSecuritySet parses a response,
     * and submit is refused while it is null.
     */
    private ValidateBean mBean;
    /**
     * Chooses between bind and update mode: it switches the screen texts, the use_type sent with
     * the code request and whether the current phone is passed to the safety dialog.
     */
    private boolean isUpdate = false;
    /**
     * Built the first time a code is requested, then reused for later requests.
     */
    private BicSlideDialog bindValidateDialog;

    private LinearLayout llPhoneParent;
    private OtherNormalInputView etPhone;
    private FunInputView2 etPhoneCode;
    private TextView tvSubmit;
    private TextView tvPhoneFlag;

    private TextView tvCodeFlag;

    private TextView tvTip;

    private BicTitle bicTitle;

    @Override
    public int getContentLayout() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        llPhoneParent = findViewById(R.id.ll_phone_parent);
        etPhone = findViewById(R.id.et_phone);
        etPhoneCode = findViewById(R.id.et_phone_code);
        tvSubmit = findViewById(R.id.tv_go);
        tvPhoneFlag = findViewById(R.id.tv_phone_flag);
        tvCodeFlag = findViewById(R.id.tv_code_flag);
        tvTip = findViewById(R.id.tv_tip);
        bicTitle = findViewById(R.id.bic_title);

        // A missing extra defaults to false, which means bind mode.
        isUpdate = getIntent().getBooleanExtra("update", false);
        bicTitle.setTitle(isUpdate ? getString(R.string.key_personal_phone_verification) :
                getString(R.string.key_personal_Bind_A_Phone));

        tvSubmit.setText(isUpdate ? getString(R.string.key_common_continue) : getString(R.string.key_personal_submit));

        tvPhoneFlag.setText(isUpdate ? getString(R.string.key_personal_new_phone_number_title) :
                getString(R.string.key_personal_phone_number_title));

        tvCodeFlag.setText(isUpdate ? getString(R.string.key_personal_new_phone_verification_code_title) :
                getString(R.string.key_personal_verification_code_title));

        etPhone.setHint(isUpdate ? getString(R.string.key_common_enter_new_phone_number) :
                getString(R.string.key_common_enter_phone_number));

        etPhoneCode.setHint(isUpdate ? getString(R.string.key_common_enter_the_new_phone_verification_code) :
                getString(R.string.key_login_phone_verification_code));

        etPhoneCode.setInputType(MeetInputType.IntegerNumber);

        // Opens country selection; the chosen country comes back through onCurrentCountryChange.
        etPhone.setCountryClickListener(v -> toSelectActivity());

        etPhone.setInputType(MeetInputType.IntegerNumber);
        // Also gives the submit button its disabled look, which stays until both inputs have text.
        loadTheme();

        etPhoneCode.setFunClickListener(v -> {
            // Stored in the field so the slide dialog callback can reach sendCode with the same
            // number.
            phone = etPhone.getContent();
            if (TextUtils.isEmpty(phone)) {
                showToastMsg(getString(R.string.phone_number_cannot_empty));
                return;
            }
            if (!ValidateUtils.validatePhoneNum(phone)) {
                showToastMsg(getString(R.string.incorrect_phone_format));
                return;
            }
            if (bindValidateDialog == null) {
                bindValidateDialog = new BicSlideDialog(this, new BicSlideDialog.VerifyListener() {
                    @Override
                    public void showLoading(boolean isShow) {
                        BindPhoneActivity.this.showLoading(isShow);
                    }

                    @Override
                    public void onVerifyCallBack(SecurityType verifyType, Pair<? extends BicSlideDialog.VerifyType, String> pair, String fingerprint) {
                        // Runs after the slide check passes; pair carries the verification key and
                        // its value, and fingerprint becomes the optional fingerprint parameter.
                        sendCode(pair, fingerprint);
                    }

                    @Override
                    public BaseActivity<?, ?> getSlideDialogActivity() {
                        return BindPhoneActivity.this;
                    }

                    @Override
                    public void showToast(String message) {
                        showFailToastMsg(message);
                    }
                }, SMSSceneType.BindPhone);
            }
            bindValidateDialog.showSlidDialog(phone, SecurityType.PHONE);
        });

        // Asynchronous; submitting before it finishes hits the mBean null check below.
        loadSecuritySet();
        etPhone.setOnInputChangeListener(this);
        etPhoneCode.setOnInputChangeListener(this);
        tvSubmit.setOnClickListener(view -> {
            // Settings not loaded yet (or the load failed or returned empty), so the user only
            // sees a loading message.
            if (mBean == null) {
                showToast(getString(R.string.loadding), false);
                return;
            }
            if (!checkData()) {
                return;
            }
            showDialog(etPhone.getContent(), etPhoneCode.getContent());
        });
        requestAll();
    }

    // 检查所有form的数据是否正确
    private boolean checkData() {
        // Checks run in order and stop at the first failure, so only one toast is shown: empty
        // number, then number format, then code length.
        String phoneNum = etPhone.getContent();
        String phoneCode = etPhoneCode.getContent();
        if (TextUtils.isEmpty(phoneNum)) {
            showToastMsg(getString(R.string.phone_number_cannot_empty));
            return false;
        }
        if (!ValidateUtils.validatePhoneNum(phoneNum)) {
            showToastMsg(getString(R.string.incorrect_phone_format));
            return false;
        }
        if (!ValidateUtils.isCodeLengthVali(phoneCode)) {
            showToastMsg(getString(R.string.key_common_login_verification_code));
            return false;
        }
        return true;
    }

    // 显示安全验证的dialog
    private void showDialog(String account, String code) {
        // An empty country id means no country is known yet, so the dialog cannot be built.
        String countryId = getCountryId();
        if (TextUtils.isEmpty(countryId)) {
            showToast(getString(R.string.error));
            return;
        }
        if (bindPhoneSafeDialog == null) {
            // This activity is both the host and the listener that receives onVerificationSuccess.
            bindPhoneSafeDialog = new BindPhoneSafeNewDialog(this, this);
        }
        App app = (App) getApplication();
        UserInfo userInfo = app.getUserInfo();
        if (userInfo == null || mBean == null) {
            showToast(getString(R.string.error));
            return;
        }
        // The current phone is passed only in update mode when the account has one, and the email
        // only when it has one; otherwise empty strings are sent. Example: bind mode with only
        // email set passes "" and the user's email.
        bindPhoneSafeDialog.show(isUpdate, account, code, countryId,
                isUpdate && mBean.isPhone ? userInfo.phone : "", mBean.isEmail ? userInfo.email : "",
                mBean.isTwoStep);
    }

    // 发送验证码
    public void sendCode(Pair<? extends BicSlideDialog.VerifyType, String> pair, String verifyToken) {
        // Posts the SMS request for the captured phone. Its success disables the code button and
        // starts the countdown, and its failure re-enables the button.
        String countryId = getCountryId();
        if (TextUtils.isEmpty(countryId)) {
            showToast(getString(R.string.loadding), false);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        // With no pair, no verification field is added to the request.
        if (pair != null) {
            map.put(pair.getFirst().getType(), pair.getSecond());
        }
        // Update mode sends the updatePhone use type, bind mode sends bindPhone.
        SafeValidateDialog.UseType type = isUpdate ? SafeValidateDialog.UseType.updatePhone :
                SafeValidateDialog.UseType.bindPhone;
        map.put("use_type", type.getTypeStr());
        map.put("type", SafeValidateDialog.CodeType.INSTANCE.getPhone());
        map.put("country_id", countryId);
        // The fingerprint is sent only when the slide dialog supplied a non-empty one.
        if (!TextUtils.isEmpty(verifyToken)) {
            map.put("fingerprint", verifyToken);
        }
        showLoading(true);
        HttpProxy.createBuilder()
                .setMthod(HttpMethod.POST)
                .setUrl(Constants.URL_LOGIN_CODE).setCallback(new ApiCallback() {
            @Override
            public void onNext(String value) {
                // The button stays disabled until the countdown started by loadInterval finishes.
                etPhoneCode.setFunState(false);
                loadInterval();
            }

            @Override
            public void onFailed(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    showToast(msg, false);
                }
                // Re-enabled so the user can request again after a failure.
                etPhoneCode.setFunState(true);
            }

            @Override
            public void onComplete() {
                // Hides the loading indicator that was shown just before the request was sent.
                showLoading(false);
            }
        }).setMap(map)
                .build().executeIt();
    }

    // 开启验证码定时器
    public void loadInterval() {
        // Counts down from 60. Each tick shows the remaining seconds plus a suffix (e.g. 59
        // followed by the key_personal_s text), and when it finishes the label resets and the
        // button is re-enabled. Each call replaces observer.
        observer = RxCountDownUtil.coundDown(60, new ICountCallback() {
            @Override
            public void onStart() {
                showToast(getString(R.string.key_login_tips_sent_successfully), false);
            }

            @Override
            public void onCompleted() {
                etPhoneCode.setFunContent(getString(R.string.key_login_get_code));
                etPhoneCode.setFunState(true);
            }

            @Override
            public void onNext(long second) {
                etPhoneCode.setFunContent(second + getString(R.string.key_personal_s));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity is destroyed, and the reference is cleared.
        if (bindPhoneSafeDialog != null) {
            if (bindPhoneSafeDialog.isShowing()) {
                bindPhoneSafeDialog.dismiss();
            }
            bindPhoneSafeDialog = null;
        }
        // Stops pending countdown callbacks, which would otherwise update etPhoneCode after the
        // screen is gone.
        if (observer != null && !observer.isDisposed()) {
            observer.dispose();
        }
        observer = null;
        super.onDestroy();
    }

    public void loadSecuritySet() {
        // A GET request with no parameters.
        Map<String, String> map = null;
        HttpProxy.createBuilder()
                .setUrl(Constants.URL_SECURITY)
                .setMthod(HttpMethod.GET)
                .setMap(map)
                .setCallback(new ApiCallback() {
                    @Override
                    public void onNext(String jsonText) {
                        // An empty body leaves mBean null, so submit keeps showing the loading
                        // message.
                        if (TextUtils.isEmpty(jsonText)) {
                            return;
                        }
                        try {
                            // Expects an array of objects with an int "type": 0 means phone, 1
                            // email and 2 two-step; other values are ignored. Example:
                            // [{"type":0},{"type":2}] gives ValidateBean(true, true, false).
                            JSONArray jsonArray = new JSONArray(jsonText);
                            boolean hasPhone = false;
                            boolean hasTwoStep = false;
                            boolean hasEmail = false;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject ob = jsonArray.optJSONObject(i);
                                int type = ob.optInt("type");
                                switch (type) {
                                    case 0:
                                        hasPhone = true;
                                        break;
                                    case 1:
                                        hasEmail = true;
                                        break;
                                    case 2:
                                        hasTwoStep = true;
                                        break;
                                }
                            }
                            // The constructor takes phone, two-step, email in that order, which
                            // differs from the order the flags are declared above.
                            mBean = new ValidateBean(hasPhone, hasTwoStep, hasEmail);
                        } catch (JSONException e) {
                            // A parse error leaves mBean unchanged.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String string) {
                        if (!TextUtils.isEmpty(string)) {
                            showToast(string, false);
                        }
                    }

                    @Override
                    public void onTokenExpired(int tokenExpiredCode) {
                        // An expired session sends the user to login instead of showing an error.
                        goLoginActivity();
                    }

                    @Override
                    public void onComplete() {
                    }
                })
                .build()
                .executeIt();
    }

    @Override
    public void onCurrentCountryChange(CountryBean data) {
        // Shows the selected country's area code in front of the phone input.
        etPhone.setCountryText(data.area_code);
    }

    @Override
    public void onChange(String str) {
        String account = etPhone.getContent();
        String code = etPhoneCode.getContent();
        boolean isEnable = !TextUtils.isEmpty(account) && !TextUtils.isEmpty(code);
        BgColorUtil.INSTANCE_2.updateSubmitUI(BindPhoneActivity.this, tvSubmit, isEnable);
    }

    @Override
    public void showLoading(boolean isShow) {
        super.showLoading(isShow);
    }

    @Override
    public void showToast(String msg) {
        super.showToastMsg(msg);
    }

    @Override
    public void onVerificationSuccess(Object object) {
        showSuccessToastMsg(getString(R.string.oper_success));
        App app = (App) getApplication();
        UserInfo userInfo = app.getUserInfo();
        if (userInfo != null) {
            userInfo.phone_bound = 1;
            userInfo.phone = etPhone.getContent();
        }
        finishIt();
    }

    public void loadTheme() {
        // The colors swap with the theme: on light, the labels use deep grey and the tip uses
        // light grey, and the reverse on dark.
        Boolean isTheme = App.getApp().getIsLight();
        BgColorUtil.INSTANCE_2.setViewBgColor(BindPhoneActivity.this, llPhoneParent, isTheme);
        int color = ContextCompat.getColor(this, isTheme ? R.color.bic_deep_grey_color : R.color.bic_light_grey_color);
        TextViewUtil.INSTANCE.getInstance().setTextColor2(color, tvCodeFlag, tvPhoneFlag);

        etPhone.setTheme(isTheme);
        etPhoneCode.setTheme(isTheme);
        tvTip.setTextColor(ContextCompat.getColor(this, isTheme ? R.color.bic_light_grey_color : R.color.bic_deep_grey_color));
        BgColorUtil.INSTANCE_2.updateSubmitUI(this, tvSubmit, false);
    }

    @Override
    public BaseActivity<?, ?> getSlideDialogActivity() {
        return this;
    }
}
