/*
 * Pairs an indicator parameter with the color shown in its swatch.
 */
package com.dravera.ex.index.kline.indicator_setting

data class IndicatorDetailDataWarper(val data: IndicatorDetailData, var color: Int)
