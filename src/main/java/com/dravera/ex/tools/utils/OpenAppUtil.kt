/*
 * Routes an OpenAppData action to an in-app screen: only the activity action type is handled, by
 * opening WebActivity with the url from its data, and every other type is ignored.
 */
package com.dravera.ex.tools.utils

import android.content.Context
import android.text.TextUtils
import com.dravera.ex.data.OpenAppData
import com.dravera.ex.person_center.others.WebActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object OpenAppUtil {
    //打开APP内的方式
    fun open(context: Context, openData: OpenAppData) {
        when (openData.actionType) {
            OpenAppData.ActionType.activity -> {
                openData.actionData?.let {
                    val type = object : TypeToken<Map<String, String>>() {}.type
                    // Serializing actionData and parsing it again turns data of any shape into a
                    // string map; if the url is missing or empty, nothing is opened.
                    val map = Gson().fromJson<Map<String, String>>(Gson().toJson(it), type)
                    val url = map["url"]
                    if (!TextUtils.isEmpty(url))
                        WebActivity.startOpen(context, url)
                }
            }
            else -> {}
        }
    }
}
