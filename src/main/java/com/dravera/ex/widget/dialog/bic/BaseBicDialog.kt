/*
 * Builds a reusable alert dialog on layout_dialog_bic with an optional icon, title, content text,
 * an optional custom view slot and a cancel/confirm button row. The views are looked up once at
 * construction. The init block then wires the buttons to a BicDialogListener, fills the slot from
 * getContainerView and applies the current theme. Callers fill or hide parts through the setters
 * and call show(extra). Content color depends on whether a title was set, so it is recomputed
 * after every title, content or theme change.
 */
package com.dravera.ex.widget.dialog.bic

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseDialog
import com.ice.work.lib.utils.ScreenUtil
import com.ice.work.lib.utils.ViewUtil
import com.valdanix.meet.textview.MeetTextView
import com.valdanix.meet.util.ShapeUtil

abstract class BaseBicDialog(baseBicContext: Context, themeIsLight:Boolean = App.getApp().isLight) : BaseDialog(baseBicContext, R.layout.layout_dialog_bic, themeIsLight) {

    /**
     * checkTitleAndContent reads these to tell whether a title or content was ever set. Null means
     * never set, while an empty string counts as set.
     */
    private var titleStr:String? = null
    private var contentStr:CharSequence? = null
    private var bicDialogListener:BicDialogListener? = null
    /**
     * show(extra) stores this and onDialogConfirm receives it unchanged. The plain show() leaves
     * whatever value was stored last, which is null until show(extra) is used.
     */
    private var extraData:Any? = null

    /**
     * These lookups run as property initializers before the init block below, so its listeners and
     * theme code see the found views. Each one is null if its id is missing from the layout.
     */
    private var ivRes: ImageView? = contentView?.findViewById(R.id.iv_res)
    private var tvContent: MeetTextView? = contentView?.findViewById(R.id.tv_content)
    private var tvTitle:TextView? = contentView?.findViewById(R.id.tv_title)
    private var tvCancel = contentView?.findViewById<TextView>(R.id.tv_cancel)
    private var tvConfirm = contentView?.findViewById<TextView>(R.id.tv_positive)
    private var flContainer = contentView?.findViewById<FrameLayout>(R.id.fl_container)
    private var clDialogParent = contentView?.findViewById<ConstraintLayout>(R.id.cl_bic_dialog_parent)
    private var vSpace = contentView?.findViewById<View>(R.id.v_space)
    private var llOperation = contentView?.findViewById<LinearLayout>(R.id.ll_operation)

    init {
        tvConfirm?.setOnClickListener {
            bicDialogListener?.onDialogConfirm(extraData)
        }
        tvCancel?.setOnClickListener {
            bicDialogListener?.onDialogCancel()
        }
        // getContainerView is open and is called from this constructor, so an override runs before
        // the subclass's own properties are initialized and must not rely on them.
        val containerView = getContainerView(baseBicContext)
        if (containerView != null){
            flContainer?.visibility = View.VISIBLE
            flContainer?.addView(containerView)
        }else{
            flContainer?.visibility = View.GONE
        }
        reloadTheme(baseBicContext, currentDialogTheme)
    }

    fun setDialogIconRes(iconRes:Int?) {
        if (iconRes == null){
            ivRes?.visibility = View.GONE
        }else{
            ivRes?.visibility = View.VISIBLE
            ivRes?.setImageResource(iconRes)
        }
    }

    fun setDialogTitle(title:String?) {
        titleStr = title
        if (TextUtils.isEmpty(title)){
            tvTitle?.visibility = View.GONE
        }else{
            tvTitle?.visibility = View.VISIBLE
            tvTitle?.text = title
        }
        checkTitleAndContent()
    }

    fun setDialogContent(content:CharSequence?) {
        contentStr = content
        if (TextUtils.isEmpty(content)){
            tvContent?.visibility = View.GONE
        }else{
            tvContent?.visibility = View.VISIBLE
            tvContent?.text = content
        }
        checkTitleAndContent()
    }

    private fun checkTitleAndContent(){
        // Example: with no title set and content set, the content uses the theme's main text
        // color. Once any title is set, even an empty one, or while content is still null, the
        // content falls back to new_gray.
        tvContent?.setTextColor(ContextCompat.getColor(context, if (titleStr == null && contentStr != null) (if (currentDialogTheme) R.color.bic_text_color_light else R.color.bic_text_color_dark) else R.color.new_gray))
    }

    fun getDialogContentTextView() = tvContent

    fun setDialogContentGravity(gravity:Int) {
        tvContent?.gravity = gravity
    }

    /**
     * There are four cases. If both labels are empty, the whole row is hidden. If only one label
     * is empty, that button and the spacer are hidden so the other button stands alone. If both
     * are set, both buttons show with the spacer between them.
     */
    fun setOperationStr(cancelStr:String?, confirmStr:String?){
        if (TextUtils.isEmpty(cancelStr) && TextUtils.isEmpty(confirmStr)){
            llOperation?.visibility = View.GONE
        }else{
            if (TextUtils.isEmpty(cancelStr)){
                //隐藏取消,只显示确认
                tvConfirm?.text = confirmStr
                ViewUtil.setViewVisibility(View.VISIBLE, llOperation, tvConfirm)
                ViewUtil.setViewVisibility(View.GONE, vSpace, tvCancel)
            }else if (TextUtils.isEmpty(confirmStr)){
                //只显示取消
                ViewUtil.setViewVisibility(View.VISIBLE, llOperation, tvCancel)
                ViewUtil.setViewVisibility(View.GONE, vSpace, tvConfirm)
                tvCancel?.text = cancelStr
            }else{
                //公共情况,都存在
                ViewUtil.setViewVisibility(View.VISIBLE, llOperation, vSpace,tvCancel,tvConfirm)
                tvConfirm?.text = confirmStr
                tvCancel?.text = cancelStr
            }
        }
    }

    fun setListener(listener:BicDialogListener) {
        bicDialogListener = listener
    }

    open fun getContainerView(context:Context):View? = null

    fun show(extra:Any?){
        extraData = extra
        super.show()
    }

    /**
     * Confirm is drawn inverted: its fill is the main text color and its text uses the opposite
     * theme's text color, so it stands out from cancel. The content color is redone last because
     * it also depends on title and content.
     */
    override fun reloadTheme(context: Context, light: Boolean) {
        super.reloadTheme(context, light)
        val contentColor = ContextCompat.getColor(context, if (light) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        clDialogParent?.let {
            ShapeUtil.getInstance().setFillViewRadio(context, it, if (light) R.color.bic_dialog_bg_color_light else R.color.bic_dialog_bg_color_dark, ScreenUtil.dip2px(this.context, 12f))
        }
        tvTitle?.setTextColor(contentColor)
        tvCancel?.apply {
            this.setTextColor(contentColor)
            ShapeUtil.getInstance().setViewHalfRadioDrawable(context, this, if (light) R.color.bic_btn_dis_enable_bg_color_dark else R.color.bic_btn_dis_enable_bg_color_light, null)
        }

        tvConfirm?.apply {
            this.setTextColor(ContextCompat.getColor(context, if (light) R.color.bic_text_color_dark else R.color.bic_text_color_light))
            ShapeUtil.getInstance().setViewHalfRadioDrawable2(context, this, contentColor, null)
        }
        checkTitleAndContent()
    }

    /**
     * Both methods have empty defaults, so implementers override only the events they need.
     */
    interface BicDialogListener {
        fun onDialogConfirm(extra:Any?){}
        fun onDialogCancel(){}
    }

}
