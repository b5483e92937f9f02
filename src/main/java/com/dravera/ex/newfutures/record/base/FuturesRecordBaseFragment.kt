/*
 * Shared base for futures record list screens. It builds a symbol list whose first entry is an
 * empty placeholder meaning all pairs, followed by the contracts supplied by recordListener, and
 * it starts on that placeholder. Tapping the symbol control opens a bottom dialog that is built
 * once on first use. Picking an entry stores it in currentSymbolInfo, refreshes the label and
 * reloads the list. The presenter reads the chosen symbol back through
 * currentRequestFuturesSymbol. recordListener must be set before onCreateView runs, otherwise only
 * the placeholder is offered.
 */
package com.dravera.ex.newfutures.record.base

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dravera.ex.R
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.base.list.SpotBaseListPresenter
import com.dravera.ex.base.list.fragment.BaseFilterListFragment
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesTickerData
import com.dravera.ex.newfutures.NewFuturesData
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.widget.dialog.bottom.custom.select.ChangeFuturesSymbolSelectBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.valdanix.meet.util.StringUtil

abstract class FuturesRecordBaseFragment<V : IFuturesRecordBaseView<T>, P : SpotBaseListPresenter<T, V>, T, VH : BaseViewHolder, ADAPTER : BaseRecyclerViewAdapter<T, VH>>
    : BaseFilterListFragment<V, P, T, VH, ADAPTER, NewBaseListFragment.FragmentListener>(), IFuturesRecordBaseView<T> {

    /**
     * Supplies the full contract map, which is read once in onCreateView, so setting it later does
     * not change the choices.
     */
    var recordListener: FuturesRecordListListener? = null
    var currentSymbolInfo: FuturesDataWrapper? = null
    /**
     * Created lazily by onChangeSymbolClick and dismissed in onDestroy.
     */
    private var futuresCoinSelectDialog: ChangeFuturesSymbolSelectBottomDialog? = null
    /**
     * Choices shown in the dialog; after onCreateView, index 0 is always the all-pairs
     * placeholder.
     */
    private val allSelectHolderList: MutableList<FuturesDataWrapper> = mutableListOf()
    var currentNumType: NumType = NumType.Cont
    var currentSymbol: String = ""

    protected fun setFuturesRecord(listener: FuturesRecordListListener){
        this.recordListener = listener
    }

    /**
     * Empty when nothing or the placeholder is selected, which the presenter treats as no symbol
     * filter.
     */
    override val currentRequestFuturesSymbol: String
        get() = currentSymbolInfo?.coin?.symbol ?: ""

    open fun setDefaultSymbol(coinInfo: FuturesDataWrapper){
        currentSymbolInfo = coinInfo
        updateSymbolUI()
    }

    override fun getSymbolClick(): View.OnClickListener? {
        return View.OnClickListener { onChangeSymbolClick() }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Keeps the default Cont unless the arguments hold a NumType under this key.
        arguments?.let {
            val currentNumTypeTmp = it.getSerializable("current_num_type")
            if (currentNumTypeTmp != null && currentNumTypeTmp is NumType){
                currentNumType = currentNumTypeTmp
            }
        }
        val result = super.onCreateView(inflater, container, savedInstanceState)
        // Only stored here; the initial selection below is the placeholder regardless of this
        // argument.
        currentSymbol = arguments?.getString("symbol_name") ?: ""
        // Cleared first so a recreated view does not stack a second placeholder or duplicate
        // contracts.
        allSelectHolderList.clear()
        //第一个为空的占位项，代表全部交易对
        allSelectHolderList.add(FuturesDataWrapper(NewFuturesData("", "", "", 0, "", "", "", "", 0, "", 0.0, 0, 0, 0, 0, 0, 0.0, 0.0,
                0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0, 0, false, false, false, "", 0, 0, 0,
                ArrayList(), 0.0, "", 0, false),
            FuturesTickerData(0, "", 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                0.0)))
        val list = recordListener?.getAllFuturesList()?.values?.toMutableList() ?: mutableListOf()
        allSelectHolderList.addAll(list)
        // Starts on the placeholder, so the first request carries no symbol and the label reads
        // all pairs.
        setDefaultSymbol(allSelectHolderList[0])
        return result
    }

    override fun onDestroy() {
        dismissDialog(futuresCoinSelectDialog)
        super.onDestroy()
    }

    /**
     * 交易对发生了切换
     */
    open fun onPairChange(){
        onRefreshLayoutRefresh()
    }

    private fun onChangeSymbolClick(){
        // The list and the preview selection are handed over only when the dialog is first built;
        // later opens reuse it unchanged.
        if(futuresCoinSelectDialog == null){
            futuresCoinSelectDialog = ChangeFuturesSymbolSelectBottomDialog(requireContext(),
                object : BaseCustomSelectBottomDialog.SelectListener<FuturesDataWrapper>{
                    override fun showToast(msg: String) {
                        showFailToastMsg(msg)
                    }

                    // The selection is stored before onPairChange reloads, so the reload requests
                    // the new symbol.
                    override fun onSelected(data: FuturesDataWrapper) {
                        currentSymbolInfo = data
                        updateSymbolUI()
                        onPairChange()
                    }

                })
            futuresCoinSelectDialog?.addAllList(allSelectHolderList)
            futuresCoinSelectDialog?.changePreviewSelect(currentSymbolInfo ?: allSelectHolderList[0])
        }
        futuresCoinSelectDialog?.show()
    }

    fun updateSymbolUI(){
        val str = when {
            currentSymbolInfo != null -> {
                // The placeholder has an empty symbol and falls to the all-pairs text; a real
                // contract shows its showSymbol followed by the perpetual label.
                if (!TextUtils.isEmpty(currentSymbolInfo?.coin?.symbol)) {
                    StringUtil.instance.plus(currentSymbolInfo!!.coin.showSymbol, " ",
                        getString(R.string.key_home_search_perpetual))
                } else {
                    getString(R.string.key_spot_history_all_pairs)
                }
            }
            else -> getString(R.string.key_spot_history_all_pairs)
        }
        changeSymbolText(str!!)
    }

    interface FuturesRecordListListener{
        fun getAllFuturesList():Map<String,FuturesDataWrapper>?
        fun getProductBySymbol(name: String):FuturesDataWrapper ?
    }
}
