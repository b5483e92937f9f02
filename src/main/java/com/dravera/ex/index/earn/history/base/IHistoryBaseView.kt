/*
 * View contract shared by the history screens, adding nothing to the spot list view.
 */
package com.dravera.ex.index.earn.history.base

import com.dravera.ex.base.list.ISpotBaseListView

interface IHistoryBaseView<T> : ISpotBaseListView<T> {
}
