/*
 * Collects the current password, a new password and its confirmation, checks them on the device,
 * and posts them to the password-update endpoint. onCreate binds the views, applies the light or
 * dark theme and sets the submit button's look. It then shows a prompt whose cancel button closes
 * the screen and whose continue button only closes the prompt. Edits in any of the three fields
 * call onChange, which restyles the submit button. A successful request sets RESULT_OK and
 * finishes the screen, and the loading indicator is cleared in onComplete whether the request
 * succeeds or fails.
 */
package com.dravera.ex.person.security;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.base.BaseActivity;
import com.dravera.ex.tools.utils.BgColorUtil;
import com.dravera.ex.tools.utils.Constants;
import com.dravera.ex.view.bic.PasswordInputView;
import com.dravera.ex.widget.dialog.bic.BaseBicDialog;
import com.dravera.ex.widget.dialog.bic.BicDialog;
import com.ice.work.lib.HttpProxy;
import com.ice.work.lib.base.BasePresenter;
import com.ice.work.lib.listener.ApiCallback;
import com.ice.work.lib.request.HttpMethod;
import com.ice.work.lib.utils.ValidateUtils;
import com.valdanix.meet.edittext.MeetBaseInputView;
import com.valdanix.meet.util.TextViewUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class UpdatePwdActivity extends BaseActivity<UpdatePwdActivity,BasePresenter<UpdatePwdActivity>> implements MeetBaseInputView.OnInputChange {
    /**
     * Label views above the three inputs, recoloured by loadTheme for the current theme.
     */
    private TextView tvOldPasswordFlag, tvNewPasswordFlag01, tvNewPasswordFlag02;
    private TextView tvGo;
    /**
     * Current, new and confirmation password fields; each reports its edits to this activity's
     * onChange.
     */
    private PasswordInputView xInputPrimitive, xInputNew, xInputConfirm;
    /**
     * Important-notice prompt, built once in onCreate and dismissed in onDestroy if it is still
     * showing.
     */
    private BicDialog bicDialog;
    private  LinearLayout llPwdParent;

    @Override
    public int getContentLayout() {
        return R.layout.activity_update_pwd;
    }

    @Override
    public void leftClick() {
        onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetStatusViewHeight();
        tvOldPasswordFlag = findViewById(R.id.tv_old_password_flag);
        tvNewPasswordFlag01 = findViewById(R.id.tv_new_password_flag01);
        tvNewPasswordFlag02 = findViewById(R.id.tv_new_password_flag02);
        llPwdParent=findViewById(R.id.ll_pwd_parent);

        xInputPrimitive = findViewById(R.id.et_old);
        xInputNew = findViewById(R.id.et_new);
        xInputConfirm = findViewById(R.id.et_confirm);
        tvGo = findViewById(R.id.tv_submit);

        // Listeners are registered before loadTheme, and the initial onChange call below reads all
        // three fields, so the views must already be bound.
        xInputPrimitive.setOnInputChangeListener(this);
        xInputNew.setOnInputChangeListener(this);
        xInputConfirm.setOnInputChangeListener(this);
        loadTheme();
        // loadTheme has just forced the inactive submit look, so this recomputes it from the
        // fields' real contents; onChange ignores its argument.
        onChange("");

        // The prompt is built only when absent, but it is shown every time this runs.
        if (bicDialog==null){
            bicDialog = new BicDialog(this,App.getApp().getIsLight());
            bicDialog.setListener(new BaseBicDialog.BicDialogListener() {
                @Override
                public void onDialogConfirm(Object result) {
                    bicDialog.disMiss();
                }

                @Override
                public void onDialogCancel() {
                    bicDialog.disMiss();
                    finishIt();
                }
            });
            bicDialog.setDialogIconRes(R.mipmap.icon_dialog_important);
            bicDialog.setOperationStr(getString(R.string.key_common_cancel),getString(R.string.key_common_continue));
            bicDialog.setDialogContent(getString(R.string.key_personal_change_password_for_security_purposes));
            bicDialog.setDialogTitle(getString(R.string.key_common_important));
            bicDialog.setCancelable(false);
        }
        bicDialog.show();




        // Checks run in a fixed order and stop at the first failure: empty fields in screen order,
        // the new-password rule, a match with the confirmation, and finally a difference from the
        // current password. For example, current "abc1", new "abc1" and confirm "abc1" pass every
        // earlier check and are rejected only at the last one.
        tvGo.setOnClickListener(v -> {
            String origin = xInputPrimitive.getContent();
            String pwd = xInputNew.getContent();
            String confirm = xInputConfirm.getContent();
            if (TextUtils.isEmpty(origin)) {
                showToastMsg(getString(R.string.please_enter_placeholder, getString(R.string.current_passwrod)));
                return;
            }
            if (TextUtils.isEmpty(pwd)) {
                showToastMsg(getString(R.string.please_enter_placeholder, getString(R.string.update_new)));
                return;
            }

            if (TextUtils.isEmpty(confirm)) {
                showToastMsg(getString(R.string.please_enter_placeholder, getString(R.string.confirm_new_password_tag)));
                return;
            }

            //判断密码是否合法
            if (!ValidateUtils.validatePwd(pwd)) {
                showToastMsg(getString(R.string.key_common_enter_128_password_number));
                return;
            }
            if (!pwd.equals(confirm)) {
                showFailToastMsg(getString(R.string.key_login_inconsistent_password));
                return;
            }

            if (pwd.equals(origin)) {
                showFailToastMsg(getString(R.string.key_personal_change_password_new_password_cannot_same_as_old_password));
                return;
            }


            // Loading is shown before the request and hidden only in onComplete.
            showLoading(true);
            Map<String, String> map = new HashMap<>();
            map.put("origin_password", origin);
            map.put("password", pwd);//新密码
            map.put("password_confirmation", confirm);
            HttpProxy.createBuilder()
                    .setMthod(HttpMethod.POST)
                    .setUrl(Constants.URL_UPDATE_PWD)
                    .setMap(map)
                    .setCallback(new ApiCallback() {
                        @Override
                        public void onNext(String s) {
                            showSuccessToastMsg(getString(R.string.key_common_changed_successfully));
                            // RESULT_OK tells the calling screen that the password was changed.
                            setResult(RESULT_OK);
                            finishIt();
                        }

                        @Override
                        public void onFailed(String message) {
                            // An empty failure message shows nothing; the form stays open for
                            // another try.
                            if (!TextUtils.isEmpty(message)) {
                                showToast(message, false);
                            }
                        }

                        @Override
                        public void onComplete() {
                            showLoading(false);
                        }
                    })
                    .build()
                    .executeIt();
        });
    }

    @Override
    protected void onDestroy() {
        if (bicDialog!=null&&bicDialog.isShowing()){
            bicDialog.disMiss();
        }
        super.onDestroy();
    }

    @Override
    public void onChange(String content) {
        String oldpwd=xInputPrimitive.getContent();
        String pwd=xInputNew.getContent();
        String confirm=xInputConfirm.getContent();
        boolean changeSubmitColor=!TextUtils.isEmpty(oldpwd)&&!TextUtils.isEmpty(pwd)&&!TextUtils.isEmpty(confirm);
        BgColorUtil.INSTANCE.updateSubmitUI(this,tvGo,changeSubmitColor);
    }

    /**
     * Picks deep grey labels in light mode and light grey in dark mode, and resets the submit
     * button to its inactive look.
     */
    private void loadTheme(){
        Boolean isLight=App.getApp().getIsLight();
        BgColorUtil.INSTANCE.setViewBgColor(this,llPwdParent,isLight);
        TextViewUtil.INSTANCE.getInstance().setTextColor2(ContextCompat.getColor(this,
                isLight?R.color.bic_deep_grey_color:R.color.bic_light_grey_color),
                tvOldPasswordFlag,tvNewPasswordFlag01,tvNewPasswordFlag02);
        xInputPrimitive.setTheme(isLight);
        xInputNew.setTheme(isLight);
        xInputConfirm.setTheme(isLight);
        BgColorUtil.INSTANCE.updateSubmitUI(this,tvGo,false);
    }


    @Override
    protected boolean isMvpEnabled() {
        return false;
    }
}
