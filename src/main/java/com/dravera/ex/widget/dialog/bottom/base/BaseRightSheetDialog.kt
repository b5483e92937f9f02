package com.dravera.ex.widget.dialog.bottom.base

import android.content.Context

import com.valdanix.meet.util.ScreenUtil

abstract class BaseRightSheetDialog(val baseRightContext: Context): BaseHorizonSheetDialog(baseRightContext) {

    override fun getSelfIsLeft(): Boolean {
        return false
    }

    override fun getDefaultWidth(): Float {
        // Fixed 375dp width instead of the half-screen ratio, capped at the screen width on small
        // devices.
        return minOf(ScreenUtil.dip2px(baseRightContext,375.0f).toFloat(),
            baseRightContext.resources.displayMetrics.widthPixels.toFloat())
    }
}
