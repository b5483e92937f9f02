/*
 * Validates the registration form held by an IRegisterView and, if it passes, posts the entered
 * fields to the registration-check endpoint, then tells the view whether the account is new or
 * already registered. register() runs checkVerifyOther(), which runs checkVerify() first, so the
 * username is checked, then the password, then the terms. Each check stops at the first problem
 * and shows a toast. isShow supplies the per-country flag used by the inherited country selection.
 */
package com.dravera.ex.index.register;

import android.content.Context;
import android.text.TextUtils;

import com.dravera.ex.R;
import com.dravera.ex.base.select_country.SelectCountryPresenter;
import com.dravera.ex.index.login.IRegisterView;
import com.dravera.ex.index.safevalidate.SecurityType;
import com.dravera.ex.tools.bean.CountryBean;
import com.dravera.ex.tools.utils.Constants;
import com.ice.work.lib.HttpProxy;
import com.ice.work.lib.listener.ApiCallback;
import com.ice.work.lib.request.HttpMethod;
import com.ice.work.lib.utils.ValidateUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterPresenter extends SelectCountryPresenter<IRegisterView> {

    public void register() {
        if (!isViewAttached()) {
            return;
        }
        if (!checkVerifyOther()) {
            return;
        }
        IRegisterView view = getView();
        if (view == null) {
            return;
        }
        // Loading is switched on before the request and switched off only in the callback's
        // onComplete.
        view.showLoading(true);
        String userName = view.getUserName();
        Map<String, String> map = new HashMap<>();
        map.put("username", userName);
        // Both password fields are filled from the same getPwd() value, so they always match in
        // the request.
        map.put("password_confirmation", view.getPwd());
        map.put("password", view.getPwd());
        map.put("country_id", view.getCountryId());
        map.put("recommend_code", view.getReferalCode());
        //验证账号是否已注册
        HttpProxy.createBuilder()
                .setUrl(Constants.URL_REGISTER_CHECK)
                .setCallback(new ApiCallback() {
                    @Override
                    public void onNext(String string) {
                        view.accountUnRegister();
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                        if (isViewAttached()) {
                            view.onFailure(errorMsg);
                        }
                    }

                    @Override
                    public boolean onFailedDeal(int code, String msg) {
                        // A failure code of 10019 is sent to accountHasRegister() and marked as
                        // handled by returning true. Any other code falls back to the interface's
                        // default handling.
                        if (code == 10019) {
                            view.accountHasRegister();
                            return true;
                        }
                        return ApiCallback.super.onFailedDeal(code, msg);
                    }

                    @Override
                    public void onComplete() {
                        view.showLoading(false);
                    }
                }).setMap(map).setMthod(HttpMethod.POST).build().executeIt();
    }

    /**
     * Checks only the username. With SecurityType.EMAIL it must be non-empty and pass
     * validateEmail; otherwise it must be non-empty and pass validatePhoneNum. The empty-value
     * message also follows the type.
     */
    public boolean checkVerify() {
        IRegisterView view = getView();
        if (view == null) {
            return false;
        }
        String userName = view.getUserName();
        Context context = view.getContext();
        boolean isEmail = view.getSecurityType() == SecurityType.EMAIL;

        if (TextUtils.isEmpty(userName)) {
            view.showToastMsg(context.getString(isEmail ? R.string.email_cannot_empty : R.string.phone_number_cannot_empty));
            return false;
        }
        if (isEmail && !ValidateUtils.validateEmail(userName)) {
            view.showToastMsg(context.getString(R.string.incorrect_email_format));
            return false;
        }
        if (!isEmail && !ValidateUtils.validatePhoneNum(userName)) {
            view.showToastMsg(context.getString(R.string.incorrect_phone_format));
            return false;
        }
        return true;

    }

    /**
     * Returns false at once if the username check fails, so password messages appear only after
     * the username is valid. It then requires a non-empty password that passes validatePwd and a
     * ticked terms box.
     */
    public boolean checkVerifyOther() {
        IRegisterView view = getView();
        if (!checkVerify() || view == null) {
            return false;
        }
        Context context = view.getContext();
        String pwd = view.getPwd();
        if (TextUtils.isEmpty(pwd)) {
            view.showToastMsg(context.getString(R.string.key_common_enter_your_password));
            return false;
        }
        if (!ValidateUtils.validatePwd(pwd)) {
            view.showToastMsg(context.getString(R.string.key_common_enter_128_password_number));
            return false;
        }
        if (!view.getAgreeTerms()) {
            view.showToastMsg(context.getString(R.string.key_login_pls_read_and_agree_terms_of_service));
            return false;
        }
        return true;

    }

    @Override
    public int isShow(CountryBean it) {
        // The registration country list follows each country's is_show_reg value.
        return it.is_show_reg;
    }
}
