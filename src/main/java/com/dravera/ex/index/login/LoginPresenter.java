/*
 * Collects the login form from the attached view, checks it locally, then POSTs the credentials
 * with device details to the login URL and routes the reply back to the view. login() runs
 * validate() first and sends only when every check passes. The HTTP callbacks check that the view
 * is still attached before touching it, except onComplete, which hides the loading indicator on
 * the activity captured when the request started. The view must be a LoginActivity, because
 * login() casts it to show the loading state.
 */
package com.dravera.ex.index.login;

import android.os.Build;
import android.text.TextUtils;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.base.select_country.SelectCountryPresenter;
import com.dravera.ex.tools.bean.CountryBean;
import com.dravera.ex.tools.utils.Constants;
import com.ice.work.lib.HttpProxy;
import com.ice.work.lib.listener.ApiCallback;
import com.ice.work.lib.request.HttpMethod;
import com.ice.work.lib.utils.BaseTools;
import com.ice.work.lib.utils.ValidateUtils;
import com.valdanix.meet.util.StringUtil;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter extends SelectCountryPresenter<ILoginView> {

    /**
     * 对密码做BASE64编码
     */
    private String encryptPassword(String pwd) {
        // Returns Base64 of the password bytes in the platform default charset, and this string is
        // what goes into the "password" field instead of the typed text.
        return Base64.getEncoder().encodeToString(pwd.getBytes());
    }

    /**
     * isEmail chooses which account format validate() checks and is passed unchanged to
     * onLoginValidateDialog when the reply arrives.
     */
    public void login(boolean isEmail) {
        if (!isViewAttached()) {
            return;
        }
        String username = getView().getUserName();
        String pwd = getView().getPwd();
        if (!validate(isEmail, username, pwd)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("username", username.trim());
        // Trimming happens before encoding, so a typed " abc123 " is sent as the Base64 of
        // "abc123".
        map.put("password", encryptPassword(pwd.trim()));
        map.put("is_app", "1");
        map.put("platform", "android");
        String appVersionName = BaseTools.getAppVersionName(App.getContext());
        String deviceId = BaseTools.getDeviceId(App.getContext());
        map.put("app_version", StringUtil.getInstance().replaseNull(appVersionName, ""));
        map.put("os_version", Build.VERSION.RELEASE);
        map.put("device_id", deviceId);
        // Throws ClassCastException if the attached ILoginView is anything other than a
        // LoginActivity.
        LoginActivity activity = (LoginActivity) getView();
        activity.showLoading(true);
        HttpProxy
                .createBuilder()
                .setUrl(Constants.URL_LOGIN)
                .setCallback(new ApiCallback() {
                    @Override
                    public void onNext(String result) {
                        if (isViewAttached()) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String token = jsonObject.optString("token");
                                long tokenExpire = jsonObject.optLong("token_expire");
                                String userSecurities = jsonObject.optString("user_securities");
                                String email = jsonObject.optString("email");
                                String phone = jsonObject.optString("phone");
                                // A reply without need_safe counts as "1". Only an explicit other
                                // value shows the generic error toast, while "1" hands the token,
                                // its expiry and the security fields to the view's validation
                                // dialog.
                                boolean self = jsonObject.optString("need_safe", "1").equals("1");
                                ILoginView view = LoginPresenter.this.getView();
                                if (view != null) {
                                    if (!self) {
                                        view.showFailToastMsg(activity.getString(R.string.error));
                                    } else {
                                        view.onLoginValidateDialog(token, tokenExpire, isEmail, userSecurities, email, phone);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        if (isViewAttached()) {
                            getView().onFailure(errorMessage);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Runs whether or not the view is still attached, so the indicator is
                        // cleared after both success and failure.
                        activity.showLoading(false);
                    }
                })
                .setMthod(HttpMethod.POST)
                .setMap(map)
                .build()
                .executeIt();
    }

    /**
     * Runs every check instead of stopping at the first failure, so several messages can appear
     * together. An empty username fails both the empty check and the email or phone format check.
     * A password shorter than 6 characters, for example "abc12", is reported through onFailure
     * rather than a toast. The result is true only when no check cleared the flag.
     */
    public boolean validate(boolean isEmail, String username, String pwd) {
        boolean self = true;
        if (TextUtils.isEmpty(username)) {
            self = false;
            getView().showFailToastMsg(getView().getContext().getString(isEmail ? R.string.email_cannot_empty : R.string.phone_number_cannot_empty));
        }
        if (isEmail) {
            if (!ValidateUtils.validateEmail(username)) {
                getView().showFailToastMsg(getView().getContext().getString(R.string.incorrect_email_format));
                self = false;
            }
        } else {
            if (!ValidateUtils.validatePhoneNum(username)) {
                getView().showFailToastMsg(getView().getContext().getString(R.string.incorrect_phone_format));
                self = false;
            }
        }
        if (TextUtils.isEmpty(pwd)) {
            getView().showFailToastMsg(getView().getContext().getString(R.string.password_cannot_empty));
            self = false;
        }
        if (pwd.length() < 6) {
            self = false;
            getView().onFailure(getView().getContext().getString(R.string.login_pwd_error_02));
        }
        return self;
    }

    /**
     * Gives SelectCountryPresenter its per-country value straight from the bean's is_show field.
     */
    @Override
    public int isShow(CountryBean countryBean) {
        return countryBean.is_show;
    }

}
