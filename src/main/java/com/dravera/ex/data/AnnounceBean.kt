/*
 * Holds one announcement's resume, title and time as plain strings.
 */
package com.dravera.ex.data

data class AnnounceBean(
    val resume: String,
    val title: String,
    val time: String,
)
