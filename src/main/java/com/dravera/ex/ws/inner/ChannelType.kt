/*
 * Names the three server channels used by the inner socket, each paired with the exact string that
 * is sent in subscriptions and matched in incoming messages.
 */
package com.dravera.ex.ws.inner

enum class ChannelType(val channelName: String) {
    PrivateSingle("PrivateSingle_InternalMessage_MessageNotify"),
    PrivateAll("PrivateAll_InternalMessage_MessageNotify"),
    CopyTrading("PrivateSingle_CopyTrading_CopyTradingAsset");

    companion object {
        /**
         * Maps a channel string back to its constant by exact match and returns null for unknown
         * names, which dealMessage then ignores.
         */
        fun getChangeType(channelName: String): ChannelType? {
            return when (channelName) {
                PrivateSingle.channelName -> PrivateSingle
                PrivateAll.channelName -> PrivateAll
                CopyTrading.channelName -> CopyTrading
                else -> null
            }
        }
    }
}
