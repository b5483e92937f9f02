/*
 * Declares the callbacks a home screen implements to receive coin, banner, article, scan-login and
 * home data and an unread count. Most parameters are nullable, so implementers must handle null
 * lists and entries.
 */
package com.dravera.ex.index

import com.dravera.ex.data.AnnounceBean
import com.dravera.ex.data.BannerData
import com.dravera.ex.data.NewHome
import com.dravera.ex.data.ScanLoginData
import com.dravera.ex.tools.bean.HomeCoin
import com.ice.work.lib.base.IViewBase

interface IHomeView : IViewBase {
    fun onLoaderRecData(list: List<HomeCoin?>?)
    fun onBannerList(list: List<BannerData?>?)
    fun onArticleList(articleList: List<AnnounceBean?>?)
    fun onScanLoginSuccess(data: ScanLoginData?)
    fun onHomeRequest(data: NewHome?)
    fun onALlTypeUnReadCount(count: Int)
}
