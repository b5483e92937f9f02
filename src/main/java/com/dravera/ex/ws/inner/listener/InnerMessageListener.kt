/*
 * Callback told the payload type string of incoming messages.
 */
package com.dravera.ex.ws.inner.listener

/**
 *    desc   : 消息监听
 */
interface InnerMessageListener {
    fun onNewMessage(payLoadType: String)
}
