/*
 * Sends one Firebase Analytics event: the enum keys become string keys in a Bundle, values of
 * supported types are copied in, the whole map is logged, and then the event is posted.
 */
package com.dravera.ex.data.message

import android.os.Bundle
import com.elvishew.xlog.XLog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson

object FireBaseReport {

    fun dataReport(mFirebaseAnalytics: FirebaseAnalytics?, event:FireBaseAnalyticsEvent,params:Map<FireBaseAnalyticsParams,Any?>){
            val bundle = Bundle()
            params.forEach { p ->
                    val key = p.key.keyName
                    val value = p.value
                    // Only Int, Double, String and Long values are copied, so null, Boolean, Float
                    // and any other type are silently dropped from the Bundle.
                    if (value is Int) {
                        bundle.putInt(key, value)
                    } else if (value is Double) {
                        bundle.putDouble(key, value)
                    } else if (value is String) {
                        bundle.putString(key, value)
                    } else if (value is Long) {
                        bundle.putLong(key, value)
                    }
            }

        val eventName = event.eventName
        // The log shows the full params map, including entries the Bundle skipped.
        XLog.d("fireBase数据上报eventName:$eventName;params${Gson().toJson(params)}")
        // With a null analytics instance the event is only logged and never sent.
        mFirebaseAnalytics?.logEvent(eventName,bundle)
    }
}
