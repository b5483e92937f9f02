package com.dravera.ex.widget.dialog.bottom.custom

import com.github.gzuliyujiang.wheelpicker.entity.DateEntity

/**
 * 统一调整格式
 */
fun DateEntity.getFormatValue(): String {
    // Months and days are zero-padded to two digits, so the result is always yyyy-MM-dd, for
    // example 2024, 3, 7 becomes "2024-03-07".
    val monthText = if (this.month.toString().length < 2) "0${this.month}" else "${this.month}"
    val dayText = if (this.day.toString().length < 2) "0${this.day}" else "${this.day}"
    return "${this.year}-${monthText}-${dayText}"
}
