/*
 * Shows a paged list of futures capital-flow records that the user can narrow by flow type and by
 * date range. Two bottom dialogs are created on first click and then reused. Each pick writes
 * openOrderType or filterDate and then calls onRefreshLayoutRefresh, so the list reloads. The
 * presenter reads these two fields back through getCurrentRequestType and getFilterData when it
 * builds the request, which is why each listener sets the state before it refreshes.
 */
package com.dravera.ex.newfutures.record.capital

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.newfutures.record.base.FuturesRecordBaseFragment
import com.dravera.ex.widget.dialog.bottom.custom.OrderRecordFilterBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesCapitalFlowTypeDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.ice.work.lib.base.CreatePresenter
import java.util.Date

@CreatePresenter(FuturesCapitalFlowPresenter::class)
class FuturesCapitalFlowFragment : FuturesRecordBaseFragment<IFuturesCapitalFlowView, FuturesCapitalFlowPresenter
        , CapitalData, NewFuturesCapitalFlowAdapter.ViewHolder, NewFuturesCapitalFlowAdapter>(),
    IFuturesCapitalFlowView {

    // Both dialogs stay null until their first click and are then reused, so a reopened dialog
    // keeps its earlier selection.
    private var changeOrderTypeDialog: FuturesCapitalFlowTypeDialog? = null
    private var futuresHistoryOrderFilterDialog: OrderRecordFilterBottomDialog? = null

    // Starts as NONE, whose label is shown when the view is created; filterDate below stays null
    // until a date range is picked, so the first load sends no time range.
    private var openOrderType: CapitalType = CapitalType.NONE

    /** 时间戳 */
    private var filterDate: Pair<Long?, Long?>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val createView = super.onCreateView(inflater, container, savedInstanceState)
        // Runs after super.onCreateView so the label is set once the base layout exists.
        uoDateTypeUI()
        return createView
    }

    private fun uoDateTypeUI() {
        changeSecondText(getString(openOrderType.showStr))
    }

    override fun onDestroy() {
        // The type dialog is dismissed before the base teardown runs.
        dismissDialog(changeOrderTypeDialog)
        super.onDestroy()
    }

    override fun getFilterClick(): View.OnClickListener {
        return View.OnClickListener {
            // The dialog is built only once, seeded from filterDate; later clicks just show the
            // same instance.
            if (futuresHistoryOrderFilterDialog == null) {
                // A null first or second timestamp leaves that end of the picker unset.
                val startDate =
                    filterDate?.first?.let { DateEntity.target(Date(it)) }
                val endDate =
                    filterDate?.second?.let { DateEntity.target(Date(it)) }
                futuresHistoryOrderFilterDialog = OrderRecordFilterBottomDialog(
                    requireContext(),
                    startDate,
                    endDate,
                    false
                )
                futuresHistoryOrderFilterDialog!!.setPickListener(object :
                    OrderRecordFilterBottomDialog.PickDataListener {
                    override fun onPick(
                        startDate: DateEntity,
                        endDate: DateEntity,
                        selectHideCanceledOrder: Boolean
                    ) {
                        // The start comes straight from the dialog helper, but the end arrives as
                        // a string and becomes a Long only when it is non-empty. For example, an
                        // empty end gives filterDate = (start, null).
                        val timeStamp1 = OrderRecordFilterBottomDialog
                            .getTimeStamp(startDate, false)
                        val timeStamp2 = OrderRecordFilterBottomDialog
                            .getEndTimeStamp(endDate, false)
                        filterDate = timeStamp1 to
                                if (!timeStamp2.isNullOrEmpty()) {
                                    timeStamp2.toLong()
                                } else null
                        // The refresh runs after filterDate is assigned, so the presenter reads
                        // the new range.
                        onRefreshLayoutRefresh()
                    }

                    override fun showToastError() {
                        showFailToastMsg(getString(R.string.error))
                    }
                })
            }

            futuresHistoryOrderFilterDialog?.show()
        }
    }

    override fun getSecondTypeClick(): View.OnClickListener {
        return View.OnClickListener {
            // The current type is preselected so the dialog opens on the active choice.
            if (changeOrderTypeDialog == null) {
                changeOrderTypeDialog = FuturesCapitalFlowTypeDialog(requireContext(),
                    object : BaseCustomSelectBottomDialog.SelectListener<CapitalType> {
                        override fun onSelected(data: CapitalType) {
                            openOrderType = data as CapitalType
                            // The label is updated before the reload so the header matches the
                            // request being sent.
                            uoDateTypeUI()
                            onRefreshLayoutRefresh()
                        }

                        override fun showToast(msg: String) {
                            this@FuturesCapitalFlowFragment.showFailToastMsg(msg)
                        }
                    })
                changeOrderTypeDialog?.changeSelect(openOrderType)
            }

            changeOrderTypeDialog?.show()
        }
    }

    override fun getListAdapter(): NewFuturesCapitalFlowAdapter {
        // The theme flag is read once here, and the adapter wraps the base class's shared
        // listBaseData.
        return NewFuturesCapitalFlowAdapter(
            requireContext(), App.getApp().isLight,
            listBaseData as List<CapitalData>
        )
    }

    // The presenter reads this value for the "type" request parameter.
    override fun getCurrentRequestType(): CapitalType {
        return openOrderType
    }

    // The presenter reads this pair for start_time and end_time; null means no range was picked.
    override fun getFilterData(): Pair<Long?, Long?>? {
        return filterDate
    }
}
