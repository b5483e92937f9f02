/*
 * Shows a date wheel inside a confirm-style bottom dialog, passes the chosen date to
 * PickDataListener.onPick as a year-month-day string, and then dismisses. getConfirmCustomLayout
 * builds the wheel and stores it in dateWheelLayout, which the tip and confirm methods read later.
 * Until that method has run, their year, month and day fall back to 0. Text and curtain colors
 * follow the app's light or dark flag as read when the layout is built.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.ShowToastListener
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout

class PickDateBottomDialog(
    private val pickDataContext: Context,
    val pickListener: PickDataListener
) :
    CustomConfirmBottomDialog(pickDataContext, pickListener) {

    /**
     * Extends ShowToastListener. onPick receives the formatted date with month and day padded to
     * two digits.
     */
    interface PickDataListener : ShowToastListener {
        fun onPick(date: String)
    }

    private var dateWheelLayout: DateWheelLayout? = null

    override fun getConfirmCustomLayout(): View {
        val contentLayout =
            LayoutInflater.from(pickDataContext).inflate(R.layout.dialog_pick_date, null)
        dateWheelLayout = contentLayout.findViewById(R.id.ll_date_pick)
        dateWheelLayout?.setSelectedTextColor(
            ContextCompat.getColor(
                App.getContext(),
                if (App.getApp().isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
            )
        )
        dateWheelLayout?.setCurtainColor(
            ContextCompat.getColor(
                App.getContext(),
                if (App.getApp().isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark
            )
        )
        dateWheelLayout?.yearWheelView?.curtainCorner = 4
        dateWheelLayout?.dayWheelView?.curtainCorner = 5
        // The range runs from thirty years before today up to today, with ten years back as the
        // initial selection.
        dateWheelLayout?.setRange(
            DateEntity.yearOnFuture(-30), DateEntity.today(),
            DateEntity.yearOnFuture(-10)
        )
        return contentLayout
    }

    override fun getTitleStr(): String {
        return context.getString(R.string.key_common_date)
    }

    override fun getConfirmCannotClickTipStr(): String {
        // A missing wheel counts each part as 0. The base class's tip is used only when all three
        // parts are positive; otherwise the generic error string is returned.
        val year = dateWheelLayout?.selectedYear ?: 0
        val month = dateWheelLayout?.selectedMonth ?: 0
        val day = dateWheelLayout?.selectedDay ?: 0
        return if (year > 0 && month > 0 && day > 0) {
            super.getConfirmCannotClickTipStr()
        } else {
            pickDataContext.getString(R.string.error)
        }
    }

    override fun getConfirmClick() {
        val year = dateWheelLayout?.selectedYear ?: 0
        val month = dateWheelLayout?.selectedMonth ?: 0
        val day = dateWheelLayout?.selectedDay ?: 0
        // Month and day are zero-padded to two digits, so 7 becomes "07" and 12 stays "12"; the
        // year is not padded. With no wheel built, the result is "0-00-00".
        val monthStr = if (month.toString().length == 1) "0$month" else month.toString()
        val dayStr = if (day.toString().length == 1) "0$day" else day.toString()
        pickListener.onPick("$year-$monthStr-$dayStr")
        // dismiss comes after the callback, so the listener runs while the dialog is still
        // showing.
        dismiss()
    }
}
