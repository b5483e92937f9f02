/*
 * Places a subclass-supplied view in a shared bottom-sheet layout, themes it light or dark, and
 * hides the soft keyboard on touches outside the focused text field. onCreate runs setup in a
 * fixed order: base layout, subclass view, sheet behavior, show and dismiss hooks, findViewByIds,
 * then the theme. onStart may then resize the sheet. The theme flag starts from the app, is
 * replaced in onCreate by getDefaultDialogTheme, and follows each reloadTheme call.
 */
package com.dravera.ex.widget.dialog.bottom.base

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.dravera.ex.App
import com.dravera.ex.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

abstract class BaseBottomSheetDialog(baseSelfContext: Context) :
    BottomSheetDialog(baseSelfContext, R.style.style_custom_dialog4) {

    private var llDialogBaseParent: LinearLayout? = null
    private var vParentMask: View? = null

    /**
     * Light/dark flag read by currentLight and getCurrentLight; before onCreate it holds the
     * app-wide value set in init.
     */
    private var localThemeIsLight: Boolean = false

    /**
     * Called once in onCreate, and the returned view is added to fl_container, so it must not
     * already have a parent.
     */
    abstract fun getSelfContentViewLayoutRes(): View


    /**
     * Returning null keeps the sheet's height from the base layout; a number is written to the
     * sheet's layout height in onStart.
     */
    open fun getEntirePopHeight(): Int? {
        return null
    }

    open fun onDialogDismiss() {


    }

    open fun onDialogShow() {

    }

    /**
     * Runs after the subclass view has been added to the container and before the theme is
     * applied, so overrides can look up their views.
     */
    open fun findViewByIds(){

    }

    /**
     * Returning true makes onCreate turn off dragging on the sheet, so it cannot be swiped down.
     */
    open fun needCoverSlide():Boolean {
        return false
    }

    /**
     * Only the hide case acts here: while showing, it clears focus from the window's focused view;
     * a true argument does nothing unless overridden.
     */
    open fun showSoftKeyBoard(show: Boolean) {
        if (!show && isShowing) {
            window?.apply { currentFocus?.apply { clearFocus() } }
        }
    }

    open fun getDefaultDialogTheme():Boolean {
        return App.getApp().isLight
    }

    init {
        localThemeIsLight = App.getApp().isLight
    }

    /**
     * True only when the focused view is an EditText and the touch lies outside its on-screen
     * bounds, edges counted as inside. Example: a field at (100, 200) sized 300x50 spans x
     * 100..400 and y 200..250, so a touch at rawX 450 returns true.
     */
    private fun shouldHideKeyboard(
        v: View?,
        event: MotionEvent
    ): Boolean {
        return if (v is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationOnScreen(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom: Int = top + v.height
            val right: Int = left + v.width
            ((event.rawX.toInt() < left ||
                    event.rawX.toInt() > right
                    || event.rawY.toInt() < top
                    || event.rawY.toInt() > bottom))
        } else {
            false
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Checked only on ACTION_DOWN, so each gesture hides the keyboard at most once; the event
        // still goes to super either way, so the touch is not swallowed.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = super.getCurrentFocus()
            if (shouldHideKeyboard(v, ev)) {
                val imm =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                v?.let { imm.hideSoftInputFromWindow(it.windowToken, 0) }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onStart() {
        super.onStart()
        val bottomSheet =
            findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            getEntirePopHeight()?.also {
                bottomSheet.layoutParams.height = it
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bottom_base)
        // Replaces the value from init so subclasses can choose the theme; reloadTheme at the end
        // of onCreate applies it.
        localThemeIsLight = getDefaultDialogTheme()
        vParentMask = findViewById(R.id.v_parent_mask)
        findViewById<FrameLayout?>(R.id.fl_container)?.also {
            it.addView(getSelfContentViewLayoutRes())
        }
        llDialogBaseParent = findViewById(R.id.ll_dialog_base_parent)
        val bottomSheet =
            findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
        bottomSheet?.also {
            val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(it)
            // With collapsing skipped, a drag down dismisses the sheet instead of stopping at the
            // peek height.
            behavior.skipCollapsed = true
        }


        delaCoverSlide()

        setOnDismissListener {
            onDialogDismiss()
        }
        setOnShowListener {
            onDialogShow()
            findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                ?.also {
                    val behavior: BottomSheetBehavior<*> =
                        BottomSheetBehavior.from(it)
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    behavior.peekHeight = BottomSheetBehavior.PEEK_HEIGHT_AUTO
                }
        }
        findViewByIds()
        // Last step because it styles llDialogBaseParent, which is only found above.
        reloadTheme(this.localThemeIsLight)
    }


    private fun delaCoverSlide() {
        if (needCoverSlide()) {
            val bottomSheet: View? =
                findViewById(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.also {
                val bottomSheetBehavior = BottomSheetBehavior.from(it)
                bottomSheetBehavior.isDraggable = false
            }
        }
    }

    open fun setDimAmount(amount: Float) {
        window?.setDimAmount(amount)
    }

    open fun reloadTheme(isLight: Boolean) {
        localThemeIsLight = isLight
        setDimAmount(if (isLight) 0.3f else 0.75f)
        llDialogBaseParent?.apply {
            // 14dp goes to the first four corner entries; the last four are 0.
            val radius = ScreenUtil.dip2px(App.getContext(), 14f).toFloat()
            ShapeUtil.getInstance().setFillViewRadio(
                App.getContext(),
                this,
                if (isLight) R.color.bic_dialog_bg_color_light else R.color.bic_dialog_bg_color_dark,
                floatArrayOf(
                    radius, radius, radius, radius,
                    0f, 0f, 0f, 0f
                )
            )
        }
    }

    // Kotlin callers read currentLight (getCurrentLight is a Kotlin function, so no synthetic property)
    val currentLight: Boolean @JvmName("currentLightOf") get() = localThemeIsLight

    fun getCurrentLight(): Boolean {
        return localThemeIsLight
    }

    fun showMask(isShow: Boolean) {
        vParentMask?.apply {
            setVisibility(if (isShow) View.VISIBLE else View.GONE)
        }
    }

    open fun release() {
        if (isShowing) {
            dismiss()
        }
    }

}
