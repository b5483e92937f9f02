/*
 * Quote reply from the rate request: amount, fund and price strings.
 */
package com.dravera.ex.home.buycrypto

data class BuyDetailData(
    val amount: String,
    val fund: String,
    val price: String
)
