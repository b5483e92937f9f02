/*
 * Base fragment for spot trade record lists that lets the user pick a trading pair and an order
 * direction in bottom dialogs. It exposes those choices through getType and getCoinId, which
 * BaseSpotTradeRecordPresenter reads when it builds each request. When the view is created, it
 * seeds the pair list with an empty-symbol entry meaning all pairs, loads the spot pairs on a
 * thread pool, and writes both labels into the header. Each dialog is built on its first click and
 * then reused. A selection in either dialog updates state, redraws the label and then calls
 * onRefreshLayoutRefresh to reload from the first page.
 */
package com.dravera.ex.deal.record.base

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dravera.ex.R
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.base.list.fragment.BaseFilterListFragment
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.core.db.merge.SpotCoinManager
import com.dravera.ex.deal.record.SpotDirection
import com.dravera.ex.tools.bean.HomeCoin
import com.dravera.ex.widget.dialog.bottom.custom.select.SpotChangeOrderDirectionDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.SpotChangeSymbolSelectBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class BaseSpotTradeRecordFragment<T, V : IBaseSpotTradeRecordView<T>, P : BaseSpotTradeRecordPresenter<T, V>, VH : BaseViewHolder, ADAPTER : BaseRecyclerViewAdapter<T, VH>> :
    BaseFilterListFragment<V, P, T, VH, ADAPTER, NewBaseListFragment.FragmentListener>(),
    IBaseSpotTradeRecordView<T> {

    /**
     * The direction dialog is built on the first click and reused after that. Its preselected
     * value is set only when it is built.
     */
    private var selectFilterPopup: SpotChangeOrderDirectionDialog? = null

    /**
     * The pair dialog is filled from allSymbolList only once, when it is built, so pairs loaded
     * after that first click are not in it.
     */
    private var spotCoinDialog: SpotChangeSymbolSelectBottomDialog? = null

    //默认全币种 0
    private var currentData: HomeCoin? = null

    /**
     * This pool runs the pair query. onDestroy shuts it down and sets it to null, so a later
     * queryAllSymbol skips the load through the safe call.
     */
    private var queryAllSymbolExecutorService: ExecutorService? = Executors.newFixedThreadPool(5)
    /**
     * Index 0 holds the empty-symbol HomeCoin that the label and getCoinId treat as all pairs, and
     * the loaded spot pairs follow it.
     */
    private val allSymbolList = ArrayList<HomeCoin>()

    @JvmField
    var type = SpotDirection.All


    override fun getSymbolClick(): View.OnClickListener? =
        View.OnClickListener { onChangeSymbolClick() }

    /**
     * Opens the direction dialog. Picking a direction stores it, redraws the second label and
     * reloads the list.
     */
    override fun getSecondTypeClick(): View.OnClickListener? =
        View.OnClickListener {
            if (selectFilterPopup == null) {
                selectFilterPopup = SpotChangeOrderDirectionDialog(requireContext(), object :
                    BaseCustomSelectBottomDialog.SelectListener<SpotDirection> {
                    override fun onSelected(data: SpotDirection) {
                        type = data
                        updateTypeUI()
                        onRefreshLayoutRefresh()
                    }

                    override fun showToast(msg: String) {
                        showFailToastMsg(msg)
                    }
                }).apply {
                    changeSelect(type)
                }
            }

            selectFilterPopup?.show()
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The parent builds the view first. queryAllSymbol must run before updateSymbolUI so that
        // currentData already points at the all-pairs entry.
        val mRootView = super.onCreateView(inflater, container, savedInstanceState)

        queryAllSymbol()

        updateSymbolUI()
        updateTypeUI()
        return mRootView
    }

    /**
     * The all-pairs entry is added synchronously so that currentData is set at once. The pair list
     * from SpotCoinManager is appended later on a pool thread.
     */
    protected open fun queryAllSymbol() {
        allSymbolList.add(HomeCoin())
        currentData = allSymbolList[0]

        queryAllSymbolExecutorService?.execute {
            allSymbolList.addAll(SpotCoinManager.getInstance().querySpotAllList())
        }
    }

    private fun onChangeSymbolClick() {
        if (spotCoinDialog == null) {
            spotCoinDialog = SpotChangeSymbolSelectBottomDialog(requireContext(),
                object : BaseCustomSelectBottomDialog.SelectListener<HomeCoin> {
                    override fun showToast(msg: String) {
                        showFailToastMsg(msg)
                    }

                    override fun onSelected(data: HomeCoin) {
                        // An empty symbol is stored as null, and updateSymbolUI and getCoinId read
                        // null the same way as the all-pairs entry.
                        currentData = if (TextUtils.isEmpty(data?.symbol)) null else data
                        updateSymbolUI()

                        // The dialog closes before the reload, so the refresh starts with the new
                        // currentData already in place.
                        spotCoinDialog?.dismiss()

                        onRefreshLayoutRefresh()
                    }
                }
            ).apply {
                addAllList(allSymbolList)
                // Marks the current pair only when one is set. After the user picks all pairs,
                // currentData is null and no entry is marked.
                currentData?.let {
                    changePreviewSelect(it)
                }
            }

        }

        // The !! holds because the block above assigns spotCoinDialog whenever it is null.
        spotCoinDialog!!.show()
    }


    /**
     * SpotDirection.All shows a fixed all-directions string, and any other direction shows its
     * showName.
     */
    fun updateTypeUI() {
        val textName =
            if (type == SpotDirection.All) getString(R.string.key_spot_history_all_directions) else type.showName(
                requireContext()
            )
        changeSecondText(textName)
    }

    /**
     * Null or an empty symbol shows the all-pairs string. Otherwise underscores become slashes, so
     * "BTC_USDT" is shown as "BTC/USDT".
     */
    private fun updateSymbolUI() {
        val textName =
            if (currentData == null || TextUtils.isEmpty(currentData!!.symbol)) getString(
                R.string.key_spot_history_all_pairs) else currentData!!.symbol
                .replace("_", "/")
        changeSymbolText(textName)
    }

    /**
     * The presenter sends this as "side" only when it is non-null and non-empty.
     */
    override fun getType(): String? {
        return type.getSideValue()
    }

    /**
     * Returns "" when there is no symbol, and the presenter skips an empty value, so no "market"
     * key is sent.
     */
    override fun getCoinId(): String? {
        return if (TextUtils.isEmpty(currentData?.symbol)) "" else currentData?.symbol
    }

    /**
     * This only sets the field. The label is not redrawn and the list does not reload, so the
     * caller must do both if needed.
     */
    fun changeCurrentCoinData(data: HomeCoin?) {
        currentData = data
    }

    /**
     * super runs first, so calculateSize sees the list after the new page has been appended.
     */
    override fun appendDataList(data: List<T>, isFistPage: Boolean, total: Int, limit: Int) {
        super.appendDataList(data, isFistPage, total, limit)
        calculateSize(total)
    }

    /**
     * Empty hook that subclasses override to react to the server's total count.
     */
    open fun calculateSize(totalSize:Int){

    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets a query that is already running finish but accepts no new tasks.
        queryAllSymbolExecutorService?.shutdown()
        queryAllSymbolExecutorService = null
    }
}
