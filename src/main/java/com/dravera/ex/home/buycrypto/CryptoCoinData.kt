/*
 * One crypto option; its name and network go into every request.
 */
package com.dravera.ex.home.buycrypto

data class CryptoCoinData(
    val coin_img: String,
    val name: String,
    val network: String
)
