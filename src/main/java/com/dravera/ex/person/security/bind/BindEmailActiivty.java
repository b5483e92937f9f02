/*
 * Binds an email address to the account, or replaces it when started with the boolean extra
 * "update" set to true. On creation it requests the account's security settings, and their parsed
 * flags (mBean) must arrive before submit does anything beyond showing a loading toast. Fetching a
 * code posts the typed address with a use type to the code endpoint. It then starts a 60-step
 * countdown on the code field's button. Submit checks the address and code locally and hands them,
 * along with the phone, the old email and the two-step flag, to BindEmailSafeDialog. The dialog
 * reports back through onBinEmailSuccess, which updates the cached UserInfo and finishes the
 * screen. onDestroy closes the dialog and stops the countdown.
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
import com.dravera.ex.index.safevalidate.base.multiple.SafeValidateDialog;
import com.dravera.ex.index.safevalidate.dialog.BindEmailSafeDialog;
import com.dravera.ex.tools.bean.UserInfo;
import com.dravera.ex.tools.bean.ValidateBean;
import com.dravera.ex.tools.utils.BgColorUtil;
import com.dravera.ex.tools.utils.Constants;
import com.dravera.ex.tools.utils.ZendeskUtil;
import com.dravera.ex.view.bic.BicTitle;
import com.dravera.ex.view.bic.FunInputView2;
import com.ice.work.lib.HttpProxy;
import com.ice.work.lib.base.BasePresenter;
import com.ice.work.lib.biz.ICountCallback;
import com.ice.work.lib.biz.RxCountDownUtil;
import com.ice.work.lib.listener.ApiCallback;
import com.ice.work.lib.request.HttpMethod;
import com.ice.work.lib.utils.ValidateUtils;
import com.valdanix.meet.edittext.MeetBaseInputView;
import com.valdanix.meet.edittext.MeetInputType;
import com.valdanix.meet.util.blueutil.BlueTextFlag;
import com.valdanix.meet.util.blueutil.BlueTextUtil;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindEmailActiivty extends BaseActivity<BindEmailActiivty, BasePresenter<BindEmailActiivty>> implements MeetBaseInputView.OnInputChange, BindEmailSafeDialog.BindEmailSafeListener {
    private MeetBaseInputView etEmail;
    private FunInputView2 etCode;
    private TextView tvGo;
    /**
     * Stays null until loadSecuritySet parses a non-empty response; if that call fails or returns
     * bad JSON it stays null and submit keeps showing the loading toast.
     */
    private ValidateBean mBean;
    private BindEmailSafeDialog bindEmailSafeDialog;
    /**
     * Countdown subscription from loadInterval, disposed in onDestroy so ticks stop touching views
     * afterwards.
     */
    private DisposableObserver<Long> observer;
    /**
     * Switches the titles, hints, code use type and whether the old email is passed to the
     * verification dialog.
     */
    private boolean isUpdate = false;
    private TextView tvEmailFlag, tvCodeFlag, tvTip;
    private LinearLayout llEmailParent;

    @Override
    public int getContentLayout() {
        return R.layout.activity_bind_email_actiivty;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetStatusViewHeight();
        etEmail = findViewById(R.id.et_email);
        etCode = findViewById(R.id.et_code);
        tvGo = findViewById(R.id.tv_go);
        tvEmailFlag = findViewById(R.id.tv_email_flag);
        tvCodeFlag = findViewById(R.id.tv_code_flag);
        tvTip = findViewById(R.id.tv_tip);
        llEmailParent = findViewById(R.id.ll_email_pareng);

        tvGo.setOnClickListener(v -> {
            // A null mBean means the security settings have not loaded yet, or failed to load.
            if (mBean == null) {
                showToast(getString(R.string.loadding), false);
                return;
            }
            String emaill = getEmailAddress();
            String code = getEmailCode();

            if (TextUtils.isEmpty(emaill)) {
                showToastMsg(getString(R.string.email_cannot_empty));
                return;
            }

            if (!ValidateUtils.validateEmail(emaill)) {
                showToastMsg(getString(R.string.incorrect_email_format));
                return;
            }

            if (!ValidateUtils.isCodeLengthVali(code)) {
                showToastMsg(getString(R.string.key_common_login_verification_code));
                return;
            }

            // Both values pass local checks; final verification and binding happen inside
            // BindEmailSafeDialog.
            showDialog(emaill, code);
        });
        // Read after the click listener is set, which is fine because the listeners read isUpdate
        // only when clicked.
        isUpdate = getIntent().getBooleanExtra("update", false);
        BicTitle bicTitle = findViewById(R.id.bic_title);
        bicTitle.setTitle(getString(isUpdate ? R.string.key_personal_email_verification : R.string.key_personal_Bind_Email));
        tvGo.setText(getString(isUpdate ? R.string.key_common_continue : R.string.key_personal_submit));
        tvEmailFlag.setText(getString(isUpdate ? R.string.key_personal_new_email_address_title : R.string.key_personal_email_address_title));
        tvCodeFlag.setText(getString(isUpdate ? R.string.key_personal_new_email_verification_code_title : R.string.key_common_enter_email_verification_code));
        etEmail.setHint(getString(isUpdate ? R.string.key_common_enter_new_email_address : R.string.key_common_enter_email_address));
        etCode.setHint(getString(isUpdate ? R.string.key_common_enter_new_email_verification_code : R.string.key_common_enter_email_verification_code));
        // Numeric keyboard for the verification code.
        etCode.setInputType(MeetInputType.IntegerNumber);//验证证码输入框，数字键盘

        // Only checks that an address was typed; its format is checked on submit, not before
        // sending a code.
        etCode.setFunClickListener(v -> {
            //点击获取验证码
            String email = etEmail.getContent();
            if (TextUtils.isEmpty(email)) {
                showToast(getString(R.string.params_null_check), false);
                return;
            }
            sendCode(email);
        });

        reloadTheme();

        etEmail.setOnInputChangeListener(this);
        etCode.setOnInputChangeListener(this);



        String cannotreceivemail = getString(R.string.key_login_cannot_receive);
        String cannotreceivemail2 = getString(R.string.key_login_cannot_receive_2);
        List<BlueTextFlag> mlist = new ArrayList<>();
        // Only the cannotreceivemail2 text is styled, using the library button colour, and tapping
        // it opens the support page through ZendeskUtil; setTextViewColors applies this to the
        // full tip string.
        mlist.add(new BlueTextFlag(cannotreceivemail2, ContextCompat.getColor(this, com.ice.work.lib.R.color.btn_color), () -> {
            ZendeskUtil.INSTANCE.openZendeskPage(this);
        }));
        BlueTextUtil.INSTANCE.getInstance().setTextViewColors(tvTip, mlist, cannotreceivemail);


        // Sets the initial button look from the fields' contents; loadSecuritySet then runs
        // asynchronously, so mBean may still be null when the user first taps submit.
        onChange("");
        loadSecuritySet();


    }

    //获取邮箱
    private String getEmailAddress() {
        return etEmail.getContent();
    }

    //获取邮箱验证码
    private String getEmailCode() {
        return etCode.getContent();
    }

    //弹出绑定邮箱的安全验证弹窗
    private void showDialog(String emall, String code) {
        // Reuses one dialog instance across submits; it is released in onDestroy.
        if (bindEmailSafeDialog == null) {
            bindEmailSafeDialog = new BindEmailSafeDialog(this, this);
        }
        UserInfo userInfo = ((App) getApplication()).getUserInfo();
        if (userInfo == null || mBean == null) {
            showToast(getString(R.string.error));
            return;
        }
        // The phone is passed only when phone verification is set up, and the old email only in
        // update mode with email set up; otherwise each is an empty string. For example, with bind
        // mode, isPhone true and isEmail true, the dialog gets userInfo.phone and an empty email.
        String phone = "";
        if (mBean.isPhone) {
            phone = userInfo.phone;
        }
        String email = "";
        if (isUpdate && mBean.isEmail) {
            email = userInfo.email;
        }
        bindEmailSafeDialog.show(isUpdate, emall, code, phone, email, mBean.isTwoStep);
    }


    /**
     * The use type is updateEmail or bindEmail depending on isUpdate. On success the fetch button
     * is disabled and the countdown starts; on failure it is re-enabled so the user can retry.
     */
    public void sendCode(String email) {
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        SafeValidateDialog.UseType useType = isUpdate ? SafeValidateDialog.UseType.updateEmail : SafeValidateDialog.UseType.bindEmail;
        map.put("use_type", useType.getTypeStr());
        map.put("type", SafeValidateDialog.CodeType.INSTANCE.getEmail());
        //发送验证码，展示loading
        showLoading(true);
        HttpProxy.createBuilder()
                .setMthod(HttpMethod.POST)
                .setUrl(Constants.URL_LOGIN_CODE)
                .setCallback(new ApiCallback() {
                    @Override
                    public void onNext(String s) {
                        // Disabled before the countdown starts, so no second code can be requested
                        // while it runs.
                        etCode.setFunState(false);
                        loadInterval();
                    }

                    @Override
                    public void onFailed(String message) {
                        if (!TextUtils.isEmpty(message)) {
                            showToast(message, false);
                        }
                        etCode.setFunState(true);
                    }

                    @Override
                    public void onComplete() {
                        showLoading(false);
                    }
                })
                .setMap(map)
                .build()
                .executeIt();
    }

    /**
     * 60秒倒计时
     */
    public void loadInterval() {
        // Counts 60 steps, writing each remaining value plus the seconds suffix into the button.
        // On completion it restores the "get code" label and re-enables the button.
        observer = RxCountDownUtil.coundDown(60, new ICountCallback() {
            @Override
            public void onStart() {
                showToast(getString(R.string.key_login_tips_sent_successfully), false);
            }

            @Override
            public void onNext(long time) {
                etCode.setFunContent(time + getString(R.string.key_personal_s));
            }

            @Override
            public void onCompleted() {
                // Skips view updates once the activity is finishing.
                if (isFinishing()) {
                    return;
                }
                etCode.setFunContent(getString(R.string.key_login_get_code));
                etCode.setFunState(true);
            }
        });

    }


    @Override
    protected void onDestroy() {
        if (bindEmailSafeDialog != null) {
            if (bindEmailSafeDialog.isShowing()) {
                bindEmailSafeDialog.dismiss();
            }
            // Cleared so a later showDialog would build a new instance.
            bindEmailSafeDialog = null;
        }
        if (observer != null && !observer.isDisposed()) {
            observer.dispose();
        }
        observer = null;
        super.onDestroy();
    }

    //安全设置中  绑定手机的状态
    public void loadSecuritySet() {
        // Issues a GET with no parameters. The response is a JSON array of objects whose int
        // "type" marks phone (0), email (1) or two-step (2); other values are ignored, and a
        // missing type reads as 0 through optInt. For example, [{"type":0},{"type":2}] gives phone
        // and two-step true and email false.
        HttpProxy.createBuilder()
                .setUrl(Constants.URL_SECURITY)
                .setMthod(HttpMethod.GET)
                .setMap(null)
                .setCallback(new ApiCallback() {
                    @Override
                    public void onNext(String s) {
                        if (TextUtils.isEmpty(s)) {
                            return;
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(s);

                            boolean isPhone = false, isTwoStep = false, isEmail = false;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                int type = jsonObject.optInt("type");
                                switch (type) {
                                    case 0:
                                        isPhone = true;
                                        break;

                                    case 1:
                                        isEmail = true;
                                        break;
                                    case 2:
                                        isTwoStep = true;
                                        break;
                                }
                            }
                            // The constructor order is phone, two-step, email, which differs from
                            // the declaration order above.
                            mBean = new ValidateBean(isPhone, isTwoStep, isEmail);
                        } catch (JSONException e) {
                            // Malformed JSON leaves mBean as it was.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String message) {
                        if (!TextUtils.isEmpty(message)) {
                            showToast(message, false);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onTokenExpired(int code) {
                        // An expired session sends the user to the login screen.
                        goLoginActivity();
                    }
                }).build().executeIt();
    }


    @Override
    protected boolean isMvpEnabled() {
        return false;
    }

    /**
     * 监听输入框变化，
     * 邮箱和验证码都不为空时
     * 更改底部按钮样式
     */
    @Override
    public void onChange(String content) {
        // Enables the button look when both the email and code fields are non-empty; the click
        // handler still validates both.
        boolean canSubmit = !TextUtils.isEmpty(getEmailAddress()) && !TextUtils.isEmpty(getEmailCode());
        BgColorUtil.INSTANCE.updateSubmitUI(this, tvGo, canSubmit);
    }

    @Override
    public void showLoading(boolean isLoading) {
        super.showLoading(Boolean.valueOf(isLoading));
    }

    @Override
    public void showToast(String msg) {
        super.showToastMsg(msg);
    }

    @Override
    public BaseActivity<?, ?> getSlideDialogActivity() {
        return this;
    }

    @Override
    public void onBinEmailSuccess(String emaill) {
        showToast(getString(R.string.oper_success), false);
        UserInfo userInfo = ((App) getApplication()).getUserInfo();
        if (userInfo != null) {
            userInfo.email_bound = 1;
            userInfo.email = emaill;
        }
        finishIt();
    }

    /**
     * In light mode the labels are deep grey and the tip light grey, and in dark mode the reverse;
     * the submit button is reset to its inactive look.
     */
    void reloadTheme() {
        final Boolean isLight = App.getApp().getIsLight();
        BgColorUtil.INSTANCE.setViewBgColor(this, llEmailParent, isLight);
        int textcolor = ContextCompat.getColor(this, isLight ? R.color.bic_deep_grey_color : R.color.bic_light_grey_color);
        tvEmailFlag.setTextColor(textcolor);
        tvCodeFlag.setTextColor(textcolor);
        etEmail.setTheme(isLight);
        etCode.setTheme(isLight);

        int tipcolor = ContextCompat.getColor(this, isLight ? R.color.bic_light_grey_color : R.color.bic_deep_grey_color);
        tvTip.setTextColor(tipcolor);
        BgColorUtil.INSTANCE.updateSubmitUI(this, tvGo, false);

    }

}
