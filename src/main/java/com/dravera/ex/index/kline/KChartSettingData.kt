/*
 * Holds a chart setting's title and description text, plus a source that picks the description
 * image for the light or dark theme, or 0.
 */
package com.dravera.ex.index.kline

data class KChartSettingData(
    /**
     * 普通标题
     */
    val titleStr: String,
    /**
     * 描述内容
     */
    val descriptionStr: String,

    /**
     * 描述资源
     */
    val descriptionRes: IKChartSettingDescriptionRes,
) {

    interface IKChartSettingDescriptionRes {

        /**
         * @return image id | 0
         */
        fun getShowRes(isLight: Boolean): Int
    }

}
