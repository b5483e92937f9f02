/*
 * A paged response holding its result list, total count, total pages, current page and page size.
 */
package com.dravera.ex.base.list

data class BaseFuturesListData<T>(
    val resultList: List<T>?,
    val totalCount: Int,
    val totalPage: Int,
    val currentPage: Int,
    val pageSize: Int,
)
