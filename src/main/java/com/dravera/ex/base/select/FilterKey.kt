/*
 * Per-item test of whether an item matches the search text.
 */
package com.dravera.ex.base.select

/**
 *
 * Description:
 * 实现关键字搜索,BaseSelectActivity,列表类型，都要实现
 *
 */
interface FilterKey {
    fun isShow(input : String) : Boolean
}
