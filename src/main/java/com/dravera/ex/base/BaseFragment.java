/*
 * Shared base for the app's MVP fragments. It inflates getContentId into mContentView and runs
 * LazyLoad once, when the view exists and setUserVisibleHint has marked the fragment visible. A
 * global layout listener tracks soft keyboard visibility, and a touch listener hides the keyboard
 * when a tap lands outside the focused EditText. Loading, window alpha and isOnFront lean on the
 * host when it is a BaseActivity, while toasts go straight to ToastUtil2. The layout listener is
 * added in onViewCreated and removed in onDestroyView; mActivity and the visibility listener are
 * cleared in onDestroy.
 */
package com.dravera.ex.base;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.common.IRequestParentVisibilityListener;
import com.dravera.ex.data.message.BicMessage;
import com.dravera.ex.data.message.MessageType;
import com.dravera.ex.tools.utils.ToastUtil2;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ice.work.lib.base.BaseMvpFragment;
import com.ice.work.lib.base.BasePresenter;
import com.ice.work.lib.base.IViewBase;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment<T extends IViewBase, P extends BasePresenter<T>> extends BaseMvpFragment<T, P> implements IViewBase {

    /**
     * Root view inflated in onCreateView; clearFragmentFocus searches it for focus.
     */
    protected View mContentView;
    /**
     * The attached context cast to Activity in onAttach and set to null in onDestroy.
     */
    protected Activity mActivity;
    /**
     * Written only by setUserVisibleHint and starts false. A fragment that never receives a
     * visible hint never lazy-loads, and isOnFront returns false for it.
     */
    public boolean currentIsShow = false;//Fragment中的当前显示状态
    /**
     * Cleared after the first LazyLoad. Setting it back to true lets the next tryLoad call
     * LazyLoad again.
     */
    protected boolean isFirstLoad = true; // 是否第一次加载
    /**
     * Set in onViewCreated and never reset.
     */
    private boolean isPrepared = false;// 标志位，标志已初始化完成
    /**
     * Kept so onDestroyView can remove the same listener instance it added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    private boolean isKeyboardVisible = false;
    /**
     * Receives onFront each time the fragment becomes visible.
     */
    private IRequestParentVisibilityListener iRequestParentVisibilityListener;

    public abstract int getContentId();

    public void setVisibilityListener (IRequestParentVisibilityListener listener) {
        iRequestParentVisibilityListener = listener;
    }

    @Override
    public void onSuccess(Object data, int from) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are dropped and replaced by
        // MATCH_PARENT in both directions on the next line.
        mContentView = inflater.inflate(getContentId(), null, false);
        mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mContentView;
    }

    public boolean isLogin() {
        return App.getApp().getUserInfo() != null;
    }



    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the context is not an Activity.
        mActivity = (Activity) context;
    }



    protected <T extends View> T getView(int id) {
        // Works only while the fragment has a view; getView() returns null before onCreateView and
        // after onDestroyView.
        return getView().findViewById(id);
    }

    public void setWindowAlpha(float alpha) {
        // Window alpha changes only when the host is a BaseActivity.
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof BaseActivity) {
            ((BaseActivity) fragmentActivity).setWindowAlpha(alpha);
        }
    }

    public synchronized void goLoginActivity() {
        EventBus.getDefault().post(new BicMessage(MessageType.TO_LOGIN, null));
    }

    public void goToActivity(Intent intent, int requestCode) {
        // When the fragment is detached or has no view, an error toast is shown instead of
        // navigating. As in BaseActivity, -1 means no result is expected.
        if (!isAdded() || getView() == null) {
            showFailToastMsg(R.string.error);

            return;
        }
        if (requestCode == -1) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }

    }

    public void goToActivity(@NonNull Intent intent) {
        goToActivity(intent, -1);
    }

    public void goToActivity(@NonNull Class<?> clazz) {
        // requireContext throws if the fragment is not attached.
        Intent intent = new Intent(requireContext(), clazz);
        goToActivity(intent);
    }


    // 顯示鍵盤
    public void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    // 隱藏鍵盤
    public void hideShowKeyboard() {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the fragment's root view token; requireView throws when there is no view.
        imm.hideSoftInputFromWindow(requireView().getWindowToken(), 0);
    }

    // 添加排序动画
    protected void sortAnimation(View view, float startAngle, float endAngle) {
        // Animates the rotation property over 500 ms, for example from 0 to 180 degrees.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", startAngle, endAngle);
        animator.setDuration(500);
        animator.start();
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // isPrepared is set before tryLoad, so a visible hint that arrived before the view existed
        // triggers the load here.
        isPrepared = true; // 视图创建完成后设置标志位
        // 页面加载
        tryLoad();
        // 添加键盘状态监听器
        keyboardLayoutListener = () -> {
            // 获取当前页面可视范围
            Rect rect = new Rect();
            // The keyboard counts as open when the root height minus the visible frame's bottom
            // exceeds 15% of the root height. With a 2400 px root, a bottom of 1500 leaves 900,
            // more than 360, so it is open; a bottom of 2300 leaves 100, so it is closed.
            view.getWindowVisibleDisplayFrame(rect);

            // 屏幕高度
            int screenHeight = view.getRootView().getHeight();

            // 计算键盘高度和可视区域高度的差值
            int keypadHeight = screenHeight - rect.bottom;

            // 如果差值超过一定阈值，说明软键盘打开
            boolean visible = keypadHeight > screenHeight * 0.15;

            // 如果键盘状态有变化，通知 Fragment
            if (visible != isKeyboardVisible) {
                // onKeyboardVisibilityChanged is called only on transitions.
                isKeyboardVisible = visible;
                onKeyboardVisibilityChanged(visible);
            }
        };

        // 注册全局布局监听器
        view.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        // 設置點擊隱藏鍵盤監聽器
        setupHideKeyboardOnTouch(view);
    }

    // 添加触摸监听器来隐藏键盘
    private void setupHideKeyboardOnTouch(View view) {
        // A listener on the root only sees touches that no child consumes, and returning false
        // leaves the event unconsumed. Raw screen coordinates are tested against the EditText's
        // global visible rect.
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View focusedView = view.findFocus();
                if (focusedView instanceof EditText) {
                    Rect outRect = new Rect();
                    focusedView.getGlobalVisibleRect(outRect);
                    if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        // 隐藏键盘
                        hideShowKeyboard();
                    }
                }
            }
            return false;
        });
    }

    // 键盘状态变化回调
    public void onKeyboardVisibilityChanged(boolean isVisible) {
        // 当键盘隐藏时，清除焦点
        if (!isVisible) {
            // Closing the keyboard clears focus inside mContentView.
            clearFragmentFocus();
        }
    }

    // 清除焦点方法
    public void clearFragmentFocus() {
        if (mContentView != null) {
            View focusedView = mContentView.findFocus();
            if (focusedView != null) {
                focusedView.clearFocus();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visible hint notifies the listener and then tries the lazy load; a hidden hint only
        // clears currentIsShow.
        if (isVisibleToUser) {
            currentIsShow = true;
            if (iRequestParentVisibilityListener != null) {
                iRequestParentVisibilityListener.onFront();
            }
            tryLoad();
        } else {
            currentIsShow = false;
        }
    }

    public boolean isOnFront() {
        FragmentActivity fragmentActivity = getActivity();
        // Front means the fragment is marked visible and, for a BaseActivity host, that host is
        // resumed; other hosts use the fragment flag alone.
        if (fragmentActivity instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) fragmentActivity;
            return currentIsShow && activity.currentActivityIsFrontPage();
        }
        return currentIsShow;
    }


    protected void LazyLoad() {
        //页面数据加载
    }

    // 合并数据加载判断逻辑
    private void tryLoad() {
        // For example, a visible hint before onViewCreated skips the load, and onViewCreated then
        // performs it; later hints skip because isFirstLoad is false.
        if (isPrepared && isFirstLoad && currentIsShow) {
            LazyLoad(); // 调用数据加载方法
            isFirstLoad = false; // 标记第一次加载完成
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity = null;
        iRequestParentVisibilityListener = null;
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        if (view != null) {
            // When getView() is null, no removal happens and the listener reference is kept.
            view.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            keyboardLayoutListener = null;
        }
        super.onDestroyView();
    }

    protected void showToast(String strRes, boolean isLong) {
        // Both toast overloads route to showToastMsg, which ignores empty text.
        showToastMsg(strRes);
    }

    protected void showToast(String strRes, boolean isLong, boolean x) {
        showToastMsg(strRes);
    }

    @Override
    public void showToastMsg(String content) {
        if (!TextUtils.isEmpty(content)) {
            ToastUtil2.Companion.getInstance().show(content);
        }
    }

    @Override
    public void showFailToastMsg(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil2.Companion.getInstance().showError(msg);
        }
    }

    @Override
    public void showSuccessToastMsg(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil2.Companion.getInstance().showSuccess(msg);
        }
    }

    @Override
    public void onFailure(String data) {
        showFailToastMsg(data);
    }

    @Override
    public void onFailure(int strRes) {
        // requireContext throws if the fragment is detached.
        onFailure(requireContext().getString(strRes));
    }

    @Override
    public void showFailToastMsg(int resId) {
        showFailToastMsg(getString(resId));
    }

    @Override
    public void showToastMsg(int resId) {
        showToastMsg(getString(resId));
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
        // requireActivity throws when the fragment is detached; a host that is not a BaseActivity
        // shows no loading dialog.
        FragmentActivity fragmentActivity = requireActivity();
        if (fragmentActivity instanceof BaseActivity)  {
            ((BaseActivity) fragmentActivity).showLoading(isShow, finishMask);
        }
    }

    public void dismissDialog(BottomSheetDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    public void dismissDialog(BaseDialog dialog) {
        // BaseDialog is closed through its own disMiss method.
        if (dialog != null && dialog.isShowing()) {
            dialog.disMiss();
        }
    }

}
