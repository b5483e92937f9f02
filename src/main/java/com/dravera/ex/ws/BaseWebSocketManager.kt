/*
 * Keeps one OkHttp WebSocket alive for a subclass, which supplies the URL, ping text, log name and
 * message handling. connect opens the socket, and on open the listener starts a fixed-rate
 * heartbeat. A close, a failure or a refused ping clears the socket and schedules connect two
 * seconds later on the same scheduler. isReconnecting blocks overlapping attempts until the next
 * open, close or failure, and network changes reconnect at once or disconnect.
 */
package com.dravera.ex.ws

import com.dravera.ex.App
import com.elvishew.xlog.XLog
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

abstract class BaseWebSocketManager {

    private var webSocket: WebSocket? = null
    /**
     * OkHttp sends protocol-level pings every 30 seconds, separate from the text ping the
     * heartbeat sends.
     */
    private val client by lazy {
        OkHttpClient.Builder()
            .pingInterval(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    /**
     * One thread runs both heartbeat sends and delayed reconnects, so they never run at the same
     * time.
     */
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private var heartbeatTask: ScheduledFuture<*>? = null
    private var isReconnecting = false

    /**
     * webSocketUrl is read only once, on first use, and every later reconnect reuses this request.
     */
    private val request: Request by lazy {
        Request.Builder()
            .url(webSocketUrl())
            .build()
    }

    abstract fun webSocketUrl(): String
    abstract fun onWebSocketOpen(webSocket: WebSocket)
    abstract fun onWebSocketMessage(webSocket: WebSocket, text: String)
    abstract fun getSelfName(): String
    abstract fun getPingMessage(): String
    open fun heartInterval(): Long = 30L

    /**
     * Returns false when no socket is held, or when OkHttp refuses to queue the message.
     */
    fun sendWebSocketMessage(message: String): Boolean {
        XLog.d("${getSelfName()}SendMessage->:${message}")
        return webSocket?.send(message) ?: false
    }


    fun connect() {
        // Any held socket, even one still opening, makes this a no-op, so a second socket is never
        // created alongside it.
        if (webSocket == null) {
            XLog.i("${getSelfName()}connecting.....")
            webSocket = client.newWebSocket(request, webSocketListener)
        }
    }


    private fun disconnect() {
        XLog.i("${getSelfName()}disconnect")
        // Closes with the normal-closure code 1000 and drops the reference at once, so this
        // socket's later onClosed is not treated as stale.
        webSocket?.close(1000, "Goodbye !")
        webSocket = null
    }

    private val webSocketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            isReconnecting = false
            startHeartbeat()
            XLog.i("${getSelfName()}WebSocket Connected")
            onWebSocketOpen(webSocket)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            XLog.d("${getSelfName()}Received message: $text")
            try {
                onWebSocketMessage(webSocket, text)
            } catch (e: Exception) {
                XLog.e("${getSelfName()}onMessage,ERROR", e)
            }
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            XLog.d("${getSelfName()}Received bytes: ${bytes.hex()}")
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Answers the peer's close frame with code 1000 to finish the closing handshake, and
            // stops the heartbeat before onClosed arrives.
            webSocket.close(1000, null)
            XLog.i("${getSelfName()}WebSocket Closing: $code/$reason")
            stopHeartbeat()
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            XLog.i("${getSelfName()}WebSocket Closed: $code/$reason")
            // Ignores callbacks from a replaced socket: after a reconnect installs socket B, a
            // late close of old socket A returns here.
            if (isStale(webSocket)) return
            stopHeartbeat()
            this@BaseWebSocketManager.webSocket = null
            isReconnecting = false
            attemptReconnect(false)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            XLog.w("${getSelfName()}WebSocket Failure: ${t.message}")
            if (isStale(webSocket)) return
            stopHeartbeat()
            this@BaseWebSocketManager.webSocket = null
            isReconnecting = false
            attemptReconnect(false)
        }
    }

    private fun startHeartbeat() {
        stopHeartbeat()
        heartbeatTask =
            scheduler.scheduleAtFixedRate({
                // A null socket yields null, not false, so no reconnect starts while no socket is
                // held.
                if (webSocket?.send(getPingMessage()) == false) {
                    attemptReconnect(false)
                }
            }, 0, heartInterval(), TimeUnit.SECONDS)
    }

    private fun isStale(socket: WebSocket): Boolean {
        val current = webSocket
        // A null current socket counts as not stale, so callbacks that arrive after the field was
        // cleared are still handled.
        return current != null && current !== socket
    }

    private fun stopHeartbeat() {
        heartbeatTask?.cancel(true)
        heartbeatTask = null
    }

    private fun attemptReconnect(immediately: Boolean) {
        // Reconnects only while the app reports that it is in the foreground.
        if (!App.getApp().appForeground) {
            return
        }
        if (isReconnecting) return
        isReconnecting = true
        XLog.i("${getSelfName()}Attempting to reconnect...")
        // Cancels the old socket without a close handshake, then clears it so that connect builds
        // a new one.
        webSocket?.let {
            it.cancel()
            webSocket = null
        }
        if (immediately) {
            connect()
        } else {
            scheduler.schedule({
                connect()
            }, 2, TimeUnit.SECONDS)
        }
    }

    /**
     * When the network is available, reconnects with no delay; when it is not, closes the socket.
     */
    fun onNetworkChange(isAvailable: Boolean) {
        XLog.i("${getSelfName()}onNetworkChange,isAvailable:$isAvailable,isReconnecting:$isReconnecting")
        if (isAvailable) {
            attemptReconnect(true)
        } else {
            disconnect()
        }
    }


}
