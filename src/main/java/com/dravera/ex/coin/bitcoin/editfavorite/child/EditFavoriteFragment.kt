/*
 * Hosts the editable favorites list: it wraps plain market data in unselected SelectableCoin items
 * and builds the adapter over the base class's listBaseData. It also attaches an ItemTouchHelper
 * whose move callback swaps entries in that same list, so the fragment, adapter and drag code
 * share one list. The owner reads selection through getAllChildIsSelect and getAllChildSelected
 * and is told of toggles through EditFavoriteListener.
 */
package com.dravera.ex.coin.bitcoin.editfavorite.child

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.coin.bitcoin.editfavorite.SelectableCoin
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.test.DragItemTouchHelperCallback
import com.dravera.ex.test.ItemTouchMoveListener
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.base.IViewBase
import java.util.Collections

/**
 * 自选管理 child fragment
 */
@CreatePresenter(EditFavoritePresenter::class)
class EditFavoriteFragment<T : IMarketData> :
    NewBaseListFragment<IViewBase, EditFavoritePresenter, SelectableCoin<T>, EditFavoriteAdapter.ViewHolder,
            EditFavoriteAdapter<T>, NewBaseListFragment.FragmentListener>() {
    /**
     * This stays null until onCreateView runs; drag requests before then are dropped by the safe
     * call.
     */
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Kept so the move callback can post notifications on the same adapter that renders
     * listBaseData.
     */
    private var editFavoriteAdapter: EditFavoriteAdapter<T>? = null
    /**
     * Null until setFavoriteListener is called; until then, selection changes go unreported.
     */
    private var editFavoriteListener: EditFavoriteListener? = null
    /**
     * Each call builds a new adapter and stores it, replacing any earlier one, and returns the
     * instance it just stored.
     */
    override fun getListAdapter(): EditFavoriteAdapter<T> {

        editFavoriteAdapter = EditFavoriteAdapter(
            requireContext(),
            App.getApp().isLight,
            listBaseData,
            object : EditFavoriteAdapter.EditFavoriteAdapterListener<T> {
                override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
                    itemTouchHelper?.startDrag(viewHolder)
                }

                override fun onSelectChange(data: SelectableCoin<T>) {
                    // Only the fact of a change is forwarded; the listener re-queries selection
                    // through this fragment.
                    editFavoriteListener?.onSelectChange()
                }
            })



        return editFavoriteAdapter!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val it = super.onCreateView(inflater, container, savedInstanceState)

        itemTouchHelper = ItemTouchHelper(DragItemTouchHelperCallback(object : ItemTouchMoveListener {
            override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
                // The list is swapped before notifying, so the data already matches the move.
                // Rebinding both rows refreshes their click lambdas, which capture position.
                // Returning true reports the move as done.
                Collections.swap(listBaseData, fromPosition, toPosition)

                editFavoriteAdapter?.notifyItemMoved(fromPosition, toPosition)
                editFavoriteAdapter?.notifyItemChanged(fromPosition)
                editFavoriteAdapter?.notifyItemChanged(toPosition)

                return true
            }
        }))
        itemTouchHelper?.attachToRecyclerView(recyclerView)

        // The header is inflated with no parent and handed to addTopView.
        val headerView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_edit_favorite_header, null)
        addTopView(headerView)

        return it
    }

    fun getAllChildIsSelect(): Boolean {
        // An empty list counts as fully selected, so selectAll on an empty list just refreshes.
        if (listBaseData.isEmpty()) return true

        for (coin in listBaseData) {
            if (!coin.select) {
                return false
            }
        }

        return true
    }

    /**
     * Returns the underlying coins in current list order, which reflects drags and pins.
     */
    fun getAllChildSelected(): MutableList<T> {
        val res = mutableListOf<T>()
        for (coin in listBaseData) {
            if (coin.select) {
                res.add(coin.coinData)
            }
        }

        return res
    }

    fun resetFavoriteData(data: List<T>) {
        // Every item starts unselected, so earlier selection is discarded.
        super.resetData(data.map { SelectableCoin(it, false) }.toMutableList())
    }

    fun setFavoriteListener(listener: EditFavoriteListener) {
        editFavoriteListener = listener
    }

    /**
     * Works as a toggle. If every item is selected, all are cleared; otherwise all are selected,
     * so 3 of 5 selected becomes 5 of 5. The listener is not notified here.
     */
    fun selectAll() {
        if (getAllChildIsSelect()) {
            for (coin in listBaseData) {
                coin.select = false
            }
        } else {
            for (coin in listBaseData) {
                coin.select = true
            }
        }
        adapter?.notifyDataSetChanged()
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    interface EditFavoriteListener {
        fun onSelectChange()
    }
}
