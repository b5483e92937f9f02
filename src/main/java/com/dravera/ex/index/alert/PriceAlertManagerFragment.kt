/*
 * Hosts a list of price alerts, where each PriceAlertData row groups PriceAlertItemData children.
 * Arguments read in onCreateView set the spot flag, theme and coin, and getListAdapter uses the
 * spot flag and theme. Adapter callbacks update rows locally and pass status changes, detail opens
 * and select-all checks to the host's PriceAlertManagerListener. The host also owns edit mode.
 * Selection lives in each child's isSelect flag, which getAllChildIsSelect, getAllChildSelected
 * and onSelectAllClick read or write.
 */
package com.dravera.ex.index.alert

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dravera.ex.App
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.klinelib.entity.PriceAlertItemData
import com.ice.work.lib.base.CreatePresenter

@CreatePresenter(PriceAlertManagerPresenter::class)
class PriceAlertManagerFragment :
    NewBaseListFragment<IPriceAlertManagerView, PriceAlertManagerPresenter, PriceAlertData, PriceAlertAdapter.ViewHolder, PriceAlertAdapter, NewBaseListFragment.FragmentListener>(),
    IPriceAlertManagerView {
    /**
     * Set through setPriceAlertListener; every callback that uses it is skipped while it is null.
     */
    private var priceAlertManagerListener: PriceAlertManagerListener? = null

    private var localTypeIsSpot: Boolean = false
    private var localCoinData: IMarketData? = null
    /**
     * App-wide theme taken at construction; used as the fallback when the THEME_LIGHT argument is
     * absent.
     */
    private var localThemeIsLight: Boolean? = App.getApp().isLight

    /**
     * Refresh and load-more are both turned off, so the list shows only what listBaseData already
     * holds.
     */
    override fun canRefreshAndLoadMore(refresh: Boolean): Boolean = false

    fun setPriceAlertListener(listener: PriceAlertManagerListener) {
        this.priceAlertManagerListener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The spot flag defaults to false when there are no arguments or the key is missing.
        localTypeIsSpot = arguments?.getBoolean(FRAGMENT_TYPE) ?: false
        localThemeIsLight = arguments?.getBoolean(THEME_LIGHT, localThemeIsLight!!)
        localCoinData = arguments?.getSerializable(COIN_SYMBOL) as IMarketData?
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun getListAdapter(): PriceAlertAdapter? =
        this.let { it: PriceAlertManagerFragment ->
            PriceAlertAdapter(
                it.requireContext(),
                localThemeIsLight!!,
                localTypeIsSpot,
                listBaseData,
                object : PriceAlertAdapter.PriceAlertAdapterListener {
                    // Asks the host to flip the status: an open alert sends 2 and a closed one
                    // sends 1.
                    override fun change(data: PriceAlertItemData) {
                        priceAlertManagerListener?.needChangeStatus(
                            data.id,
                            if (data.statusIsOpen) 2 else 1
                        )
                    }

                    // Edit mode belongs to the host; with no listener the list acts as if not
                    // editing.
                    override fun isEdit(): Boolean = priceAlertManagerListener?.getCurIsEdit() ?: false

                    override fun onItemEditChange(data: PriceAlertItemData) {
                        // Redraws the parent row that holds the changed child, since the parent
                        // shows its children's selection, then lets the host recheck its
                        // select-all state.
                        findItemByChildId(data.id)?.let {
                            adapter?.notifyItemChanged(it.first)
                        }
                        priceAlertManagerListener?.checkoutSelectAll()
                    }

                    override fun onItemDetailChange(data: PriceAlertItemData) {
                        priceAlertManagerListener?.onItemDetail(data)
                    }

                    override fun onParentSelectAllChange(position: Int) {
                        adapter?.notifyItemChanged(position)
                        priceAlertManagerListener?.checkoutSelectAll()
                    }
                })
        }

    /**
     * An empty list counts as fully selected, so onSelectAllClick on an empty list takes the
     * deselect branch.
     */
    fun getAllChildIsSelect(): Boolean {
        if (listBaseData.isEmpty())
            return true
        for (data: PriceAlertData in listBaseData) {
            if (!data.childAllIsSelect())
                return false
        }
        return true
    }

    /**
     * Collects selected children from all parents, keeping parent order and then child order.
     */
    fun getAllChildSelected(): MutableList<PriceAlertItemData> {
        val mutableList: MutableList<PriceAlertItemData> = mutableListOf()
        for (data: PriceAlertData in listBaseData) {
            mutableList.addAll(data.list.filter {
                it.isSelect
            }.toMutableList())
        }
        return mutableList
    }

    /**
     * Linear scan that returns the first parent containing the child id, paired with that parent's
     * index in listBaseData, which is then used as the adapter position.
     */
    private fun findItemByChildId(childId: Int): Pair<Int, PriceAlertData>? {
        for (pair: IndexedValue<PriceAlertData> in listBaseData.withIndex()) {
            pair.value.list.forEach {
                if (it.id == childId)
                    return Pair(pair.index, pair.value)
            }
        }
        return null
    }

    fun onSelectAllClick() {
        // Toggle: if any child is unselected, select every child; otherwise clear all. Example: 3
        // children with 2 selected gives all 3 selected.
        val targetSelect: Boolean = !getAllChildIsSelect()
        if (targetSelect) {
            for (parent: PriceAlertData in listBaseData) {
                for (child: PriceAlertItemData in parent.list)
                    child.isSelect = true
            }
        } else {
            for (parent: PriceAlertData in listBaseData) {
                for (child: PriceAlertItemData in parent.list)
                    child.isSelect = false
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Implemented by the host so the fragment can report item actions and read edit mode.
     */
    interface PriceAlertManagerListener {
        fun onItemDetail(data: PriceAlertItemData)

        fun needChangeStatus(id: Int, status: Int)

        fun checkoutSelectAll()

        fun getCurIsEdit(): Boolean
    }

    override fun isMvpEnabled(): Boolean = true

    /**
     * Argument keys read in onCreateView.
     */
    companion object {
        const val FRAGMENT_TYPE: String = "fragment_type"
        const val THEME_LIGHT: String = "theme_light"
        const val COIN_SYMBOL: String = "coin_symbol"
    }
}
