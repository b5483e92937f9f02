// Stand-in for com.hjq.toast.Toaster (the Toaster library): init(Application) and show(ToastParams),
// showing a real android.widget.Toast built from the params' style and text.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.toast.style.IToastStyle;

public final class Toaster {

    private static Application application;

    private Toaster() {
    }

    public static void init(Application app) {
        application = app;
    }

    /** Shows the text in the style's view (or a plain toast without a style), on the main thread. */
    public static void show(ToastParams params) {
        if (application == null) {
            throw new IllegalStateException("Toaster.init(Application) has not been called");
        }
        if (params == null || params.text == null || params.text.length() == 0) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(params.text, params.style);
        } else {
            CharSequence text = params.text;
            IToastStyle style = params.style;
            new Handler(Looper.getMainLooper()).post(() -> showNow(text, style));
        }
    }

    private static void showNow(CharSequence text, IToastStyle style) {
        if (style == null) {
            // Without a style this stub shows a plain system toast, while the Toaster library
            // falls back to the global style set at init.
            Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
            return;
        }
        View view = style.createView(application);
        TextView message = view.findViewById(android.R.id.message);
        if (message == null) {
            message = firstTextView(view);
        }
        if (message != null) {
            message.setText(text);
        }
        Toast toast = new Toast(application);
        toast.setView(view);
        // The duration is always short here; the library by default picks a long one for longer
        // text.
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(style.getGravity(), style.getXOffset(), style.getYOffset());
        toast.show();
    }

    private static TextView firstTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = firstTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
