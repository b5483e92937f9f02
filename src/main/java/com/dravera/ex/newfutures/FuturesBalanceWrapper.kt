/*
 * Bundles a futures balance with a source flag set by whoever builds it.
 */
package com.dravera.ex.newfutures

data class FuturesBalanceWrapper(
    var futuresAssetInfo: FuturesBalance,
    var isFromWS: Boolean //是否来自WebSocket
)
