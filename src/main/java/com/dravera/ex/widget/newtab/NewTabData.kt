/*
 * Holds one tab's label, its selected flag and an optional caller payload.
 */
package com.dravera.ex.widget.newtab

data class NewTabData constructor(
    var name: String,
    var select: Boolean = false,
    var extra: Any? = null
)
