/*
 * Lists the three date display categories (minute, hour, day), each holding the string resource id
 * of its label.
 */
package com.dravera.klinelib;

/**
 * 日期显示时，大类型：分钟、小时、日
 */
public enum DateCategoryType implements IIntervalData {
    Minute(R.string.key_line_infodown_min),Hour(R.string.key_line_info_hours),Day(R.string.key_line_countdown_days);
    public int showRes;
    DateCategoryType(int showRes){
        this.showRes=showRes;
    }
    public static DateCategoryType[] getAllDateCategoryTypes(){
        // Returns a new array each call, in declaration order.
        return new DateCategoryType[]{Minute,Hour,Day};
    }

    public int getShowRes() {
        return showRes;
    }
}
