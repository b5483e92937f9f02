/*
 * Shows one announcement title at a time and flips between titles with a rotationX animation that
 * a Handler loop drives. Each handler message starts one half of a flip: 0→90 degrees, then
 * straight away 90→0, and after that the next message waits 3000 ms. The title changes when the
 * first half ends, while the view is edge-on. setData resets the index and restarts the loop, and
 * release cancels the animation and any pending messages.
 */
package com.dravera.ex.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dravera.ex.R
import com.dravera.ex.data.AnnounceBean
import com.dravera.ex.tools.utils.MyAnimation

class TumblingView : LinearLayout {

    private var announceList: MutableList<AnnounceBean> = mutableListOf()//当前的
    private var tvMsg: TextView? = null
    private var ivIcon: ImageView? = null
    private var currentAnimation: AnimatorSet? = null //保存当前的动画，可以关掉
    /**
     * Wraps to 0 after the last item, so with 3 items the shown index goes 0, 1, 2, 0.
     */
    private var currentIndex = 0//当前显示的下标

    /**
     * Toggled at the end of each half; when true, the next half played is animation01 (0→90).
     */
    private var isHalf = true//是否处于翻转动画的前半段
    private val animation01: ObjectAnimator = MyAnimation.getAnimation(
        this, MyAnimation.animationType.rotationX, 500L, false, null, 0F, 90F
    )
    private var animation02: ObjectAnimator = MyAnimation.getAnimation(
        this, MyAnimation.animationType.rotationX, 500L, false, null, 90F, 0F
    )

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_tumbling_msg, this)
        tvMsg = findViewById(R.id.tv_msg)
        ivIcon = findViewById(R.id.iv_icon)
        setOnClickListener {
            val size = announceList.size
            // An empty list gives an empty range, so a click then reports nothing.
            if (currentIndex in 0 until size) {
                listener?.tumblingClick(announceList[currentIndex])
            }
        }
        dealMessageHandler.sendEmptyMessage(1)
    }

    fun setTextColor(textColor: Int, resId: Int) {
        tvMsg?.setTextColor(textColor)
        ivIcon?.setImageResource(resId)
    }

    private var listener: TumblingListener? = null
    fun setListener(tumblingListener: TumblingListener) {
        listener = tumblingListener
    }

    fun setData(list: List<AnnounceBean>) {
        announceList.clear()
        announceList.addAll(list.toMutableList())
        // Clears pending messages before queuing a new one, so two loops never run at once.
        release()
        dealMessageHandler.sendEmptyMessage(1)
        currentIndex = 0
        updateUI()
    }

    private fun updateUI() {
        val size = announceList.size
        if (currentIndex in 0 until size) {
            tvMsg?.text = announceList[currentIndex].title
        }
    }

    @SuppressLint("HandlerLeak")
    private val dealMessageHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // If the view is detached, no animation starts and no message is queued again, so the
            // cycle stops until setData sends another message.
            if (isAttachedToWindow) {
                statAnimation()
            }
        }
    }

    internal fun statAnimation() {
        currentAnimation = MyAnimation.startAnimation(object : MyAnimation.MyAnimaitonListener {
            override fun onAnimationEnd() {
                isHalf = !isHalf
                if (isHalf) {
                    dealMessageHandler.sendEmptyMessageDelayed(1, 3000)
                } else {
                    dealMessageHandler.sendEmptyMessage(1)
                    currentIndex++
                    val size = announceList.size
                    // This check also resets the index when the list has shrunk or is empty.
                    if (currentIndex !in 0 until size) {
                        currentIndex = 0
                    }
                    updateUI()
                }
            }
        }, if (isHalf) animation01 else animation02)
    }

    fun release() {
        currentAnimation?.cancel()
        dealMessageHandler.removeCallbacksAndMessages(null)
    }
    interface TumblingListener {
        fun tumblingClick(itemAnnounce: AnnounceBean)
    }
}
