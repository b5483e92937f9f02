/*
 * Pairs the activity-type and status option lists used as coupon filters.
 */
package com.dravera.ex.index.coupons

data class CouponTypeData(
    val activity_types: MutableList<CouponTypeDetailData>,
    val status_dict: MutableList<CouponTypeDetailData>
)
