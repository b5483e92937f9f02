/*
 * Turns app lifecycle events into one boolean callback: ON_START reports true and ON_STOP reports
 * false to the listener given in the constructor.
 */
package com.dravera.ex

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class AppLifecycleObserver(val listener: AppForegroundListener) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        listener.foregroundChange(true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        listener.foregroundChange(false)
    }


    interface AppForegroundListener {
        /**
         * Callback when the app enters the foreground (true) or the background (false).
         */
        fun foregroundChange(isForeground: Boolean)
    }

}
