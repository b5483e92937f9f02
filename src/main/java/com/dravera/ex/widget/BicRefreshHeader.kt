/*
 * Builds a pull-to-refresh header for the refresh layout library, showing a logo, a logo text and
 * a loading icon that spins while a refresh runs. Construction inflates the layout once and keeps
 * the three child views, and setHeaderRefreshMain restyles them from one RefreshResType preset.
 * After that the layout drives the header: setPrimaryColors stores the first colour, onInitialized
 * asks the kernel to paint it behind the header, onStartAnimator starts an endless rotation, and
 * onFinish cancels it and returns a 500 ms delay. The drag and state callbacks are empty, so
 * nothing on screen follows the finger.
 */
package com.dravera.ex.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.scwang.smart.refresh.layout.api.RefreshComponent
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle

class BicRefreshHeader : LinearLayout, RefreshHeader {
    /**
     * logo
     */
    private var ivLogo: ImageView? = null

    /**
     * logo文字
     */
    private var tvLogo: TextView? = null

    /**
     * 刷新加载图标
     */
    private var ivLoading: ImageView? = null

    /**
     * 增加旋转动画
     */
    private var animator: ValueAnimator? = null

    /**
     * 设置刷新控件颜色
     */
    private var bgColor: Int? = null

    /**
     * The one-argument constructor chains to the two-argument one, which passes -1 as
     * defStyleAttr, so every path ends in the three-argument constructor and initHeaderView runs
     * once per instance.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initHeaderView(context)
    }

    private fun initHeaderView(context: Context) {
        // The layout is inflated with a null parent, so the layout_* attributes on its root are
        // ignored and the child gets this LinearLayout's default layout params when it is added
        // below.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_dravera_header, null)
        // This centres the single inflated child horizontally inside the header.
        gravity = Gravity.CENTER_HORIZONTAL
        ivLogo = view.findViewById<ImageView>(R.id.iv_logo)
        tvLogo = view.findViewById<TextView>(R.id.tv_logo)
        ivLoading = view.findViewById<ImageView>(R.id.iv_loading)
        addView(view)
    }

    /**
     * Each preset pairs the spinning icon, the centre logo and a text colour resource; Dark and
     * Main share a text colour and differ only in their images.
     */
    enum class RefreshResType(val roundRes: Int, val centerRes: Int, val textColor: Int) {
        Light(R.mipmap.icon_header_loading02, R.mipmap.icon_header_logo02,R.color.bic_color),
        Dark(R.mipmap.icon_header_loading03, R.mipmap.icon_header_logo03,R.color.bic_color_02),
        Main(R.mipmap.icon_header_loading01, R.mipmap.icon_header_logo01,R.color.bic_color_02)
    }

    override fun getView(): View {
        return this
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate
    }

    /**
     * Only the first colour is kept, and an empty call leaves any earlier colour in place; it is
     * read only in onInitialized, so it must be set before the layout initializes the header.
     */
    override fun setPrimaryColors(@ColorInt vararg colors: Int) {
        if (colors.isEmpty())
            return
        bgColor = colors[0]
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
        bgColor?.let {
            kernel.requestDrawBackgroundFor(this, it)
        }
    }

    /**
     * The animator is built on the first refresh and reused after that; cancelling it first makes
     * a repeated start restart from 0° instead of leaving it running.
     */
    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        //开始刷新时加载图标执行动画
        animator?.let {
            it.cancel()
        }
        if (animator == null) {
            // Each loop runs linearly from 0 to 360 over 1000 ms, so 250 ms into a loop the icon
            // sits at 90°.
            animator = ValueAnimator.ofFloat(0f, 360f)
            animator?.duration = 1000
            animator?.interpolator = LinearInterpolator()
            animator?.repeatCount = ValueAnimator.INFINITE
            // The listener writes each frame's angle straight onto ivLoading; if that view was not
            // found, the animation still runs but nothing turns.
            animator?.addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                ivLoading?.rotation = value
            }
        }
        animator?.start()
    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }


    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
    }

    /**
     * Cancelling leaves the icon at whatever angle it had reached, and the next start resets it to
     * 0°; the returned 500 goes back to the refresh layout as the finishing delay in milliseconds.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        //结束刷新时停止执行动画
        animator?.let { it.cancel() }
        return 500
    }

    /**
     * The colour is resolved through the application context, so this works before the view is
     * attached; the method returns this so it can be chained.
     */
    fun setHeaderRefreshMain(refreshResType: RefreshResType): BicRefreshHeader {
        ivLoading?.setImageResource(refreshResType.roundRes)
        ivLogo?.setImageResource(refreshResType.centerRes)
        tvLogo?.setTextColor(ContextCompat.getColor(App.getContext(),refreshResType.textColor))
        return this
    }


}
