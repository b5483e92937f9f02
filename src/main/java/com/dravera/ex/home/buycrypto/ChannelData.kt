/*
 * One entry of the channel list reply; select is its only mutable field.
 */
package com.dravera.ex.home.buycrypto

data class ChannelData(
    val name: ChannelType,
    val price: String,
    val coin_max: String,
    val coin_min: String,
    val fiat_max: String,
    val fiat_min: String,
    var select: Boolean
)
