/*
 * Shows the spot withdrawal history list by filling in the row-formatting hooks of the shared
 * asset record list screen, and adds a status filter. The fragment keeps the selected status and
 * lets the user change it through a bottom dialog; each change updates the header label and
 * refreshes the list. On refresh, the presenter reads the status back through getWithStatus to
 * pick its request parameters, so the fragment holds the filter state and the presenter only reads
 * it. Tapping a row opens the detail screen for that record's id.
 */
package com.dravera.ex.deal.history.asset_record.deposit_withdrawal.withdrawal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dravera.ex.R
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.DepositWithdrawalStatus
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.asset.AssetRecordFragment
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.withdrawal.detail.WithdrawalDetailActivity
import com.dravera.ex.widget.dialog.bottom.custom.select.SpotWithdrawalTypeDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.StringUtil

@CreatePresenter(SpotWithdrawalHistoryPresenter::class)
class SpotWithdrawalHistoryFragment:AssetRecordFragment<ISpotWithdrawalHistoryView,SpotWithdrawalHistoryPresenter,WithdrawData>(),ISpotWithdrawalHistoryView {
    private var selectFilterPopup: SpotWithdrawalTypeDialog? = null
    /**
     * Selected filter; starts at All and changes only through the dialog callback.
     */
    private var currentStatus = DepositWithdrawalStatus.All
    override fun getItemName(data: WithdrawData): String {
        return data.asset
    }

    override fun getItemAmount(data: WithdrawData): String {
        // Turns the string amount into a Double, formats it with the record's precision and
        // prefixes a minus sign, so a withdrawal always shows as outgoing.
        return "-" + StringUtil.getInstance()
            .preStatisc(data.amount.toDouble(), data.precision)
    }

    override fun getItemDate(data: WithdrawData): Long {
        return data.date
    }

    override fun getItemSubName(data: WithdrawData): String {
        // The sub-name is "/" plus either the internal-transfer label or the on-chain label,
        // chosen by the record's currentIsInternal().
        return "/" + getString(if (data.currentIsInternal()) R.string.key_assets_internal else R.string.key_assets_on_chain)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Sets the status label on the view that super has just built, so the header shows the
        // initial All status.
        updateStatusUI()
        return view
    }

    override fun getSecondTypeClick(): View.OnClickListener? {
        return View.OnClickListener {
            // The dialog is built on the first tap and reused after that, so the selection made
            // inside it carries over between openings.
            if (selectFilterPopup == null) {
                selectFilterPopup = SpotWithdrawalTypeDialog(requireContext(),object : BaseCustomSelectBottomDialog.SelectListener<DepositWithdrawalStatus>{
                    override fun onSelected(data: DepositWithdrawalStatus) {
                        currentStatus = data
                        updateStatusUI()
                        // The refresh runs after currentStatus is set, so the presenter's
                        // getOtherParams reads the new value.
                        onRefreshLayoutRefresh()
                    }

                    override fun showToast(msg: String) {
                        showFailToastMsg(msg)
                    }

                })
                // Starts the new dialog on the current filter; later openings keep whatever the
                // dialog last selected.
                selectFilterPopup?.changeSelect(currentStatus)
            }
            selectFilterPopup?.show()
        }
    }

    /**
     * Builds the label as the status title, ": " and the localized name of currentStatus, for
     * example "Status: All".
     */
    fun updateStatusUI() {
        changeSecondText(
            StringUtil.getInstance().plus(
                getString(R.string.key_common_status),
                ": ",
                currentStatus.showName(requireContext())
            )
        )
    }

    override fun getWithStatus(): DepositWithdrawalStatus {
        return currentStatus
    }

    override fun onItemClick(data: WithdrawData, pos: Int) {
        // Only the record id is handed to the detail screen.
        WithdrawalDetailActivity.open(this,data.id)
    }
}
