package com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import com.dravera.ex.R
import com.dravera.ex.base.ThemeListener
import com.dravera.ex.index.kline.BaseKChartActivity
import com.dravera.ex.index.kline.KChartSettingData
import com.dravera.ex.widget.dialog.bottom.tutorial.TutorialChartDialog
import com.dravera.ex.widget.dialog.bottom.tutorial.TutorialSpotChartDialog
import com.valdanix.meet.textview.MeetTextView
import java.util.ArrayList

/**
 * Spot variant of the chart settings dialog: only open-order and order-history toggles, no
 * position toggle.
 */
class SpotDialogDelegate(
    dialog: AppCompatDialog,
    spotDelegateContext: Context,
    priceAlertDrawEnable: Boolean,
    spotOpenOrderIsOpen: Boolean,
    spotHistoryOrderIsOpen: Boolean,
    val spotChartDialogListener: SpotKLineSettingListener
) : BaseChartDialogDelegate(
    dialog,
    spotDelegateContext,
    priceAlertDrawEnable,
    object : BaseChartDialogDelegateListener {
        /**
         * Forwards base callbacks to spotChartDialogListener, which is set before the superclass
         * call.
         */
        override fun getCurrentDialogThemeIsLight(): Boolean =
            spotChartDialogListener.getCurrentThemeIsLight()

        override fun onThemeChange(theme: BaseKChartActivity.ThemeType) {
            spotChartDialogListener.onThemeChange(theme)
        }

        override fun onPriceAlertChange(enable: Boolean) {
            spotChartDialogListener.onPriceAlertChange(enable)
        }
    }
) {

    // Nothing in this class assigns this field, so the reload call on it only acts if it was set
    // elsewhere.
    private var sportKChartTutorialDialog: TutorialSpotChartDialog? = null
    val spotDelegateContext = spotDelegateContext
    // Null until getSpotCustomLayout runs; updates before then do nothing.
    private var tvHistoryOrderSettingFlag: MeetTextView? = null
    private var tvOpenOrderSettingFlag: MeetTextView? = null
    // Flipped on each click and read when redrawing; these hold the toggle state.
    var spotOpenOrderIsOpen = spotOpenOrderIsOpen
    var spotHistoryOrderIsOpen = spotHistoryOrderIsOpen


    // Entries appear as open orders then order history.
    override fun getDescriptionList(): List<KChartSettingData> {
        val kChartSettingDataList = ArrayList<KChartSettingData>()

        kChartSettingDataList.add(
            KChartSettingData(
                spotDelegateContext.getString(R.string.key_spot_open_orders),
                spotDelegateContext.getString(R.string.key_k_line_info_show_current_limit_orders),
                object : KChartSettingData.IKChartSettingDescriptionRes {
                    override fun getShowRes(isLight: Boolean): Int {
                        return if (isLight) R.mipmap.bg_kline_chart_open_light else R.mipmap.bg_kline_chart_open_dark
                    }
                })
        )
        kChartSettingDataList.add(
            KChartSettingData(
                spotDelegateContext.getString(R.string.key_spot_order_history),
                spotDelegateContext.getString(R.string.key_k_line_info_show_historical_filled_orders_information),
                object : KChartSettingData.IKChartSettingDescriptionRes {
                    // One image serves both themes.
                    override fun getShowRes(isLight: Boolean): Int {
                        return R.mipmap.bg_kline_chart_history
                    }
                })
        )
        return kChartSettingDataList
    }

    override fun getTutorialDialog(listener: ThemeListener): TutorialChartDialog {
        return TutorialSpotChartDialog(spotDelegateContext, listener)
    }

    // The base reload runs before the toggles are redrawn so they pick up the new theme.
    override fun reloadTheme(light: Boolean) {
        super.reloadTheme(light)
        // Passes getCurrentLight() rather than the light argument.
        sportKChartTutorialDialog?.reloadTheme(currentLight)
        updateOrderHistoryUI()
        updateOpenOrdersUI()
    }

    private fun updateOpenOrdersUI() {
        changeUI(
            spotOpenOrderIsOpen,
            tvOpenOrderSettingFlag,
            tvOpenOrderSettingFlag
        )
    }

    private fun updateOrderHistoryUI() {
        changeUI(
            spotHistoryOrderIsOpen,
            tvHistoryOrderSettingFlag,
            tvHistoryOrderSettingFlag
        )
    }

    override fun getSpotCustomLayout(layout: Int): View {
        // Null parent means the root's XML layout params are dropped.
        val customLayoutView = LayoutInflater.from(spotDelegateContext).inflate(layout, null)

        val onClickListener = View.OnClickListener { view ->
            when (view?.id) {
                R.id.tv_history_order -> {
                    // The flag flips, then the view redraws, then the listener gets the new value.
                    spotHistoryOrderIsOpen = !spotHistoryOrderIsOpen
                    updateOrderHistoryUI()
                    spotChartDialogListener.onHistoryChange(spotHistoryOrderIsOpen)
                }

                R.id.tv_open_order -> {
                    spotOpenOrderIsOpen = !spotOpenOrderIsOpen
                    updateOpenOrdersUI()
                    spotChartDialogListener.onOpenChange(spotOpenOrderIsOpen)
                }
            }
        }
        // Missing ids leave the field null, so that toggle gets no click handling.
        tvOpenOrderSettingFlag = customLayoutView.findViewById(R.id.tv_open_order)
        tvHistoryOrderSettingFlag = customLayoutView.findViewById(R.id.tv_history_order)
        tvHistoryOrderSettingFlag?.setOnClickListener(onClickListener)
        tvOpenOrderSettingFlag?.setOnClickListener(onClickListener)
        return customLayoutView
    }


}
