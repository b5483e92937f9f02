/*
 * Provides a bottom-sheet filter for order history with a date range and an optional
 * hide-canceled-orders switch. The range comes from one of four preset periods or from a custom
 * start and end picked on a date wheel. A preset computes its range into startTime and endTime,
 * while turning the wheel edits the focused end in place, refuses an inverted range and clears the
 * preset. onDialogShow snapshots the current choice into the last* fields, confirm reports through
 * PickDataListener and sets closeByConfirm, and any other dismissal restores the snapshot. The
 * companion turns picked dates into epoch timestamps in milliseconds or seconds, with an
 * end-of-day variant.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.widget.NewRadioGroupSelectView
import com.dravera.ex.widget.dialog.bottom.custom.base.CustomBottomDialog
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout
import com.ice.work.lib.utils.DateUtil
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

import java.util.Calendar
import java.util.Date

/**
 * A custom range is seeded from startParams and endParams only when both are non-null; otherwise
 * the ThreeMonth preset starts checked. selectHideCanceledOrder is public and mirrors the switch.
 */
class OrderRecordFilterBottomDialog(
    private val spotOrderContext: Context,
    private val startParams: DateEntity?,
    private val endParams: DateEntity?,
    var selectHideCanceledOrder: Boolean,
) : CustomBottomDialog(spotOrderContext) {

    /**
     * showText holds a string resource id; each constant is stored as its radio item's flag and
     * read back by cast.
     */
    enum class PeriodType(val showText: Int) {

        Day(R.string.key_kline_1D),

        Week(R.string.key_kline_7D),

        Month(R.string.key_kline_30D),

        ThreeMonth(R.string.key_kline_90D)
    }

    /**
     * onPick receives the range on confirm; showToastError is called instead when either end is
     * missing.
     */
    interface PickDataListener {
        fun onPick(startDate: DateEntity, endDate: DateEntity, selectHideCanceledOrder: Boolean)
        fun showToastError()
    }

    private var nrPeriod: NewRadioGroupSelectView? = null
    private var dateWheelLayout: DateWheelLayout? = null
    private var tvDialogReset: TextView? = null
    private var tvDialogConfirm: TextView? = null
    private var tvCustomStartTime: TextView? = null
    private var tvCustomEndTime: TextView? = null
    private var tvPeriodTitle: TextView? = null
    private var tvCustomTitle: TextView? = null
    private var vSpaceLine: View? = null
    private var llHideCanceledOrders: LinearLayout? = null
    private var ivHideCanceledOrders: ImageView? = null

    /**
     * Snapshot taken in onDialogShow and on confirm, restored on a dismissal without confirm. A
     * null lastPeriodType means the snapshot is a custom range held in lastStartTime and
     * lastEndTime.
     */
    private var lastStartTime: DateEntity? = null
    private var lastEndTime: DateEntity? = null
    /**
     * Range currently shown; the wheel listener writes picked days into these objects in place
     * instead of replacing them.
     */
    private var startTime: DateEntity? = null
    private var endTime: DateEntity? = null
    private var lastPeriodType: PeriodType? = null
    private var lastSelectHideCancelOrder: Boolean = false
    private var pickListener: PickDataListener? = null

    /**
     * 关闭时是否是因为点击确认
     */
    private var closeByConfirm: Boolean = false
    /**
     * True while the wheel edits the start date and false for the end date; it decides which end
     * the wheel shows and which label is highlighted.
     */
    private var customTimeFocusStart = true
    /**
     * Built in reloadTheme; before that both are null, and upDateTimeFocusUI then sets no
     * background.
     */
    private var selectedBg: Drawable? = null
    private var unSelectedBg: Drawable? = null

    override fun onDialogDismiss() {
        super.onDialogDismiss()
        if (!closeByConfirm) {
            // 非确认方式 恢复上次的设置状态
            lastPeriodType?.let {
                // An index of -1 is read as "no item for this flag", and the radio group is then
                // left unchanged.
                val realIndex = nrPeriod?.getItemIndexByFlag(it) ?: -1
                if (realIndex != -1) {
                    nrPeriod?.setCheckItem(realIndex)
                }
            } ?: run {
                // 上次点击的是自定义的
                if (lastStartTime != null && lastEndTime != null) {
                    // Fresh copies go to changeDateWheelData because later wheel turns write into
                    // startTime and endTime in place; passing the snapshot objects would let those
                    // edits alter the snapshot.
                    val start = DateEntity()
                    start.year = lastStartTime!!.year
                    start.month = lastStartTime!!.month
                    start.day = lastStartTime!!.day
                    val end = DateEntity()
                    end.year = lastEndTime!!.year
                    end.month = lastEndTime!!.month
                    end.day = lastEndTime!!.day
                    changeDateWheelData(start, end)
                }
            }
            // The switch is restored on every dismissal without confirm, for both presets and
            // custom ranges.
            changeSelectHideCancel(lastSelectHideCancelOrder)
        }
    }

    override fun show() {
        // Plain show keeps the hide-canceled-orders row hidden; show(true) reveals it.
        show(false)
    }

    fun show(showHideCanceledOrdersFlag: Boolean) {
        super.show()
        if (showHideCanceledOrdersFlag) {
            llHideCanceledOrders?.setVisibility(View.VISIBLE)
        } else {
            llHideCanceledOrders?.setVisibility(View.GONE)
        }
    }

    override fun onDialogShow() {
        super.onDialogShow()
        // Nothing checked and no range yet means the first show, so the snapshot comes from the
        // constructor: ThreeMonth when either param is missing, the param range otherwise. On
        // later shows the current state is copied field by field, so wheel edits made after this
        // point do not reach the snapshot.
        nrPeriod?.getCheckItemFlag().let {
            if (it == null && startTime == null && endTime == null) {
                if (startParams == null || endParams == null) {
                    lastPeriodType = PeriodType.ThreeMonth
                    lastStartTime = null
                    lastEndTime = null
                } else {
                    lastStartTime = startParams
                    lastEndTime = endParams
                    lastPeriodType = null
                }
            } else {
                lastPeriodType = it as? PeriodType
                lastStartTime = startTime?.let { s -> DateEntity().apply { year = s.year; month = s.month; day = s.day } }
                lastEndTime = endTime?.let { e -> DateEntity().apply { year = e.year; month = e.month; day = e.day } }
            }
        }
        lastSelectHideCancelOrder = selectHideCanceledOrder
        // Reset on each show, so only a confirm during this showing skips the restore in
        // onDialogDismiss.
        closeByConfirm = false
    }

    private fun changeSelectHideCancel(select: Boolean) {
        this.selectHideCanceledOrder = select
        updateHideCanceledOrderUI(App.getApp().isLight)
    }

    private fun updateHideCanceledOrderUI(isLight: Boolean) {
        // The selected icon is the same in both themes; only the unselected icon depends on
        // isLight.
        val ivHideCanceledOrdersImg =  if (selectHideCanceledOrder) {
            R.mipmap.icon_checkbox_round_select
        } else if (isLight) {
            R.mipmap.icon_checkbox_round_normal_light
        } else {
            R.mipmap.icon_checkbox_round_normal_dark
        }
        ivHideCanceledOrders?.setImageResource(ivHideCanceledOrdersImg)
    }

    override fun getCustomLayout(): View {
        val view = LayoutInflater.from(spotOrderContext)
            .inflate(R.layout.dialog_bottom_spot_order_filter, null)
        nrPeriod = view.findViewById(R.id.nr_period)
        dateWheelLayout = view.findViewById(R.id.ll_date_pick)
        tvPeriodTitle = view.findViewById(R.id.tv_period_flag)
        tvCustomTitle = view.findViewById(R.id.tv_custom_flag)
        tvCustomStartTime = view.findViewById(R.id.tv_custom_start)
        tvCustomEndTime = view.findViewById(R.id.tv_custom_end)
        tvDialogReset = view.findViewById(R.id.tv_order_filter_reset)
        tvDialogConfirm = view.findViewById(R.id.tv_order_filter_confirm)
        vSpaceLine = view.findViewById(R.id.v_custom_line)
        llHideCanceledOrders = view.findViewById(R.id.ll_hide_canceled_orders)
        llHideCanceledOrders?.setOnClickListener {
            changeSelectHideCancel(!selectHideCanceledOrder)
        }
        ivHideCanceledOrders = view.findViewById(R.id.iv_hide_canceled_orders)
        upDateTimeFocusUI()
        // A preset fills both ends with today as the end. The start is today for Day, 6 days back
        // for Week (7 days inclusive), 29 back for Month (30 days) and 89 back for ThreeMonth (90
        // days).
        nrPeriod?.setListener(object : NewRadioGroupSelectView.OnNewRadioGroupSelectListener {
            override fun onSelected(item: NewRadioGroupSelectView.NewRadioItem) {
                val type = item.flag as PeriodType
                val now = DateEntity.today()
                val start: DateEntity
                when (type) {
                    PeriodType.Day -> {
                        start = DateEntity.today()
                    }

                    PeriodType.Week -> {
                        start = DateEntity.dayOnFuture(-6)
                    }

                    PeriodType.Month -> {
                        start = DateEntity.dayOnFuture(-29)
                    }

                    PeriodType.ThreeMonth -> {
                        start = DateEntity.dayOnFuture(-89)
                    }
                }
                changeDateWheelData(start, now)
            }

        })
        // Without both params, ThreeMonth is created checked; with them, no item is checked and
        // the param range is loaded into the wheel below.
        val hasParams = startParams != null && endParams != null
        val itemList = arrayListOf<NewRadioGroupSelectView.NewRadioItem>()
        itemList.add(
            NewRadioGroupSelectView.NewRadioItem(
                context.getString(PeriodType.Day.showText),
                false,
                PeriodType.Day
            )
        )
        itemList.add(
            NewRadioGroupSelectView.NewRadioItem(
                context.getString(PeriodType.Week.showText),
                false,
                PeriodType.Week
            )
        )
        itemList.add(
            NewRadioGroupSelectView.NewRadioItem(
                context.getString(PeriodType.Month.showText),
                false,
                PeriodType.Month
            )
        )
        itemList.add(
            NewRadioGroupSelectView.NewRadioItem(
                context.getString(PeriodType.ThreeMonth.showText),
                !hasParams,
                PeriodType.ThreeMonth
            )
        )
        nrPeriod?.addData(itemList, !hasParams)

        // The wheel spans from three years back up to today and opens on today.
        val startYearEntity = DateEntity.yearOnFuture(-3)
        val now = DateEntity.today()
        dateWheelLayout?.setRange(startYearEntity, now, now)
        if (hasParams) {
            changeDateWheelData(startParams!!, endParams!!)
        }
        dateWheelLayout?.yearWheelView?.setCurtainCorner(4)
        dateWheelLayout?.dayWheelView?.setCurtainCorner(5)
        dateWheelLayout?.setOnDateSelectedListener { year, month, day ->
            if (customTimeFocusStart) {
                if (endTime != null) {
                    val compare = timeCompare(
                        endTime!!.year,
                        endTime!!.month,
                        endTime!!.day,
                        year,
                        month,
                        day
                    )
                    if (compare) {
                        nrPeriod?.clean()
                        startTime?.apply {
                            this.day = day
                            this.month = month
                            this.year = year
                        }
                        updateStartTimeUI()
                    } else {
                        startTime?.let {
                            dateWheelLayout?.setDefaultValue(it)
                        }
                    }
                }
            } else {
                // Mirror for the end: the picked day must not be before startTime, otherwise the
                // wheel returns to endTime.
                if (startTime != null) {
                    val compare = timeCompare(
                        year,
                        month,
                        day,
                        startTime!!.year,
                        startTime!!.month,
                        startTime!!.day
                    )
                    if (compare) {
                        nrPeriod?.clean()
                        endTime?.apply {
                            this.day = day
                            this.month = month
                            this.year = year
                        }
                        updateEndTimeUI()
                    } else {
                        endTime?.let {
                            dateWheelLayout?.setDefaultValue(it)
                        }
                    }
                }
            }
        }
        upDateTimeFocusUI()
        // Moving focus re-highlights the labels and turns the wheel to that end's date, if one is
        // set.
        tvCustomStartTime?.setOnClickListener {
            this.customTimeFocusStart = true
            upDateTimeFocusUI()
            val st = startTime
            if (st != null) {
                dateWheelLayout?.setDefaultValue(st)
            }
        }

        tvCustomEndTime?.setOnClickListener {
            this.customTimeFocusStart = false
            upDateTimeFocusUI()
            val et = endTime
            if (et != null) {
                dateWheelLayout?.setDefaultValue(et)
            }
        }
        tvDialogReset?.setOnClickListener {
            // Index 3 is ThreeMonth, the fourth item added above. Reset also clears the switch,
            // but nothing is reported until confirm.
            nrPeriod?.setCheckItem(3)
            changeSelectHideCancel(false)
        }
        tvDialogConfirm?.setOnClickListener {
            val st = startTime
            val et = endTime
            // Both ends must exist; otherwise the listener shows an error and the dialog stays
            // open.
            if (st == null || et == null) {
                pickListener?.showToastError()
                return@setOnClickListener
            }
            pickListener?.onPick(st, et, selectHideCanceledOrder)
            // closeByConfirm is set before dismiss, so onDialogDismiss keeps the new state instead
            // of restoring the old one; the snapshot becomes what was just confirmed.
            closeByConfirm = true
            val checkItemFlag = nrPeriod?.getCheckItemFlag()
            lastPeriodType = checkItemFlag as? PeriodType
            lastStartTime = startTime
            lastEndTime = endTime
            dismiss()
        }
        return view
    }

    override fun getTitleStr(): String {
        return context.getString(R.string.key_spot_history_filter_filter)
    }

    fun setPickListener(listener: PickDataListener) {
        this.pickListener = listener
    }

    /**
     * True when the first date is the same day as the second or later, by comparing the numbers
     * from timeToInt.
     */
    private fun timeCompare(
        startYear: Int,
        startMonth: Int,
        startDay: Int,
        endYear: Int,
        endMonth: Int,
        endDay: Int,
    ): Boolean {
        val startTime = timeToInt(startYear, startMonth, startDay)
        val endTime = timeToInt(endYear, endMonth, endDay)
        return startTime >= endTime
    }

    /**
     * Month and day are zero-padded to two digits, so the joined digits order correctly as a
     * number. For example, year Y with month 3 and day 7 gives Y0307, while month 11 and day 12
     * gives Y1112, which is larger.
     */
    private fun timeToInt(year: Int, month: Int, day: Int): Int {
        var monthStr = if (month.toString().length == 1) {
            "0"
        } else {
            ""
        }
        monthStr += month
        var dayStr = if (day.toString().length == 1) {
            "0"
        } else {
            ""
        }
        dayStr += day
        return "$year%s%s".format(monthStr, dayStr).toInt()
    }

    /**
     * Colours follow App's current theme, not a parameter. The focused label gets the accent
     * colour and selectedBg; the other gets the normal text colour and unSelectedBg.
     */
    private fun upDateTimeFocusUI() {
        val ctx = App.getContext()
        val isLight = App.getApp().isLight
        val colorNormal = ContextCompat.getColor(
            ctx,
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        val colorFocus = ContextCompat.getColor(ctx, R.color.bic_color)
        if (customTimeFocusStart) {
            tvCustomStartTime?.setTextColor(colorFocus)
            tvCustomEndTime?.setTextColor(colorNormal)
            tvCustomStartTime?.background = selectedBg
            tvCustomEndTime?.background = unSelectedBg
        } else {
            tvCustomStartTime?.setTextColor(colorNormal)
            tvCustomEndTime?.setTextColor(colorFocus)
            tvCustomStartTime?.background = unSelectedBg
            tvCustomEndTime?.background = selectedBg
        }
    }

    private fun updateStartTimeUI() {
        val startText = startTime?.let { it.getFormatValue() } ?: ""
        tvCustomStartTime?.text = startText
    }

    private fun updateEndTimeUI() {
        val endText = endTime?.let { it.getFormatValue() } ?: ""
        tvCustomEndTime?.text = endText
    }

    private fun changeDateWheelData(start: DateEntity, end: DateEntity) {
        this.startTime = start
        this.endTime = end
        updateStartTimeUI()
        updateEndTimeUI()
        // The wheel is turned to whichever end currently has focus.
        val showTime = if (customTimeFocusStart) start else end
        dateWheelLayout?.setDefaultValue(showTime)
    }

    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        // 切换明暗主题
        val ctx = App.getContext()
        val colorNormalText = ContextCompat.getColor(
            ctx,
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        val colorGreyMinText = ContextCompat.getColor(
            ctx,
            if (isLight) R.color.bic_deep_grey_color else R.color.bic_light_grey_color
        )
        val colorLine = ContextCompat.getColor(
            ctx,
            if (isLight) R.color.bic_light_grey_color else R.color.bic_deep_grey_color
        )
        val colorSelectBg = ContextCompat.getColor(
            ctx,
            if (isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark
        )
        // tab选择器
        tvPeriodTitle?.setTextColor(colorGreyMinText)
        tvCustomTitle?.setTextColor(colorGreyMinText)
        // 时间筛选器
        updateHideCanceledOrderUI(isLight)
        dateWheelLayout?.setSelectedTextColor(colorNormalText)
        dateWheelLayout?.setCurtainColor(colorSelectBg)
        // selected
        val colorSelectText = ContextCompat.getColor(ctx, R.color.bic_color)
        val unSelectColor = ContextCompat.getColor(
            ctx,
            if (isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark
        )
        // Corner radius is 4dp in pixels for the time labels; the reset and confirm buttons use
        // twice that.
        val rRadio = ScreenUtil.dip2px(context, 4f).toFloat()
        // selectedBg passes the accent colour as an extra argument that unSelectedBg omits;
        // upDateTimeFocusUI then reapplies focus styling with the new drawables.
        selectedBg = ShapeUtil.getInstance()
            .getFillViewRadio2(context, unSelectColor, colorSelectText, rRadio)
        unSelectedBg = ShapeUtil.getInstance().getFillViewRadio2(context, unSelectColor, rRadio)
        upDateTimeFocusUI()
        tvDialogReset?.setTextColor(colorNormalText)
        val unSelectBg = ContextCompat.getColor(
            ctx,
            if (isLight) R.color.bic_btn_disable_bg_color_light else R.color.bic_btn_disable_bg_color_dark
        )
        ShapeUtil.getInstance().setFillViewRadio2(context, tvDialogReset, unSelectBg, rRadio * 2)
        ShapeUtil.getInstance().setFillViewRadio2(context, tvDialogConfirm, colorSelectText, rRadio * 2)
        vSpaceLine?.setBackgroundColor(colorLine)
    }

    companion object {
        /**
         * Parses the DateEntity's string form with DateUtil's kchart pattern. A null input or any
         * parse failure gives null, and with second set the milliseconds are divided by 1000.
         */
        fun getTimeStamp(time: DateEntity?, second: Boolean): Long? {
            var timeStampMs: Long? = null
            if (time != null) {
                try {
                    val date = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_kchart_y).parse(time.toString())
                    if (date != null) {
                        timeStampMs = date.time
                    }
                } catch (ignore: Exception) {

                }
            }
            return if (second) timeStampMs?.div(1000) else timeStampMs
        }

        /**
         * Takes the parsed time from getTimeStamp, converting seconds back to milliseconds for the
         * Calendar. It then moves that time to 23:59:59 of the same day in the default time zone
         * and returns it as text in the requested unit.
         */
        fun getEndTimeStamp(time: DateEntity?, second: Boolean): String? {
            val timeStamp = getTimeStamp(time, second) ?: return null
            val calendar = Calendar.getInstance()
            calendar.time = Date(timeStamp * if (second) 1000 else 1)
            calendar[Calendar.HOUR_OF_DAY] = 23
            calendar[Calendar.MINUTE] = 59
            calendar[Calendar.SECOND] = 59
            return if (second) {
                (calendar.timeInMillis / 1000).toString()
            } else {
                calendar.timeInMillis.toString()
            }
        }

        /**
         * For a Long already held by the caller: with second set it divides by 1000, otherwise it
         * returns time unchanged, null included.
         */
        fun getTimeStamp(time: Long?, second: Boolean): Long? {
            return if (second && time != null) time / 1000 else time
        }

        /**
         * Unlike the DateEntity overload, this applies no end-of-day adjustment; it only converts
         * the unit and formats the number.
         */
        fun getEndTimeStamp(time: Long?, second: Boolean): String? {
            return getTimeStamp(time, second)?.toString()
        }
    }
}

/**
 * 统一调整格式
 */
fun DateEntity.getFormatValue(): String {
    // Pads month and day to two digits, so year Y, month 3 and day 7 become "Y-03-07".
    val monthText = if (this.month.toString().length < 2) "0${this.month}" else "${this.month}"
    val dayText = if (this.day.toString().length < 2) "0${this.day}" else "${this.day}"
    return "${this.year}-${monthText}-${dayText}"
}
