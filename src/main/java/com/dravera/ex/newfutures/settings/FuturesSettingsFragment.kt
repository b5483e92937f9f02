/*
 * A settings screen for futures trading that shows the contract unit, a price-protection switch
 * and a sound switch, and links to the order-confirmation screen. onCreateView binds the views,
 * reads the locally stored NumType into numtype, remembers it in firstNumType, wires the click
 * handlers and then paints the current state. Each switch writes its flipped value straight to
 * Hawk and then repaints itself. The unit choice stays in memory until getBackIntentExtra compares
 * it with firstNumType, saves it and marks the result intent with QTY_TYPE_CHANGE. Theme colours
 * are applied once, from App's isLight flag.
 */
package com.dravera.ex.newfutures.settings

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
import com.dravera.ex.base.BaseTradePreferenceFragment
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.SpUtilsKey
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesContractUnitSettingDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.ice.work.lib.base.CreatePresenter
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.TextViewUtil

@CreatePresenter(FuturesSettingsPresenter::class)
class FuturesSettingsFragment : BaseTradePreferenceFragment<IFuturesSettingsView, FuturesSettingsPresenter>() {

    private var ivPriceProtection: ImageView? = null
    private var ivSoundProtection: ImageView? = null
    /**
     * The unit chosen on this screen; the dialog's onSelected updates it, and it is written to
     * storage only when leaving.
     */
    var numtype: NumType? = null
    private var tvContractUnit: TextView? = null

    /**
     * Created on the first click of the unit row and reused after that; onDestroy passes it to
     * dismissDialog.
     */
    private var changeQtyTypeDialog: FuturesContractUnitSettingDialog? = null
    /**
     * The unit in effect when the view was created; onCreateView overwrites this start value, and
     * it is the baseline for detecting a change.
     */
    private var firstNumType: NumType? = NumType.Cont

    override fun getContentId(): Int {
        return R.layout.activity_futures_setting
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // root may be null, so each lookup below is null-safe.
        val root = super.onCreateView(inflater, container, savedInstanceState)
        ivPriceProtection = root?.findViewById(R.id.iv_price_protection)
        ivSoundProtection = root?.findViewById(R.id.iv_sound_protection)
        tvContractUnit = root?.findViewById(R.id.tv_contract_unit)
        numtype = NumType.getLocalDefaultType()
        // Recorded before any user action so that getBackIntentExtra can tell whether the
        // selection changed.
        firstNumType = numtype
        root?.findViewById<View>(R.id.ll_contract_unit)?.setOnClickListener {
            if (changeQtyTypeDialog == null) {
                changeQtyTypeDialog = FuturesContractUnitSettingDialog(requireContext(), object : BaseCustomSelectBottomDialog.SelectListener<NumType> {

                    override fun showToast(msg: String) {
                        showFailToastMsg(msg)
                    }

                    override fun onSelected(data: NumType) {
                        numtype = data
                        updateUnitUI()
                    }
                })
                // The dialog's first selection is set only when it is built; later clicks show the
                // same instance without resetting it.
                numtype?.let {
                    changeQtyTypeDialog?.changeSelect(it)
                }
            }
            changeQtyTypeDialog?.show()
        }
        ivPriceProtection?.setOnClickListener {
            // Writes the opposite of the current value, so each tap toggles the stored flag; the
            // icon is then refreshed by reading it back.
            Hawk.put("futures_config_price_protection_switch", !SpUtilsKey.getFutureConfigPriceProtection())
            updatePriceProtection()
        }
        ivSoundProtection?.setOnClickListener {
            // Toggles the sound key the same way; the value read is the default-true one from
            // futuresSoundOpen.
            Hawk.put("futures_config_sound_switch", !futuresSoundOpen())
            updateSound()
        }
        root?.findViewById<View>(R.id.ll_order_confirmation)?.setOnClickListener {
            startActivity(Intent(requireContext(), OrderConfirmationActivity::class.java))
        }
        // Paints the unit text and both switch icons from the current state before the view is
        // returned.
        updateUnitUI()
        updatePriceProtection()
        updateSound()
        val isLight = App.getApp().isLight
        BgColorUtil.setViewBgColor(requireContext(), root?.findViewById<View?>(R.id.ll_setting_parent), isLight)
        TextViewUtil.getInstance().setTextColor2(
            ContextCompat.getColor(requireContext(), if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark),
            root?.findViewById(R.id.tv_contract_unit_flag),
            root?.findViewById(R.id.ll_order_confirmation_flag),
            root?.findViewById(R.id.tv_price_protection_flag),
            root?.findViewById(R.id.tv_percent_setting_flag),
            root?.findViewById(R.id.tv_sound_protection_flag)
        )
        return root
    }

    /**
     * Shows the unit's display text; does nothing while numtype is null.
     */
    fun updateUnitUI() {
        numtype?.let {
            tvContractUnit?.text = it.getPreferencesShowStr(requireContext())
        }
    }

    override fun onDestroy() {
        // Hands the dialog, possibly null, to dismissDialog before the base teardown runs.
        dismissDialog(changeQtyTypeDialog)
        super.onDestroy()
    }

    private fun updatePriceProtection() {
        val futureConfigPriceProtection = SpUtilsKey.getFutureConfigPriceProtection()
        ivPriceProtection?.setImageResource(if (futureConfigPriceProtection) R.mipmap.icon_switch_on else R.mipmap.icon_switch_off_light)
    }

    private fun updateSound() {
        ivSoundProtection?.setImageResource(if (futuresSoundOpen()) R.mipmap.icon_switch_on else R.mipmap.icon_switch_off_light)
    }

    /**
     * An absent key counts as on, so sound is enabled until the user turns it off.
     */
    private fun futuresSoundOpen(): Boolean {
        return Hawk.get<Boolean>("futures_config_sound_switch", true)
    }

    companion object {
        /**
         * Result-intent extra, set to true when the contract unit changed on this screen.
         */
        val QTY_TYPE_CHANGE = "qtyTypeIsChange"
    }

    // Saves the chosen contract unit and flags the change when it differs from the one shown on entry
    override fun getBackIntentExtra(intent: Intent) {
        super.getBackIntentExtra(intent)
        // Compares the two NumType values by identity; for example, entering with Cont and leaving
        // with Cont writes nothing and adds no extra.
        if (firstNumType !== numtype) {
            numtype?.let { Hawk.put("futures_contract_unit", it.typeFlag) }
            intent.putExtra(QTY_TYPE_CHANGE, true)
        }
    }
}
