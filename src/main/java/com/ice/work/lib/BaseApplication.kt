/*
 * Lazily created singleton that lets lower-level modules reach app-level data and events through
 * one registered BaseApplicationListener. The host registers it with setListener, and a later call
 * replaces the earlier listener. Until one is set, each getter returns a fallback: "en", "0.0.0",
 * an empty string, or null for the context. The two expiry calls do nothing in that case.
 */
package com.ice.work.lib

import android.content.Context

/**
 * 给低层级的模块获取context或信息
 */
class BaseApplication private constructor() {
    companion object INSTANCE {
        @JvmStatic
        val instance: BaseApplication by lazy { BaseApplication() }
    }

    /**
     * Sole delegate for every method below; null means the defaults apply.
     */
    private var listener:BaseApplicationListener? = null

    fun setListener(baseApplicationListener: BaseApplicationListener){
        listener = baseApplicationListener
    }

    fun onTokenIsExpired(){
        listener?.onTokenIsExpired()
    }

    fun loginExpired(msg: String){
        listener?.loginExpired(msg)
    }

    /**
     * Falls back to "en" both when no listener is set and when the listener returns null.
     */
    fun getLanguage(): String = listener?.getLanguageStr() ?: "en"

    fun getAppVersion(): String = listener?.getAppVersion() ?: "0.0.0"

    fun getDevicesId(): String = listener?.getDevicesId() ?: ""

    fun getOneSignalUserId(): String {
        return listener?.getOneSignalUserId() ?: ""
    }

    fun getUserAgent(): String {
        return listener?.getUserAgent() ?: ""
    }

    fun getContext(): Context?{
        return listener?.getContext()
    }

    interface BaseApplicationListener{
        fun onTokenIsExpired()

        fun loginExpired(msg: String)

        fun getAppVersion(): String?

        fun getOneSignalUserId(): String?

        fun getDevicesId(): String?

        fun getLanguageStr(): String?

        fun getContext(): Context?

        fun getUserAgent(): String?
    }
}
