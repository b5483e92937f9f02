/*
 * Supplies the futures content of a chart settings dialog built on BaseChartDialogDelegate: three
 * explanatory entries (position cost, open orders, order history), a futures tutorial dialog and a
 * custom layout with three toggles. The constructor hands the base class an adapter that forwards
 * theme and price-alert events to futuresChartDialogListener. Toggle state lives in three public
 * Boolean fields seeded from the constructor. The views that show this state are bound only inside
 * getSpotCustomLayout, so that call must come before clicks or theme reloads can reach a view.
 * Each click flips one flag, redraws its view through changeUI and then reports the new value to
 * the listener.
 */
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
import com.dravera.ex.widget.dialog.bottom.tutorial.TutorialFuturesChartDialog
import com.valdanix.meet.textview.MeetTextView
import java.util.ArrayList

class FuturesDialogDelegate(
    dialog: AppCompatDialog,
    futuresDelegateContext: Context,
    priceAlertDrawEnable: Boolean,
    positionIsOpen: Boolean,
    historyOrderIsOpen: Boolean,
    openOrderIsOpen: Boolean,
    val futuresChartDialogListener: FuturesKLineSettingListener
) :
    BaseChartDialogDelegate(
        dialog,
        futuresDelegateContext,
        priceAlertDrawEnable,
        object : BaseChartDialogDelegateListener {
            /**
             * The value is read from the listener on every access rather than stored, so the base
             * class always sees the host's current theme.
             */
            override val currentDialogThemeIsLight: Boolean get() =
                futuresChartDialogListener.getCurrentThemeIsLight()

            override fun onThemeChange(theme: BaseKChartActivity.ThemeType) {
                futuresChartDialogListener.onThemeChange(theme)
            }

            override fun onPriceAlertChange(enable: Boolean) {
                futuresChartDialogListener.onPriceAlertChange(enable)
            }
        }
    ) {
    // These stay null until getSpotCustomLayout binds them, so an update before that hands
    // changeUI null views.
    private var tvPositionOrderSettingFlag: MeetTextView? = null
    private var tvHistoryOrderSettingFlag: MeetTextView? = null
    private var tvOpenOrderSettingFlag: MeetTextView? = null

    // These are public and mutable, but assigning one does not redraw anything; its view changes
    // only when the matching update method or reloadTheme runs.
    var positionIsOpen = positionIsOpen
    var historyOrderIsOpen = historyOrderIsOpen
    var openOrderIsOpen = openOrderIsOpen
    val futuresDelegateContext = futuresDelegateContext

    // Builds a new list on each call, in display order: position cost, open orders, then order
    // history. Each entry pairs a title and a description string with a callback that picks an
    // image for the light or dark theme.
    override fun getDescriptionList(): List<KChartSettingData> {
        val kChartSettingDataList = ArrayList<KChartSettingData>()

        kChartSettingDataList.add(
            KChartSettingData(
                futuresDelegateContext.getString(R.string.key_k_line_info_position_cost),
                futuresDelegateContext.getString(R.string.key_k_line_info_show_open_price_value_floating),
                object : KChartSettingData.IKChartSettingDescriptionRes {
                    override fun getShowRes(isLight: Boolean): Int {
                        return if (isLight) R.mipmap.bg_kline_chart_position_light else R.mipmap.bg_kline_chart_position_dark
                    }
                }
            )
        )
        kChartSettingDataList.add(
            KChartSettingData(
                futuresDelegateContext.getString(R.string.key_spot_open_orders),
                futuresDelegateContext.getString(R.string.key_k_line_info_show_limit_orders_profit_stop_loss_orders_planned_orders),
                object : KChartSettingData.IKChartSettingDescriptionRes {
                    override fun getShowRes(isLight: Boolean): Int {
                        return if (isLight) R.mipmap.bg_kline_chart_open_light else R.mipmap.bg_kline_chart_open_dark
                    }
                }
            )
        )
        kChartSettingDataList.add(
            KChartSettingData(
                futuresDelegateContext.getString(R.string.key_spot_order_history),
                futuresDelegateContext.getString(R.string.key_k_line_info_show_historical_filled_orders_information_1),
                object : KChartSettingData.IKChartSettingDescriptionRes {
                    // History uses one image for both themes, so isLight is ignored.
                    override fun getShowRes(isLight: Boolean): Int {
                        return R.mipmap.bg_kline_chart_history
                    }
                }
            )
        )
        return kChartSettingDataList
    }

    override fun getTutorialDialog(listener: ThemeListener): TutorialChartDialog {
        return TutorialFuturesChartDialog(futuresDelegateContext, listener)
    }

    override fun getSpotCustomLayout(layout: Int): View {
        // The layout is inflated with no parent, so the returned view is unattached and the caller
        // must place it.
        val customLayoutView = LayoutInflater.from(futuresDelegateContext).inflate(layout, null)

        // One listener serves all three toggles and dispatches on view id. Each branch flips its
        // flag, redraws that view and then reports the new value. For example, if positionIsOpen
        // is true, a tap makes it false, redraws the position view and sends
        // onPositionChange(false).
        val onClickListener = View.OnClickListener { view ->

            when (view?.id) {
                R.id.tv_position_order -> {
                    positionIsOpen = !positionIsOpen
                    updatePositionCostUI()
                    futuresChartDialogListener.onPositionChange(positionIsOpen)
                }

                R.id.tv_history_order -> {
                    historyOrderIsOpen = !historyOrderIsOpen
                    updateOrderHistoryUI()
                    futuresChartDialogListener.onHistoryChange(historyOrderIsOpen)
                }

                R.id.tv_open_order -> {
                    openOrderIsOpen = !openOrderIsOpen
                    updateOpenOrderUI()
                    futuresChartDialogListener.onOpenChange(openOrderIsOpen)
                }
            }
        }


        // The views are looked up before the listeners are attached. If an id is missing from the
        // inflated layout, its field stays null and that toggle gets no listener.
        tvOpenOrderSettingFlag = customLayoutView.findViewById(R.id.tv_open_order)
        tvHistoryOrderSettingFlag = customLayoutView.findViewById(R.id.tv_history_order)
        tvPositionOrderSettingFlag = customLayoutView.findViewById(R.id.tv_position_order)
        tvPositionOrderSettingFlag?.setOnClickListener(onClickListener)
        tvHistoryOrderSettingFlag?.setOnClickListener(onClickListener)
        tvOpenOrderSettingFlag?.setOnClickListener(onClickListener)
        return customLayoutView
    }

    override fun reloadTheme(light: Boolean) {
        // Base theme handling runs first; then each toggle is redrawn so it matches both the new
        // theme and its current flag.
        super.reloadTheme(light)
        updatePositionCostUI()
        updateOpenOrderUI()
        updateOrderHistoryUI()
    }

    private fun updatePositionCostUI() {
        changeUI(
            positionIsOpen,
            tvPositionOrderSettingFlag,
            tvPositionOrderSettingFlag
        )
    }

    private fun updateOpenOrderUI() {
        changeUI(
            openOrderIsOpen,
            tvOpenOrderSettingFlag,
            tvOpenOrderSettingFlag
        )
    }

    private fun updateOrderHistoryUI() {
        changeUI(
            historyOrderIsOpen,
            tvHistoryOrderSettingFlag,
            tvHistoryOrderSettingFlag
        )
    }


}
