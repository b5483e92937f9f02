/*
 * Shows a restriction page with a message, a logo and a contact link that opens a Zendesk support
 * page. The logo, text colors and background all follow the app-wide theme flag read from App in
 * onCreate. Nothing in this class updates them again after creation.
 */
package com.dravera.ex.index

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.ZendeskUtil
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.base.IViewBase

@CreatePresenter(BasePresenter::class)
class IPRestrictionActivity : BaseActivity<IViewBase, BasePresenter<IViewBase>>() {
    companion object {
        fun open(activity: MainActivity) {
            // Launches through MainActivity.goToActivity, so only a MainActivity can open this
            // screen via this helper.
            activity.goToActivity(Intent(activity, IPRestrictionActivity::class.java))
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_ip_restriction
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tvTipMessage = findViewById<TextView>(R.id.tv_tip_message)
        val tvConnect = findViewById<TextView>(R.id.tv_connect)
        val ivLogo = findViewById<ImageView>(R.id.iv_logo)
        val isLight = App.getApp().isLight
        // The logo is the opposite of the theme: the light theme shows logo_dravera_dark, and the
        // dark theme shows logo_dravera_light.
        ivLogo.setImageResource(if (isLight) R.mipmap.logo_dravera_dark else R.mipmap.logo_dravera_light)
        val color = ContextCompat.getColor(this, if (App.getApp().isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        tvTipMessage.setTextColor(color)
        tvConnect.setTextColor(color)
        // Tapping the contact text opens the Zendesk page with this activity as the context.
        tvConnect.setOnClickListener { ZendeskUtil.openZendeskPage(this) }
        BgColorUtil.getInstance().setViewBgColor(this, findViewById<View>(R.id.ll_restriction), App.getApp().isLight)
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    // Back navigation is blocked on this screen
    override fun onBackPressed() {

    }
}
