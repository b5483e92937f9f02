package com.dravera.ex.deal

import android.app.Activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical layout manager that never scrolls on its own.
 */
class NoScrollLayoutManager : LinearLayoutManager {

    /**
     * Non-reversed, so items lay out top to bottom.
     */
    constructor(activity: Activity) : super(activity, RecyclerView.VERTICAL, false)

    /**
     * Vertical scrolling is disabled so the list never scrolls on its own.
     */
    override fun canScrollVertically(): Boolean {
        return false
    }
}
