/*
 * Serializable result of creating a buy order, holding an order URL and an order number.
 */
package com.dravera.ex.home.buycrypto

import java.io.Serializable

data class BuyCryptoCreateOrderData(
    val url: String,
    val orderNo: String
) : Serializable
