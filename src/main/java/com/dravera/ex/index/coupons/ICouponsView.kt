/*
 * View contract for the coupons list: it receives filter options, supplies the current selection
 * and is told when a claim succeeds.
 */
package com.dravera.ex.index.coupons

import com.dravera.ex.base.list.ISpotBaseListView

interface ICouponsView : ISpotBaseListView<CouponData> {

    fun bonusTypeBack(typeList: MutableList<CouponTypeDetailData>, states: MutableList<CouponTypeDetailData>)
    fun getTypeAndStatus(): Pair<CouponTypeDetailData, CouponTypeDetailData>?
    fun onClaimSuccessful()
}
