/*
 * One hot event: title and sub_title fill a row, and url opens on click.
 */
package com.dravera.ex.search.hot

data class HotEventsData(
    val id: String,
    val title: String,
    val sub_title: String,
    val url: String
)
