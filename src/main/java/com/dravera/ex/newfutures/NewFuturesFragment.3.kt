package com.dravera.ex.newfutures

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dravera.ex.R
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.newfutures.list.openorders.OpenOrderType
import com.dravera.ex.newfutures.list.openorders.OpenOrdersListFragment
import com.dravera.ex.newfutures.list.positions.PositionsFragment
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeOpenOrderType
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.StringUtil
import java.util.concurrent.ConcurrentHashMap

@CreatePresenter(NewFuturesPresenter::class)
class NewFuturesFragment :
    BaseTradeFragment<FuturesDataWrapper, INewFuturesView, NewFuturesPresenter>(), INewFuturesView {
    private var positionFragment: PositionsFragment? = null
    private var openOrderFragment: OpenOrdersListFragment? = null

    /**
     * Holds one count per order type. Missing keys are read as zero.
     */
    private val openOrderTypeCount: MutableMap<OpenOrderType, Int> = HashMap()

    private var tvCancelAll: TextView? = null
    private var ivHideStatus: ImageView? = null
    private var llHideOtherPairs: LinearLayout? = null

    private var fixHideOtherPairsView: View? = null

    //hide other pair
    private var isHideOther = false
    private var closeOrderDialog: BicDialog? = null
    private var selectOpenOrdersType: FuturesChangeOpenOrderType? = null

    val REQUEST_CODE_TRANSFER: Int
    val REQUEST_CODE_CALCULATOR: Int

    private var tabTitles: List<String> = emptyList()

    val allFuturesList: ConcurrentHashMap<String, FuturesDataWrapper> = ConcurrentHashMap()


    var currentFuturesData: FuturesDataWrapper? = null


    private var currentPosition = 0

    override fun getFixTitleOtherView(): View {
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.layout_new_futures_trade_other_slide, null)
        ivHideStatus = view.findViewById(R.id.iv_hide_other_pairs_flag)
        llHideOtherPairs = view.findViewById(R.id.ll_hide_other_pairs)


        tvCancelAll = view.findViewById(R.id.tv_close)
        tvCancelAll?.setOnClickListener {
            showCloseDialog(currentPosition)
        }

        // Flipping the filter updates the checkbox and then reloads the bottom lists, so they
        // match the new setting.
        llHideOtherPairs?.setOnClickListener {
            isHideOther = !isHideOther
            updateHideOtherUI()
            updateBottomList()
        }

        // All three counts are set to zero so the open orders tab shows a zero count before any
        // data arrives.
        openOrderTypeCount[OpenOrderType.Limit] = 0
        openOrderTypeCount[OpenOrderType.TpOrSl] = 0
        openOrderTypeCount[OpenOrderType.Conditional] = 0
        updateOpenOrderCountUI()

        updatePositionCountUI(0)

        updateHideOtherUI()
        updateSlideUI()
        // The inflated view is kept so the same instance is returned and stays reachable after
        // inflation.
        fixHideOtherPairsView = view
        return fixHideOtherPairsView!!
    }


    // position 0 closes all positions, position 1 cancels the open orders
    private fun showCloseDialog(position: Int) {
        // The dialog and its listener are built once and reused. The listener reads isHideOther
        // and currentFuturesData only when confirm is tapped, so it always uses their current
        // values. Title and content are reset below on every show.
        if (closeOrderDialog == null) {
            closeOrderDialog = BicDialog(requireContext())
            closeOrderDialog?.apply {
                setDialogIconRes(R.mipmap.icon_dialog_cancel)
                setDialogContentGravity(Gravity.CENTER_HORIZONTAL)
                setListener(object : BaseBicDialog.BicDialogListener {
                    override fun onDialogCancel() {
                        dismissDialog(closeOrderDialog)
                    }

                    override fun onDialogConfirm(extra: Any?) {
                        when (extra) {
                            1 -> {
                                // With no current futures data the symbol is passed as an empty
                                // string.
                                openOrderFragment?.cancelAll(
                                    isHideOther,
                                    currentFuturesData?.coin?.symbol ?: ""
                                )
                            }

                            0 -> {
                                positionFragment?.cancelAll(
                                    isHideOther,
                                    currentFuturesData?.coin?.symbol ?: ""
                                )
                            }

                            else -> {}
                        }
                    }
                })
                setOperationStr(getString(R.string.key_common_cancel), getString(R.string.key_common_confirm))
            }
        }

        closeOrderDialog?.setDialogTitle(getCancelAllStr())

        closeOrderDialog?.setDialogContent(
            when (position) {
                0 -> getString(R.string.key_futures_position_close_all_alert)
                1 -> {
                    val openOrderType = openOrderFragment?.currentOrderType
                    // Only the All filter gets the cancel-everything text. A specific type names
                    // its own label, and a null type falls back to the error string.
                    if (openOrderType != null && openOrderType == OpenOrderType.All) {
                        getString(R.string.key_futures_important_cancel_all_orders)
                    } else {
                        getString(
                            R.string.key_futures_order_revoke_all_warning,
                            getString(openOrderType?.showLabText ?: R.string.error)
                        )
                    }
                }
                else -> getString(R.string.error)
            }
        )

        // The position is passed as the dialog extra, so onDialogConfirm receives 0 or 1 and picks
        // positions or open orders. Any other value does nothing on confirm.
        closeOrderDialog?.show(position)

    }


    private fun updateOpenOrderCountUI() {
        val limitNum = openOrderTypeCount[OpenOrderType.Limit] ?: 0
        val conditionalNum = openOrderTypeCount[OpenOrderType.TpOrSl] ?: 0
        val tpslNum = openOrderTypeCount[OpenOrderType.Conditional] ?: 0
        val pair = when (openOrderFragment?.currentOrderType) {
            OpenOrderType.Limit -> Pair(
                getString(OpenOrderType.Limit.showLabText),
                limitNum
            )
            OpenOrderType.TpOrSl -> Pair(
                getString(OpenOrderType.TpOrSl.showLabText),
                conditionalNum
            )
            OpenOrderType.Conditional -> Pair(
                getString(OpenOrderType.Conditional.showLabText),
                tpslNum
            )
            // With no filter selected, or with All, the tab shows the sum of all three counts.
            // tabTitles must hold at least two entries by then, or this index throws.
            OpenOrderType.All, null -> Pair(
                tabTitles[1],
                conditionalNum + limitNum + tpslNum
            )
        }

        // Tab text and the type selector must change on the main thread, because counts may come
        // from background callbacks. requireActivity throws if the fragment is detached.
        requireActivity().runOnUiThread {
            selectOpenOrdersType?.notifyDataSetChanged()
            changeTabLayoutText(
                1, pair.first + StringUtil.getInstance().addParenthesis(pair.second.toString())
            )
        }
    }

    /**
     * Tab 0 shows the positions count, for example "(3)" after the base title from tabTitles[0].
     */
    private fun updatePositionCountUI(size: Int) {
        requireActivity().runOnUiThread {
            changeTabLayoutText(
                0,
                tabTitles[0] + StringUtil.getInstance().addParenthesis(size.toString())
            )
        }
    }

    private fun updateHideOtherUI() {
        ivHideStatus?.setImageResource(
            if (isHideOther) R.mipmap.icon_checkbox_round_select
            else R.mipmap.icon_checkbox9_normal
        )
    }

}
