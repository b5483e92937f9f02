/*
 * Lists the three sort states a column header can show, each with a description and separate light
 * and dark theme icons; Normal means unsorted.
 */
package com.dravera.ex.deal.select

import androidx.annotation.DrawableRes
import com.dravera.ex.R

enum class OrderByType(
    val describe: String,
    @DrawableRes val lightIcon: Int,
    @DrawableRes val darkIcon: Int,
) {
    Normal("普通，不排序", R.mipmap.icon_order_normal_02, R.mipmap.icon_order_normal_02),
    ASC("升序排列", R.mipmap.icon_order_asc_02_light, R.mipmap.icon_order_asc_02_dark),
    DESC("降序排列", R.mipmap.icon_order_desc_02_light, R.mipmap.icon_order_desc_02_dark)
}
