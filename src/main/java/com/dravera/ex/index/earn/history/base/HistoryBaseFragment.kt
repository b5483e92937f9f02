/*
 * Fixes the list fragment's holder and adapter types to HistoryBaseAdapter, so each history screen
 * only picks its record, view and presenter types.
 */
package com.dravera.ex.index.earn.history.base

import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.base.list.fragment.BaseNewListFragment

abstract class HistoryBaseFragment<T, V : IHistoryBaseView<T>, P : HistoryBasePresenter<T, V>> :
    BaseNewListFragment<V, P, T, HistoryBaseAdapter.ViewHolder, HistoryBaseAdapter<T>,
            NewBaseListFragment.FragmentListener>() {
}
