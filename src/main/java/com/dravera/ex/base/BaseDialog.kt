/*
 * Wraps an AlertDialog built from a layout resource, sizing its window and clearing its background
 * so the inflated content draws its own look. The constructor creates the dialog, inflates the
 * content view and applies the window layout. show applies the layout again after the dialog is
 * shown, using dialogWidth, which subclasses may override. A dismiss listener forwards to
 * onDialogDismiss for subclass cleanup. reloadTheme stores the light/dark flag and changes how
 * much the screen behind the dialog is dimmed.
 */
package com.dravera.ex.base

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.valdanix.meet.util.ScreenUtil

abstract class BaseDialog constructor(
    private val hostContext: Context,
    layoutId: Int,
    private var baseDialogThemeIsLight: Boolean = App.getApp().getIsLight()
) {
    private var alertDialog: AlertDialog? = null
    var contentView: View? = null
    private var localDensity = 0f
    val currentDialogTheme get() = baseDialogThemeIsLight
    val context get() = hostContext

    init {
        alertDialog = AlertDialog.Builder(hostContext).create()
        contentView = View.inflate(hostContext, layoutId, null)
        localDensity = hostContext.resources.displayMetrics.density
        setWindowLayout(hostContext)
        alertDialog!!.setView(contentView)
        alertDialog?.setOnDismissListener {
            onDialogDismiss()
        }
    }

    /**
     * With a two-element screen size the width is 80% of the first element, so 1080 gives 864 px;
     * any other result falls back to 300 dp converted to pixels.
     */
    open fun dialogWidth(density: Float) =
        ScreenUtil.getScreenSize(hostContext).let { screenSize ->
            when (screenSize.size) {
                //根据具体情况调整Dialog宽度
                2 -> (0.8 * screenSize[0]).toInt()
                else -> ScreenUtil.dip2px(hostContext, 300f)
            }
        }

    open fun onDialogDismiss() {}

    open fun disMiss() {
        // In practice this dismisses only a dialog that is currently showing, because the dialog
        // is created in init.
        if (alertDialog == null || alertDialog!!.isShowing) {
            alertDialog?.dismiss()
        }
    }

    open fun show() {
        alertDialog?.show()
        contentView?.context?.let {
            setWindowLayout(it)
        }
    }

    private fun setWindowLayout(context: Context) {
        alertDialog?.window?.let {
            it.setLayout(dialogWidth(localDensity), WindowManager.LayoutParams.WRAP_CONTENT)
            it.decorView.setPadding(0, 0, 0, 0)
            it.decorView.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.transparent
                )
            )
        }
    }

    fun setCancelable(able: Boolean) {
        alertDialog?.setCancelable(able)
    }

    fun isShowing() = alertDialog?.isShowing ?: false
    /**
     * The JVM name keeps this property's getter from clashing with the isShowing() function, which
     * has the same signature.
     */
    @get:JvmName("isShowingOf") val isShowing get() = isShowing()


    open fun reloadTheme(context: Context, light: Boolean) {
        baseDialogThemeIsLight = light
        val attributes = alertDialog?.window?.attributes
        attributes?.apply {
            // A lighter theme dims the background less (0.3) than the dark theme (0.75).
            dimAmount = if (light) {
                0.3F   //背景的透明度
            } else {
                0.75F   //背景的透明度
            }
        }
        // The attributes are assigned back to the window so that it applies the changed dim
        // amount.
        alertDialog?.window?.attributes = attributes
    }

    fun getString(resId: Int): String {
        return hostContext.getString(resId)
    }
}
