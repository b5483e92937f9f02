/*
 * Callbacks a withdrawal screen receives: asset details with a reload flag, whitelist status,
 * limit verification and KYC limit text, saved address records, internal-ID checks and domain
 * lookup results.
 */
package com.dravera.ex.person_center.asset.tibi.chain

import com.dravera.ex.person_center.asset.tibi.DomainCheck
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.bean.AddressBean
import com.ice.work.lib.base.IViewBase

interface ITibiView2 : IViewBase {
    fun onDetail(assetDetail: NewAssetData, reLoadAsset: Boolean)
    fun whiteIsOpen(whiteStatusIsOpen: Boolean)
    fun onWithdrawalLimitVerifySuccessNew()
    fun onKYCWithLimit(limitStr: String)
    fun onAddressList(records: MutableList<AddressBean.AddressDetail>)
    fun onCheckInternal(internalId: String?)
    fun onDomainDetail(domainCheck: DomainCheck)
}
