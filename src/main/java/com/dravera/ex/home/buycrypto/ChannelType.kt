/*
 * Maps each channel that Gson accepts in ChannelData.name to its display text, its light and dark
 * background resources and a describe string.
 */
package com.dravera.ex.home.buycrypto

import com.dravera.ex.R

enum class ChannelType(val showStr: String, val lightBg: Int, val darkBg: Int, val describe: String) {
    Advcash("Advcash", R.mipmap.bg_buy_crypto_advcash_light, R.mipmap.bg_buy_crypto_advcash_dark, "https://advcash.com/company/contacts"),
    Banxa("Banxa", R.mipmap.bg_buy_crypto_banx_light, R.mipmap.bg_buy_crypto_banx_dark, "https://support.banxa.com/en/support/tickets/new"),
    Alchemy("Alchemy", R.mipmap.bg_buy_crypto_alchemy, R.mipmap.bg_buy_crypto_alchemy, "https://alchemypay.org/contact");

    /**
     * For one constant both backgrounds are the same resource, so the theme changes nothing.
     */
    fun getLogoRes(light: Boolean): Int {
        return if (light) {
            lightBg
        } else {
            darkBg
        }
    }
}
