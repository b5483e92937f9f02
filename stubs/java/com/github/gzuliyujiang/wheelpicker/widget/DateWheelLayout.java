// Stand-in for com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout (the AndroidPicker wheel
// picker): year, month and day wheels side by side, kept inside a date range. Month and day ranges
// follow the chosen year and month (day counts per month, the range's ends). The listener hears
// dates the user picks; setRange and setDefaultValue move the wheels without telling it.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.github.gzuliyujiang.wheelpicker.contract.OnDateSelectedListener;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;

import java.util.Calendar;

public class DateWheelLayout extends LinearLayout {

    private final NumberWheelView yearWheelView;
    private final NumberWheelView monthWheelView;
    private final NumberWheelView dayWheelView;
    private DateEntity startValue;
    private DateEntity endValue;
    private OnDateSelectedListener onDateSelectedListener;

    public DateWheelLayout(Context context) {
        this(context, null);
    }

    public DateWheelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateWheelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        yearWheelView = new NumberWheelView(context, false);
        monthWheelView = new NumberWheelView(context, true);
        dayWheelView = new NumberWheelView(context, true);
        for (NumberWheelView wheel : new NumberWheelView[]{yearWheelView, monthWheelView, dayWheelView}) {
            addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            wheel.setOnNumberSelectedListener(this::onWheelSelected);
        }
        setRange(DateEntity.yearOnFuture(-10), DateEntity.yearOnFuture(10), DateEntity.today());
    }

    /** The wheels cover startValue to endValue and show defaultValue (startValue when null). */
    public void setRange(DateEntity startValue, DateEntity endValue, DateEntity defaultValue) {
        if (startValue == null) {
            startValue = DateEntity.today();
        }
        if (endValue == null || compare(endValue, startValue) < 0) {
            endValue = startValue;
        }
        this.startValue = copy(startValue);
        this.endValue = copy(endValue);
        yearWheelView.setRange(startValue.getYear(), endValue.getYear());
        setDefaultValue(defaultValue != null ? defaultValue : startValue);
    }

    /** Moves the wheels to the date, kept inside the range. */
    public void setDefaultValue(DateEntity date) {
        DateEntity value = date;
        if (compare(value, startValue) < 0) {
            value = startValue;
        } else if (compare(value, endValue) > 0) {
            value = endValue;
        }
        yearWheelView.setValue(value.getYear());
        updateMonthRange();
        monthWheelView.setValue(value.getMonth());
        updateDayRange();
        dayWheelView.setValue(value.getDay());
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    public void setSelectedTextColor(int color) {
        yearWheelView.setSelectedTextColor(color);
        monthWheelView.setSelectedTextColor(color);
        dayWheelView.setSelectedTextColor(color);
    }

    public void setCurtainColor(int color) {
        yearWheelView.setCurtainColor(color);
        monthWheelView.setCurtainColor(color);
        dayWheelView.setCurtainColor(color);
    }

    public NumberWheelView getYearWheelView() {
        return yearWheelView;
    }

    public NumberWheelView getMonthWheelView() {
        return monthWheelView;
    }

    public NumberWheelView getDayWheelView() {
        return dayWheelView;
    }

    public int getSelectedYear() {
        return yearWheelView.getValue();
    }

    public int getSelectedMonth() {
        return monthWheelView.getValue();
    }

    public int getSelectedDay() {
        return dayWheelView.getValue();
    }

    private void onWheelSelected(NumberWheelView wheel, int value) {
        if (wheel == yearWheelView) {
            updateMonthRange();
        }
        if (wheel != dayWheelView) {
            updateDayRange();
        }
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(getSelectedYear(), getSelectedMonth(), getSelectedDay());
        }
    }

    private void updateMonthRange() {
        int year = getSelectedYear();
        int min = year == startValue.getYear() ? startValue.getMonth() : 1;
        int max = year == endValue.getYear() ? endValue.getMonth() : 12;
        monthWheelView.setRange(min, max);
    }

    private void updateDayRange() {
        int year = getSelectedYear();
        int month = getSelectedMonth();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int min = year == startValue.getYear() && month == startValue.getMonth() ? startValue.getDay() : 1;
        int max = year == endValue.getYear() && month == endValue.getMonth()
                ? endValue.getDay() : calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayWheelView.setRange(min, max);
    }

    private static int compare(DateEntity a, DateEntity b) {
        return Long.compare(a.getYear() * 10000L + a.getMonth() * 100L + a.getDay(),
                b.getYear() * 10000L + b.getMonth() * 100L + b.getDay());
    }

    private static DateEntity copy(DateEntity date) {
        return DateEntity.target(date.getYear(), date.getMonth(), date.getDay());
    }
}
