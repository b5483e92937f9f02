package com.dravera.ex.index.alert

import com.ice.work.lib.base.IViewBase

/**
 * 价格预警
 */
interface IPriceManagerView : IViewBase {
    /**
     * 当前币种的所有预警
     */
    fun allPriceAlert(allPriceAlert: List<AlertQueryData>)

    /**
     * 删除预警回调
     */
    fun onDeleteSuccess()

    /**
     * 修改、启用/禁用 预警回调
     */
    fun onChangeStatusSuccess()

    /**
     * 返回预警配置
     */
    fun onConfig(upperLimit: Int, symbolUpperLimit: Int)
}
