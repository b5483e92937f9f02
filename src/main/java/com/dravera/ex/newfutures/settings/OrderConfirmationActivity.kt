/*
 * A screen of seven on/off switches for futures order confirmations and related options, each
 * stored in Hawk under its own key. A key that is absent counts as on. Tapping a switch flips its
 * stored value, repaints its icon and then recomputes the "all" switch, which shows on only while
 * all seven keys read true. Tapping "all" sets all seven keys to the opposite of that combined
 * state. onCreate binds the views and handlers, paints every icon from storage and then applies
 * light or dark theme colours.
 */
package com.dravera.ex.newfutures.settings

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.tools.utils.BgColorUtil
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.base.IViewBase
import com.orhanobut.hawk.Hawk

@CreatePresenter(BasePresenter::class)
class OrderConfirmationActivity : BaseActivity<IViewBase, BasePresenter<IViewBase>>() {
    /**
     * Switch icons, one per stored key; ivAll has no key of its own and shows the AND of the other
     * seven.
     */
    private var ivLimitOrder: ImageView? = null
    private var ivMarketOrder: ImageView? = null
    private var ivConditionalOrder: ImageView? = null
    private var ivPostOnlyOrder: ImageView? = null
    private var ivReserveOrder: ImageView? = null
    private var ivAutoMargin: ImageView? = null
    private var ivFlashClose: ImageView? = null
    private var ivAll: ImageView? = null

    override fun isMvpEnabled() = true

    override fun getContentLayout(): Int {
        return R.layout.activity_futures_setting_order_confirmation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resetStatusViewHeight()
        ivAll = findViewById(R.id.iv_all)
        ivLimitOrder = findViewById(R.id.iv_limit_order)
        ivMarketOrder = findViewById(R.id.iv_market_order)
        ivConditionalOrder = findViewById(R.id.tv_condition_order)
        ivPostOnlyOrder = findViewById(R.id.iv_post_only_order)
        ivReserveOrder = findViewById(R.id.iv_reserve)
        ivAutoMargin = findViewById(R.id.iv_auto_margin)
        ivFlashClose = findViewById(R.id.tv_flash_close)
        // The snapshot is taken before any write, so setUI afterwards uses the state from before
        // the tap. If all seven were on, all are turned off and "all" shows off. Otherwise, even
        // with six of seven on, all seven become on.
        ivAll?.setOnClickListener {
            val allCurrentStatus = allCurrentStatus
            if (allCurrentStatus) {
                changeStatus(ivLimitOrder, "futures_config_open_order_confirm_limit", false)
                changeStatus(ivMarketOrder, "futures_config_open_order_confirm_market", false)
                changeStatus(ivConditionalOrder, "futures_config_open_order_confirm_conditional", false)
                changeStatus(ivPostOnlyOrder, "futures_config_open_order_confirm_post_only", false)
                changeStatus(ivReserveOrder, "futures_config_reserve_order_confirm", false)
                changeStatus(ivAutoMargin, "futures_config_enable_auto_margin_addition", false)
                changeStatus(ivFlashClose, "futures_config_flash_close", false)
            } else {
                changeStatus(ivLimitOrder, "futures_config_open_order_confirm_limit", true)
                changeStatus(ivMarketOrder, "futures_config_open_order_confirm_market", true)
                changeStatus(ivConditionalOrder, "futures_config_open_order_confirm_conditional", true)
                changeStatus(ivPostOnlyOrder, "futures_config_open_order_confirm_post_only", true)
                changeStatus(ivReserveOrder, "futures_config_reserve_order_confirm", true)
                changeStatus(ivAutoMargin, "futures_config_enable_auto_margin_addition", true)
                changeStatus(ivFlashClose, "futures_config_flash_close", true)
            }
            setUI(!allCurrentStatus, ivAll)
        }
        // Each single switch toggles its key, then checkAll reads all keys again so "all" follows.
        // For example, turning off limit while the rest are on turns "all" off.
        ivLimitOrder?.setOnClickListener {
            changeStatus(ivLimitOrder, "futures_config_open_order_confirm_limit")
            checkAll()
        }
        ivMarketOrder?.setOnClickListener {
            changeStatus(ivMarketOrder, "futures_config_open_order_confirm_market")
            checkAll()
        }
        ivConditionalOrder?.setOnClickListener {
            changeStatus(ivConditionalOrder, "futures_config_open_order_confirm_conditional")
            checkAll()
        }
        ivPostOnlyOrder?.setOnClickListener {
            changeStatus(ivPostOnlyOrder, "futures_config_open_order_confirm_post_only")
            checkAll()
        }
        ivReserveOrder?.setOnClickListener {
            changeStatus(ivReserveOrder, "futures_config_reserve_order_confirm")
            checkAll()
        }
        ivAutoMargin?.setOnClickListener {
            changeStatus(ivAutoMargin, "futures_config_enable_auto_margin_addition")
            checkAll()
        }
        ivFlashClose?.setOnClickListener {
            changeStatus(ivFlashClose, "futures_config_flash_close")
            checkAll()
        }
        // First paint: "all" comes first, then each switch from its stored value, so absent keys
        // show as on.
        checkAll()
        val currentStatus1: Boolean = getCurrentStatus("futures_config_open_order_confirm_limit")
        val currentStatus2: Boolean = getCurrentStatus("futures_config_open_order_confirm_market")
        val currentStatus3: Boolean = getCurrentStatus("futures_config_open_order_confirm_conditional")
        val currentStatus4: Boolean = getCurrentStatus("futures_config_open_order_confirm_post_only")
        val currentStatus5: Boolean = getCurrentStatus("futures_config_reserve_order_confirm")
        val currentStatus6: Boolean = getCurrentStatus("futures_config_enable_auto_margin_addition")
        val currentStatus7: Boolean = getCurrentStatus("futures_config_flash_close")
        setUI(currentStatus1, ivLimitOrder)
        setUI(currentStatus2, ivMarketOrder)
        setUI(currentStatus3, ivConditionalOrder)
        setUI(currentStatus4, ivPostOnlyOrder)
        setUI(currentStatus5, ivReserveOrder)
        setUI(currentStatus6, ivAutoMargin)
        setUI(currentStatus7, ivFlashClose)
        reloadTheme()
    }

    /**
     * Repaints only the "all" icon, from storage.
     */
    private fun checkAll() {
        setUI(allCurrentStatus, ivAll)
    }

    /**
     * Computed from storage on each access rather than cached, so it reflects writes made by
     * changeStatus; it is true only when all seven keys read true.
     */
    private val allCurrentStatus: Boolean
        get() {
            val currentStatus1: Boolean = getCurrentStatus("futures_config_open_order_confirm_limit")
            val currentStatus2: Boolean = getCurrentStatus("futures_config_open_order_confirm_market")
            val currentStatus3: Boolean = getCurrentStatus("futures_config_open_order_confirm_conditional")
            val currentStatus4: Boolean = getCurrentStatus("futures_config_open_order_confirm_post_only")
            val currentStatus5: Boolean = getCurrentStatus("futures_config_reserve_order_confirm")
            val currentStatus6: Boolean = getCurrentStatus("futures_config_enable_auto_margin_addition")
            val currentStatus7: Boolean = getCurrentStatus("futures_config_flash_close")
            return currentStatus1 && currentStatus2 && currentStatus3 && currentStatus4 && currentStatus5 && currentStatus6 && currentStatus7
        }

    /**
     * Picks the light or dark text colour from App's isLight flag and applies it to the parent
     * background and the eight labels; a label that is not found is skipped.
     */
    private fun reloadTheme() {
        val isLight: Boolean = App.getApp().isLight
        BgColorUtil.setViewBgColor(this, findViewById(R.id.ll_setting_parent), isLight)
        val textColor = ContextCompat.getColor(this, if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        findViewById<TextView?>(R.id.tv_all_flag)?.setTextColor(textColor)
        findViewById<TextView?>(R.id.tv_limit_order_flag)?.setTextColor(textColor)
        findViewById<TextView?>(R.id.tv_market_order_flag)?.setTextColor(textColor)
        findViewById<TextView?>(R.id.tv_condition_order_flag)?.setTextColor(textColor)
        findViewById<TextView?>(R.id.tv_post_only_flag)?.setTextColor(textColor)
        findViewById<TextView?>(R.id.tv_reserve_flag)?.setTextColor(textColor)
        findViewById<TextView?>(R.id.tv_auto_margin_flag)?.setTextColor(textColor)
        findViewById<TextView?>(R.id.tv_flash_close_flag)?.setTextColor(textColor)
    }

    /**
     * Toggle form: reads the stored value, true if absent, and writes its negation.
     */
    private fun changeStatus(iv: ImageView?, key: String) {
        changeStatus(iv, key, !getCurrentStatus(key))
    }

    /**
     * Hawk.put reports whether the write succeeded. The icon changes only on success; otherwise an
     * error toast is shown and the icon keeps its old state.
     */
    private fun changeStatus(iv: ImageView?, key: String, isOpen: Boolean) {
        if (Hawk.put(key, isOpen)) {
            setUI(isOpen, iv)
        } else {
            showFailToastMsg(getString(R.string.error))
        }
    }

    /**
     * There are only two icon states; a null view is ignored.
     */
    private fun setUI(isOpen: Boolean, iv: ImageView?) {
        iv?.setImageResource(if (isOpen) R.mipmap.icon_switch_on else R.mipmap.icon_switch_off_light)
    }

    /**
     * The default of true means an option that was never set counts as enabled.
     */
    private fun getCurrentStatus(key: String): Boolean {
        return Hawk.get<Boolean>(key, true)
    }
}
