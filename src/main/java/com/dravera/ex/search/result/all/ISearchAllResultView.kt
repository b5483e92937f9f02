package com.dravera.ex.search.result.all

import com.ice.work.lib.base.IViewBase

/**
 * 首页全部搜索结果页面View接口
 */
interface ISearchAllResultView : IViewBase {}
