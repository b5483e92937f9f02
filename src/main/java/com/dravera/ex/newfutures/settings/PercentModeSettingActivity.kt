/*
 * Lets the user choose between two percent-input modes, stored as a boolean under the Hawk key
 * "trade_percent_config", where true selects the slide row and false the block row. onCreate binds
 * the two check icons, reads the saved value (true when nothing is stored) and shows it. Tapping a
 * row saves the new value at once and moves the check. On leaving, the mode read at open is
 * compared with the current one, and a RESULT_OK carrying PERCENT_MODE_TYPE_CHANGE is set only if
 * they differ.
 */
package com.dravera.ex.newfutures.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.tools.utils.BgColorUtil
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.base.IViewBase
import com.orhanobut.hawk.Hawk

@CreatePresenter(BasePresenter::class)
class PercentModeSettingActivity : BaseActivity<IViewBase, BasePresenter<IViewBase>?>() {

    private var ivSlideStatus: ImageView? = null
    private var ivBlockStatus: ImageView? = null
    /**
     * Value read at open and never changed afterwards, so leftClick can tell whether the user
     * changed the mode.
     */
    private var firstStatus = true
    private var currentStatus = true

    override fun getContentLayout(): Int {
        return R.layout.activity_futures_setting_percent_mode
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resetStatusViewHeight()
        ivSlideStatus = findViewById(R.id.iv_slide_status)
        ivBlockStatus = findViewById(R.id.iv_block_status)
        // Each listener acts only when the tapped row differs from the current mode, so repeated
        // taps on the selected row do not write to Hawk again.
        findViewById<View>(R.id.ll_slide_parent)?.setOnClickListener {
            if (!currentStatus) setCurrentStatus(true)
        }
        findViewById<View>(R.id.ll_block_parent)?.setOnClickListener {
            if (currentStatus) setCurrentStatus(false)
        }
        firstStatus = Hawk.get("trade_percent_config", true)
        currentStatus = firstStatus
        // Runs after both icons are looked up; before that the ?. visibility updates would skip
        // the null icons.
        refreshStatus(currentStatus)
        reloadTheme()
    }

    private fun setCurrentStatus(isSlide: Boolean) {
        Hawk.put("trade_percent_config", isSlide)
        refreshStatus(isSlide)
    }

    /**
     * Hides both icons and then shows the chosen one, so exactly one check is visible; it also
     * keeps currentStatus in step with what is shown.
     */
    private fun refreshStatus(isSelectSlide: Boolean) {
        currentStatus = isSelectSlide
        ivSlideStatus?.visibility = View.GONE
        ivBlockStatus?.visibility = View.GONE
        if (isSelectSlide) {
            ivSlideStatus?.visibility = View.VISIBLE
        } else {
            ivBlockStatus?.visibility = View.VISIBLE
        }
    }

    override fun onBackPressed() {
        this.leftClick()
    }

    /**
     * onBackPressed also comes here. Only the start and end values are compared, so switching from
     * true to false and back to true sets no result.
     */
    override fun leftClick() {
        val resultIntent = Intent()
        if (firstStatus != currentStatus) {
            resultIntent.putExtra(PERCENT_MODE_TYPE_CHANGE, true)
            setResult(Activity.RESULT_OK, resultIntent)
        }
        super.leftClick()
    }

    private fun reloadTheme() {
        val colorSet = App.getApp().isLight
        BgColorUtil.instance.setViewBgColor(this, findViewById(R.id.ll_setting_parent), colorSet)
    }

    companion object {
        const val PERCENT_MODE_TYPE_CHANGE = "percent_mode_type_change"
    }
}
