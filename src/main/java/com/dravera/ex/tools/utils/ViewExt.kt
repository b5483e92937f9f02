/*
 * Throttles clicks so a view runs its handler at most once per interval.
 */
package com.dravera.ex.tools.utils

import android.view.View

fun View.setSingleClickListener(interval: Long = 500, onClick: (View) -> Unit) {
    // Each call captures its own timestamp, so the throttle applies per listener and starts open.
    var lastClickTime = 0L
    setOnClickListener { v ->
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime >= interval) {
            lastClickTime = currentTime
            onClick(v)
        }
    }
}
