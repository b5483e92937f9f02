// Stand-in for the AndroidPicker wheel picker's date listener: called when the user settles a wheel
// of a DateWheelLayout on a new date (month 1..12).
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnDateSelectedListener {
    void onDateSelected(int year, int month, int day);
}
