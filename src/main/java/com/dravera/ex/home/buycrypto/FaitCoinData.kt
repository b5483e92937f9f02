/*
 * Pairs a fiat currency code and image with its list of crypto coins.
 */
package com.dravera.ex.home.buycrypto

data class FaitCoinData(
    val fiat_code:String,
    val fiat_img:String,
    val coins:MutableList<CryptoCoinData>
)
