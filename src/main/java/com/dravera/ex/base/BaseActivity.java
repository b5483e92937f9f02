/*
 * Supplies the shared screen behaviour for the app's MVP activities. In onCreate it sets up
 * ImmersionBar for the status and navigation bars and registers the activity with ActivityManager.
 * It then inflates the layout from getContentLayout, wires a BicTitle if one exists, reports a
 * screen view to Firebase, and watches IME insets so onKeyboardOpen fires on every change.
 * attachBaseContext wraps the context through MultiLanguageUtil and, on Android 14+, pins the font
 * scale at 1.0. Toast and loading calls from IViewBase go to ToastUtil2 and a lazily created
 * LoadingDialog, and onDestroy dismisses that dialog and unregisters the activity.
 */
package com.dravera.ex.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.dravera.ex.App;
import com.dravera.ex.MultiLanguageUtil;
import com.dravera.ex.R;
import com.dravera.ex.coin.facoin.widget.dialog.LoadingDialog;
import com.dravera.ex.data.message.BicMessage;
import com.dravera.ex.data.message.FireBaseAnalyticsEvent;
import com.dravera.ex.data.message.FireBaseAnalyticsParams;
import com.dravera.ex.data.message.FireBaseReport;
import com.dravera.ex.data.message.MessageType;
import com.dravera.ex.tools.bean.UserInfo;
import com.dravera.ex.tools.utils.ActivityManager;
import com.dravera.ex.tools.utils.Constants;
import com.dravera.ex.tools.utils.ToastUtil2;
import com.dravera.ex.view.bic.BicTitle;
import com.dravera.ex.widget.dialog.bottom.custom.base.CustomBottomDialog;
import com.elvishew.xlog.XLog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.ice.work.lib.base.BaseMvpActivity;
import com.ice.work.lib.base.BasePresenter;
import com.ice.work.lib.base.IViewBase;
import com.ice.work.lib.utils.LogUtil;
import com.ice.work.lib.utils.ScreenUtil;

import java.util.HashMap;
import java.util.Map;

import me.jessyan.autosize.internal.CustomAdapt;

import org.greenrobot.eventbus.EventBus;

// 全局基类
public abstract class BaseActivity<T extends IViewBase, P extends BasePresenter<T>> extends BaseMvpActivity<T, P> implements IViewBase, BicTitle.OnClickListener, CustomAdapt {

    /**
     * Set to true in onResume and false in onPause, each before calling super. Read through
     * currentActivityIsFrontPage, which BaseFragment.isOnFront also consults.
     */
    public boolean activityIsFrontPage = false;
    //沉浸式状态栏
    public ImmersionBar mImer;
    /**
     * The window's android.R.id.content view, looked up in onCreate. On Android 15+ it gets bottom
     * padding equal to the navigation bar height and takes the navigation bar colour.
     */
    public View baseParentView;
    /**
     * Created on the first showLoading(true) and reused after that. It is only touched inside
     * runOnUiThread or in onDestroy.
     */
    private LoadingDialog loadingDialog;
    /**
     * Last IME visibility seen by the insets listener, so onKeyboardOpen is called only when
     * visibility flips.
     */
    private boolean curKeyboardOpen = false;

    //调试用：每隔3秒打印当前焦点元素，直到页面关闭
    public void findSelfFocus () {
        // Each call starts a separate thread that logs the focused view every 3 seconds. The loop
        // ends only once isFinishing returns true.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                while (!isFinishing()) {
                    try {
                        Thread.sleep(3000);
                        String data = "";
                        View currentFocus = getWindow().getDecorView().findFocus();
                        if (currentFocus != null) {
                            data = "focusView:" + currentFocus.toString();
                        } else {
                            data = "focusView:无焦点";
                        }
                        LogUtil.d("currentFocus", "BaseActivity:" + BaseActivity.this + ";" + data);
                    }catch (Exception e){
                        LogUtil.d("currentFocus", "BaseActivity:" + BaseActivity.this + ";" + "e:" + e.getMessage());
                    }
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // super receives the wrapped context, while setConfiguration and overrideFontScale receive
        // the unwrapped newBase.
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase));
        //获取与應用本身语言一致的语言
        MultiLanguageUtil.getInstance().setConfiguration(newBase);
        overrideFontScale(newBase);
    }
    private void overrideFontScale(Context context) {
        // Only on API 34 and above: the configuration from the given context has fontScale forced
        // to 1.0 and is applied as an override. On those versions the system font-size setting
        // does not change text size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            Configuration configuration = context.getResources().getConfiguration();
            if (configuration != null) {
                configuration.fontScale = 1.0f; // 强制字体缩放为原始大小
                applyOverrideConfiguration(configuration);
            }
        }
    }

    //隐藏软键盘
    public void hideShowKeyboard() {
        // Uses the focused view's window token; when nothing has focus, no hide request is sent.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (null != view) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //打开键盘
    public void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both showSoftInput and toggleSoftInput are issued with SHOW_FORCED.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onSuccess(Object data, int code) {
    }

    @Override
    public void onFailure(String data) {
        // The error toast is skipped for null or empty text because showFailToastMsg checks
        // TextUtils.isEmpty.
        showFailToastMsg(data);
    }

    @Override
    public void onFailure(int strRes) {
        onFailure(getString(strRes));
    }


    /**
     * Returns true for the light theme. The global value from App drives the status bar font, the
     * navigation bar colour and the BicTitle theme.
     */
    public boolean setDefaultThemeIsLight (){
        return App.getApp().getIsLight();
    }

    public void changeImerTheme(Boolean theme) {
        // Does nothing until onCreate has assigned mImer. For example, theme true gives a dark
        // status bar font, the light background colour on the navigation bar and dark navigation
        // icons.
        if (mImer == null) {
            return;
        }
        mImer.statusBarDarkFont(theme).init();
        setNavigationBarColor(theme ? R.color.bic_bg_color_light: R.color.bic_bg_color_dark);
        mImer.navigationBarDarkIcon(theme).init();
    }

    // 设置导航栏背景色和图标颜色
    public void setNavigationBarColor(int colorResId) {
        // colorResId must be a colour resource id, not a colour int, because it is also passed to
        // ContextCompat.getColor below.
        if (mImer != null) {
            mImer.navigationBarColor(colorResId).init();
        }

        // Android 15+ 适配
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // On Android 15+ the content view's background is also painted, so the bottom padding
            // added in onCreate matches the bar colour.
            if (baseParentView != null) {
                baseParentView.setBackgroundColor(ContextCompat.getColor(this, colorResId));
            }
        }
    }

    public void setImmersionBarKeyboardEnable() {
        if (mImer != null) {
            mImer.keyboardEnable(true).init();
        }
    }

    public void setThemeIsLight() {
        // Reapplies the current global theme to a BicTitle with id bic_title when the layout has
        // one.
        BicTitle bicTitle = findViewById(R.id.bic_title);
        if (bicTitle != null) {
            bicTitle.setTheme(setDefaultThemeIsLight());
        }
    }

    public void setImerBarHide(boolean isHide) {
        if (mImer != null) {
            mImer.hideBar(isHide ? BarHide.FLAG_HIDE_BAR : BarHide.FLAG_SHOW_BAR).init();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The bars are configured before the content is set, and baseParentView is fetched before
        // setContentView.
        super.onCreate(savedInstanceState);
        XLog.d(getClass().getSimpleName() + "onCreate");
        mImer = ImmersionBar.with(this);
        if (null != mImer) {
            // Subclasses choose hidden or shown bars by overriding fullScreen, which defaults to
            // false.
            mImer.hideBar(fullScreen() ? BarHide.FLAG_HIDE_BAR : BarHide.FLAG_SHOW_BAR).init();
        }
        baseParentView = findViewById(android.R.id.content);
        // 设置状态栏颜色
        changeImerTheme(setDefaultThemeIsLight());
        // Paired with removeActivity in onDestroy.
        ActivityManager.INSTANCE.addActivity(this);
        //设置布局
        int layoutId = getContentLayout();
        // -1, the default from getContentLayout, means the subclass sets its own content. In that
        // case no BicTitle listener or theme is wired here.
        if (layoutId != -1) {
            setContentView(layoutId);
            BicTitle bicTitle = findViewById(R.id.bic_title);
            if (bicTitle != null) {
                bicTitle.setOnBtnClickListener(this);
                bicTitle.setTheme(setDefaultThemeIsLight());
            }
        }

        //上报界面打开
        Map<FireBaseAnalyticsParams, Object> params = new HashMap<>();
        // The screen is reported under the concrete subclass's simple class name.
        params.put(FireBaseAnalyticsParams.ACTIVITY_NAME, getClass().getSimpleName());
        FireBaseReport.INSTANCE.dataReport(FirebaseAnalytics.getInstance(this), FireBaseAnalyticsEvent.SCREEN_VIEW, params);

        // 监听软键盘的显示与隐藏
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(
                    @NonNull View view, @NonNull WindowInsetsCompat windowInsetsCompat) {
                // Insets are dispatched often, so comparing with curKeyboardOpen keeps repeated
                // dispatches with an unchanged IME state from calling onKeyboardOpen again.
                boolean keyboardOpen = windowInsetsCompat.
                        isVisible(WindowInsetsCompat.Type.ime());
                if (keyboardOpen != curKeyboardOpen) {
                    curKeyboardOpen = keyboardOpen;
                    onKeyboardOpen(keyboardOpen);
                }
                // Passes the insets on to the default handling so the decor view still applies
                // them.
                return ViewCompat.onApplyWindowInsets(view, windowInsetsCompat);
            }
        });

        // 针对Android 15+的底部导航栏适配
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if (baseParentView != null) {
                // 获取底部导航栏高度
                int navigationBarHeight = 0;
                // The system dimen is looked up by name; if it is not found, resourceId is 0 and
                // the bottom padding stays 0. setPadding also sets left, top and right padding to
                // 0.
                int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
                }

                // 只设置底部边距为导航栏高度
                baseParentView.setPadding(0, 0, 0, navigationBarHeight);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Every state restore calls App.reStartApp.
        App.getApp().reStartApp();
    }

    //点击空白区域隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked. The event is then dispatched normally, so the tapped view
        // still receives it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(getCurrentFocus(), ev)) {
                hideShowKeyboard();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Depth-first search that takes the first child in index order containing the point and
     * recurses into it, returning the parent when no child matches. x and y must be screen
     * coordinates, because isPointInView compares against getLocationOnScreen.
     */
    private View findTouchedView(View parent, float x, float y) {
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (isPointInView(child, x, y)) {
                    return findTouchedView(child, x, y); // 递归查找最深层View
                }
            }
        }
        return parent; // 返回最底层的View
    }

    /**
     * Edges are inclusive. For example, a 50×40 view at screen (100,200) contains x from 100 to
     * 150 and y from 200 to 240.
     */
    private boolean isPointInView(View view, float x, float y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /**
     * Changes the whole window's alpha, so every view in the activity fades together.
     */
    public void setWindowAlpha(float alpha) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = alpha;
        window.setAttributes(layoutParams);
    }

    public boolean onTouchEditOutSideClearFocus() {
        return false;
    }

    /**
     * Logged in means App currently holds non-null user info.
     */
    public boolean isLogin() {
        return App.getApp().getUserInfo() != null;
    }

    public synchronized void goLoginActivity() {
        // Posts TO_LOGIN on the default EventBus; navigation is left to whichever subscriber
        // handles that message.
        EventBus.getDefault().post(new BicMessage(MessageType.TO_LOGIN, null));
    }

    protected void onLoginChaned(UserInfo userInfo) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ACTIVITY_REQUEST is the request code whose result carries a UserInfo under "resultData";
        // any other code is ignored here.
        if (requestCode == Constants.ACTIVITY_REQUEST) {
            // A cancelled result or missing data skips the hook. A result without the extra passes
            // null to onLoginChaned.
            if (data != null && resultCode == RESULT_OK) {
                onLoginChaned((UserInfo) data.getSerializableExtra("resultData"));
            }
        }
    }

    //返回
    @Override
    public void onBackPressed() {
        // The back press and the title's left button both go through finishIt, so overriding
        // finishIt changes both.
        finishIt();
    }

    @Override
    public void leftClick() {
        finishIt();
    }

    /**
     * The title's right-side callbacks are empty here and are meant to be overridden.
     */
    @Override
    public void rightTextClick() {
    }

    @Override
    public void rightImageClick() {
    }

    @Override
    public void rightImage2Click() {
    }


    public void finishIt() {
        finish();
    }

    // 页面跳转方法
    public void goToActivity(Intent intent) {
        goToActivity(intent, -1);
    }

    public void goToActivity(Intent intent, int requestCode) {
        // -1 means no result is expected; any other value, including 0, uses
        // startActivityForResult.
        if (requestCode == -1) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }

    }

    /**
     * The return type is inferred at the call site; a mismatched type fails with
     * ClassCastException there.
     */
    public <T extends View> T getView(int id) {
        return findViewById(id);
    }


    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only when the focused view is an EditText and the touch lies outside it,
        // compared in window coordinates. Edges are exclusive here: for an EditText at left 20,
        // top 100, size 300×48, a tap at (20,120) counts as outside and hides the keyboard. A null
        // view returns false.
        if (v instanceof EditText) {
            try {

                int[] location = {0, 0};
                v.getLocationInWindow(location);
                int left = location[0], top = location[1], bottom = top + v.getHeight(),
                        right = left + v.getWidth();

                return !(event.getX() > left && event.getX() < right
                        && event.getY() > top && event.getY() < bottom);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the IViewBase context.
        return this;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    /**
     * -1 means there is no layout for onCreate to inflate.
     */
    public int getContentLayout() {
        return -1;
    }

    public void showToast(String content, boolean isShort) {
        // Every plain toast goes through ToastUtil2's shared instance; showToastMsg filters out
        // empty text before calling here.
        ToastUtil2.Companion.getInstance().show(content);
    }

    public void resetStatusViewHeight() {
        // For layouts containing R.id.v_status2, that view's LayoutParams height is set to
        // ImmersionBar's status bar height in pixels.
        View statusView = findViewById(R.id.v_status2);
        if (statusView != null) {
            ViewGroup.LayoutParams statusLayoutParams = statusView.getLayoutParams();
            statusLayoutParams.height = ImmersionBar.getStatusBarHeight(App.getContext());
        }
    }

    public boolean fullScreen() {
        return false;
    }

    // 获取状态栏高度
    public int getStatusBarHeight() {
        // Returns 0 when the system status_bar_height dimen cannot be found.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed and the activity unregistered before super.onDestroy
        // runs.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        ActivityManager.INSTANCE.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void showToastMsg(String content) {
        // Null or empty content shows nothing.
        if (!TextUtils.isEmpty(content)) {
            showToast(content, false);
        }
    }

    public void showToastMsg(int resId) {
        showToastMsg(getString(resId));
    }

    @Override
    public void showFailToastMsg(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil2.Companion.getInstance().showError(msg);
        }
    }

    @Override
    public void showFailToastMsg(int resId) {
        showFailToastMsg(getString(resId));
    }

    @Override
    public void showSuccessToastMsg(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil2.Companion.getInstance().showSuccess(msg);
        }
    }

    @Override
    public void showSuccessToastMsg(int resId) {
        showSuccessToastMsg(getString(resId));
    }

    @Override
    public void showLoading(Boolean isShow) {
        showLoading(isShow, 0.6f);
    }

    @Override
    public void showLoading(Boolean isShow, Float finishMask) {
        // Callers may be on any thread because the work is posted to the UI thread. The mask value
        // goes to LoadingDialog.show; the single-argument overload uses 0.6.
        runOnUiThread(() -> {
            if (isShow) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this);
                }
                loadingDialog.show(finishMask);
            } else {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        activityIsFrontPage = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        activityIsFrontPage = false;
        super.onPause();
    }

    public boolean currentActivityIsFrontPage() {
        return activityIsFrontPage;
    }

    public void dismissDialog(CustomBottomDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Hook that receives keyboard transitions only, never repeats.
     */
    public void onKeyboardOpen(Boolean open) {
    }

    @Override
    public float getSizeInDp() {
        // Dp布局的宽高
        boolean isWidthAuto = isWidthAutoSize();
        if (isWidthAuto) {
            return isTablet(this) ? 700 : 375;
        } else {
            return 845;
        }
    }

    @Override
    public boolean isBaseOnWidth() {
        return isWidthAutoSize();
    }

    public boolean isTablet(Context context) {
        // screenLayout is masked to its size bits; LARGE and XLARGE count as tablets.
        int screenSize = context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE; // 大设备或超大设备
    }

    public boolean isWidthAutoSize() {
        // Adapts by width when size[1]/size[0] exceeds 1.5. An array of any other length also
        // defaults to width-based adaptation.
        int[] size = ScreenUtil.getScreenSize(this);
        if (size.length == 2) {
            // 长宽比超过该值时基于宽适配
            return (double) size[1] / size[0] > 1.5;
        }
        return true;
    }
}
