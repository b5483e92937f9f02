/*
 * The contract for items in NormalMethodBottomDialog: an icon resource plus display text.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select.click

import android.content.Context

interface INormalMethodType {
    fun getShowIconRes(): Int
    fun getShowTextRes(context: Context): String
}
