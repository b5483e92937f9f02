/*
 * Maps the two row kinds of the interval list to RecyclerView view-type ids.
 */
package com.dravera.ex.index.kline.interval_setting

enum class IntervalSettingType(val adapterType: Int) {
    Title(0x4EA5),
    Date(0x4EA6);

    @JvmName("adapterTypeOf") fun getAdapterType() = adapterType
}
