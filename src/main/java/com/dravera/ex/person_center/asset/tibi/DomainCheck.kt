/*
 * Pairs an address with an optional platform, each platform holding a mipmap icon resource ID.
 */
package com.dravera.ex.person_center.asset.tibi

import com.dravera.ex.R

data class DomainCheck(
    val address: String,
    val platform: PlatForm?,
) {

    enum class PlatForm(val domainIcon: Int) {
        spaceid(R.mipmap.icon_dialog_space)
    }
}
