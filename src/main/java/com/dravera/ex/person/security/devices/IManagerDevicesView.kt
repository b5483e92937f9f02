/*
 * Adds a logout-finished callback to the generic device list view.
 */
package com.dravera.ex.person.security.devices

import com.dravera.ex.base.list.ISpotBaseListView

interface IManagerDevicesView : ISpotBaseListView<DevicesData> {
    fun onLogOut()
}
