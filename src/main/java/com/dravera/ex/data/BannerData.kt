package com.dravera.ex.data

/**
 * One home banner page: the link it opens, its picture and its two lines of text.
 */
data class BannerData(
    val jumpUrlStr: String?,
    val imageUrl: String?,
    val titleStr: String?,
    val categoryStr: String?,
)
