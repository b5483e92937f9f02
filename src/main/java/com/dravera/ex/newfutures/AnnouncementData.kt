/*
 * Holds one announcement; remark can change while id and title stay fixed.
 */
package com.dravera.ex.newfutures

data class AnnouncementData(
    val id: Int,
    val title: String,
    var remark: String,
)
