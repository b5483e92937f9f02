/*
 * Callback contract that is notified when the WebSocket connection opens.
 */
package com.dravera.ex.ws

interface WSBaseListener {
    //ws联接成功
    fun onOpen()
}
