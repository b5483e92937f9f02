/*
 * Provides one lazily created shared instance of number, text, clipboard and date helpers.
 * Arithmetic builds each BigDecimal from the Double's toString, so a value such as 0.1 is used as
 * written rather than as its full binary expansion. Formatting is layered: preStatics renders a
 * fixed number of decimals with String.format and may trim trailing zeros, and preStatisc adds
 * thousands separators on top of it. formatDecimal, preAddPrecision1 and the unit conversions
 * round or truncate first and then pass the result to one of these two. Small prices are rewritten
 * with a subscript count of leading zeros and handed to BlueTextUtil.
 */
package com.valdanix.meet.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import com.valdanix.meet.util.blueutil.BlueTextUtil
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Locale

class StringUtil {
  companion object{

    @Volatile
    private var sInstance: StringUtil? = null

    @get:JvmName("instance")
    val instance: StringUtil get() = getInstance()

    @JvmStatic
    fun getInstance(): StringUtil {
      // Double-checked locking: @Volatile makes the assigned instance visible to other threads,
      // and the second null check inside the lock stops two threads from each creating one.
      return sInstance ?: synchronized(this) {
        sInstance ?: StringUtil().also { sInstance = it }
      }
    }
  }

  /**
   * Stops at the first null or empty argument; with no arguments it returns false.
   */
  fun isStrHasEmpty(vararg strs: String?): Boolean {
    var isEmpty = false
    for (str in strs) {
      if (TextUtils.isEmpty(str)) {
        isEmpty = true
        break
      }
    }
    return isEmpty
  }


  /**
   * 除
   */
  fun divide(v1: Double, v2: Double, percision: Int): Double {
    val bd1 = BigDecimal(v1.toString())
    val bd2 = BigDecimal(v2.toString())
    // A zero divisor returns 0.0 instead of throwing. Example: divide(2.0, 3.0, 2) rounds half up
    // to 0.67.
    return if (v2 != 0.0) {
      bd1.divide(bd2, percision, BigDecimal.ROUND_HALF_UP).toDouble()
    } else {
      0.0
    }
  }

  fun divide(v1: Double, v2: Double): Double {

    return divide(v1, v2, 2)
  }

  /**
   *加法
   */
  fun plus(v1: Double, v2: Double): Double {
    var bd1 = BigDecimal(v1.toString())
    var bd2 = BigDecimal(v2.toString())
    return bd1.add(bd2).toDouble()
  }

  /**
   * 减法
   */
  fun minus(v1: Double, v2: Double): Double {
    val bd1 = BigDecimal(v1.toString())
    val bd2 = BigDecimal(v2.toString())
    return bd1.subtract(bd2).toDouble()
  }

  /**
   * 乘
   */
  fun mul(v1: Double, v2: Double): Double {
    // Any zero factor returns 0.0 without building BigDecimals.
    if (v1 == 0.0 || v2 == 0.0) {
      return 0.0
    }
    val bd1 = BigDecimal(v1.toString())
    val bd2 = BigDecimal(v2.toString())
    return bd1.multiply(bd2).toDouble()
  }

  /**
   * 找出最小值
   */
  fun min(vararg arg: Double): Double {
    // An empty argument list yields 0.0.
    return arg.minOrNull() ?: 0.0
  }

  fun preAddPrecision1(value: Double, precision: Int): Double {
    // Formats with one extra decimal, which String.format rounds, then rounds up, away from zero,
    // to precision. Example: 1.231 at precision 2 gives 1.24, but 1.2301 first becomes "1.23" and
    // stays 1.23.
    var bd1 = BigDecimal(preStatics(value, precision + 1))
    return bd1.setScale(precision, RoundingMode.UP).toDouble()
  }

  /**
   * 精度转换为数字，向上取值
   */
  fun prePrecisionToString1(value: Double, precision: Int): String {
    val aDouble = preAddPrecision1(value, precision)
    return preStatics(aDouble, precision)
  }

  /**
   * 精度转换为数字，向上取值
   */
  fun prePrecisionToString2(value: Double, precision: Int): String {
    // Same rounding as prePrecisionToString1, with thousands separators added.
    val aDouble = preAddPrecision1(value, precision)
    return preStatisc(aDouble, precision)
  }

  fun precisionCompletion(precision: Int): String {
    // Builds the smallest step at a precision: 3 gives "0.001". For 0 or a negative precision the
    // loop never runs, and the bare "0." becomes "0".
    var string = "0."
    for (i in 0 until precision) {
      string += if (i == precision - 1) {
        "1"
      } else {
        "0"
      }
    }
    if (string.last() == '.') {
      string = string.replace(".", "")
    }
    return string
  }

  /**
   * 小数位舍去
   *
   * @param number 数字
   * @param scale  小数位数
   */
  fun reservedDecimal(number: Double, scale: Int): Double {
    val big = BigDecimal(preStatics(number, scale, false))
    return big.setScale(scale, BigDecimal.ROUND_DOWN).toDouble()
  }

  /**
   * 去掉科学计数法，并且舍去多余小数位
   */
  fun formatDecimalToStringRemoveScientific(value: Double, percision: Int): String {
    return preStatics(formatDecimal(value, percision), percision)
  }

  /**
   * 去掉科学计数法，并且舍去多余小数位
   */
  fun formatDecimalToString(value: Double, percision: Int): String {
    return formatDecimalToString(value, percision, false)
  }

  fun formatDecimalToString(value: Double, percision: Int, completeZero: Boolean): String {
    return preStatisc(formatDecimal(value, percision), percision, completeZero)
  }

  /**
   * 去掉科学计数法，并且舍去多余小数位
   */
  fun formatDecimal(value: Double, percision: Int): Double {
    var bigDecimal: BigDecimal
    var no = 0.0
    try{
      // Formats with ten extra decimals so String.format's rounding stays far below the target
      // digit, then truncates. Example: 1.239 at precision 2 gives 1.23.
      bigDecimal = BigDecimal(preStatics(value, percision + 10))
      no = bigDecimal.setScale(percision, RoundingMode.DOWN).toDouble()
    }catch (exception: Exception) {

    }
    return no
  }

  fun preStatisc(value: Double): String {
    return preStatisc(value, 8)
  }

  fun preStatisc(value: Double, num: Int): String {
    return preStatisc(value, num, false)
  }

  fun preStatics(value: Double): String {
    return preStatics(value, 8)
  }

  fun preStatics(value: Double, num: Int): String {
    return preStatics(value, num, false)
  }

  /**
   * 参数：value 为要计算的值，num为精度，completeZero 是否在小数位数补零
   */
  fun preStatics(value: Double, num: Int, completeZero: Boolean = false): String {
    val sa = "%." + num + "f"
    // Locale.ENGLISH keeps '.' as the decimal separator, which the regexes here and the split in
    // preStatisc depend on.
    var string = String.format(Locale.ENGLISH, sa, value)
    // Trimming only runs when a '.' exists, so an integer string such as "100" keeps its zeros.
    // Example: "1.50000000" becomes "1.5", and "2.00" becomes "2".
    if (!completeZero && string.contains(".")) {
      string = string.replace("(0+?)$".toRegex(), "") // 去掉多余的0
      string = string.replace("[.]$".toRegex(), "") // 如最后一位是.则去掉
    }
    return string
  }

  /**
   * 参数：value 为要计算的值，num为精度
   */
  fun preStatisc(value: Double, num: Int, complete: Boolean = false): String {
    //值为负数
    val isNegative = value < 0
    // The absolute value is formatted so the sign stays out of the grouped digits. Example:
    // -1234567.5 at 2 decimals becomes "1234567.5", then "-1,234,567.5".
    val sa = preStatics(Math.abs(value), num, complete)
    val str = if (sa.contains(".")) {
      val split = sa.split(".")
      val integer = split[0]
      val decimal = split[1]
      val integerStr = groupThousands(integer)
      //是否+-
      val isSign: String = if (isNegative) "-" else ""
      // groupThousands returns its digits reversed, and reversed() puts them back in order.
      isSign + integerStr.reversed() + "." + decimal
    } else {
      var isSign: String = if (isNegative) "-" else ""
      isSign += groupThousands(sa).reversed()
      isSign
    }
    return str
  }

  //分割金额千分位（结果为倒序）
  fun groupThousands(integerPrice: String): String {
    if (integerPrice.isBlank()) return ""
    val sb = StringBuilder()
    // Walks from the last digit and adds a comma after every third one unless the first digit has
    // been reached. Example: "1234567" gives "765,432,1".
    for (i in integerPrice.length - 1 downTo 0) {
      sb.append(integerPrice[i].toString())
      if ((integerPrice.length - i) % 3 == 0 && i != 0)
        sb.append(",")
    }
    return sb.toString()
  }

  /**
   * 设置空字符串为某值
   */
  fun replaseNull(str: String?, replace: String): String {
    // Both null and empty input return replace.
    return if (TextUtils.isEmpty(str)) replace else str ?: ""
  }

  fun plus(vararg arg: String): String {
    return arg.let {
      it.joinToString(separator = "")
    }
  }


  /**
   * 添加括号
   */
  fun addParenthesis(str: String?): String {
    // A null argument gives "" rather than "()".
    if (str == null) return ""
    var string = ""
    string = plus("(", str, ")")
    return string
  }

  /**
   * 复制
   */
  fun copy(context: Context, str:String){

    val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    // Replaces the current primary clip with plain text labelled "data".
    val clipData = ClipData.newPlainText("data", str)
    clipboardManager.setPrimaryClip(clipData)
  }

  /**
   * 粘贴
   */
  fun paster(context: Context):CharSequence{
    var text: CharSequence = ""
    val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // Only the first item's text is read; no clip or an item without text gives "".
    if (clipboardManager.hasPrimaryClip() == true) {
      clipboardManager.primaryClip?.apply {
        text = getItemAt(0)?.text ?: ""
      }
    }
    return text
  }

  /**
   * 数字转换为时间
   */
  fun convertSecondsTOStr(seconds:Int):String{
    var ShowTime = ""
    // Parts are not zero-padded: 45 gives "45:", 65 gives "1:5" and 3725 gives "1:2:5".
    if (seconds < 60){
      //小于一分钟
      ShowTime = "${seconds}:"
    }else if (60 <= seconds && seconds <3600){
      //少于一小时
      val m = seconds/60
      val s = seconds%60
      ShowTime = "$m:$s"
    } else{
      //大于一小时
      val h = seconds/3600
      val m = (seconds%3600)/60
      val s = (seconds%3600)%60
      ShowTime = "$h:$m:$s"
    }
    return ShowTime
  }

  fun changeDateDetailPlus(date: String?): String {
    if (date == null || date.isEmpty()) return ""
    // The pattern has no zone, so the time is read in the device's default zone. parse ignores
    // text after the seconds, and unparseable input is returned unchanged.
    var simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    return try {
      val parse = simpleDateFormat.parse(date)
      simpleDateFormat = SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault())
      simpleDateFormat.format(parse)
    } catch (e: Exception) {
      date
    }

  }

  /**
   * Returns epoch milliseconds read in the default time zone; null, empty or unparseable input
   * gives 0.
   */
  fun changeDateTime(date: String?): Long {
    if (date == null || date.isEmpty()) return 0L
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    return try {
      val parse = simpleDateFormat.parse(date)
      parse?.time ?: 0
    } catch (e: Exception) {
      0
    }

  }

  fun getPriceValue(showPrice: Double, value: Double, precision: Int): String {
    // When showPrice is zero, value is shown with a "<" prefix.
    return if (showPrice == 0.0) {
      plus("<", NumberFormatUtil.priceFormat(value, precision, false))
    } else {
      var pre = precision
      try {
        // Counts the decimals of value after stripping trailing zeros (0.0010 gives 3, 5.0 gives
        // 0) and uses that count to format showPrice. If this throws, precision is kept.
        val str = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString()
        val index = str.indexOf('.')
        pre = if (index >= 0) str.length - 1 - index else 0
      } catch (ignored: Exception) {
      }
      NumberFormatUtil.priceFormat(showPrice, pre)
    }
  }

  fun showAll(showPrice: Double, floatPrecision: Int): Boolean {
    // True when showPrice truncated to floatPrecision is still positive; 0.004 at 2 gives false.
    return formatDecimal(showPrice, floatPrecision) > 0.0
  }

  fun toUnitScaled(value: Double?, precision: Int): Triple<Double, Int, String> {
    val units = arrayOf("", "K", "M", "B", "T")
    var scaled = value ?: 0.0
    var unitIndex = 0
    // Divides by 1000 until the value drops below 1000 or reaches "T". Example: 1234567 becomes
    // 1.234567 with "M". Null counts as 0, and negatives are never scaled.
    while (scaled >= 1000.0 && unitIndex < units.size - 1) {
      scaled /= 1000.0
      unitIndex++
    }
    // After scaling, prefer 2 decimals when a unit is applied; otherwise use given precision
    val targetPrecision = if (unitIndex > 0) 2 else precision
    return Triple(scaled, targetPrecision, units[unitIndex])
  }
  fun unitConversion(value: Double?, precision: Int): String {
    return unitConversion(value, precision, false)
  }
  fun unitConversion(value: Double?, precision: Int, completeZero: Boolean): String {
    val (scaled, p, unit) = toUnitScaled(value, precision)
    // Rounds at the target precision: 1996000 gives "2M", while unitConversion2 truncates it to
    // "1.99M".
    val formatted = preStatics(scaled, p, completeZero)
    return formatted + unit
  }

  fun unitConversion2(value: Double?, precision: Int): String {
    val (scaled, p, unit) = toUnitScaled(value, precision)
    val formatted = formatDecimalToStringRemoveScientific(scaled, p)
    return formatted + unit
  }

  fun toSubscriptDigits(number: Int): String {
    val sub = listOf('₀', '₁', '₂', '₃', '₄', '₅', '₆', '₇', '₈', '₉')
    // Maps each digit by its offset from '0': 12 gives "₁₂".
    return number.toString().map { sub[it - '0'] }.joinToString("")
  }
  /**
   * Compresses the leading zeros after the decimal point into a subscript count
   */
  fun toSignificantParts(price: Double): Pair<String, Int> {
    if (price <= 0) return Pair("0", -1)

    // Example: 0.000012 gives "0.000012", with the dot at index 1 and the first significant digit
    // at index 6.
    val plain = String.format("%.15f", price).trimEnd('0')
    val dotIndex = plain.indexOf('.')
    val firstNonZeroAfterDotIndex = plain.indexOfFirst { c -> c != '0' && c != '.' }

    // If there is no decimal part, no significant digit, or a non-zero integer part, return directly
    if (dotIndex == -1 || firstNonZeroAfterDotIndex == -1 || firstNonZeroAfterDotIndex <= dotIndex) {
      return Pair(price.toString(), -1)
    }
    // Calculate the number of zeros
    val numZero = firstNonZeroAfterDotIndex - dotIndex - 1
    // e.g. 0.0₅ followed by the significant digits
    val zero = toSubscriptDigits(numZero)
    val substring = plain.substring(firstNonZeroAfterDotIndex)

    val formatted = "${"0.0"}${zero}${substring}"
    val indexOfFirst = formatted.indexOf(zero)

    return Pair(formatted, indexOfFirst)
  }
  /**
   * Generate display text:
   * prices above 0.01 are formatted with trailing zeros kept,
   * smaller ones have their leading zeros compressed into a subscript count
   */
  fun convertToOmit(price: Double, precision: Int): CharSequence {
    // Prices above 0.01 keep trailing zeros to precision. Smaller values, including zero and
    // negatives, go to BlueTextUtil with the subscript start, which is -1 when nothing was
    // compressed.
    return if(price > 0.01) preStatisc(price,precision,true)
    else {
      val slice = toSignificantParts(price)
      return BlueTextUtil.INSTANCE.getInstance()
        .getTextOmit(slice.first, slice.second)
    }

  }
}
