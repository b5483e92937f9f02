/*
 * One transfer row; status holds a TransferStatus code, and precision is passed when amount is
 * formatted.
 */
package com.dravera.ex.deal.history.asset_record.capitalflow_transfer.transfer

data class TransferData (
    val asset: String,
    val asset_icon: String,
    val date: Long,
    val status: Int,
    val amount: String ,
    val precision:Int
)
