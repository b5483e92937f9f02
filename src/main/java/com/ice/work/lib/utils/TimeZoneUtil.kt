/*
 * Formats the default time zone's raw UTC offset as a sign plus zero-padded hours and minutes, so
 * daylight saving is ignored.
 */
package com.ice.work.lib.utils

import java.util.TimeZone
import kotlin.math.abs

object TimeZoneUtil {
    val timeZoneOffset: String
        get() {
            val timeZone = TimeZone.getDefault()
            val offset = timeZone.rawOffset
            val givenTimezoneOffsetMins = (offset / 1000 / 60)
            val hours: Int = abs(givenTimezoneOffsetMins.toDouble() / 60).toInt()
            // For UTC-3:30, rawOffset -12600000 gives -210 minutes, which is 3 hours and 30
            // minutes, printed as -03:30.
            val mins: Int = (abs(givenTimezoneOffsetMins.toDouble()) % 60).toInt()
            val offsetString: String = String.format(
                "%s%02d:%02d",
                if (offset >= 0) "+" else "-", hours, mins
            )
            return offsetString
        }
}
