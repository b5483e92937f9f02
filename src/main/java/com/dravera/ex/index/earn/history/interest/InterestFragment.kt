/*
 * Shows the interest history list with an asset filter. When the view is created, it builds the
 * choices from the sorted asset list with an empty entry first, which stands for all assets, and
 * labels the filter as all. Tapping the symbol opens a bottom dialog that is created on the first
 * tap. Choosing an entry relabels the filter and refreshes the list. The presenter reads the
 * choice back through getCurrentAsset while building request parameters, so that refresh queries
 * with the new filter.
 */
package com.dravera.ex.index.earn.history.interest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.base.list.fragment.BaseFilterListFragment
import com.dravera.ex.index.earn.history.base.HistoryBaseAdapter
import com.dravera.ex.tools.utils.IntroMap
import com.dravera.ex.widget.dialog.bottom.custom.select.ChangeEarnCryptoSelectBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.ice.work.lib.base.CreatePresenter

@CreatePresenter(InterestPresenter::class)
class InterestFragment :
    BaseFilterListFragment<IInterestView, InterestPresenter, InterestData, HistoryBaseAdapter.ViewHolder, HistoryBaseAdapter<InterestData>, NewBaseListFragment.FragmentListener>(),
    IInterestView {
    /**
     * The adapter gets listBaseData itself instead of a copy, so it renders whatever that list
     * holds.
     */
    override fun getListAdapter(): InterestAdapter {
        return InterestAdapter(
            requireContext(),
            App.getApp().getIsLight(), listBaseData
        )
    }


    private val allEarnProductName: ArrayList<String> = ArrayList()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val allAssets = IntroMap.getSpotAllAssets3()
        allAssets.sort()
        // This empty entry means no filter: it is labelled as all, and it makes the presenter
        // leave out the asset parameter.
        allEarnProductName.add("")
        allEarnProductName.addAll(allAssets)
        val allText = getString(R.string.key_common_all)
        changeSymbolText(allText)
        return view
    }


    override fun getSymbolClick(): View.OnClickListener {
        return View.OnClickListener { showChangeDialog() }
    }


    private var dialog: ChangeEarnCryptoSelectBottomDialog? = null
    /**
     * The dialog is built and filled only once and then reused, so its selection persists between
     * openings, and changes to allEarnProductName after the first tap do not reach it. It starts
     * with the first (empty) entry selected.
     */
    private fun showChangeDialog() {

        if (dialog == null) {
            dialog = ChangeEarnCryptoSelectBottomDialog(requireContext(), object : BaseCustomSelectBottomDialog.SelectListener<String> {
                override fun showToast(msg: String) {
                    showFailToastMsg(msg)
                }
               override fun onSelected(data: String) {
                    changeSymbolText(if (data == "") getString(R.string.key_common_all) else data)
                    onRefreshLayoutRefresh()
                }
            })
            dialog!!.addAllList(allEarnProductName)
            if (allEarnProductName.isNotEmpty()) {
                dialog!!.changeCurrentSelect(allEarnProductName[0])
                dialog!!.changePreviewSelect(allEarnProductName[0])
            }
        }

        dialog!!.show()
    }

    /**
     * Before the dialog is first opened there is no selection, so this returns an empty string and
     * requests go out without an asset filter.
     */
    override fun getCurrentAsset(): String {
        return dialog?.getCurrentSelectNetwork() ?: ""
    }
}
