/*
 * View the transfer presenter drives: it supplies the asset and the from and to account types, and
 * receives balances, success, errors and requests to reload futures assets.
 */
package com.dravera.ex.index.transfer

import com.ice.work.lib.base.IViewBase

interface ITransferView : IViewBase {

    fun getAssetName(): String

    fun getFromType(): TransferActivity.TransferAccountType

    fun getToType(): TransferActivity.TransferAccountType

    fun onTransferSuccess(from: TransferActivity.TransferAccountType, to: TransferActivity.TransferAccountType)

    //具体币种的可用与冻结资产
    fun onDetailData(available:Double, frozen:Double)


    fun sendRequestFuturesAsset(showLoading: Boolean)


    fun showAccountTransferError()


}
