/*
 * Shows a countdown to a start time given in epoch seconds, as a formatted start time plus
 * zero-padded day, hour, minute and second boxes. setValue formats the start time, disposes any
 * running observer and starts a new one from RxCountDownUtil with the remaining seconds. Each
 * onNext value goes through updateUI, which splits it into the four boxes, and onCompleted is
 * passed on to the CountDownListener. clean resets the boxes and stops the observer, and setTheme
 * recolors the four boxes for a light or dark theme.
 */
package com.dravera.ex.view.bic

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.elvishew.xlog.XLog
import com.ice.work.lib.biz.ICountCallback
import com.ice.work.lib.biz.RxCountDownUtil
import com.ice.work.lib.utils.DateUtil
import io.reactivex.observers.DisposableObserver
import java.util.Date

class CountdownLayout : FrameLayout {
    private var tvStartTime: TextView? = null
    private var tvCountdownDay: BoldTextView? = null
    private var tvCountdownHours: BoldTextView? = null
    private var tvCountdownMin: BoldTextView? = null
    private var tvCountdownSec: BoldTextView? = null
    /**
     * Divisors used by updateUI to split a count of seconds into days, hours, minutes and seconds.
     */
    private val secondsInMinute = 60
    private val minutesInHour = 60
    private val hoursInDay = 24
    /**
     * The observer currently driving the boxes; it is replaced on each setValue and disposed by
     * clean.
     */
    private var countDownObserver: DisposableObserver<Long>? = null
    private var listener: CountDownListener? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // With a null parent the inflated layout's own layout params are not applied; addView then
        // attaches it with FrameLayout's default params.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_countdown, null)
        tvStartTime = view.findViewById(R.id.tv_start_time)
        tvCountdownDay = view.findViewById(R.id.tv_countdown_days)
        tvCountdownHours = view.findViewById(R.id.tv_countdown_hours)
        tvCountdownMin = view.findViewById(R.id.tv_countdown_min)
        tvCountdownSec = view.findViewById(R.id.tv_countdown_sec)
        addView(view)
    }

    fun setListener(countDownListener: CountDownListener) {
        this.listener = countDownListener
    }

    /**
     * Both arguments are epoch seconds: allowAt is multiplied by 1000 for Date, and their
     * difference is the number of seconds given to RxCountDownUtil.
     */
    fun setValue(allowAt: Long, nowTime: Long) {
        val format = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhm01)
        val startTimeStr = format.format(Date(allowAt * 1000))
        tvStartTime?.let {
            it.text = startTimeStr
        }
        // Disposing the previous observer first keeps a second setValue from leaving two observers
        // writing into the same boxes.
        countDownObserver?.dispose()
        countDownObserver = RxCountDownUtil.coundDown(
            (allowAt - nowTime).toInt(),
            object : ICountCallback {
                override fun onStart() {
                    XLog.d("CountdownLayout-onStart")
                }

                override fun onCompleted() {
                    XLog.d("CountdownLayout-onCompleted")
                    listener?.onComplete()
                }

                override fun onNext(seconds: Long) {
                    XLog.d("CountdownLayout-onNext,seconds:$seconds")
                    updateUI(seconds)
                }
            })
    }

    /**
     * Example: 90061 seconds gives days 1, hours 1, minutes 1 and seconds 1, each padded to "01".
     */
    private fun updateUI(aLong: Long) {
        var seconds = (aLong % secondsInMinute).toString()
        var minutes = "${aLong % (secondsInMinute * minutesInHour) / secondsInMinute}"
        var hours =
            "${(aLong % (secondsInMinute * minutesInHour * hoursInDay)) / (secondsInMinute * minutesInHour)}"
        // Days are not taken modulo anything, so 100 days shows as "100"; padding only lengthens
        // single digits.
        var days =
            "${(aLong / (secondsInMinute * minutesInHour * hoursInDay))}"

        tvCountdownDay?.let {
            if (days.length < 2) {
                days = "0${days}"
            }
            it.text = "${days}"
        }
        tvCountdownHours?.let {
            if (hours.length < 2) {
                hours = "0${hours}"
            }
            it.text = "${hours}"
        }
        tvCountdownMin?.let {
            if (minutes.length < 2) {
                minutes = "0${minutes}"
            }
            it.text = "${minutes}"
        }
        tvCountdownSec?.let {
            if (seconds.length < 2) {
                seconds = "0${seconds}"
            }
            it.text = "${seconds}"
        }
    }

    /**
     * Only the four boxes are reset; tvStartTime keeps its last text.
     */
    fun clean() {
        tvCountdownDay?.text = "00"
        tvCountdownHours?.text = "00"
        tvCountdownMin?.text = "00"
        tvCountdownSec?.text = "00"
        countDownObserver?.dispose()
    }

    /**
     * Applies only to the four countdown boxes, setting both text color and background drawable.
     */
    fun setTheme(isLight: Boolean) {
        val textColor = if (isLight) {
            ContextCompat.getColor(context, R.color.bic_text_color_light)
        } else {
            ContextCompat.getColor(context, R.color.bic_text_color_dark)
        }
        tvCountdownDay?.setTextColor(textColor)
        tvCountdownHours?.setTextColor(textColor)
        tvCountdownMin?.setTextColor(textColor)
        tvCountdownSec?.setTextColor(textColor)

        val bg = if (isLight) {
            R.drawable.shape_gray04
        } else {
            R.drawable.shape_black_04
        }
        tvCountdownDay?.setBackgroundResource(bg)
        tvCountdownHours?.setBackgroundResource(bg)
        tvCountdownMin?.setBackgroundResource(bg)
        tvCountdownSec?.setBackgroundResource(bg)
    }

    interface CountDownListener {
        fun onComplete()
    }
}
