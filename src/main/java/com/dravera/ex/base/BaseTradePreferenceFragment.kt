/*
 * Adds a percent-mode setting row to a fragment's layout. Tapping the row opens the percent-mode
 * settings screen for a result, and the row's icon shows the flag stored in Hawk. When that screen
 * returns OK with its change flag set, the icon is refreshed and the fragment remembers the
 * change. getBackIntentExtra later copies that change into the hosting activity's result intent.
 * Subclass layouts must contain the expected view ids; otherwise the lookups return null and those
 * steps are skipped.
 */
package com.dravera.ex.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.newfutures.settings.PercentModeSettingActivity
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase
import com.orhanobut.hawk.Hawk

abstract class BaseTradePreferenceFragment<T : IViewBase, P : BasePresenter<T>> :
    BaseFragment<T, P>() {

    private var ivPercentMode: ImageView? = null
    /**
     * Set once a change is reported and never cleared, so every later back intent carries the
     * flag.
     */
    private var percentModeIsChange = false

    val REQUEST_CODE_PERCENT_MODE = 1001

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // The view from super may be null, so every lookup below uses safe calls.
        ivPercentMode = view?.findViewById(R.id.iv_percent_mode)

        view?.findViewById<View>(R.id.ll_percent_setting)?.setOnClickListener {
            goToActivity(
                Intent(requireContext(), PercentModeSettingActivity::class.java),
                REQUEST_CODE_PERCENT_MODE
            )
        }
        refreshPercentMode()

        // The label colour follows the app-wide theme as it is when the view is created.
        val theme = App.getApp().getIsLight()
        val color = ContextCompat.getColor(
            requireContext(),
            if (theme) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        view?.findViewById<TextView>(R.id.tv_percent_setting_flag)?.setTextColor(color)
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                REQUEST_CODE_PERCENT_MODE -> {
                    // Reads the key that the settings screen returns, which is different from the
                    // PERCENT_MODE_CHANGE key this fragment writes back.
                    if (data.getBooleanExtra("percent_mode_type_change", false)) {
                        percentModeIsChange = true
                        refreshPercentMode()
                    }
                }
            }
        }
    }

    private fun refreshPercentMode() {
        // A missing key defaults to true, which shows the slide icon.
        val mode = Hawk.get("trade_percent_config", true)
        ivPercentMode?.setImageResource(
            if (mode) R.mipmap.icon_percent_mode_slide else R.mipmap.icon_percent_mode_block
        )
    }

    open fun getBackIntentExtra(intent: Intent) {
        if (percentModeIsChange)
            intent.putExtra(PERCENT_MODE_CHANGE, true)
    }

    companion object {
        val PERCENT_MODE_CHANGE = "percent_mode_change"
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }
}
