/*
 * Base screen for a filterable list of deposit or withdrawal records that lets the user narrow the
 * list to one spot asset. It builds a SpotDepositAdapter whose row text comes from abstract
 * per-item hooks that subclasses implement. The chosen asset lives in currentData, and the
 * presenter reads it through currentSymbol when it builds request parameters. Picking an asset in
 * the bottom dialog updates the label and then triggers a refresh, so the next request carries the
 * new filter.
 */
package com.dravera.ex.deal.history.asset_record.deposit_withdrawal.asset

import android.content.Context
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
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.DepositWithdrawalStatus
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.withdrawal.IDepositAndWithdraw
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.utils.IntroMap
import com.dravera.ex.widget.dialog.bottom.custom.select.ChangeAssetSelectBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.ice.work.lib.utils.DateUtil
import com.valdanix.meet.util.StringUtil
import java.text.SimpleDateFormat
import java.util.Date

abstract class AssetRecordFragment<V : IAssetView<T>, P : AssetRecordPresenter<T, V>, T : IDepositAndWithdraw> :
    BaseFilterListFragment<V, P, T, CommonAdapter.ViewHolder, SpotDepositAdapter<T>, NewBaseListFragment.FragmentListener>(),
    IAssetView<T> {
    /**
     * Created on the first call to showChangeAssetDialog and reused on every later call.
     */
    var spotCoinDialog: ChangeAssetSelectBottomDialog? = null
    /**
     * Holds the initial entry first, followed by the assets from IntroMap.getSpotAllAssets(), and
     * is handed to the dialog as its choices.
     */
    private val selectAssetList = mutableListOf<NewAssetData>()
    private var currentData: NewAssetData? = null      // null: 全部

    /**
     * Binds the adapter to listBaseData and routes each row's name, amount, date and subtitle
     * through the abstract hooks, while the status comes straight from the record's
     * currentWithDrawStatus.
     */
    override fun getListAdapter(): SpotDepositAdapter<T> {
        return SpotDepositAdapter(requireContext(), App.getApp().isLight, listBaseData,
            object : SpotDepositAdapter.RechargeDepositListener<T> {
                override fun getName(data: T): String {
                    return getItemName(data)
                }

                override fun getAmount(data: T): String {
                    return getItemAmount(data)
                }

                override fun getDate(data: T): String {
                    val sdf: SimpleDateFormat =
                        DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02)
                    // getItemDate is read as seconds, so a value of 90 becomes 90000 milliseconds
                    // before the pattern formats it.
                    val date = Date(getItemDate(data) * 1000)
                    return sdf.format(date)
                }

                override fun getStatus(data: T): DepositWithdrawalStatus {
                    return data.currentWithDrawStatus
                }

                override fun getSubName(data: T): String {
                    return getItemSubName(data)
                }
            })

    }

    /**
     * Tapping the symbol area opens the asset picker.
     */
    override fun getSymbolClick(): View.OnClickListener? {
        return View.OnClickListener { showChangeAssetDialog() }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Assigns the initial selection here so currentSymbol is non-null before any refresh reads
        // it; the same object heads the dialog list so the user can pick it again.
        currentData = NewAssetData(
            "",
            "",
            "",
            0,
            "",
            "",
            "",
            -1,
            -1,
            "",
            "",
            "",
            mutableListOf(),
            0,
            "0",
            "0",
            null,
            null
        )
        selectAssetList.add(currentData!!)
        updateSymbolUI()
        selectAssetList.addAll(IntroMap.getSpotAllAssets())
        return view
    }

    /**
     * Subclasses supply the row name, signed amount, date in seconds and subtitle for each record.
     */
    abstract fun getItemName(data: T): String
    abstract fun getItemAmount(data: T): String
    abstract fun getItemDate(data: T): Long
    abstract fun getItemSubName(data: T): String

    fun showChangeAssetDialog() {
        if (spotCoinDialog == null) {
            spotCoinDialog = ChangeAssetSelectBottomDialog(requireContext(), object :
                BaseCustomSelectBottomDialog.SelectListener<NewAssetData> {
                override fun showToast(msg: String) {
                    showFailToastMsg(msg)
                }

                override fun onSelected(data: NewAssetData) {
                    currentData = data
                    updateSymbolUI()
                    spotCoinDialog?.dismiss()
                    // The refresh runs after currentData changes, so the presenter's
                    // getOtherParams picks up the new asset.
                    onRefreshLayoutRefresh()
                }
            }).apply {
                addAllList(selectAssetList)
                // The list and the preselected entry are passed only when the dialog is first
                // built, and currentData!! requires that onCreateView has already run.
                changePreviewSelect(currentData!!)
            }
        }
        spotCoinDialog?.show()
    }

    private fun updateSymbolUI() {
        // Builds the crypto label, a colon and either the asset code or the "all" string when
        // there is no entry or its code is empty; an entry with asset_code "BTC" gives the label
        // followed by ": BTC".
        changeSymbolText(StringUtil.instance.plus(
            getString(R.string.key_assets_add_withdraw_address_crypto),
            ": ",
            if (currentData == null || TextUtils.isEmpty(currentData?.asset_code)) {
                getString(R.string.key_common_all)
            } else {
                currentData?.asset_code ?: ""
            }
        ))
    }

    /**
     * Because of the !!, reading this before onCreateView has assigned currentData throws a
     * NullPointerException.
     */
    override val currentSymbol: NewAssetData
        get() = currentData!!
}
