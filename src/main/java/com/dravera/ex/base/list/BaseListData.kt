/*
 * An offset-based page of items with its total, offset and limit.
 */
package com.dravera.ex.base.list

data class BaseListData<T>(
    val data: MutableList<T>,
    val total: Int,
    val offset: Int,
    val limit: Int
)
