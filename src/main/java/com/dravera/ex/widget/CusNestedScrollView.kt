/*
 * Tracks whether a finger is down in dispatchTouchEvent, before the event reaches the scrolling
 * code, so each scroll change can be labelled as a drag or as motion after the lift. After the
 * lift, idleCheck polls scrollY until two readings 50 ms apart match. Listeners receive every
 * offset but only changes of state.
 */
package com.dravera.ex.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

/**
 * A NestedScrollView that reports its scroll offsets and whether it is idle, dragged or flinging.
 * It counts as idle again once the offset has stayed put for 50 ms after the finger lifts.
 */
class CusNestedScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    enum class ScrollState { IDLE, TOUCH_SCROLL, FLING }

    interface AddScrollChangeListener {
        fun onScrollChange(l: Int, t: Int, oldl: Int, oldt: Int)
        fun onScrollState(scrollState: ScrollState?)
    }

    private val listeners = mutableListOf<AddScrollChangeListener>()
    private var scrollState = ScrollState.IDLE
    private var touching = false
    private var lastScrollY = 0

    /**
     * Re-posts itself while the offset moves: if posted at 400 and it finds 430, it stores 430 and
     * waits again, and finding 430 next time gives IDLE.
     */
    private val idleCheck = object : Runnable {
        override fun run() {
            if (scrollY == lastScrollY) {
                setScrollState(ScrollState.IDLE)
            } else {
                lastScrollY = scrollY
                postDelayed(this, 50)
            }
        }
    }

    fun addScrollChangeListener(listener: AddScrollChangeListener) {
        listeners.add(listener)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touching = true
                // A new touch must not be reported idle by a check left over from the last fling.
                removeCallbacks(idleCheck)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touching = false
                lastScrollY = scrollY
                // A tap that scrolled nothing ends here: the check finds the same offset and asks
                // for IDLE, which setScrollState drops if already idle.
                postDelayed(idleCheck, 50)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        listeners.forEach { it.onScrollChange(l, t, oldl, oldt) }
        setScrollState(if (touching) ScrollState.TOUCH_SCROLL else ScrollState.FLING)
        if (!touching) {
            // Each movement after the lift restarts the 50 ms wait from the newest offset t.
            removeCallbacks(idleCheck)
            lastScrollY = t
            postDelayed(idleCheck, 50)
        }
    }

    private fun setScrollState(state: ScrollState) {
        if (state == scrollState) return
        scrollState = state
        listeners.forEach { it.onScrollState(state) }
    }

    override fun onDetachedFromWindow() {
        // A pending check would otherwise still run after the view is detached.
        removeCallbacks(idleCheck)
        super.onDetachedFromWindow()
    }
}
