/*
 * Shows a new Google authenticator secret and its QR code, and binds it after the user passes a
 * verification dialog. onCreate starts two GET requests. The settings request turns a JSON array
 * of entries into mBean, and the key request fills the copyable key row with the secret and
 * renders its url as a QR bitmap. The submit button needs mBean and opens BindGoogleSafeDialog
 * prefilled from it. When binding succeeds the activity returns RESULT_OK and finishes, and
 * onDestroy disposes both requests.
 */
package com.dravera.ex.person.security.bind.google;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.base.BaseActivity;
import com.dravera.ex.index.safevalidate.dialog.BindGoogleSafeDialog;
import com.dravera.ex.tools.bean.UserInfo;
import com.dravera.ex.tools.bean.ValidateBean;
import com.dravera.ex.tools.utils.BgColorUtil;
import com.dravera.ex.tools.utils.Constants;
import com.dravera.ex.tools.utils.OpenOtherAppUtil;
import com.dravera.ex.tools.utils.QrCodeUtil;
import com.dravera.ex.view.bic.BicTitle;
import com.dravera.ex.widget.LabShowView2;
import com.ice.work.lib.HttpProxy;
import com.ice.work.lib.base.BasePresenter;
import com.ice.work.lib.base.IViewBase;
import com.ice.work.lib.listener.ApiCallback;
import com.ice.work.lib.request.HttpMethod;
import com.valdanix.meet.util.ScreenUtil;
import com.valdanix.meet.util.StringUtil;
import com.valdanix.meet.util.blueutil.BlueTextFlag;
import com.valdanix.meet.util.blueutil.BlueTextUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示Google验证器密钥与二维码，绑定Google验证
 */
public class GoogleKeyActivity extends BaseActivity<IViewBase, BasePresenter<IViewBase>>
        implements BindGoogleSafeDialog.BindGoogleSafeListener {

    private ImageView mCodeIView;
    private TextView tvAddFlag, tvTip2, tvGo;
    private BicTitle bicTitle;
    private BindGoogleSafeDialog bindGoogleSafeDialog;
    private LabShowView2 lsKey;
    /**
     * Handles of the two requests started in onCreate, kept so onDestroy can dispose them.
     */
    private Disposable securityDisposable, getGoogleKeyDisposable;
    /**
     * Which verification methods are on, built from the settings response; it stays null until
     * that arrives, and the submit button waits for it.
     */
    private ValidateBean mBean;
    private LinearLayout llGoogleBindParent;

    @Override
    public int getContentLayout() {
        return R.layout.activity_google_key;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetStatusViewHeight();
        // Its callback only sets mBean and may show a toast, so it can start before the views are
        // looked up.
        securityDisposable = loadSecuritySet();
        mCodeIView = findViewById(R.id.iv_codeview);
        bicTitle = findViewById(R.id.bic_title);
        llGoogleBindParent = findViewById(R.id.ll_google_bind_parent);
        lsKey = findViewById(R.id.lab_key);
        tvAddFlag = findViewById(R.id.tv_add_flag);
        tvTip2 = findViewById(R.id.tv_tip2);
        tvGo = findViewById(R.id.tv_go);
        // Without a logged-in user the screen goes to login and skips the rest of the setup,
        // including the key request.
        if (((App) getApplication()).getUserInfo()==null) {
            goLoginActivity();
            return;
        }
        // Copies the shown secret to the clipboard; does nothing while it is still empty, that is,
        // before the key response fills it.
        lsKey.setOnFunClickListener(() -> {
            String str = lsKey.getContentStr();
            if (TextUtils.isEmpty(str)) {
                return;
            }
            StringUtil.getInstance().copy(getApplicationContext(), str);
            showToast(getString(R.string.key_personal_copied), false);
        });
        reloadTheme();
        // Started after the key row and QR view are found, since the response writes into both.
        getGoogleKeyDisposable = getGoogleKey();

        // Until the settings response has produced mBean, a loading toast shows instead of the
        // dialog.
        tvGo.setOnClickListener(v -> {
            if (mBean == null) {
                showToast(getString(R.string.loadding), false);
                return;
            }
            showSafeDialog(mBean, ((App) getApplication()).getUserInfo());
        });
        String googleStr = getString(R.string.key_personal_google_authenticator_title);
        // Makes the authenticator name inside the tip clickable, and a tap asks OpenOtherAppUtil
        // to open the authenticator app by its package name.
        List<BlueTextFlag> flags = new ArrayList<>();
        flags.add(new BlueTextFlag(googleStr, ContextCompat.getColor(this, R.color.bic_color), () -> {
            //打开Google APP
            OpenOtherAppUtil.INSTANCE.open("com.google.android.apps.authenticator2", GoogleKeyActivity.this);
        }));
        BlueTextUtil.INSTANCE.getInstance().setTextViewColors(tvAddFlag, flags, StringUtil.getInstance().plus(getString(R.string.key_personal_copy_key_personal_and), " ", googleStr));
    }

    /**
     * Applies the light or dark flag to the background, the submit button, the key row and both
     * tip texts.
     */
    private void reloadTheme() {
        Boolean curTheme = App.getApp().getIsLight();
        BgColorUtil.INSTANCE_2.setViewBgColor(App.getContext(), llGoogleBindParent, curTheme);
        int themeColor = ContextCompat.getColor(App.getContext(), curTheme ? R.color.bic_text_color_light : R.color.bic_text_color_dark);
        BgColorUtil.INSTANCE_2.updateSubmitUI(App.getContext(), tvGo, true);
        lsKey.setTheme(curTheme);
        int blueColor = ContextCompat.getColor(App.getContext(), curTheme ? R.color.bic_light_grey_color : R.color.bic_deep_grey_color);
        tvAddFlag.setTextColor(themeColor);
        tvTip2.setTextColor(blueColor);
    }

    /**
     * Each array entry with type 0 marks phone as on and type 1 marks email; other types are
     * ignored. The two flags and a constant true build the bean. Example: [{type:0},{type:2}]
     * gives phone on and email off. An empty body or a JSON error leaves mBean as it was.
     */
    public Disposable loadSecuritySet() {
        return HttpProxy.createBuilder()
                .setUrl(Constants.URL_SECURITY)
                .setMthod(HttpMethod.GET)
                .setMap(null)
                .setCallback(new ApiCallback() {
                    @Override
                    public void onNext(String data) {
                        if (TextUtils.isEmpty(data)) {
                            return;
                        }
                        try {
                            boolean isPhone = false, isEmail = false;
                            JSONArray obj = new JSONArray(data);

                            for (int i = 0; i < obj.length(); i++) {
                                JSONObject ob = obj.optJSONObject(i);
                                switch (ob.optInt("type")) {
                                    case 0:
                                        isPhone = true;
                                        break;
                                    case 1:
                                        isEmail = true;
                                        break;
                                }
                            }
                            mBean = new ValidateBean(isPhone, true, isEmail);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        if (!TextUtils.isEmpty(msg)) {
                            showToast(msg,false);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    // An expired session sends the user to login.
                    @Override
                    public void onTokenExpired(int code) {
                        goLoginActivity();
                    }
                }).build().executeIt();
    }

    /**
     * Phone and email are passed only if the bean marks them as on, empty strings otherwise; the
     * dialog is created once with this activity as its listener.
     */
    private void showSafeDialog(ValidateBean bean, UserInfo userInfo) {
        if (bindGoogleSafeDialog == null) {
            bindGoogleSafeDialog = new BindGoogleSafeDialog(this, this);
        }
        bindGoogleSafeDialog.show(
                bean.isPhone ? userInfo.phone : "",
                bean.isEmail ? userInfo.email : "",
                bean.isTwoStep
        );
    }

    /**
     * Shows the loading indicator before the request and hides it in onComplete. From the response
     * object, "secret" becomes the key row text and "url" is encoded as a QR code 90 dp wide,
     * converted to pixels for this screen. Missing fields come back as empty strings from
     * optString, and a null bitmap leaves the image unchanged.
     */
    public Disposable getGoogleKey() {
        showLoading(true);
        return HttpProxy.createBuilder()
                .setUrl(Constants.URL_GOOGLE_KEY)
                .setMap(null)
                .setMthod(HttpMethod.GET)
                .setCallback(new ApiCallback() {
                    @Override
                    public void onNext(String data) {
                            if (TextUtils.isEmpty(data)) {
                                return;
                            }
                            try {
                                JSONObject obj = new JSONObject(data);
                                String secret = obj.optString("secret");
                                String url = obj.optString("url");
                                lsKey.setContentStr(secret);
                                Bitmap bitmap = QrCodeUtil.createQrCode(url, ScreenUtil.dip2px(GoogleKeyActivity.this, 90));
                                if (bitmap != null) {
                                    mCodeIView.setImageBitmap(bitmap);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                    }

                    @Override
                    public void onFailed(String msg) {
                        if (!TextUtils.isEmpty(msg)) {
                            showToast(msg,false);
                        }
                    }

                    @Override
                    public void onComplete() {
                        showLoading(false);
                    }
                }).build().executeIt();
    }

    @Override
    public void showLoading(boolean show) {
        super.showLoading(show);
    }

    @Override
    public void showToast(String content) {
        super.showToastMsg(content);
    }

    @Override
    protected boolean isMvpEnabled() {
        return false;
    }

    @Override
    public BaseActivity<?, ?> getSlideDialogActivity() {
        return this;
    }

    /**
     * RESULT_OK tells the guide screen that started this one to mark two-step as set and close
     * too.
     */
    @Override
    public void onBindGoogleSuccess() {
        setResult(RESULT_OK);
        finishIt();
    }

    /**
     * Disposes any request still in flight so its callbacks stop once the screen is gone.
     */
    @Override
    protected void onDestroy() {
        if (securityDisposable != null) {
            securityDisposable.dispose();
            securityDisposable = null;
        }
        if (getGoogleKeyDisposable != null) {
            getGoogleKeyDisposable.dispose();
            getGoogleKeyDisposable = null;
        }
        super.onDestroy();
    }
}
