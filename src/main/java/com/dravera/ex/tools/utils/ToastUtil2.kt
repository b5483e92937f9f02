/*
 * Shows toast messages through the Toaster library in one of three looks. Each public method maps
 * to a private type, and show picks the matching layout resource. It then displays the text near
 * the bottom of the screen.
 */
package com.dravera.ex.tools.utils

import android.view.Gravity
import com.dravera.ex.R
import com.hjq.toast.ToastParams
import com.hjq.toast.Toaster
import com.hjq.toast.style.CustomToastStyle

class ToastUtil2 {
    private enum class ToastType {
        Success,
        Fail,
        Normal
    }

    companion object {
        /**
         * Holds no state, so the single lazily built instance only saves repeated allocation.
         */
        val instance by lazy { ToastUtil2() }
    }

    private fun show(msg: String, type: ToastType) {
        val params = ToastParams()
        params.text = msg

        val layoutResId = when (type) {
            ToastType.Normal -> R.layout.layout_toast_normal
            ToastType.Success -> R.layout.layout_toast_success
            ToastType.Fail -> R.layout.layout_toast_fail
        }

        // Bottom gravity with an x offset of 0 and a y offset of 200 places every style at the
        // same spot.
        params.style = CustomToastStyle(layoutResId, Gravity.BOTTOM, 0, 200)
        Toaster.show(params)
    }

    fun showError(msg: String) = show(msg, ToastType.Fail)
    fun show(msg: String) = show(msg, ToastType.Normal)
    fun showSuccess(msg: String) = show(msg, ToastType.Success)
}
