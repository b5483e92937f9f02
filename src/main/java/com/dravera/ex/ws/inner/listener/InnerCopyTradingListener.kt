/*
 * Callback contract for copy-trading asset change messages.
 */
package com.dravera.ex.ws.inner.listener

import com.dravera.ex.ws.inner.CopyAssetChange

/**
 *    desc   : 跟单消息监听
 */
interface InnerCopyTradingListener {
    fun onNewMessage(asset: CopyAssetChange)
}
