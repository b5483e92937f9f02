/*
 * Shows the buy-crypto order history as a filterable list, with two bottom-sheet dialogs for
 * picking a fiat and an order status. A selection in either dialog is stored in a field, rewrites
 * the matching header text and refreshes the list. The presenter reads those fields back through
 * getCurrentCrypto and getCurrentStatus when it builds each request. onCreateView seeds the fiat
 * list with an empty-code entry meaning all fiats, builds both dialogs and then asks the presenter
 * for fiats, which arrive later through onConfigList. Tapping a row opens the detail screen for
 * that record.
 */
package com.dravera.ex.home.buycrypto.record

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.base.list.fragment.BaseFilterListFragment
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.CommonAdapter
import com.dravera.ex.home.buycrypto.FaitCoinData
import com.dravera.ex.widget.dialog.bottom.custom.select.ChangeBuyCryptoFaitBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.ThirdBuyCryptoFaitStatusDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.StringUtil

/**
 * Buy crypto history
 */
@CreatePresenter(value = RecordFragmentPresenter::class)
class BuyCryptoRecordFragment :
    BaseFilterListFragment<IRecordView, RecordFragmentPresenter, RecordData, CommonAdapter.ViewHolder, BuyCryptoRecordAdapter, NewBaseListFragment.FragmentListener>(),
    IRecordView {
    private val cryptoList = mutableListOf<FaitCoinData>()
    /**
     * An empty fiat_code stands for all fiats: updateSymbolUI shows the all label for it, and the
     * presenter sends no fiat parameter.
     */
    private var currentFaitCoinData: FaitCoinData = FaitCoinData("", "", mutableListOf())
    private var chooseFaitDialog: ChangeBuyCryptoFaitBottomDialog? = null
    private var changeStatusType: ThirdBuyCryptoFaitStatusDialog? = null
    private var currentStatusData = RecordData.BuyStatus.All

    override fun getListAdapter() =
        BuyCryptoRecordAdapter(requireContext(), listBaseData, App.getApp().isLight)

    override fun getSymbolClick() = View.OnClickListener { _ -> chooseFaitDialog?.show() }

    override fun getSecondTypeClick() = View.OnClickListener { _ -> changeStatusType?.show() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This must run before addAllList and the cryptoList[0] lookup below, so the list is never
        // empty when it is indexed.
        cryptoList.add(currentFaitCoinData)
        val view = super.onCreateView(inflater, container, savedInstanceState)
        changeStatusType =
            ThirdBuyCryptoFaitStatusDialog(requireContext(), object : BaseCustomSelectBottomDialog.SelectListener<RecordData.BuyStatus> {
                override fun onSelected(data: RecordData.BuyStatus) {
                    currentStatusData = data
                    updateStatusUI()
                    onRefreshLayoutRefresh()
                }

                override fun showToast(msg: String) {
                    showFailToastMsg(msg)
                }
            })
        // Marks the stored status as selected in the dialog, which is All on first creation.
        changeStatusType?.changeSelect(currentStatusData)
        chooseFaitDialog = ChangeBuyCryptoFaitBottomDialog(requireContext(), object : BaseCustomSelectBottomDialog.SelectListener<FaitCoinData> {
            override fun showToast(msg: String) {
                showFailToastMsg(msg)
            }

            override fun onSelected(data: FaitCoinData) {
                currentFaitCoinData = data
                updateSymbolUI()
                onRefreshLayoutRefresh()
            }
        })
        chooseFaitDialog?.addAllList(cryptoList)
        // preselect the first entry, the empty one that stands for all fiats
        chooseFaitDialog?.changePreviewSelect(cryptoList[0])
        // Sets both header texts from the initial selections so they show before either dialog is
        // used.
        updateSymbolUI()
        updateStatusUI()
        // request fiat list
        mvpPresenter?.requestCoins()
        return view
    }

    private fun updateSymbolUI() {
        // For example, an empty code gives "<crypto label>: <all label>", while a code such as
        // "USD" is shown as-is after the label.
        if (TextUtils.isEmpty(currentFaitCoinData.fiat_code))
            changeSymbolText(StringUtil.instance.plus(getString(R.string.key_assets_add_withdraw_address_crypto), ": ", getString(R.string.key_common_all)))
        else
            changeSymbolText(StringUtil.instance.plus(getString(R.string.key_assets_add_withdraw_address_crypto), ": ", currentFaitCoinData.fiat_code))
    }

    private fun updateStatusUI() {
        // All uses the generic all string, and every other status shows its own showRes label.
        changeSecondText(
            StringUtil.instance.plus(getString(R.string.key_common_status), ": ", getString(if (currentStatusData == RecordData.BuyStatus.All) R.string.key_common_all
            else currentStatusData.showRes))
        )
    }

    override fun onConfigList(list: List<FaitCoinData>) {
        // Fetched fiats are appended after the placeholder, and the whole list, placeholder
        // included, is handed to the dialog.
        cryptoList.addAll(list)
        chooseFaitDialog?.addAllList(cryptoList)
    }

    /**
     * The presenter reads this on every list request to decide whether to add the fiat parameter.
     */
    override fun getCurrentCrypto() = currentFaitCoinData

    /**
     * The presenter reads this on every list request to decide whether to add the status
     * parameter.
     */
    override fun getCurrentStatus() = currentStatusData

    override fun onDestroyView() {
        changeStatusType?.let {
            if (it.isShowing)
                it.dismiss()
        }
        super.onDestroyView()
    }

    override fun onItemClick(data: RecordData, pos: Int) {
        // Keeps the base class's click handling, then opens the detail screen with the tapped
        // record.
        super.onItemClick(data, pos)
        BuyCryptoDetailActivity.open(this, data)
    }
}
