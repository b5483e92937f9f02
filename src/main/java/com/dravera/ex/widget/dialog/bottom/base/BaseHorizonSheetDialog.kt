/*
 * Side-sheet dialog anchored to the start or end edge, full height and a fraction of the screen
 * wide, with an optional title above a subclass-supplied view. onCreate inflates the base layout,
 * adds the subclass view, shows the title, then sizes and positions the window before calling
 * findViewByIds and reloadTheme. show hides the status and navigation bars once the dialog is
 * visible. The title string is kept in a field, so setTitle works before or after onCreate.
 */
package com.dravera.ex.widget.dialog.bottom.base

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

abstract class BaseHorizonSheetDialog(val baseHorizontalContext: Context) :
    AppCompatDialog(baseHorizontalContext, R.style.MyAppCompatDialogTheme2) {

    //对话框宽度占屏幕宽度的比例
    open fun dialogWidthRatio(): Float {
        // Float division gives 0.5, where integer 1/2 would be 0. Example: on a 1080-pixel-wide
        // screen getDefaultWidth returns 540.
        return 1 / 2f
    }



    private var tvTitle: TextView? = null

    private var vParent: View? = null

    /**
     * True anchors the window at Gravity.START and false at Gravity.END; the window animation is
     * the same either way.
     */
    abstract fun getSelfIsLeft() :Boolean

    abstract fun getCustomLayout():View
    open fun getDefaultDialogThemeIsLight(): Boolean {
        return App.getApp().isLight
    }

    fun getCurrentThemeIsLight(): Boolean {
        return currentLightTheme
    }

    /**
     * Before onCreate this is the app-wide value; onCreate replaces it with
     * getDefaultDialogThemeIsLight. reloadTheme does not write it, so getCurrentThemeIsLight keeps
     * the onCreate value.
     */
    private var currentLightTheme: Boolean = App.getApp().isLight

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_base_right_dialog)
        currentLightTheme = getDefaultDialogThemeIsLight()
        tvTitle = findViewById(R.id.tv_dialog_title)
        vParent = findViewById(R.id.ll_right_parent)
        val flContainer = findViewById<FrameLayout>(R.id.fl_custom_container)
        if(flContainer != null) {
            flContainer.addView(getCustomLayout())
        }
        // getDialogTitle() is used here only when no title was set before onCreate.
        if (dialogTitleStr.isEmpty()) {
            dialogTitleStr = getDialogTitle()
        }
        updateTitleView()

        val window = window
        if (window != null) {
            window.setGravity(if (getSelfIsLeft()) Gravity.START else Gravity.END)
            // Width comes from getDefaultWidth truncated to whole pixels; height fills the screen.
            window.setLayout(getDefaultWidth().toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
            window.setWindowAnimations(R.style.RightSlideAnimation)
            // FLAG_LAYOUT_NO_LIMITS lets the window extend outside the screen's normal bounds,
            // such as under the system bars.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        findViewByIds()
        reloadTheme(currentLightTheme)
    }


    open fun getDefaultWidth(): Float {
        val density = baseHorizontalContext.resources.displayMetrics
        val dialogWidth = (density.widthPixels * dialogWidthRatio())
        return dialogWidth
    }

    open fun findViewByIds() {
    }

    /*
Title
 */
    private var dialogTitleStr = ""

    open fun getDialogTitle(): String {
        return ""
    }

    /**
     * Before onCreate tvTitle is null, so only the stored string changes and onCreate shows it
     * then.
     */
    fun setTitle(title: String) {
        dialogTitleStr = title
        updateTitleView()
    }

    private fun updateTitleView() {
        // An empty string hides the title view rather than leaving a blank row.
        if (dialogTitleStr.isNotEmpty()) {
            tvTitle?.apply {
                setVisibility(View.VISIBLE)
            }
            tvTitle?.apply {
                text = dialogTitleStr
            }
        } else {
            tvTitle?.apply {
                setVisibility(View.GONE)
            }
        }
    }

    /*
 END
  */
    override fun show() {
        super.show()
        // Called after super.show, so the bars are hidden each time the dialog becomes visible.
        hideSystemUI()
    }

    open fun reloadTheme(light: Boolean) {
        val titleColor = ContextCompat.getColor(
            baseHorizontalContext,
            if (light) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        // Only the corners given 14dp are rounded: the first two and last two entries, while the
        // middle four are 0.
        vParent?.apply {
            val filletSize = ScreenUtil.dip2px(App.getContext(), 14f).toFloat()
            ShapeUtil.getInstance().setFillViewRadio(App.getContext(),
                this,
                if (light) R.color.bic_dialog_bg_color_light
                else R.color.bic_dialog_bg_color_dark, floatArrayOf(
                    filletSize, filletSize,
                    0f, 0f,
                    0f, 0f,
                    filletSize, filletSize
                )
            )
        }
        tvTitle?.setTextColor(titleColor)
    }

    /**
     * 隐藏状态栏和导航栏
     */
    private fun hideSystemUI() {
        // API 30 and later use WindowInsetsController, where a swipe from the edge shows the bars
        // briefly; older versions use the immersive-sticky flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window?.insetsController?.let {
                it.hide(WindowInsets.Type.systemBars())
                it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            window?.decorView?.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                    )
        }
    }
}
