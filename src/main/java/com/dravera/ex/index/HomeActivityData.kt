/*
 * Holds one home activity entry: its id, image, target kind and target path, plus a mutable flag
 * that stops further reminders.
 */
package com.dravera.ex.index

data class HomeActivityData(val id: Long,//活动id
                       val image: String,//图片
                       val type: ActivityType,//跳转
                       val url: String,//跳转路径
                       var noReminders: Boolean)//不再提示
{
    enum class ActivityType {
        webview, sunshine, future, activity, notice, earnsaving, spot
    }
}
