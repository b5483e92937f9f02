// Stand-in for com.hjq.window.EasyWindow (the EasyWindow library): a android.widget.PopupWindow that
// shows a layout under an anchor view and dismisses itself once the duration has passed.
package com.hjq.window;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class EasyWindow {

    /** Click on a view of the window's content; gets the window so it can cancel itself. */
    public interface OnClickListener {
        void onClick(EasyWindow window, View view);
    }

    private final Activity activity;
    private final PopupWindow popup;
    private View content;
    private int duration;
    private final Runnable cancelTask = this::cancel;

    private EasyWindow(Activity activity) {
        this.activity = activity;
        // This stub shows its content in a PopupWindow, while EasyWindow adds its view to the
        // screen through WindowManager, so window flags and touch handling differ.
        this.popup = new PopupWindow(activity);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(false);
    }

    public static EasyWindow with(Activity activity) {
        return new EasyWindow(activity);
    }

    /** Milliseconds the window stays up after it is shown; 0 keeps it until cancel(). */
    public EasyWindow setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /** Inflates the layout; the root's layout width and height become the window's size. */
    public EasyWindow setContentView(int layoutId) {
        FrameLayout holder = new FrameLayout(activity);
        content = LayoutInflater.from(activity).inflate(layoutId, holder, false);
        ViewGroup.LayoutParams params = content.getLayoutParams();
        popup.setContentView(content);
        popup.setWidth(params != null ? params.width : ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public EasyWindow setAnimStyle(int animStyle) {
        popup.setAnimationStyle(animStyle);
        return this;
    }

    public EasyWindow setBackground(int viewId, Drawable drawable) {
        findViewById(viewId).setBackground(drawable);
        return this;
    }

    public EasyWindow setOnClickListener(int viewId, OnClickListener listener) {
        findViewById(viewId).setOnClickListener(v -> listener.onClick(this, v));
        return this;
    }

    public EasyWindow setImageDrawable(int viewId, int drawableId) {
        ((ImageView) findViewById(viewId)).setImageResource(drawableId);
        return this;
    }

    public EasyWindow setText(int viewId, CharSequence text) {
        ((TextView) findViewById(viewId)).setText(text);
        return this;
    }

    public EasyWindow setTextColor(int viewId, int color) {
        ((TextView) findViewById(viewId)).setTextColor(color);
        return this;
    }

    public EasyWindow setVisibility(int viewId, int visibility) {
        findViewById(viewId).setVisibility(visibility);
        return this;
    }

    /**
     * Shows the window right under the anchor. The gravity's horizontal part aligns it with the
     * anchor's start or end; its vertical part is ignored, a drop-down always goes below.
     */
    public EasyWindow showAsDropDown(View anchor, int showGravity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return this;
        }
        popup.showAsDropDown(anchor, 0, 0, showGravity);
        if (duration > 0) {
            content.removeCallbacks(cancelTask);
            content.postDelayed(cancelTask, duration);
        }
        return this;
    }

    public void cancel() {
        if (content != null) {
            content.removeCallbacks(cancelTask);
        }
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    private View findViewById(int viewId) {
        if (content == null) {
            throw new IllegalStateException("setContentView must come first");
        }
        View view = content.findViewById(viewId);
        if (view == null) {
            throw new IllegalArgumentException("No view with id " + viewId + " in the content");
        }
        return view;
    }
}
