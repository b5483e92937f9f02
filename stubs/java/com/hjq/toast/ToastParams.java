// Stand-in for com.hjq.toast.ToastParams (the Toaster library): what one Toaster.show call shows.
package com.hjq.toast;

import com.hjq.toast.style.IToastStyle;

public class ToastParams {
    public CharSequence text;
    public IToastStyle style;
}
