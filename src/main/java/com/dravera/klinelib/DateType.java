/*
 * Lists the chart periods, each with a label resource, a category, a length in seconds and the
 * interval name used by futures pushes. The category picks the date formats, the seconds feed the
 * countdown of the current candle, and the interval name maps a push back to its period.
 */
package com.dravera.klinelib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * K线周期：显示文字、所属大类、秒数、合约接口的周期名
 * Line is the time-share chart: it draws the one-minute closes, so it shares min1's seconds and
 * futures interval name.
 */
public enum DateType implements IIntervalData {
    Line(R.string.key_kline_line, DateCategoryType.Minute, 60L, "Min1"),
    sec(R.string.key_kline_1s, DateCategoryType.Minute, 1L, "Sec1"),
    min1(R.string.key_kline_1m, DateCategoryType.Minute, 60L, "Min1"),
    min5(R.string.key_kline_5m, DateCategoryType.Minute, 5 * 60L, "Min5"),
    min15(R.string.key_kline_15m, DateCategoryType.Minute, 15 * 60L, "Min15"),
    min30(R.string.key_kline_30m, DateCategoryType.Minute, 30 * 60L, "Min30"),
    /**
     * hour1 is named Min60, so looking up "Hour1" finds nothing.
     */
    hour1(R.string.key_kline_1h, DateCategoryType.Hour, 3600L, "Min60"),
    hour4(R.string.key_kline_4h, DateCategoryType.Hour, 4 * 3600L, "Hour4"),
    hour8(R.string.key_kline_8h, DateCategoryType.Hour, 8 * 3600L, "Hour8"),
    hour12(R.string.key_kline_12h, DateCategoryType.Hour, 12 * 3600L, "Hour12"),
    day1(R.string.key_kline_1d, DateCategoryType.Day, 86400L, "Day1"),
    week1(R.string.key_kline_1w, DateCategoryType.Day, 7 * 86400L, "Week1"),
    /**
     * A month is a fixed 30 days here, so its countdown ignores calendar month lengths.
     */
    month1(R.string.key_kline_1month, DateCategoryType.Day, 30 * 86400L, "Month1");

    public final int showTextRes;
    public final DateCategoryType dateCategoryType;
    public final long totalSeconds;
    public final String newFuturesResolution;

    DateType(int showTextRes, DateCategoryType dateCategoryType, long totalSeconds, String newFuturesResolution) {
        this.showTextRes = showTextRes;
        this.dateCategoryType = dateCategoryType;
        this.totalSeconds = totalSeconds;
        this.newFuturesResolution = newFuturesResolution;
    }

    public int getShowTextRes() {
        return showTextRes;
    }

    public DateCategoryType getDateCategoryType() {
        return dateCategoryType;
    }

    public long getTotalSeconds() {
        return totalSeconds;
    }

    public String getNewFuturesResolution() {
        return newFuturesResolution;
    }

    /**
     * Interval name of a futures push back to its type; Line is never returned (min1 carries the
     * same name), and an unknown or null name gives null.
     */
    public static DateType getTypeByNewFuturesInterval(String interval) {
        if (interval == null) {
            return null;
        }
        for (DateType type : values()) {
            // Case does not matter: "min5" and "MIN5" both give min5.
            if (type != Line && type.newFuturesResolution.equalsIgnoreCase(interval)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Full time of a candle (milliseconds) for the long-press box: seconds for sec, minutes up to
     * hour12, the day from day1 on. A null date gives "".
     */
    public String getFullFormatPattern(Long date) {
        if (date == null) {
            return "";
        }
        String pattern;
        if (this == sec) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        } else if (dateCategoryType == DateCategoryType.Day) {
            pattern = "yyyy-MM-dd";
        } else {
            pattern = "yyyy-MM-dd HH:mm";
        }
        // A new formatter per call, in the device's default locale and time zone; the date is
        // epoch milliseconds.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(date));
    }

    /**
     * Short time for the date axis: time of day below one day, month and day from day1 on.
     */
    public String getShortFormatPattern(long date) {
        String pattern;
        if (this == sec) {
            pattern = "HH:mm:ss";
        } else if (dateCategoryType == DateCategoryType.Day) {
            // month1 shows year and month; the other day-category periods show month and day.
            pattern = this == month1 ? "yyyy-MM" : "MM-dd";
        } else if (dateCategoryType == DateCategoryType.Hour) {
            // Hour periods show the date with the time; minute periods show the time only.
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(date));
    }
}
