/*
 * Receives the fetched address list, and news of a finished deletion, for the address-management
 * screen.
 */
package com.dravera.ex.person_center.asset.address.manager

import com.dravera.ex.tools.bean.AddressBean
import com.ice.work.lib.base.IViewBase

interface IManagerAddressView : IViewBase {
    fun onAddressList(records: List<AddressBean.AddressDetail>)
    fun deleteSuccess()
}
