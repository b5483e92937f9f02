/*
 * One overview row: a wallet type and its mutable total, totalUSDT.
 */
package com.dravera.ex.person_center.others.wallet.overview

import com.dravera.ex.person_center.others.wallet.WalletType

class OverViewData(
    var totalUSDT: Double,
    val walletType: WalletType,
)
