/*
 * Holds one fill of an order; tradeRole turns role 1 into Maker and any other value into Taker.
 */
package com.dravera.ex.deal.record.details

import com.dravera.ex.deal.record.Role

data class DealsData(
    val time: Double,
    val role: Int, // role == 1 ---Maker, otherwise ---Taker
    val fee: String,
    val deal: String,
    val amount: String,
    val price: String
) {

    val tradeRole: Role
        get() {
            return if (role == 1) Role.Maker else Role.Taker
        }
}
