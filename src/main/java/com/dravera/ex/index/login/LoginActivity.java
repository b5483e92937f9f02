/*
 * Runs the login screen. A tab switches between e-mail and phone entry, and the login button's
 * look follows whether the visible account field and the password are filled. A click hands the
 * form to LoginPresenter, which reads it back through getUserName and getPwd. When the server
 * accepts the password, the presenter calls onLoginValidateDialog, which parses the open
 * verifications and starts LoginSafeActivity for a result. onActivityResult then completes the
 * login from the returned UserInfo or, after registration, refills the account; the last
 * successful account and its type are kept in Hawk and prefill the form on the next visit.
 */
package com.dravera.ex.index.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.base.select_country.SelectCountryActivity;
import com.dravera.ex.data.SecurityData;
import com.dravera.ex.index.MainActivity;
import com.dravera.ex.index.forget.ForgetActivity;
import com.dravera.ex.index.register.RegisterActivity;
import com.dravera.ex.index.safevalidate.SecurityType;
import com.dravera.ex.index.safevalidate.login.LoginSafeActivity;
import com.dravera.ex.tools.bean.CountryBean;
import com.dravera.ex.tools.bean.UserInfo;
import com.dravera.ex.tools.bean.ValidateBean;
import com.dravera.ex.tools.utils.ActivityManager;
import com.dravera.ex.tools.utils.BgColorUtil;
import com.dravera.ex.view.bic.OtherNormalInputView;
import com.dravera.ex.view.bic.PasswordInputView;
import com.dravera.ex.widget.newtab.NewTabLayout3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ice.work.lib.base.CreatePresenter;
import com.orhanobut.hawk.Hawk;
import com.valdanix.meet.edittext.MeetBaseInputView;
import com.valdanix.meet.textview.MeetTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Log in with e-mail or phone (with the country's calling code) and password; a password the
 * server accepts goes on to the verification step (LoginSafeActivity), whose answer is the
 * logged-in user. MainActivity opens it on TO_LOGIN, with "accountType" / "accountNum" to fill in.
 */
@CreatePresenter(LoginPresenter.class)
public class LoginActivity extends SelectCountryActivity<ILoginView, LoginPresenter> implements ILoginView {

    /**
     * These request codes tell onActivityResult whether a result comes from the verification step
     * or from registration.
     */
    private static final int REQUEST_CODE_SAFE = 7101;
    private static final int REQUEST_CODE_REGISTER = 7102;

    private LinearLayout llParent;
    private NewTabLayout3 ntType;
    private MeetBaseInputView etEmail;
    private OtherNormalInputView etPhone;
    private PasswordInputView etPassword;
    private TextView tvLogin;
    /**
     * The active tab picks the visible input, the field getUserName reads and the account stored
     * after login; only EMAIL and PHONE occur here.
     */
    private SecurityType securityType = SecurityType.EMAIL;
    /**
     * Holds the calling code of the chosen country, set by onCurrentCountryChange and put in front
     * of the phone number; it stays empty until a country is set.
     */
    private String areaCode = "";

    @Override
    public int getContentLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean isMvpEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        llParent = findViewById(R.id.ll_login_parent);
        ntType = findViewById(R.id.nt_type);
        etEmail = findViewById(R.id.et_email);
        etPhone = findViewById(R.id.et_phone);
        etPassword = findViewById(R.id.et_password);
        tvLogin = findViewById(R.id.tv_login);
        ntType.addListener(new NewTabLayout3.OnTab3SelectedListener() {
            @Override
            public void onSelected(int position, Object object) {
                // Tab 1 is phone and every other position is e-mail, matching the tab order that
                // fillAccount builds.
                securityType = position == 1 ? SecurityType.PHONE : SecurityType.EMAIL;
                setUI();
            }

            @Override
            public void onReSelected(int position) {
            }

            @Override
            public boolean selfItemShow(MeetTextView tv, int position) {
                return false;
            }
        });
        MeetBaseInputView.OnInputChange onInput = content -> updateSubmitBtnEnable();
        etEmail.setOnInputChangeListener(onInput);
        etPhone.setOnInputChangeListener(onInput);
        etPassword.setOnInputChangeListener(onInput);
        etPhone.setCountryClickListener(v -> toSelectActivity());
        // The presenter gets true for e-mail and false for phone, and reads the account and
        // password back through the view.
        tvLogin.setOnClickListener(v -> getMvpPresenter().login(securityType == SecurityType.EMAIL));
        findViewById(R.id.tv_forget).setOnClickListener(v -> goToActivity(new Intent(this, ForgetActivity.class)));
        findViewById(R.id.tv_register).setOnClickListener(v -> rightTextClick());
        // fillAccount selects the tab and the visible input first, so reloadTheme then styles a
        // form that is already consistent.
        fillAccount(getIntent());
        reloadTheme();
        requestAll();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the new extras, not the
        // ones the activity started with.
        setIntent(intent);
        fillAccount(intent);
    }

    /**
     * The account handed over (from register: "accountType" and "accountNum"), else the one that
     * logged in last; the tab follows its type.
     */
    private void fillAccount(Intent intent) {
        Object type = intent.getSerializableExtra("accountType");
        String account = intent.getStringExtra("accountNum");
        // Both extras must be valid: a missing type, a value that is not a SecurityType or an
        // empty account falls back to the remembered login, whose type flag defaults to e-mail.
        if (!(type instanceof SecurityType) || TextUtils.isEmpty(account)) {
            account = Hawk.get("remember_login_account", "");
            type = Hawk.get("remember_login_type", true) ? SecurityType.EMAIL : SecurityType.PHONE;
        }
        // Any other type becomes EMAIL, so only the two tabs are ever selected.
        securityType = type == SecurityType.PHONE ? SecurityType.PHONE : SecurityType.EMAIL;
        if (!TextUtils.isEmpty(account)) {
            (securityType == SecurityType.EMAIL ? etEmail : etPhone).setEditTextContent(account);
        }
        List<String> tabs = new ArrayList<>();
        tabs.add(getString(R.string.key_login_email));
        tabs.add(getString(R.string.key_login_phone));
        // Rebuilds the two tabs on each call and selects the index of securityType: 0 for e-mail,
        // 1 for phone.
        ntType.resetTabList3(tabs, securityType == SecurityType.EMAIL ? 0 : 1);
        setUI();
    }

    private void setUI() {
        etEmail.setVisibility(securityType == SecurityType.EMAIL ? View.VISIBLE : View.GONE);
        etPhone.setVisibility(securityType == SecurityType.EMAIL ? View.GONE : View.VISIBLE);
        updateSubmitBtnEnable();
    }

    private void updateSubmitBtnEnable() {
        // Only the visible account field counts: with the e-mail tab active, a filled phone field
        // and a password still give false.
        boolean filled = !(securityType == SecurityType.EMAIL ? etEmail : etPhone).getContent().isEmpty()
                && !etPassword.getContent().isEmpty();
        BgColorUtil.getInstance().updateSubmitUI2(this, tvLogin, filled, setDefaultThemeIsLight());
    }

    private void reloadTheme() {
        boolean isLight = App.getApp().getIsLight();
        BgColorUtil.getInstance().setViewBgColor(this, llParent, isLight);
        ntType.reLoadTheme(isLight);
        etEmail.setTheme(isLight);
        etPhone.setTheme(isLight);
        etPassword.setTheme(isLight);
        int textColor = ContextCompat.getColor(this, isLight ? R.color.bic_text_color_light : R.color.bic_text_color_dark);
        ((TextView) findViewById(R.id.tv_login_title)).setTextColor(textColor);
        ((TextView) findViewById(R.id.tv_register)).setTextColor(textColor);
        updateSubmitBtnEnable();
    }

    /** E-mail as typed; a phone number with the chosen country's calling code in front. */
    @Override
    public String getUserName() {
        if (securityType == SecurityType.EMAIL) {
            return etEmail.getContent().trim();
        }
        String phone = etPhone.getContent().trim();
        // An empty number stays empty rather than becoming the code alone; area code 44 and phone
        // 7700900 give 447700900.
        return phone.isEmpty() ? "" : areaCode + phone;
    }

    @Override
    public String getPwd() {
        return etPassword.getContent();
    }

    @Override
    public void onCurrentCountryChange(CountryBean currentCountry) {
        // A country without a code clears the prefix instead of keeping the old one.
        areaCode = currentCountry.area_code == null ? "" : currentCountry.area_code;
        etPhone.setCountryText(areaCode);
    }

    /**
     * The password was right: the verifications the account has open (e-mail, phone, Google) go
     * to the verification step with the temporary token.
     */
    @Override
    public void onLoginValidateDialog(String token, long tokenExpire, boolean isEmail, String userSecurities, String email, String phone) {
        List<SecurityData> securities = null;
        // Malformed JSON leaves securities null, and with a null or empty list every flag of
        // validate stays false.
        try {
            securities = new Gson().fromJson(userSecurities, new TypeToken<List<SecurityData>>() {
            }.getType());
        } catch (RuntimeException ignored) {
        }
        ValidateBean validate = new ValidateBean();
        if (securities != null) {
            for (SecurityData s : securities) {
                if (s.getType() == 0) validate.isEmail = true;
                if (s.getType() == 1) validate.isPhone = true;
                if (s.getType() == 2) validate.isTwoStep = true;
            }
        }
        // getUserName is read again here, so verification gets the account as it stands in the
        // form now, area code included.
        LoginSafeActivity.Companion.openSelf(this, token, isEmail, validate, phone, email, getUserName(), REQUEST_CODE_SAFE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled step or a result without data changes nothing, for both request codes.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_SAFE) {
            UserInfo user = null;
            try {
                user = new Gson().fromJson(data.getStringExtra(LoginSafeActivity.SAFE_DATE), UserInfo.class);
            } catch (RuntimeException ignored) {
            }
            // A missing or unparseable user, or one without a token, counts as a failed login, and
            // the form stays open.
            if (user == null || TextUtils.isEmpty(user.token)) {
                showFailToastMsg(getString(R.string.login_error));
                return;
            }
            onLoginSuccess(user);
        } else if (requestCode == REQUEST_CODE_REGISTER) {
            // Registration returns its account in the same extras that fillAccount reads from a
            // launching intent.
            fillAccount(data);
        }
    }

    private void onLoginSuccess(UserInfo user) {
        // The account is stored as typed, without the area code, so fillAccount can put it back
        // into the phone field; the stored true means e-mail.
        Hawk.put("remember_login_account", (securityType == SecurityType.EMAIL ? etEmail : etPhone).getContent().trim());
        Hawk.put("remember_login_type", securityType == SecurityType.EMAIL);
        App.getApp().logInApi(user);
        // MainActivity is started only when ActivityManager tracks none, so no second copy is
        // stacked.
        if (!ActivityManager.INSTANCE.has(MainActivity.class)) {
            goToActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        // A caller that started this screen for a result gets the logged-in user under resultData.
        setResult(Activity.RESULT_OK, new Intent().putExtra("resultData", user));
        finishIt();
    }

    /** The title's "Sign up" (and the link below the button). */
    @Override
    public void rightTextClick() {
        RegisterActivity.open(this, true, "", REQUEST_CODE_REGISTER);
    }
}
