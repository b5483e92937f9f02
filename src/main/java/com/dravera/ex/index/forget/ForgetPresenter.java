/*
 * Validates the verified account name and asks the server which recovery options the account has.
 * onConfirm checks the entry again for the mode given by the dialog's security type and hands off
 * to the view's toNext, which comes back to getUserInfo. That method posts the name, the
 * verification result and an optional fingerprint, then reports through onVerifyList which
 * channels the reset screen may use. The request callbacks check that the view is still attached
 * before touching it.
 */
package com.dravera.ex.index.forget;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravera.ex.R;
import com.dravera.ex.base.select_country.SelectCountryPresenter;
import com.dravera.ex.index.safevalidate.SecurityType;
import com.dravera.ex.tools.bean.CountryBean;
import com.dravera.ex.tools.bean.UserInfo;
import com.dravera.ex.tools.utils.Constants;
import com.dravera.ex.widget.dialog.BicSlideDialog;
import com.google.gson.Gson;
import com.ice.work.lib.HttpProxy;
import com.ice.work.lib.listener.ApiCallback;
import com.ice.work.lib.request.HttpMethod;
import com.ice.work.lib.utils.ValidateUtils;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

public class ForgetPresenter extends SelectCountryPresenter<IForgetView> {

    public void onConfirm(@NonNull SecurityType securityType, @NonNull Pair<? extends BicSlideDialog.VerifyType, String> content, @Nullable String fpCode) {
        IForgetView view = getView();
        if (view != null) {
            // Google verification is refused here with a generic error. Only EMAIL and PHONE go
            // on, and isEmail treats every type other than EMAIL as phone.
            if (securityType == SecurityType.GOOGLE) {
                view.showToastMsg(view.getContext().getString(R.string.error));
                return;
            }
            boolean isEmail = securityType == SecurityType.EMAIL;

            String mUserName = view.getUserName();
            if (TextUtils.isEmpty(mUserName)) {
                view.showToastMsg(view.getContext().getString(isEmail ? R.string.email_cannot_empty : R.string.phone_number_cannot_empty));
                return;
            }
            if (isEmail && !ValidateUtils.validateEmail(mUserName)) {
                view.showToastMsg(view.getContext().getString(R.string.incorrect_email_format));
                return;
            }
            // The country id is read in both modes but required only for phone; an email request
            // passes it on unchecked, even if empty.
            String countryItemId = view.getCountryId();
            if (!isEmail) {
                if (!ValidateUtils.validatePhoneNum(mUserName)) {
                    view.showToastMsg(view.getContext().getString(R.string.incorrect_phone_format));
                    return;
                }

                if (TextUtils.isEmpty(countryItemId)) {
                    view.showToastMsg(view.getContext().getString(R.string.error));
                    return;
                }
            }

            view.toNext(view.getUserName(), isEmail, countryItemId, content, fpCode);
        }
    }

    @Override
    public int isShow(CountryBean item) {
        return item.is_show;
    }

    public void getUserInfo(@NonNull String userName, Boolean isEmail, Pair<? extends BicSlideDialog.VerifyType, String> content, String fingerPrint) {
        if (TextUtils.isEmpty(userName)) {
            getView().showToastMsg(getView().getContext().getString(R.string.error));
            return;
        }
        Map<String, String> map = new HashMap<>();
        // The fingerprint is sent only when non-empty, while username is always sent.
        if (!TextUtils.isEmpty(fingerPrint)) {
            map.put("fingerprint", fingerPrint);
        }

        map.put("username", userName);


        // The verification result is keyed by its type's getType() value, with the paired string
        // as the value.
        if (content != null) {
            map.put(content.getFirst().getType(), content.getSecond());
        }
        // Loading is turned off again in onComplete.
        getView().showLoading(true);
        HttpProxy.createBuilder().setMthod(HttpMethod.POST).setUrl(Constants.URL_GET_FORGET_USERINFO).setMap(map).setCallback(new ApiCallback() {
            @Override
            public void onNext(String body) {
                if (!isViewAttached()) return;
                // A null parse result, which is what Gson gives for an empty body, leads to the
                // failed-user-info toast.
                UserInfo userInfo = new Gson().fromJson(body, UserInfo.class);
                if (userInfo != null) {
                    String mobile = "";
                    int countryId = -1;
                    String email = "";
                    // A channel is offered only if it is bound, has a non-empty value and its open
                    // flag is set; otherwise mobile and email stay empty and countryId stays -1.
                    // For example, a user with only email set up yields mobile "" and countryId
                    // -1.
                    if (userInfo.isBindPhone() && !TextUtils.isEmpty(userInfo.phone) && userInfo.phoneIsOpen()) {
                        mobile = userInfo.phone;
                        countryId = userInfo.getCountryId();
                    }

                    if (userInfo.isBindEmail() && !TextUtils.isEmpty(userInfo.email) && userInfo.emailIsOpen()) {
                        email = userInfo.email;
                    }

                    // Google verification is offered only when both isStepSet and googleIsOpen
                    // hold.
                    boolean isOpenGoogle = userInfo.isStepSet() && userInfo.googleIsOpen();

                    getView().onVerifyList(userName, isEmail, mobile, countryId, email, isOpenGoogle, userInfo.token);

                } else {
                    getView().showToastMsg(getView().getContext().getString(R.string.failed_get_user_info));
                }
            }

            @Override
            public void onFailed(String error) {
                if (!isViewAttached()) return;
                getView().showToastMsg(error);
            }

            @Override
            public void onComplete() {
                if (!isViewAttached()) return;
                getView().showLoading(false);
            }
        }).build().executeIt();
    }
}
