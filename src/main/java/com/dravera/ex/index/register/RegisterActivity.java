/*
 * Runs the sign-up screen, where the user picks email or phone through a tab, enters a password
 * and optionally a referral code, then submits through RegisterPresenter.register(). The presenter
 * answers through the IRegisterView methods implemented here: accountUnRegister moves on to
 * RegisterSafeActivity, accountHasRegister offers a switch to login, and onFailure shows a toast.
 * The securityType field, set by the tab, decides which account input is visible, what getUserName
 * returns, when the submit button is enabled and what the login hand-off carries. The fromLogin
 * flag comes from the launch intent built by open(). It decides whether leaving for login finishes
 * this screen or posts a TO_LOGIN EventBus message.
 */
package com.dravera.ex.index.register;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.base.BaseActivity;
import com.dravera.ex.base.BaseFragment;
import com.dravera.ex.base.select_country.SelectCountryActivity;
import com.dravera.ex.data.message.BicMessage;
import com.dravera.ex.data.message.MessageType;
import com.dravera.ex.index.login.AccountRecommendAdapter;
import com.dravera.ex.index.login.IRegisterView;
import com.dravera.ex.index.safevalidate.SecurityType;
import com.dravera.ex.index.safevalidate.register.RegisterSafeActivity;
import com.dravera.ex.person_center.others.WebActivity;
import com.dravera.ex.tools.bean.CountryBean;
import com.dravera.ex.tools.bean.ValidateBean;
import com.dravera.ex.tools.utils.BgColorUtil;
import com.dravera.ex.tools.utils.Constants;
import com.dravera.ex.tools.utils.LanguageType;
import com.dravera.ex.tools.utils.MyAnimation;
import com.dravera.ex.view.bic.OtherNormalInputView;
import com.dravera.ex.view.bic.PasswordInputView;
import com.dravera.ex.widget.cardview.YcCardView;
import com.dravera.ex.widget.dialog.bic.BaseBicDialog;
import com.dravera.ex.widget.dialog.bic.BicDialog;
import com.dravera.ex.widget.newtab.NewTabLayout3;
import com.ice.work.lib.base.CreatePresenter;
import com.ice.work.lib.utils.ValidateUtils;
import com.valdanix.meet.edittext.MeetBaseInputView;
import com.valdanix.meet.textview.MeetTextView;
import com.valdanix.meet.util.blueutil.BlueTextFlag;
import com.valdanix.meet.util.blueutil.BlueTextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Besides holding the views, the activity serves as the IRegisterView its presenter reads the form
 * from and reports results to.
 */
@CreatePresenter(RegisterPresenter.class)
public class RegisterActivity extends SelectCountryActivity<IRegisterView, RegisterPresenter>
        implements IRegisterView {

    /**
     * These are intent extra keys shared by addParams and onCreate, so renaming one side alone
     * would break the hand-off.
     */
    private static final String PARAMS_REFERRAL_CODE = "referralCode";
    private static final String PARAMS_FROM_LOGIN = "fromLogin";


    private TextView tvReferralFlag;
    private TextView tvTerms;
    private TextView tvSignUp;
    private PasswordInputView xInputPwd;
    private NewTabLayout3 nrType;
    private MeetBaseInputView etEmail;
    private MeetBaseInputView etReferral;
    private OtherNormalInputView etPhone;
    private LinearLayout llReferral;
    private ImageView ivTerms;
    private ImageView ivReferral;
    private YcCardView ycPasswordRule;
    private YcCardView ycView;
    private RecyclerView rvPasswordRule;
    private RecyclerView rvAccount;
    private RelativeLayout rlParent;
    private PasswordRuleAdapter passwordRuleAdapter;
    private AccountRecommendAdapter accountRecommendAdapter;
    private BicDialog hasRegisterDialog;

    /**
     * Completions are built in this array's order, so the suggestion list shows the domains in
     * this order.
     */
    private final String[] recommendDomain = {"gmail.com", "hotmail.com", "outlook.com", "yahoo.com", "icloud.com"};
    /**
     * onPasswordInputChange addresses these rules by index 0 to 4, so the order added in initViews
     * must stay in step with it.
     */
    private final ArrayList<PasswordRuleAdapter.PasswordRuleData> passwordRuleData = new ArrayList<>();

    /**
     * EMAIL matches tab position 0, the first tab added in onCreate.
     */
    private SecurityType securityType = SecurityType.EMAIL;
    private boolean agreeTerms = false;
    private boolean fromLogin = true;
    /**
     * It can become null in onCreate when no referral extra was sent, and TextUtils.isEmpty covers
     * that case.
     */
    private String localReferralCode = "";

    /**
     * This is scratch space for candidate addresses, cleared and refilled on every
     * updateRecommendView call.
     */
    private final List<String> inputs = new ArrayList<>();
    /**
     * It is handed to the adapter at construction and refilled in updateRecommendView before
     * notifyDataSetChanged.
     */
    private final List<AccountRecommendAdapter.RecommendAccount> recommendList = new ArrayList<>();

    public static void open(BaseActivity<?, ?> self, boolean fromLogin, String referralCode){
        // Passes -1 as the request code.
        open(self, fromLogin, referralCode, -1);
    }

    /**
     * The request code goes to goToActivity unchanged, so a caller that wants the result from
     * accountHasRegister's confirm path uses this overload.
     */
    public static void open(BaseActivity<?, ?> self, boolean fromLogin, String referralCode, int requestCode){
        self.goToActivity(addParams(self, fromLogin, referralCode), requestCode);
    }

    public static void open(BaseFragment<?, ?> self, boolean fromLogin, String referralCode){
        // The fragment variant has no request-code overload.
        self.goToActivity(addParams(self.requireContext(), fromLogin, referralCode));
    }

    private static Intent addParams(Context context, boolean fromLogin, String referralCode){
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra(PARAMS_FROM_LOGIN, fromLogin);
        // An empty or null code is left out, so onCreate then reads null and does not open the
        // referral section.
        if (!TextUtils.isEmpty(referralCode)) {
            intent.putExtra(PARAMS_REFERRAL_CODE, referralCode);
        }
        return intent;
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_register;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view is bound before any listener or theme call below, since those dereference
        // these fields.
        tvReferralFlag = findViewById(R.id.tv_referral_flag);
        tvTerms = findViewById(R.id.tv_terms);
        tvSignUp = findViewById(R.id.tv_register);
        xInputPwd = findViewById(R.id.et_password);
        nrType = findViewById(R.id.nt_type);
        etEmail = findViewById(R.id.et_email);
        etReferral = findViewById(R.id.et_referral);
        etPhone = findViewById(R.id.et_phone);
        llReferral = findViewById(R.id.ll_referral);
        ivTerms = findViewById(R.id.iv_terms);
        ycPasswordRule = findViewById(R.id.cv_password_rule);
        rvPasswordRule = findViewById(R.id.rv_password_rule);
        rlParent = findViewById(R.id.rl_parent);
        ivReferral = findViewById(R.id.iv_referral);
        ycView = findViewById(R.id.cv_account);
        rvAccount = findViewById(R.id.rv_account);
        // The adapter gets the suggestion list, and a tap replaces the whole email input with the
        // chosen full address.
        accountRecommendAdapter = new AccountRecommendAdapter(this, setDefaultThemeIsLight(), recommendList);
        accountRecommendAdapter.setOnItemClickListener((data, position) -> {
            etEmail.setEditTextContent(data.getTotalContent());
        });
        rvAccount.setAdapter(accountRecommendAdapter);
        rvAccount.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        nrType.addListener(new NewTabLayout3.OnTab3SelectedListener() {
            @Override
            public void onSelected(int position, Object object) {
                // Positions follow the tab order added below, 0 for email and 1 for phone, and any
                // other position is ignored.
                if (position == 0) {
                    securityType = SecurityType.EMAIL;
                    setUI();
                } else if (position == 1) {
                    securityType = SecurityType.PHONE;
                    setUI();
                }
            }

            @Override
            public void onReSelected(int position) {

            }

            @Override
            public boolean selfItemShow(MeetTextView tv, int position) {
                return false;
            }
        });

        List<String> tabs = new ArrayList<>();
        tabs.add(getString(R.string.key_login_email));
        tabs.add(getString(R.string.key_login_phone));
        // Both extras are read before setUI and the referral prefill, which depend on them.
        fromLogin = getIntent().getBooleanExtra(PARAMS_FROM_LOGIN, true);
        localReferralCode = getIntent().getStringExtra(PARAMS_REFERRAL_CODE);
        nrType.resetTabList3(tabs);
        llReferral.setOnClickListener(v -> {
            referralUI();
        });
        ivTerms.setOnClickListener(v -> {
            agreeTerms = !agreeTerms;
            changeTermsUI();
        });
        tvSignUp.setOnClickListener(v -> {
            getMvpPresenter().register();
        });
        // The steps run in this order: paint the unchecked box, wire the inputs, show the field
        // for the default type, build the terms links, apply the theme, then set the initial
        // disabled button state.
        changeTermsUI();
        initViews();
        setUI();
        settingTerms(tvTerms);
        reloadTheme();
        updateSubmitBtnEnable();
        requestAll();
        // A code passed at launch opens the referral section and fills it in, so the user sees it
        // already entered.
        if (!TextUtils.isEmpty(localReferralCode)) {
            referralUI();
            etReferral.setEditTextContent(localReferralCode);
        }
    }

    private void initViews() {
        // Tapping the country area opens country selection, and onCurrentCountryChange receives
        // the result.
        etPhone.setCountryClickListener(v -> {
            toSelectActivity();
        });
        xInputPwd.setOnInputChangeListener(onPasswordInputChange);
        etEmail.setOnInputChangeListener(onOtherInputChange);
        etPhone.setOnInputChangeListener(onOtherInputChange);
        xInputPwd.setOnInputFocusChangeListener(onPasswordFocusChangeListener);
        // The five rules start unmet and are updated on every password change.
        passwordRuleData.add(new PasswordRuleAdapter.PasswordRuleData(false, getString(R.string.key_login_128_characters)));
        passwordRuleData.add(new PasswordRuleAdapter.PasswordRuleData(false, getString(R.string.key_login_at_least_one_low_letter)));
        passwordRuleData.add(new PasswordRuleAdapter.PasswordRuleData(false, getString(R.string.key_login_at_least_one_upp_letter)));
        passwordRuleData.add(new PasswordRuleAdapter.PasswordRuleData(false, getString(R.string.key_login_at_least_a_number)));
        passwordRuleData.add(new PasswordRuleAdapter.PasswordRuleData(false, getString(R.string.key_login_at_least_a_symbol)));
        passwordRuleAdapter = new PasswordRuleAdapter(this, passwordRuleData, setDefaultThemeIsLight());
        rvPasswordRule.setAdapter(passwordRuleAdapter);
        rvPasswordRule.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // On losing focus, updateRecommendView gets false, which empties the suggestions and hides
        // their card.
        etEmail.setOnInputFocusChangeListener(this::updateRecommendView);
    }

    /**
     * The email and phone inputs share this listener, and suggestions are refreshed only while the
     * email input holds focus.
     */
    private final MeetBaseInputView.OnInputChange onOtherInputChange = newContent -> {
        updateSubmitBtnEnable();
        if (etEmail.hasFocus()) {
            updateRecommendView(true);
        }
    };

    private final MeetBaseInputView.OnInputChange onPasswordInputChange = newContent -> {
        // The length rule is inclusive on both ends, so 8 characters fail while 9 and 128 pass.
        passwordRuleData.get(0).setAccord(newContent.length() >= 9 && newContent.length() <= 128);
        passwordRuleData.get(1).setAccord(ValidateUtils.hasLowercase(newContent));
        passwordRuleData.get(2).setAccord(ValidateUtils.hasUppercase(newContent));
        passwordRuleData.get(3).setAccord(ValidateUtils.hasDigital(newContent));
        passwordRuleData.get(4).setAccord(ValidateUtils.hasSpecial(newContent));
        // The whole list is redrawn because any keystroke can flip several rules at once.
        passwordRuleAdapter.notifyDataSetChanged();
        updateSubmitBtnEnable();
    };

    /**
     * On focus the rule card is made visible and then fades in. On blur it fades out, and only
     * when the fade ends is it set to GONE, so the fade can be seen.
     */
    private final MeetBaseInputView.OnInputFocusChange onPasswordFocusChangeListener = new MeetBaseInputView.OnInputFocusChange() {
        @Override
        public void onChange(boolean isFocus) {
            if (isFocus) {
                ycPasswordRule.setVisibility(View.VISIBLE);
                MyAnimation.startAnimation(null, MyAnimation.getAnimation(ycPasswordRule, MyAnimation.animationType.alpha, 200, false, null, 0f, 1f));
            } else {
                ObjectAnimator objectAnimator = MyAnimation.getAnimation(ycPasswordRule, MyAnimation.animationType.alpha, 200, false, null, 1f, 0f);
                MyAnimation.startAnimation(() -> { ycPasswordRule.setVisibility(View.GONE); }, objectAnimator);
            }
        }
    };

    /**
     * Only checks for non-empty text in the active account field and the password. For example,
     * email "a" with password "x" enables the button even though the password rules are unmet.
     */
    private void updateSubmitBtnEnable() {
        String password = xInputPwd.getContent();
        boolean accountFilled = securityType == SecurityType.EMAIL ?
                !etEmail.getContent().isEmpty() :
                !etPhone.getContent().isEmpty();
        BgColorUtil.getInstance().updateSubmitUI2(this, tvSignUp, accountFilled && !password.isEmpty(), setDefaultThemeIsLight());
    }

    /**
     * Both highlighted phrases get the same colour. Each opens WebActivity on a URL that is
     * resolved once, when the terms text is built.
     */
    private void settingTerms(TextView termsTextView) {
        String text = getString(R.string.key_login_read_terms_of_service);
        String fw1 = getString(R.string.key_login_dravera_privacy_policy);
        String fw2 = getString(R.string.key_login_privacy_policy);
        int color = ContextCompat.getColor(this, R.color.bic_color);
        List<BlueTextFlag> blueTextFlags = new ArrayList<>();
        String serviceUrl = LanguageType.Companion.getZendeskLanguageUrl(LanguageType.FunType.TermsOfService, Constants.H5_TERMS_SERVICE);
        String privacyUrl = LanguageType.Companion.getZendeskLanguageUrl(LanguageType.FunType.PrivacyPolicy, Constants.H5_PRIVACY_POLICY);
        blueTextFlags.add(new BlueTextFlag(fw1, color, new BlueTextUtil.OnBlueTextClickListener() {
            @Override
            public void onClick() {
                WebActivity.startOpen(RegisterActivity.this, serviceUrl);
            }
        }));
        blueTextFlags.add(new BlueTextFlag(fw2, color, new BlueTextUtil.OnBlueTextClickListener() {
            @Override
            public void onClick() {
                WebActivity.startOpen(RegisterActivity.this, privacyUrl);
            }
        }));
        BlueTextUtil.INSTANCE.getInstance().setTextViewColors(termsTextView, blueTextFlags, text);
    }

    @Override
    public void onCurrentCountryChange(CountryBean item) {
        // Shows the selected country's area code inside the phone input.
        etPhone.setCountryText(item.area_code);
    }

    /**
     * 点击输入框以外的区域时清除焦点
     */
    @Override
    public boolean onTouchEditOutSideClearFocus() {
        // Returning true asks the base activity to clear input focus on taps outside a field,
        // which also triggers the password-rule fade and the suggestion hiding.
        return true;
    }


    @Override
    protected boolean isMvpEnabled() {
        return true;
    }

    /**
     * Visibility of the referral input is the toggle state. The arrow turns 0 to 180 degrees when
     * opening and 180 to 360 when closing, so it ends a full turn later, looking as it did before
     * opening.
     */
    private void referralUI() {
        if (etReferral.getVisibility() == View.VISIBLE) {
            etReferral.setVisibility(View.GONE);
            MyAnimation.startAnimation(null, MyAnimation.getAnimation(ivReferral, MyAnimation.animationType.rotation, 200, false, null, 180f, 360f));
        } else {
            MyAnimation.startAnimation(null, MyAnimation.getAnimation(ivReferral, MyAnimation.animationType.rotation, 200, false, null, 0f, 180f));
            etReferral.setVisibility(View.VISIBLE);
        }
    }

    private void changeTermsUI() {
        ivTerms.setImageResource(agreeTerms ? R.mipmap.icon_checkbox_round_02_select : R.mipmap.icon_checkbox_round_02_normal);
    }

    /**
     * The inactive field is hidden first, then the active one is shown.
     */
    private void setUI() {
        (securityType == SecurityType.EMAIL ? etPhone : etEmail).setVisibility(View.GONE);
        (securityType == SecurityType.EMAIL ? etEmail : etPhone).setVisibility(View.VISIBLE);
    }

    @Override
    public String getUserName() {
        // The result follows the tab selected now, so text left in the hidden field is never
        // submitted.
        return securityType == SecurityType.EMAIL ? etEmail.getContent() : etPhone.getContent();
    }

    @Override
    public String getPwd() {
        return xInputPwd.getContent();
    }

    @Override
    public String getReferalCode() {
        return etReferral.getContent();
    }

    @Override
    public SecurityType getSecurityType() {
        return securityType;
    }

    @Override
    public boolean getAgreeTerms() {
        return agreeTerms;
    }

    @Override
    public void accountUnRegister() {
        // The mode is read at call time, so it matches the tab shown when the presenter answered.
        boolean isEmail = securityType == SecurityType.EMAIL;
        String emailStr;
        String phoneStr;
        String mUserName = getUserName();
        ValidateBean validateBean;
        // Email mode sends the account as emailStr with empty phoneStr, and phone mode does the
        // reverse. Each mode has its own fixed ValidateBean flags.
        if (isEmail) {
            validateBean = new ValidateBean(true, false, false);
            emailStr = mUserName;
            phoneStr = "";
        } else {
            validateBean = new ValidateBean(false, false, true);
            emailStr = "";
            phoneStr = mUserName;
        }
        // The values above are computed first, but nothing is opened unless the presenter's
        // checkVerifyOther() passes.
        if (!getMvpPresenter().checkVerifyOther()) {
            return;
        }
        // Passes the country id, password and referral code along, with -1 as the request code.
        RegisterSafeActivity.Companion.openSelf(this, isEmail, validateBean, phoneStr, emailStr, getCountryId(), getPwd(), getReferalCode(), -1);
    }

    @Override
    public void onFailure(String msg) {
        showToast(msg, false);
    }

    @Override
    public void rightTextClick() {
        // A screen opened from login finishes and falls back to it. Otherwise a TO_LOGIN message
        // marked fromRegister asks the receiver to show login.
        if (fromLogin) {
            finishIt();
        } else {
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("fromRegister", true);
            EventBus.getDefault().post(new BicMessage(MessageType.TO_LOGIN, hashMap));
        }
    }

    private void reloadTheme() {
        // Reads the app-wide light or dark flag, not the theme passed to the adapters in onCreate.
        Boolean isLight = App.getApp().getIsLight();
        BgColorUtil.getInstance().setViewBgColor(App.getContext(), rlParent, isLight);
        int textColor = ContextCompat.getColor(App.getContext(), isLight ? R.color.bic_text_color_light : R.color.bic_text_color_dark);
        nrType.reLoadTheme(isLight);
        etEmail.setTheme(isLight);
        etPhone.setTheme(isLight);
        etReferral.setTheme(isLight);
        xInputPwd.setTheme(isLight);
        tvReferralFlag.setTextColor(textColor);
        ((TextView) findViewById(R.id.tv_register_title)).setTextColor(textColor);
        // Both cards, the password rules and the account suggestions, share one background colour.
        int backColor = ContextCompat.getColor(this, isLight ? R.color.bic_bg_color_light : R.color.bic_input_bg_color_dark);
        ycPasswordRule.setCardBackgroundColor(backColor);
        ycView.setCardBackgroundColor(backColor);
        ivReferral.setImageResource(isLight ? R.mipmap.icon_arrow_up_light : R.mipmap.icon_arrow_up_dark);
    }

    private void updateRecommendView(boolean isFocus) {
        inputs.clear();
        String content = etEmail.getContent();
        // Without focus or with empty text, inputs stays empty, so the card is hidden below.
        if (isFocus && !TextUtils.isEmpty(content)) {
            if (content.contains("@")) {
                if (content.charAt(content.length() - 1) == '@') {
                    // 最后一个字符是'@'，直接拼接
                    spliceRecommend(content, "");
                } else {
                    // '@'不是最后一个字符，取到最后一个'@'(含)为止的子串再拼接
                    String substring = content.substring(0, content.lastIndexOf('@') + 1);
                    spliceRecommend(substring, "");
                }
            } else {
                // 字符串中不包含'@'，在该字符串后添加'@'
                // 针对输入框里面只有 123456 的情况
                spliceRecommend(content, "@");
            }
        }
        recommendList.clear();
        if (!inputs.isEmpty()) {
            for (String s : inputs) {
                if (s.contains(content) && !content.equals(s)) {
                    recommendList.add(new AccountRecommendAdapter.RecommendAccount(content, s));
                }
            }
        }
        // The card is shown only when at least one suggestion is left.
        ycView.setVisibility(recommendList.isEmpty() ? View.GONE : View.VISIBLE);
        accountRecommendAdapter.notifyDataSetChanged();
    }

    /**
     * Adds one candidate per recommended domain, joining the prefix, the separator ("@" or empty)
     * and the domain.
     */
    private void spliceRecommend(String prefix, String surfix) {
        for (String s : recommendDomain) {
            inputs.add(prefix + surfix + s);
        }
    }

    /**
     * 账号已存在
     */
    @Override
    public void accountHasRegister() {
        // The dialog is built on first use and then reused. Its confirm handler reads fromLogin
        // and securityType when pressed, not when the dialog was built. Confirm either returns
        // RESULT_OK with the account type and text to the launching screen and finishes, or posts
        // a TO_LOGIN message carrying the same two values plus fromRegister.
        if (hasRegisterDialog == null) {
            hasRegisterDialog = new BicDialog(this, App.getApp().getIsLight());
            hasRegisterDialog.setDialogTitle(getString(R.string.key_login_account_already_exists));
            hasRegisterDialog.setDialogContent(getString(R.string.key_login_account_exists_login));
            hasRegisterDialog.setOperationStr(getString(R.string.key_common_cancel), getString(R.string.key_common_confirm));
            hasRegisterDialog.setDialogContentGravity(Gravity.CENTER_HORIZONTAL);
            hasRegisterDialog.setListener(new BaseBicDialog.BicDialogListener() {
                @Override
                public void onDialogCancel() {
                    hasRegisterDialog.disMiss();
                }

                @Override
                public void onDialogConfirm(Object data) {
                    hasRegisterDialog.disMiss();
                    if (fromLogin) {
                        Intent intent = new Intent();
                        toLoginParams(intent);
                        setResult(Activity.RESULT_OK, intent);
                        finishIt();
                    } else {
                        Map<String, Object> hashMap = new HashMap<>();
                        hashMap.put("fromRegister", true);
                        hashMap.put("accountType", securityType);
                        hashMap.put("accountNum", (securityType == SecurityType.EMAIL ? etEmail : etPhone).getContent());
                        EventBus.getDefault().post(new BicMessage(MessageType.TO_LOGIN, hashMap));
                    }
                }
            });
        }
        hasRegisterDialog.show();
    }

    /**
     * Uses the same "accountType" and "accountNum" keys as the EventBus path in
     * accountHasRegister, so both routes hand login the same data.
     */
    private void toLoginParams(Intent intent) {
        intent.putExtra("accountType", securityType);
        intent.putExtra("accountNum", (securityType == SecurityType.EMAIL ? etEmail : etPhone).getContent());
    }
}
