/*
 * Pairs one substring with its color and an optional tap listener.
 */
package com.valdanix.meet.util.blueutil

data class BlueTextFlag(
    val textStr: String,//文字
    val textColor: Int,//文字颜色
    val blueClickListener: BlueTextUtil.OnBlueTextClickListener?//点击事件,如果值为空表示只设置颜色不设置点击事件
)
