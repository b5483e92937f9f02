/*
 * Declares the callbacks through which the Home tab's presenter delivers banners, announcements, a
 * scan-login result, recommended coins and the total unread count, on top of IBaseRefresh's
 * refresh handling.
 */
package com.dravera.ex.index.home.parent

import com.dravera.ex.data.AnnounceBean
import com.dravera.ex.data.BannerData
import com.dravera.ex.data.ScanLoginData
import com.dravera.ex.index.home.base.IBaseRefresh
import com.dravera.ex.tools.bean.HomeCoin

/**
 * The Home tab's view (NewHomeFragment2): the results NewHomePresenter2 hands back.
 */
interface INewHomeView2 : IBaseRefresh {
    fun onBannerList(data: List<BannerData>)
    fun onArticleList(data: List<AnnounceBean>)
    fun onScanLoginSuccess(scanLoginData: ScanLoginData)
    fun onLoaderRecData(allData: List<HomeCoin>)
    fun onALlTypeUnReadCount(all: Int)
}
