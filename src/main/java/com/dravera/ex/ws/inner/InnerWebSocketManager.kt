/*
 * Runs a text-framed socket session for private messages: on open it sends "40", answers a reply
 * starting with "40" by logging in with the user token, subscribes three channels once the login
 * reply carries code "0", and answers each "2" with "3". Frames prefixed "42" carry a JSON array
 * whose first element names the event. Message events hold a MessagePack string spread over the
 * values of a data object. Decoded payloads go to message listeners or, for the copy-trading
 * channel, to asset listeners as CopyAssetChange objects, iterated from copy-on-write lists.
 */
package com.dravera.ex.ws.inner

import android.text.TextUtils

import com.dravera.ex.App
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.ws.BaseWebSocketManager
import com.dravera.ex.ws.inner.listener.InnerCopyTradingListener
import com.dravera.ex.ws.inner.listener.InnerMessageListener
import com.elvishew.xlog.XLog
import com.google.gson.Gson
import java.util.concurrent.CopyOnWriteArrayList

import okhttp3.WebSocket

import org.json.JSONArray
import org.json.JSONObject
import org.msgpack.core.MessagePack

class InnerWebSocketManager : BaseWebSocketManager() {
    /**
     * Skips a listener that is already registered, so each listener is called once per dispatched
     * message.
     */
    fun addInnerNewMessageListener(listener: InnerMessageListener) {
        if (!innerNewMessage.contains(listener)) {
            innerNewMessage.add(listener)
        }
    }

    fun removeInnerNewMessageListener(listener: InnerMessageListener) {
        if (innerNewMessage.contains(listener)) {
            innerNewMessage.remove(listener)
        }
    }

    fun addInnerCopyTradingAssetChangeListener(listener: InnerCopyTradingListener) {
        if (!innerCopyTradingBalanceMessage.contains(listener)) {
            innerCopyTradingBalanceMessage.add(listener)
        }
    }

    fun removeInnerCopyTradingAssetChangeListener(listener: InnerCopyTradingListener) {
        if (innerCopyTradingBalanceMessage.contains(listener)) {
            innerCopyTradingBalanceMessage.remove(listener)
        }
    }

    override fun webSocketUrl(): String {
        return Constants.IM_INNER_SOCKET
    }

    override fun onWebSocketOpen(webSocket: WebSocket) {
        // The server's reply to this frame starts with "40", and that reply is what makes
        // dealInnerMessage call sendLogin.
        sendInnerMessage("40")
    }

    /**
     * Sends nothing when there is no user or the token is empty, and because subscriptions only
     * start from the login reply, no channel gets subscribed in that case.
     */
    fun sendLogin() {
        val userInfo = App.getApp().getUserInfo()
        if (userInfo != null) {
            val token: String? = userInfo.getToken()
            if (!TextUtils.isEmpty(token)) {
                // TextUtils.isEmpty is true for null, so the !! here cannot fail.
                sendInnerMessage(getMsgStr(EventType.Login, token!!))
            }
        }
    }

    private fun sendInnerMessage(msg: String?) {
        msg?.let { sendWebSocketMessage(it) }
    }

    fun subscribeSingle() {
        subscribe(ChannelType.PrivateSingle)
    }

    private fun subscribe(channelType: ChannelType) {
        sendInnerMessage(getMsgStr(EventType.Subscribe, arrayOf<String?>(channelType.channelName)))
    }

    private fun unSubscribe(channelType: ChannelType) {
        sendInnerMessage(getMsgStr(EventType.UnSubscribe, arrayOf(channelType.channelName)))
    }

    fun unSubscribeSingle() {
        unSubscribe(ChannelType.PrivateSingle)
    }

    fun unSubscribeCopyTradingPersonal() {
        unSubscribe(ChannelType.CopyTrading)
    }

    fun subscribeAll() {
        subscribe(ChannelType.PrivateAll)
    }

    fun subscribeCopyTrading() {
        subscribe(ChannelType.CopyTrading)
    }

    fun unSubscribeAll() {
        unSubscribe(ChannelType.PrivateAll)
    }

    /**
     * Frames an event as "42" plus a JSON array of the name and the value, so a login with token t
     * becomes 42["login","t"] and a subscribe wraps the channel name in a one-element array.
     */
    fun getMsgStr(event: EventType, value: Any): String {
        val array = JSONArray()
        array.put(event.eventName)
        array.put(value)
        val afterJson =
            JSONObject(Gson().toJson(array))
        return "42" + afterJson.optJSONArray("values")
    }

    override fun onWebSocketMessage(webSocket: WebSocket, text: String) {
        if (text.isEmpty()) {
            return
        }
        // Any parse or decode failure in the handlers is caught and discarded here, including the
        // exception thrown by extractJsonString.
        try {
            dealInnerMessage(text)
        } catch (e: Exception) {

        }
    }

    /**
     * Expects ["login", {...}], where element 1 is re-parsed as an object; optString turns a
     * numeric 0 into "0", so both 0 and "0" count as success.
     */
    private fun dealLoginMessage(resultArray: JSONArray) {
        if (resultArray.length() > 1) {
            val dataObject =
                JSONObject(resultArray.get(1).toString())
            val code = dataObject.optString("code")
            if (code == "0") {
                // The acknowledgements for these three subscriptions arrive as "subscribe" events,
                // which dealSubscribe handles.
                subscribeAll()
                subscribeCopyTrading()
                subscribeSingle()
            }
        }
    }

    /**
     * Only logs the first acknowledged channel when code is "0", and silently ignores failed
     * acknowledgements or ones with no channel.
     */
    private fun dealSubscribe(resultArray: JSONArray) {
        if (resultArray.length() > 1) {
            val dataObject =
                JSONObject(resultArray.get(1).toString())
            val channels =
                dataObject.optJSONArray("channel")
            if (channels != null && channels.length() > 0) {
                val code = dataObject.optString("code")
                if (code == "0") {
                    XLog.d("${getSelfName()}${channels.get(0)}订阅成功")
                }
            }
        }
    }

    /**
     * Frames with no channel name are dropped before any decoding takes place.
     */
    private fun dealMessage(resultJsonArray: JSONArray) {
        if (resultJsonArray.length() <= 1) {
            return
        }
        val dataObject =
            JSONObject(resultJsonArray.get(1).toString())
        val channel = dataObject.optString("channel")
        if (TextUtils.isEmpty(channel)) {
            return
        }
        val data = dataObject.optJSONObject("data")
        val byteArrayList: MutableList<Byte> = ArrayList()
        if (data != null) {
            // Each data value is read as an int and narrowed to one byte, in the order keys()
            // returns them, so 217 becomes -39 with the same bit pattern and a non-numeric value
            // becomes 0.
            val keysIterator: Iterator<String>? = data.keys()
            if (keysIterator != null) {
                while (keysIterator.hasNext()) {
                    val key = keysIterator.next()
                    val mapValue: Byte = data.optInt(key).toByte()
                    byteArrayList.add(mapValue)
                }
            }
        }
        // The bytes must hold one MessagePack string, so an empty buffer from missing data, or a
        // different MessagePack type, makes unpackString throw.
        val unpacker = MessagePack.newDefaultUnpacker(byteArrayList.toByteArray())
        val packStr = unpacker.unpackString()
        unpacker.close()
        // Unknown channel names map to null and fall into the empty else branch.
        when (ChannelType.getChangeType(channel)) {
            ChannelType.PrivateSingle, ChannelType.PrivateAll -> {
                // The decoded string is JSON whose payload field is passed on unparsed, and an
                // empty or missing payload notifies no listener.
                val realDataStr = JSONObject(packStr).optString("payload")
                if (TextUtils.isEmpty(realDataStr)) {
                    return
                }
                var listener: InnerMessageListener
                val iterator: Iterator<InnerMessageListener> = innerNewMessage.iterator()
                while (iterator.hasNext()) {
                    listener = iterator.next()
                    listener.onNewMessage(realDataStr)
                }
            }

            ChannelType.CopyTrading -> {
                // The decoded JSON is mapped onto one CopyAssetChange object, and that same object
                // is handed to every asset listener.
                val assetChange = Gson().fromJson(packStr, CopyAssetChange::class.java)
                var listener: InnerCopyTradingListener
                val iterator1 = innerCopyTradingBalanceMessage.iterator()
                while (iterator1.hasNext()) {
                    listener = iterator1.next()
                    listener.onNewMessage(assetChange)
                }
            }

            else -> {}
        }
    }

    /**
     * An exact "2" is a ping, and any text that is not "2" and does not start with "40" or "42" is
     * ignored.
     */
    private fun dealInnerMessage(text: String) {
        if (text == "2") {
            sendInnerMessage(getPingMessage())
        } else if (text.startsWith("40")) {
            sendLogin()
        } else if (text.startsWith("42")) {
            val cleanJsonPayload = extractJsonString(text)
            val resultJsonArray = JSONArray(cleanJsonPayload)
            if (resultJsonArray.length() > 0) {
                val type = resultJsonArray.get(0)
                if (type == "login") {
                    dealLoginMessage(resultJsonArray)
                } else if (type == "subscribe") {
                    dealSubscribe(resultJsonArray)
                } else if (type == "message") {
                    dealMessage(resultJsonArray)
                }
            }
        }
    }

    override fun getSelfName(): String {
        return "InnerWS:"
    }

    override fun getPingMessage(): String {
        return "3"
    }

    /**
     * Cuts at the earlier of the first '[' and '{', so 42["login",{...}] yields ["login",{...}];
     * because minOf returns -1 when either character is absent, the method throws unless both
     * characters appear.
     */
    private fun extractJsonString(rawString: String): String {
        val jsonStartIndex = minOf(rawString.indexOf('['), rawString.indexOf('{'))

        if (jsonStartIndex == -1) {
            throw IllegalArgumentException("No JSON data found in the input string.")
        }
        return rawString.substring(jsonStartIndex)
    }

    private val innerNewMessage: MutableList<InnerMessageListener> = CopyOnWriteArrayList()
    private val innerCopyTradingBalanceMessage: MutableList<InnerCopyTradingListener> = CopyOnWriteArrayList()

    companion object {
        // Assigned only by geInnerWebSocketInstance and then kept for the life of the process.
        private var selfInnerInstance: InnerWebSocketManager? = null

        /**
         * Returns the shared instance, creating it on first use.
         */
        fun geInnerWebSocketInstance(): InnerWebSocketManager? {
            if (selfInnerInstance == null) {
                synchronized(InnerWebSocketManager::class.java) {
                    // The value is re-checked inside the lock so that two threads which both saw
                    // null do not each create an instance.
                    if (selfInnerInstance == null) {
                        selfInnerInstance =
                            InnerWebSocketManager()
                    }
                }
            }
            return selfInnerInstance
        }
    }
}
