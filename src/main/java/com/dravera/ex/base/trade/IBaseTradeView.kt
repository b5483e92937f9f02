/*
 * Callbacks and state the trade presenter reads from its screen and pushes to it, covering
 * announcements, kline loading and paging.
 */
package com.dravera.ex.base.trade

import com.dravera.ex.newfutures.AnnouncementData
import com.dravera.klinelib.DateType
import com.dravera.klinelib.KLineEntity
import com.ice.work.lib.base.IViewBase

interface IBaseTradeView : IViewBase {
    fun whenSendKlineQuery()
    fun queryKLineSuccess(kLineList: List<KLineEntity>)
    fun loadMoreKLineSuccess(kLineList: List<KLineEntity>)
    fun onAnnouncement(announcementData: AnnouncementData?)
    fun onLoadMoreComplete()
    fun showKlineLoading(show: Boolean)
    val currentDateType: DateType?
    val firstKlineTime: Long?
}
