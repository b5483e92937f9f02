/*
 * Shows the paged capital-flow history in a filterable list, turning CapitalFlowData rows into
 * text through an anonymous listener passed to CapitalFlowAdapter. currentStatus is the single
 * filter state: the type dialog writes it, the header label shows it, and CapitalFlowPresenter
 * reads it through getCurrentType when it builds request parameters. Picking a type updates the
 * label first and then refreshes the list.
 */
package com.dravera.ex.deal.history.asset_record.capitalflow_transfer.capital

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.base.list.fragment.BaseFilterListFragment
import com.dravera.ex.deal.history.asset_record.capitalflow_transfer.CapitalFlowAdapter
import com.dravera.ex.widget.dialog.bottom.custom.select.SpotCapitalFlowTypeDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.StringUtil

@CreatePresenter(CapitalFlowPresenter::class)
class CapitalFlowFragment :
  BaseFilterListFragment<ICapitalFlowView, CapitalFlowPresenter, CapitalFlowData, CapitalFlowAdapter.ViewHolder, CapitalFlowAdapter<CapitalFlowData>, NewBaseListFragment.FragmentListener>(),
  ICapitalFlowView {
  private var selectFilterPopup: SpotCapitalFlowTypeDialog? = null
  /**
   * It starts as All, so the first load requests type code 0.
   */
  private var currentStatus: CapitalFlowType = CapitalFlowType.All

  override fun getListAdapter(): CapitalFlowAdapter<CapitalFlowData> {
    val itemListener = object : CapitalFlowAdapter.CapitalFlowListener<CapitalFlowData> {
      override fun nameStr(data: CapitalFlowData): String {
        return data.asset
      }

      override fun statusStr(data: CapitalFlowData): String {
        // An unknown type code falls back to the All label through findStatus.
        return CapitalFlowType.INSTANCE.findStatus(data.type).showName(requireContext())
      }

      override fun date(data: CapitalFlowData): Long  = data.date

      override fun amountStr(data: CapitalFlowData): String {
        return StringUtil.getInstance()
          .preStatisc(data.amount.toDouble(), data.precision)
      }
    }
    return CapitalFlowAdapter(
      requireContext(),
      getListBaseData(),
      App.getApp().isLight,
      itemListener
    )
  }

  /**
   * The dialog is built on the first click and reused afterwards, so its initial selection is
   * seeded from currentStatus only once.
   */
  override fun getSymbolClick(): View.OnClickListener = View.OnClickListener {
    if (selectFilterPopup == null) {
      val listener = object : BaseCustomSelectBottomDialog.SelectListener<CapitalFlowType> {
          override fun onSelected(data: CapitalFlowType) {
              // currentStatus must change before the refresh, or getOtherParams would still send
              // the old type.
              currentStatus = data
              updateStatusUI()
              onRefreshLayoutRefresh()
          }

          override fun showToast(msg: String) {
              showFailToastMsg(msg)
          }
      }
        selectFilterPopup = SpotCapitalFlowTypeDialog(requireContext(),listener)
        selectFilterPopup?.changeSelect(currentStatus)
    }
    selectFilterPopup?.show()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, capitalSavedInstanceState: Bundle?): View? {
    val rootView = super.onCreateView(inflater, container, capitalSavedInstanceState)
    // The label is set once the base view exists, so it shows the current type when the screen
    // first appears.
    updateStatusUI()
    return rootView
  }

  private fun updateStatusUI() {
    changeSymbolText(StringUtil.getInstance().plus(getString(R.string.key_common_type), ": ", currentStatus.showName(requireContext())))
  }

  override fun getCurrentType(): CapitalFlowType = currentStatus
}
