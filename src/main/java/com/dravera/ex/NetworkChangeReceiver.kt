/*
 * Forwards connectivity broadcasts to the default EventBus as BicMessage events. It keeps no
 * state, so each broadcast is handled on its own.
 */
package com.dravera.ex

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import org.greenrobot.eventbus.EventBus

/**
 * Hands each connectivity change on as NETWORK_STATUS_CHANGE, true while a network is connected.
 */
class NetworkChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with any other action are ignored.
        if (intent.action != ConnectivityManager.CONNECTIVITY_ACTION) return
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the lookup is null, so the flag sent is false.
        @Suppress("DEPRECATION")
        val connected = manager.activeNetworkInfo?.isConnected == true
        EventBus.getDefault().post(BicMessage(MessageType.NETWORK_STATUS_CHANGE, connected))
    }
}
