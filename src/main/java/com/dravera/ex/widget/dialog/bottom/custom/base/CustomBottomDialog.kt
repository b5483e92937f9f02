/*
 * Builds the body of a bottom sheet from one shared layout: a small rounded bar on top, an
 * optional header tip, a title row with an optional left icon, a subclass-supplied content view
 * and an optional footer. Subclasses fill these slots by overriding hook methods, which are read
 * while the content view is inflated. Afterwards only the title can still change, through
 * setCustomTitle. Tapping the parent layout hides the soft keyboard, and reloadTheme recolours the
 * title text.
 */
package com.dravera.ex.widget.dialog.bottom.custom.base

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children

import com.dravera.ex.R
import com.dravera.ex.widget.dialog.bottom.base.BaseBottomSheetDialog
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

abstract class CustomBottomDialog(private val cusContext: Context) : BaseBottomSheetDialog(cusContext) {

    private var flHeaderTip: FrameLayout? = null
    private var clTitle: ConstraintLayout? = null
    private var tvTitle: TextView? = null
    private var ivTitleIcon: ImageView? = null
    /**
     * Icon resource id plus optional click listener for the title icon; null hides the icon,
     * clears its image and removes its listener.
     */
    private var titleImageInfo: Pair<Int, View.OnClickListener?>? = null
    private var llCustomBottomParent: LinearLayout? = null
    /**
     * Holds the current title so setCustomTitle can change it after inflation; an empty value
     * hides the whole title row.
     */
    private var titleStr = ""

    /**
     * Every hook (getHeaderTipView, getCustomLayout, getTitleStr, getTitleIconInfo, getFooterView)
     * is read at the moment this runs, so its value at that time is what gets shown.
     */
    override fun getSelfContentViewLayoutRes(): View {
        return LayoutInflater.from(cusContext).inflate(R.layout.dialog_bottom_custom_base, null).apply {
            // 标题上头的那个小横线
            ShapeUtil.getInstance().setFillViewRadio(
                cusContext,
                findViewById(R.id.v_title_fold),
                R.color.new_gray,
                ScreenUtil.dip2px(cusContext, 10f)
            )
            flHeaderTip = findViewById(R.id.fl_header_tip)
            tvTitle = findViewById(R.id.tv_dialog_title)
            ivTitleIcon = findViewById(R.id.iv_dialog_title_image)
            val flCustomContainer = findViewById<FrameLayout>(R.id.fl_custom_container)
            clTitle = findViewById(R.id.cl_dialog_title)
            llCustomBottomParent = findViewById(R.id.ll_parent)
            // Tapping any empty part of the sheet dismisses the keyboard.
            llCustomBottomParent?.setOnClickListener {
                hideSoftInput()
            }


            // 头部Tip - 整个的头部
            getHeaderTipView()?.let {
                // The tip container is emptied before adding, so building the content again does
                // not stack two tip views.
                flHeaderTip?.removeAllViews()
                flHeaderTip?.visibility = View.GONE
                flHeaderTip?.visibility = View.VISIBLE
                flHeaderTip?.addView(it)
            } ?:let {
                // With no tip view, the container is left empty and gone, so it takes no space
                // above the title.
                flHeaderTip?.removeAllViews()
                flHeaderTip?.visibility = View.GONE
            }

            // 自定义布局
            flCustomContainer?.addView(getCustomLayout())

            // 标题
            titleStr = getTitleStr()
            updateTitleTextUI()

            // 标题的Icon
            titleImageInfo = getTitleIconInfo()
            updateTitleIconUI()

            // 自定义Footer布局
            getFooterView()?.let {
                // The footer is appended as the last child of the ll_parent LinearLayout.
                llCustomBottomParent?.addView(it)
            }
        }
    }


    private fun updateTitleTextUI() {
        // isEmpty is true for both null and "", so either value hides clTitle and clears the text.
        if (TextUtils.isEmpty(titleStr)) {
            clTitle?.visibility = View.GONE
            tvTitle?.text = ""
        } else {
            clTitle?.visibility = View.VISIBLE
            tvTitle?.text = titleStr
        }
    }

    private fun updateTitleIconUI() {
        titleImageInfo?.let {
            ivTitleIcon?.visibility = View.VISIBLE
            it.first.let { resId ->
                ivTitleIcon?.setImageResource(resId)
            }
            it.second.let { l ->
                ivTitleIcon?.setOnClickListener(l)
            }
        } ?:let {
            // Image and listener are cleared as well as hidden, so an icon set earlier does not
            // linger.
            ivTitleIcon?.visibility = View.GONE
            ivTitleIcon?.setImageDrawable(null)
            ivTitleIcon?.setOnClickListener(null)
        }
    }

    /**
     * This only updates views after the content has been built; if it is called before that,
     * getSelfContentViewLayoutRes replaces titleStr with getTitleStr().
     */
    fun setCustomTitle(title: String) {
        titleStr = title
        updateTitleTextUI()
    }

    abstract fun getCustomLayout():View

    /**
     * 自定义标题的左边图标
     * @return Pair<Int, View.OnClickListener> 图标资源ID，和Click事件，给null不展示图标
     */
    open fun getTitleIconInfo(): Pair<Int, View.OnClickListener>? = null

    /**
     * 标题，给"" 不展示title
     */
    open fun getTitleStr(): String = ""

    open fun getFooterView(): View? {
        return null
    }

    open fun getHeaderTipView(): View? {
        return null
    }

    /**
     * 判断输入法是否弹出
     */
    fun inputShow(): Boolean {
        val inputMethodManager = cusContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // This returns the manager's isActive flag, queried without a view argument.
        return inputMethodManager.isActive
    }

    /**
     * 隐藏软件盘
     */
    fun hideSoftInput() {
        val imm = cusContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // This does nothing when the window has no focused view, because the window token comes
        // from that view.
        window?.currentFocus?.let { v ->
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    private fun getChildViews(viewGroup: ViewGroup): List<View> {
        return ArrayList<View>().apply {
            viewGroup.children.forEach {
                if (it is ViewGroup) {
                    addAll(getChildViews(it))
                } else {
                    add(it)
                }
            }
        }
    }

    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        // Light theme uses bic_text_color_light, dark theme uses bic_text_color_dark; only the
        // title is recoloured here.
        val contentTextColor =
            ContextCompat.getColor(cusContext, if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        tvTitle?.setTextColor(contentTextColor)
    }

}
