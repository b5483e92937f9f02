/*
 * Moshi adapter that turns LocalDateTime into ISO-8601 text and back, using the same ISO_DATE_TIME
 * formatter in both directions so that written values read back unchanged.
 */
package zendesk.guidekit.android.internal.rest.adapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class LocalDateTimeJsonAdapter {

    private val formatter = DateTimeFormatter.ISO_DATE_TIME

    @ToJson
    fun toJson(dateTime: LocalDateTime): String {
        return dateTime.format(formatter)
    }

    @FromJson
    fun fromJson(dateTimeString: String): LocalDateTime {
        // ISO_DATE_TIME accepts a trailing offset or zone, but only the local date and time are
        // kept; malformed text throws DateTimeParseException.
        return LocalDateTime.parse(dateTimeString, formatter)
    }
}
