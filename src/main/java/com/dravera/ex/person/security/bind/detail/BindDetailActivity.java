/*
 * Shows the settings for one security method that is already bound, chosen by the "type" extra (1
 * phone, 2 email, 3 Google authenticator). The user can turn its verification off or back on, and
 * can change the bound value. onCreate reads the type, fills the labels through obtainUseType,
 * disables the switch and asks the presenter to load the security settings. The presenter answers
 * through switchEnable and currentIsOpen, which keep the isOpen state that the switch click reads.
 * Turning verification off goes through CloseSafeVerificationDialog, whose onCloseSuccess asks for
 * a user-info refresh and reloads the settings. The change row opens a confirmation dialog that
 * leads to the phone or email binding screen, or to a Google deletion dialog.
 */
package com.dravera.ex.person.security.bind.detail;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.base.BaseActivity;
import com.dravera.ex.data.message.BicMessage;
import com.dravera.ex.data.message.MessageType;
import com.dravera.ex.index.safevalidate.base.multiple.SafeValidateDialog;
import com.dravera.ex.index.safevalidate.dialog.CloseSafeVerificationDialog;
import com.dravera.ex.index.safevalidate.dialog.DeleteGoogleSafeVerificationDialog;
import com.dravera.ex.person.security.bind.BindEmailActiivty;
import com.dravera.ex.person.security.bind.BindPhoneActivity;
import com.dravera.ex.person.security.bind.google.GoogleKeyGuidActivity;
import com.dravera.ex.tools.bean.UserInfo;
import com.dravera.ex.tools.bean.ValidateBean;
import com.dravera.ex.tools.utils.BgColorUtil;
import com.dravera.ex.tools.utils.Constants;
import com.dravera.ex.view.bic.BicTitle;
import com.dravera.ex.widget.dialog.bic.BaseBicDialog;
import com.dravera.ex.widget.dialog.bic.BicDialog;
import com.ice.work.lib.base.CreatePresenter;
import com.valdanix.meet.util.TextViewUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 已绑定：功能绑定（设置页）
 */
@CreatePresenter(BindDetailPresenter.class)
public class BindDetailActivity extends BaseActivity<IBindDetailView, BindDetailPresenter> implements CloseSafeVerificationDialog.CloseListener, IBindDetailView {
    private TextView tvType;
    private TextView tvChange;
    /**
     * Confirmation dialog for the change row, built on the first tap; its title and text are fixed
     * from mType at that moment.
     */
    private BicDialog dialog;
    private BicTitle bicTitle;
    /**
     * Security method read from the "type" extra in onCreate; -1 means unknown, either before it
     * is read or when the extra is missing.
     */
    private int mType = -1;
    /**
     * Endpoint handed to the close dialog; only obtainUseType sets it, for types 1 to 3, so it
     * stays null for any other type.
     */
    private String url;
    private ImageView ivSwitch;
    /**
     * Whether verification for this type is on, as last reported by currentIsOpen; decides whether
     * a switch tap closes or re-opens it.
     */
    private boolean isOpen = false;
    /**
     * Set together with url; it stays null for an unknown type, and showValidateDialog then shows
     * an error toast instead of the dialog.
     */
    private SafeValidateDialog.UseType useType;
    /**
     * 验证弹窗
     */
    private CloseSafeVerificationDialog closeSafeVerificationDialog;
    /**
     * Created lazily by showVerificationDialog and cleaned up in onDestroy, like the close dialog
     * above.
     */
    private DeleteGoogleSafeVerificationDialog deleteGoogleSafeVerificationDialog;
    private LinearLayout llBindParent;

    @Override
    public int getContentLayout() {
        return R.layout.activity_bind;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetStatusViewHeight();

        llBindParent = findViewById(R.id.ll_bind_parent);
        tvType = findViewById(R.id.tv_type);
        tvChange = findViewById(R.id.tv_change);
        bicTitle = findViewById(R.id.bic_title);
        ivSwitch = findViewById(R.id.iv_switch);

        // When on, a tap goes through the verification dialog to turn it off; when off, the
        // presenter re-opens it directly with no dialog, unless the type is unknown.
        ivSwitch.setOnClickListener(v -> {
            if (isOpen) {
                showValidateDialog();
            } else {
                if (mType == -1) {
                    showToastMsg(getString(R.string.error));
                    return;
                }
                getMvpPresenter().reOpenValidate(mType);
            }
        });
        // Picks title and warning text by type, and any type other than 1 or 2 gets the Google
        // wording. Example: mType 2 gives the are-you-sure title and two email tips joined by a
        // newline.
        findViewById(R.id.ll_change).setOnClickListener(v -> {
            String tipStr = "";
            int titleRes = R.string.key_personal_change_phone_verification;
            switch (mType) {
                case 1:
                    titleRes = R.string.key_personal_change_phone_verification;
                    tipStr = getString(R.string.key_personal_change_phone_number_tips_1) + "\n" +
                            getString(R.string.key_personal_change_phone_number_tips_2) + "\n" +
                            getString(R.string.key_personal_change_phone_number_tips_3);
                    break;
                case 2:
                    titleRes = R.string.key_personal_are_you_sure;
                    tipStr = getString(R.string.key_personal_change_email_tips_2) + "\n" +
                            getString(R.string.key_personal_change_email_tips_3);
                    break;
                default:
                    tipStr = getString(R.string.key_personal_withdrawals_and_p2p);
                    titleRes = R.string.key_personal_want_to_change_google_authentication;
                    break;
            }
            // The dialog and its texts are made once and reused on later taps; this holds because
            // mType is assigned only in onCreate.
            if (dialog == null) {
                Boolean currentTheme = App.getApp().getIsLight();
                dialog = new BicDialog(this, currentTheme);
                dialog.setListener(new BaseBicDialog.BicDialogListener() {
                    @Override
                    public void onDialogConfirm(Object models) {
                        // Phone and email lead to their binding screens with "update" set to true;
                        // every other type opens the Google deletion verification instead.
                        if (mType == 1) {
                            //手机
                            Intent intent2 = new Intent(BindDetailActivity.this, BindPhoneActivity.class);
                            intent2.putExtra("update", true);
                            goToActivity(intent2);
                        } else if (mType == 2) {
                            //邮箱
                            Intent intent = new Intent(BindDetailActivity.this, BindEmailActiivty.class);
                            intent.putExtra("update", true);
                            goToActivity(intent);
                        } else {
                            //谷歌
                            showVerificationDialog();
                        }
                        // Dismissed after routing in each branch, so the confirmation does not
                        // stay behind the next screen or dialog.
                        dialog.disMiss();
                    }

                    @Override
                    public void onDialogCancel() {
                        dialog.disMiss();
                    }
                });
                dialog.setDialogIconRes(R.mipmap.icon_dialog_important);
                dialog.setDialogTitle(getString(titleRes));
                dialog.setDialogContent(tipStr);
                dialog.setOperationStr(getString(R.string.key_common_cancel),
                        getString(R.string.key_common_continue));
            }
            dialog.show();
        });
        loadTheme();
        // The switch stays disabled until the presenter enables it through switchEnable, so it
        // cannot be tapped before the settings are known.
        ivSwitch.setEnabled(false);
        Intent intent = getIntent();
        mType = intent.getIntExtra("type", -1);
        // Must run after mType is read, since the labels, useType and url all come from it.
        obtainUseType();
        // Settings load only when a user is logged in and the type is known; otherwise an error
        // toast shows and the switch stays disabled.
        if (((App) getApplication()).getUserInfo() != null && mType != -1) {
            getMvpPresenter().loadSecuritySet(mType);
        } else {
            showToastMsg(getString(R.string.error));
        }
    }

    /**
     * Sets the header, the type label and the change label, plus the close-request type and
     * endpoint, for the current type. For a type outside 1 to 3 the labels are set to empty
     * strings, and useType and url keep their null values.
     */
    private void obtainUseType() {
        String title = "";
        String change = "";
        String tvSb = "";
        switch (mType) {
            case 1:
                title = getString(R.string.key_personal_phone_number_title);
                tvSb = getString(R.string.key_personal_phone_verification);
                change = getString(R.string.key_personal_change_phone_verification);
                useType = SafeValidateDialog.UseType.closePhoneVerification;
                url = Constants.URL_CANCEL_PHONE;
                break;
            case 2:
                title = getString(R.string.key_login_email);
                tvSb = getString(R.string.key_personal_email_verification);
                change = getString(R.string.key_personal_change_email_verification);
                useType = SafeValidateDialog.UseType.closeEmialVerification;
                url = Constants.URL_CANCEL_EMAIL;
                break;
            case 3:
                title = getString(R.string.key_personal_google_authenticator_title);
                tvSb = getString(R.string.key_personal_google_authentication);
                change = getString(R.string.key_personal_change_google_authentication);
                useType = SafeValidateDialog.UseType.closeGoogleVerification;
                url = Constants.URL_CANCEL_GOOGLE;
                break;
        }
        tvType.setText(title);
        tvChange.setText(change);
        bicTitle.setTitle(tvSb);
    }

    /**
     * Opens the close dialog, which is created once with the type and with this activity as its
     * close listener. The phone or email is passed only when the presenter's ValidateBean marks
     * that method as on, otherwise an empty string; the two-step flag is passed through. If
     * useType, the bean or the user is missing, an error toast shows instead.
     */
    private void showValidateDialog() {
        if (closeSafeVerificationDialog == null) {
            closeSafeVerificationDialog = new CloseSafeVerificationDialog(this, mType, this);
        }
        UserInfo userInfo = ((App) getApplication()).getUserInfo();
        ValidateBean validateBean = getMvpPresenter().getValidateBean();
        if (useType != null && validateBean != null && userInfo != null) {
            closeSafeVerificationDialog.show(useType, url,
                    validateBean.isPhone ? userInfo.phone : "",
                    validateBean.isEmail ? userInfo.email : "",
                    validateBean.isTwoStep);
        } else {
            showToastMsg(getString(R.string.error));
        }
    }

    /**
     * Dismisses any dialog still showing and drops both references before the base class tears the
     * screen down.
     */
    @Override
    protected void onDestroy() {
        if (closeSafeVerificationDialog != null) {
            if (closeSafeVerificationDialog.isShowing()) {
                closeSafeVerificationDialog.dismiss();
            }
            closeSafeVerificationDialog = null;
        }
        if (deleteGoogleSafeVerificationDialog != null) {
            if (deleteGoogleSafeVerificationDialog.isShowing()) {
                deleteGoogleSafeVerificationDialog.dismiss();
            }
            deleteGoogleSafeVerificationDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Forwards to the base activity to satisfy the view interface.
     */
    @Override
    public void showLoading(boolean show) {
        super.showLoading(show);
    }

    @Override
    public void showToast(String content) {
        super.showToastMsg(content);
    }


    /**
     * Called by the close dialog once verification is off. It hides the dialog, posts a request on
     * EventBus for fresh user info, then reloads this type's settings so the switch shows the new
     * state.
     */
    @Override
    public void onCloseSuccess(SafeValidateDialog.UseType useType) {
        if (closeSafeVerificationDialog != null) {
            if (closeSafeVerificationDialog.isShowing()) {
                closeSafeVerificationDialog.dismiss();
            }
        }
        EventBus.getDefault().post(new BicMessage(MessageType.REQUEST_USERINFO_DATA, null));
        getMvpPresenter().loadSecuritySet(mType);
    }

    @Override
    public BaseActivity<?, ?> getSlideDialogActivity() {
        return this;
    }

    /**
     * Returns true, unlike the two Google key screens, which run without a presenter.
     */
    @Override
    protected boolean isMvpEnabled() {
        return true;
    }

    /**
     * Runs on the UI thread whatever thread the presenter calls from.
     */
    @Override
    public void switchEnable(boolean enable) {
        runOnUiThread(() -> ivSwitch.setEnabled(enable));
    }

    /**
     * The flag is stored at once so the next tap sees it; only the icon change is posted to the UI
     * thread.
     */
    @Override
    public void currentIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
        runOnUiThread(() -> ivSwitch.setImageResource(this.isOpen ? R.mipmap.icon_switch_on : R.mipmap.icon_switch_off_light));
    }

    /**
     * 显示验证弹窗(谷歌删除页面）
     */
    public void showVerificationDialog() {
        // Built once. On a successful deletion it clears the cached two-step flag, opens the
        // Google binding guide and closes this screen, so the user goes on to bind a new key.
        if (deleteGoogleSafeVerificationDialog == null) {
            deleteGoogleSafeVerificationDialog = new DeleteGoogleSafeVerificationDialog(this, new DeleteGoogleSafeVerificationDialog.DeleteGoogleListener() {
                @Override
                public BaseActivity<?, ?> getSlideDialogActivity() {
                    return BindDetailActivity.this;
                }

                @Override
                public void deleteSuccess() {
                    UserInfo userInfo = ((App) getApplication()).getUserInfo();
                    if (userInfo != null) {
                        userInfo.setTwo_step_set(0);
                    }
                    goToActivity(new Intent(BindDetailActivity.this, GoogleKeyGuidActivity.class));
                    finishIt();
                }

                @Override
                public void showLoading(boolean show) {
                    BindDetailActivity.this.showLoading(show);
                }

                @Override
                public void showToast(String content) {
                    showToastMsg(content);
                }
            });
        }
        // Like the close dialog, phone or email are prefilled only where the bean marks them as
        // on; without the bean or a logged-in user an error toast shows instead.
        UserInfo userInfo = ((App) getApplication()).getUserInfo();
        ValidateBean validateBean = getMvpPresenter().getValidateBean();
        if (validateBean != null && userInfo != null) {
            deleteGoogleSafeVerificationDialog.show(
                    validateBean.isPhone ? userInfo.phone : "",
                    validateBean.isEmail ? userInfo.email : "",
                    validateBean.isTwoStep
            );
        } else {
            showToast(getString(R.string.error));
        }
    }

    /**
     * Reads the light/dark flag once, then colours the root background and both labels to match
     * it.
     */
    public void loadTheme() {
        Boolean curIsLight = App.getApp().getIsLight();
        BgColorUtil.INSTANCE_2.setViewBgColor(this, llBindParent, curIsLight);
        TextViewUtil.INSTANCE.getInstance().setTextColor2(ContextCompat.getColor(this, curIsLight ? R.color.bic_text_color_light : R.color.bic_text_color_dark),
                tvType, tvChange);
    }
}
