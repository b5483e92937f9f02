package com.dravera.ex.index.coupons

/**
 * One name/value line of a coupon's items or details (CouponData), shown by CouponDetailAdapter.
 */
data class CouponInfoData(val name: String?, val value: String?)
