/*
 * Holds a notification's numeric type and a replaceable param block with its codes and names.
 */
package com.dravera.ex.newfutures.list.openorders

data class GenericNotifyData(var param: GenericNotifyParamData, val type: Int) {
    data class GenericNotifyParamData(val notifyType: Int, val openType: Int, val showName: String, val showNameEn: String)
}
