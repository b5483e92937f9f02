/*
 * Bottom-sheet fragment base that pads the subclass view above the navigation bar on Android 15
 * and later, applies a theme flag, and hides the soft keyboard on touches outside the focused text
 * field. After the dialog starts, it sets the sheet height from getDialogHeight and opens the
 * sheet fully expanded.
 */
package com.dravera.ex.widget.dialog.bottom.base

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.dravera.ex.App
import com.dravera.ex.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    protected var currentThemeIsLight: Boolean = false

    init {
        currentThemeIsLight = App.getApp().isLight
    }

    override fun getTheme(): Int {
        return R.style.style_custom_dialog4
    }

    abstract fun getBottomView(inflater: LayoutInflater, container: ViewGroup?): View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val rootView = getBottomView(inflater, container)
        // Android 15+ 底部留出导航栏高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val navigationBarResId =
                resources.getIdentifier("navigation_bar_height", "dimen", "android")
            val navigationBarHeight =
                if (navigationBarResId > 0) resources.getDimensionPixelSize(navigationBarResId) else 0
            // Overwrites any left, top and right padding set on the root view with 0; if the
            // platform dimension is not found, the bottom padding is 0 too.
            rootView.setPadding(0, 0, 0, navigationBarHeight)
        }
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the height and expanded state are reapplied each time the
        // fragment starts again.
        delaCoverSlide()
    }

    fun isShowing(): Boolean {
        // True only when the dialog is showing and the fragment is still attached.
        return dialog?.isShowing == true && isAdded
    }
    @get:JvmName("isShowingOf") val isShowing get() = isShowing()


    open fun getDefaultTheme(): Boolean {
        return App.getApp().isLight
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reloadTheme(getDefaultTheme())
        // Only touches that reach the root view, not ones consumed by child views, pass through
        // this listener; returning false leaves the touch unconsumed.
        view.setOnTouchListener { v, ev ->
            if (ev.action == MotionEvent.ACTION_DOWN) {
                val hit = dialog?.currentFocus
                if (hit != null && hit is EditText) {
                    val focusRect = Rect()
                    hit.getGlobalVisibleRect(focusRect)
                    // The field's visible rectangle is in screen coordinates, matching rawX and
                    // rawY, so a touch anywhere outside the visible part hides the keyboard.
                    if (!focusRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                        if (v != null) {
                            val imm =
                                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(v.windowToken, 0)
                        }
                    }
                }
            }
            return@setOnTouchListener false
        }
    }

    open fun reloadTheme(light: Boolean) {
        currentThemeIsLight = light
    }

    /**
     * 覆盖滑动效果
     */
    private fun delaCoverSlide() {
        val d: BottomSheetDialog? = dialog as? BottomSheetDialog
        val bottomSheet =
            d?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            val layoutParams = bottomSheet.layoutParams
            // The default WRAP_CONTENT lets the sheet size to its content; overrides can return a
            // pixel height or MATCH_PARENT.
            layoutParams.height = getDialogHeight()
            bottomSheet.layoutParams = layoutParams
            val bSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            // Skipping the collapsed state together with STATE_EXPANDED opens the sheet fully, and
            // a drag down dismisses it rather than stopping at a peek height.
            bSheetBehavior.skipCollapsed = true
            bSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    open fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
