package com.dravera.ex.deal

import android.app.Activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical, reversed layout manager that never scrolls on its own.
 */
class ReversedNoScrollLayoutManager(activity: Activity) : LinearLayoutManager(activity, RecyclerView.VERTICAL, true) {

    /**
     * Scrolling is disabled so the list sizes with its parent instead of scrolling inside it.
     */
    override fun canScrollVertically(): Boolean {
        return false
    }
}
