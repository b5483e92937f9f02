/*
 * Lets the presenter read the activity's platform when it builds its request.
 */
package com.dravera.ex.person.security.devices.detail

import com.dravera.ex.base.list.ISpotBaseListView

interface IDevicesDetailView : ISpotBaseListView<DevicesItemData> {
    val devicePlatForm: String?
}
