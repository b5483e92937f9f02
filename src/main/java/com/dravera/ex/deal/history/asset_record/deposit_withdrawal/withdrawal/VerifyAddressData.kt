/*
 * Holds the result of checking whether a withdrawal address is valid, along with its address
 * details.
 */
package com.dravera.ex.deal.history.asset_record.deposit_withdrawal.withdrawal

import com.dravera.ex.tools.bean.AddressBean

data class VerifyAddressData(val is_withdraw_address : Boolean,val is_secret_free_address : AddressBean.AddressDetail)
