/*
 * Callbacks that AddressPresenter uses: which verification methods are set up, an asset's detail,
 * and whether an entered address is already saved.
 */
package com.dravera.ex.person_center.asset.address.add

import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.bean.ValidateBean
import com.ice.work.lib.base.IViewBase

interface IAddAddressView : IViewBase {

    fun onSecurityLoaded(validateBean: ValidateBean)

    fun onDetail(assetDetail: NewAssetData)

    fun currentAddressExists(exists: Boolean)

}
