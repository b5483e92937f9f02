/*
 * Feeds buy-crypto records into the shared CommonAdapter through a DataListener, which pulls each
 * row's name, amount, date and status from a RecordData. The name is the pair as
 * "currency/ecurrency", such as "USD/BTC". The amount is crypto_amount, the sub-name is always
 * empty, and status text and colour come from the same code table the detail screen uses.
 */
package com.dravera.ex.home.buycrypto.record

import android.content.Context
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.CommonAdapter

class BuyCryptoRecordAdapter(context: Context,list:MutableList<RecordData>,buyThemeIsLight:Boolean):CommonAdapter<RecordData>(context,buyThemeIsLight,list,object :DataListener<RecordData>{
    override fun getName(data: RecordData): String {
        return "${data.currency}/${data.ecurrency}"
    }

    override fun getSubName(data: RecordData): String {
        return ""
    }

    override fun getAmount(data: RecordData): String {
        return data.crypto_amount
    }

    override fun getDate(data: RecordData): String {
        return data.create_time
    }

    /**
     * Returns a string resource id, not text; the status comes from the private table below.
     */
    override fun getStatusStr(data: RecordData): Int {
        val status = getStatus(data.status)
        return  status.showRes
    }
    /**
     * Unknown or empty codes map to Failure; the table must stay in step with
     * BuyCryptoDetailActivity.getStatus.
     */
    private fun getStatus(status:String): RecordData.BuyStatus {
        return when(status){
            "0"->   RecordData.BuyStatus.Submitted
            "1"->   RecordData.BuyStatus.PaySuccessful
            "2"->   RecordData.BuyStatus.Failure
            "3"->   RecordData.BuyStatus.Successful
            "4"->   RecordData.BuyStatus.Cancel
            else-> RecordData.BuyStatus.Failure
        }
    }
    /**
     * Returns a colour resource id from the BuyStatus.
     */
    override fun getStatusColor(data: RecordData): Int {
        val status = getStatus(data.status)
        return  status.showColor
    }

}){

}
