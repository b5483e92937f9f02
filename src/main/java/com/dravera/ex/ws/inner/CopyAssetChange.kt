/*
 * Gson target for a copy-trading asset frame, where balance parses the string field and falls back
 * to 0.0 when it cannot be parsed.
 */
package com.dravera.ex.ws.inner

import kotlin.text.toDoubleOrNull

data class CopyAssetChange(val type: String, val source: String, val content: CopyAssetChangeContent) {
    val balance: Double
        get() = content.balance.toDoubleOrNull() ?: 0.0

    data class CopyAssetChangeContent(
        val balance: String
    )
}
