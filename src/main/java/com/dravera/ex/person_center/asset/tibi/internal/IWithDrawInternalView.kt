/*
 * Callbacks the presenter uses to give the screen limit checks, KYC limit text, resolved user ids,
 * asset details and account errors.
 */
package com.dravera.ex.person_center.asset.tibi.internal

import com.dravera.ex.base.select_country.ISelectView
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData

interface IWithDrawInternalView : ISelectView {
    fun onWithDrawLimitVerifySuccess()
    fun onKYCWithLimit(limitStr: String)
    fun onUserDetail(uid: String)
    fun onDetail(assetDetail: NewAssetData)
    fun onAccountError(msg: String?)
}
