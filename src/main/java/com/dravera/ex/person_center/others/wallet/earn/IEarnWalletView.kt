package com.dravera.ex.person_center.others.wallet.earn

import com.dravera.ex.base.list.ISpotBaseListView
import com.dravera.ex.index.earn.EarningsData
import com.dravera.ex.index.earn.IBaseEarnData
import com.dravera.ex.index.earn.TempProductMyEarnByProduct
import com.dravera.ex.index.earn.myearnings.MyEarnOverViewData
import com.dravera.ex.widget.dialog.bottom.custom.select.click.EarnCoinSortDialog2
import com.dravera.ex.widget.dialog.bottom.custom.select.click.EarnProductSortDialog2

/**
 * Callbacks and sort queries that EarnWalletPresenter uses on top of the inherited list view. It
 * reads the chosen coin sort when building the coin-list request and receives the overview,
 * recommendations and per-product earnings.
 */
interface IEarnWalletView : ISpotBaseListView<IBaseEarnData> {

    /**
     * Returning null leaves the coin-list request without a sortTypeLetter parameter.
     */
    fun getSortByCoin(): EarnCoinSortDialog2.CoinSort?

    fun getSortByproduct(): EarnProductSortDialog2.ProductSort?

    /**
     * 收益总览
     */
    fun onEarnOverViewData(earnData: MyEarnOverViewData?)

    /**
     * Receives the popular earning items, and it may be handed an empty list.
     */
    fun onRecommend(recommendList: MutableList<EarningsData.EarningItem>)

    /**
     * 按产品分类展示我的收益
     */
    fun myEarnByProduct(toMutableList: MutableList<TempProductMyEarnByProduct>)


}
