package com.dravera.ex.search.result.all

import com.ice.work.lib.base.BasePresenter

/**
 * 首页全部搜索结果页面Presenter
 */
class SearchAllResultPresenter : BasePresenter<ISearchAllResultView>() {
}
