/*
 * Runs the funding-rate settlement countdown with one-second ticks. Each tick splits the remaining
 * time into hours, minutes and seconds for the fragment, and at the end the page reloads with
 * false.
 */
package com.dravera.ex.newfutures

import android.os.CountDownTimer
import java.util.concurrent.TimeUnit

class NewFuturesCountDownTimer(
    millisInFuture: Long,
    private val fragment: NewFuturesFragment
) : CountDownTimer(millisInFuture, 1000) {

    override fun onFinish() {
        fragment.reloadPage(false)
    }

    override fun onTick(millisUntilFinished: Long) {
        val toHours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
        // Hours are not wrapped, but minutes and seconds are taken modulo 60. For example,
        // 3,725,000 ms gives 1 h 2 min 5 s, and 90,000,000 ms gives 25 h 0 min 0 s.
        val toMinutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60
        val toSecond =
            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60
        fragment.updateFundingRateSettlementCountDown(
            toHours,
            toMinutes,
            toSecond
        )
    }
}
