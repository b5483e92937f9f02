/*
 * Screen for recovering a password by email or phone. A tab switches which input is shown and
 * read, and the request button checks the entry before opening a BicSlideDialog for verification,
 * whose result goes to ForgetPresenter.onConfirm. The presenter calls back through toNext and
 * onVerifyList, which opens ResetPasswordActivity for a result. When that screen returns a "reset"
 * flag of true, a success toast is shown and this screen closes. isEmail is the shared state every
 * step uses to pick the input and the security type.
 */
package com.dravera.ex.index.forget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.base.BaseActivity;
import com.dravera.ex.base.select_country.SelectCountryActivity;
import com.dravera.ex.data.message.SMSSceneType;
import com.dravera.ex.index.forget.reset.ResetPasswordActivity;
import com.dravera.ex.index.safevalidate.SecurityType;
import com.dravera.ex.tools.bean.CountryBean;
import com.dravera.ex.tools.utils.BgColorUtil;
import com.dravera.ex.view.bic.OtherNormalInputView;
import com.dravera.ex.widget.dialog.BicSlideDialog;
import com.dravera.ex.widget.newtab.NewTabLayout3;
import com.ice.work.lib.base.CreatePresenter;
import com.ice.work.lib.utils.ValidateUtils;
import com.valdanix.meet.edittext.MeetBaseInputView;
import com.valdanix.meet.textview.MeetTextView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

/**
 * description : 忘记密码
 */
@CreatePresenter(ForgetPresenter.class)
public class ForgetActivity extends SelectCountryActivity<IForgetView, ForgetPresenter> implements IForgetView, MeetBaseInputView.OnInputChange {
    /**
     * True selects the email input. It starts true to match tab 0, the email tab, and only
     * onSelected changes it.
     */
    private boolean isEmail = true;
    private TextView tvRequest;
    private LinearLayout llForgetParent;
    private NewTabLayout3 nrType;
    private MeetBaseInputView etEmail;
    private OtherNormalInputView etPhone;
    private BicSlideDialog bicSlideDialog;

    @Override
    public int getContentLayout() {
        return R.layout.activity_forget;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        llForgetParent = findViewById(R.id.ll_forget_parent);
        tvRequest = findViewById(R.id.tv_request);
        nrType = findViewById(R.id.nt_type);
        etEmail = findViewById(R.id.et_email);
        etPhone = findViewById(R.id.et_phone);

        // The checks run in order: empty first, then the format for the current mode. So an empty
        // entry shows the generic error, not a format message.
        tvRequest.setOnClickListener(v -> {
            String userName = getUserName();
            if (TextUtils.isEmpty(userName)) {
                showFailToastMsg(getString(R.string.error));
                return;
            }
            if (isEmail) {
                if (!ValidateUtils.validateEmail(userName)) {
                    showFailToastMsg(getString(R.string.incorrect_email_format));
                    return;
                }
            } else {
                if (!ValidateUtils.validatePhoneNum(userName)) {
                    showFailToastMsg(getString(R.string.incorrect_phone_format));
                    return;
                }
            }
            // The dialog is created once and reused. Its callbacks reach this activity and the
            // presenter, so later taps only reopen it with the current user name and mode.
            if (bicSlideDialog == null) {
                bicSlideDialog = new BicSlideDialog(this, new BicSlideDialog.VerifyListener() {
                    @Override
                    public void showLoading(boolean show) {
                        ForgetActivity.this.showLoading(show);
                    }

                    @Override
                    public void onVerifyCallBack(@NonNull SecurityType securityType, @NonNull Pair<? extends BicSlideDialog.VerifyType, String> content, @Nullable String fpCode) {
                        getMvpPresenter().onConfirm(securityType, content, fpCode);
                    }

                    @Override
                    public void showToast(@NonNull String str) {
                        showFailToastMsg(str);
                    }

                    @NonNull
                    @Override
                    public BaseActivity<?, ?> getSlideDialogActivity() {
                        return ForgetActivity.this;
                    }
                }, SMSSceneType.ForgetPassword);
            }
            // The security type passed follows the current tab: EMAIL for the email input, PHONE
            // for the phone input.
            bicSlideDialog.showSlidDialog(getUserName(), isEmail ? SecurityType.EMAIL : SecurityType.PHONE);
        });
        nrType.addListener(new NewTabLayout3.OnTab3SelectedListener() {
            @Override
            public void onSelected(int id, Object tag) {
                // Tab ids follow the order of listSource below, so id 0 is email and any other id
                // is phone.
                isEmail = id == 0;
                if (isEmail) {
                    etEmail.setVisibility(View.VISIBLE);
                    etPhone.setVisibility(View.GONE);
                } else {
                    etEmail.setVisibility(View.GONE);
                    etPhone.setVisibility(View.VISIBLE);
                }
                // The input now shown may hold different text from the one just hidden, so the
                // button state is worked out again for the visible input.
                onChange("");
            }

            @Override
            public void onReSelected(int id) {

            }

            @Override
            public boolean selfItemShow(@NonNull MeetTextView tv, int i) {
                return false;
            }
        });
        etEmail.setOnInputChangeListener(this);
        etPhone.setOnInputChangeListener(this);

        // The order of this list sets the tab ids: email first at 0, phone at 1.
        List<String> listSource = new ArrayList<>();
        listSource.add(getString(R.string.key_login_email));
        listSource.add(getString(R.string.key_login_phone));
        nrType.resetTabList3(listSource);

        etPhone.setCountryClickListener(view -> toSelectActivity());

        reloadTheme();

        requestAll();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the reset screen with a "reset" extra of true ends this
        // flow; a cancel or a missing flag leaves the user on this screen.
        if (requestCode == requestCode_forgetverification && data != null && resultCode == RESULT_OK) {
            if (data.getBooleanExtra("reset", false)) {
                showToastMsg(getString(R.string.pwd_update_success));
                finishIt();
            }
        }
    }

    @Override
    protected boolean isMvpEnabled() {
        return true;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Reads whichever input matches the current mode; the other input's text is ignored.
     */
    @Override
    public String getUserName() {
        if (isEmail) {
            return etEmail.getContent();
        } else {
            return etPhone.getContent();
        }
    }

    @Override
    public Boolean isEmail() {
        return isEmail;
    }

    @Override
    public void toNext(String userName, Boolean isEmail, @Nullable String countryId, Pair<? extends BicSlideDialog.VerifyType, String> content, @Nullable String fpCode) {
        getMvpPresenter().getUserInfo(userName, isEmail, content, fpCode);
    }

    /**
     * Request code that ties onActivityResult to the ResetPasswordActivity launched in
     * onVerifyList.
     */
    private final int requestCode_forgetverification = 9231;

    @Override
    public void onVerifyList(String userName, boolean isEmail, String mobile, int countryId, String email, boolean isOpenGoogle, String token) {
        // Forwards the lookup results to the reset screen. An empty mobile or email, or a
        // countryId of -1, means that channel is not available.
        ResetPasswordActivity.Companion.openSelf(this, userName, isEmail, mobile, countryId, email, isOpenGoogle, token, requestCode_forgetverification);
    }


    @Override
    public void onCurrentCountryChange(@NonNull CountryBean countryBean) {
        // Shows the chosen country's area code on the phone input.
        etPhone.setCountryText(countryBean.area_code);
    }

    @Override
    public void onChange(@NonNull String s) {
        // Any edit in either input re-checks the request button.
        updateBtnUI();
    }
    //刷新光暗主题
    private void reloadTheme() {
        BgColorUtil.INSTANCE_2.setViewBgColor(this, llForgetParent, App.getInstance().getIsLight());
        updateBtnUI();

        nrType.reLoadTheme(App.getApp().getIsLight());
        etEmail.setTheme(App.getApp().getIsLight());
        etPhone.setTheme(App.getApp().getIsLight());
        ((TextView) findViewById(R.id.tv_forget_title)).setTextColor(ContextCompat.getColor(this, App.getApp().getIsLight() ? R.color.bic_text_color_light : R.color.bic_text_color_dark));
    }

    private void updateBtnUI() {
        // The button looks enabled only when the input for the current mode is non-empty. For
        // example, in phone mode with text only in the email field it stays disabled.
        BgColorUtil.INSTANCE_2.updateSubmitUI2(this, tvRequest, !(isEmail ? etEmail : etPhone).getContent().isEmpty(), App.getInstance().getIsLight());
    }
}
