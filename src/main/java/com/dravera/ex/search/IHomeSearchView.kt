/*
 * View callback that receives the parsed top-search list from HomeSearchPresenter.
 */
package com.dravera.ex.search

import com.dravera.ex.search.top.TopSearchData
import com.ice.work.lib.base.IViewBase

interface IHomeSearchView : IViewBase {

    fun onTopSearchResult(data: List<TopSearchData>)
}
