/*
 * One indicator parameter: checked flag, label string resource, value as text.
 */
package com.dravera.ex.index.kline.indicator_setting

data class IndicatorDetailData(var checkSelf: Boolean, val name: Int, var value: String)
