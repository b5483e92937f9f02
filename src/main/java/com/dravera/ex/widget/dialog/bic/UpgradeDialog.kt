/*
 * Shows an app-update prompt with the new version and tip text next to an animated image. At
 * construction the views are looked up and both buttons are wired: confirm opens the store page
 * for this app's own package name and cancel dismisses. show chooses between a forced and an
 * optional update, and only the optional one shows a themed cancel button and lets the dialog be
 * cancelled. onDialogDismiss hides that button again, so a forced show after an optional one has
 * no cancel button.
 */
package com.dravera.ex.widget.dialog.bic

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseDialog
import com.dravera.ex.tools.utils.OpenOtherAppUtil
import com.bumptech.glide.Glide
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

class UpgradeDialog(private val upgradeDialogContext: Context) : BaseDialog(upgradeDialogContext, R.layout.dialog_upgrade) {
    private var ivBg: ImageView? = contentView?.findViewById(R.id.iv_bg_view)
    private var ivRock: ImageView?
    private var tvUpgradeInfo: TextView? = contentView?.findViewById(R.id.tv_upgrade_info)
    private var tvCancel: TextView?
    private var tvConfirm: TextView?
    private var tvVersion: TextView? = contentView?.findViewById(R.id.tv_version)
    private var vSpace: View?
    private var ivVersion: ImageView?
    private var tvTipInfoFlag: TextView?
    private var tvTitle: TextView? = contentView?.findViewById(R.id.tv_title)

    private var isForce = false

    init {
        tvCancel = contentView?.findViewById<TextView>(R.id.tv_cancel)
        this.tvCancel = contentView?.findViewById<TextView>(R.id.tv_cancel)
        ivRock = contentView?.findViewById<ImageView>(R.id.iv_rock)
        tvConfirm = contentView?.findViewById<TextView>(R.id.tv_positive)
        vSpace = contentView?.findViewById<View>(R.id.v_space)
        ivVersion = contentView?.findViewById<ImageView>(R.id.iv_version)
        tvTipInfoFlag = contentView?.findViewById<TextView>(R.id.tv_title_flag)
        tvCancel?.setOnClickListener { view -> disMiss() }
        tvConfirm?.setOnClickListener { v -> OpenOtherAppUtil.openGoogleStore(upgradeDialogContext, upgradeDialogContext.packageName) }
        ivVersion?.setImageResource(R.mipmap.bg_upgrade_version)
        // Confirm gets its rounded fill once here with a fixed color. The cancel fill depends on
        // the theme, so it is set in show instead.
        ShapeUtil.getInstance().setFillViewRadio(upgradeDialogContext, tvConfirm, R.color.bic_color, ScreenUtil.dip2px(upgradeDialogContext, 4f))
        ivRock?.let {
            // Glide loads the resource as an animated GIF into the rock image. This step is
            // skipped if the view is not found.
            Glide.with(upgradeDialogContext).asGif()
                    .load(R.mipmap.icon_upgrade_rock).into(it)
        }
    }

    /**
     * When isForce is true, the cancel button and spacer are left untouched and
     * setCancelable(false) is applied, so back presses and outside touches do not close the
     * dialog. The theme is read on each call, so the colors and background match the theme at the
     * moment of showing.
     */
    fun show(newVersionStr:String, tipStr:String, isForce:Boolean){
        super.show()
        val light = App.getApp().isLight
        tvUpgradeInfo?.text = tipStr
        tvVersion?.text = newVersionStr
        this.isForce = isForce
        if (!isForce){
            vSpace?.visibility = View.VISIBLE
            tvCancel?.visibility = View.VISIBLE
            tvCancel?.setTextColor(ContextCompat.getColor(upgradeDialogContext, if (light) R.color.bic_light_grey_color else R.color.bic_deep_grey_color))
            ShapeUtil.getInstance().setFillViewRadio(upgradeDialogContext,tvCancel, if (light) R.color.bic_btn_disable_bg_color_light else R.color.bic_btn_disable_bg_color_dark, ScreenUtil.dip2px(upgradeDialogContext, 4f))
        }
        ivBg?.setImageResource(if (light) R.mipmap.bg_upgrade_light else R.mipmap.bg_upgrade_dark)
        setCancelable(!isForce)
        val textColor = ContextCompat.getColor(upgradeDialogContext, if (light) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        tvTipInfoFlag?.setTextColor(textColor)
        tvTitle?.setTextColor(textColor)
        tvUpgradeInfo?.setTextColor(textColor)
    }

    /**
     * Resets the optional-update controls, since a forced show never touches them and would
     * otherwise inherit a visible cancel button.
     */
    override fun onDialogDismiss() {
        super.onDialogDismiss()
        vSpace?.visibility = View.GONE
        tvCancel?.visibility = View.GONE
    }
}
