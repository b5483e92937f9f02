/*
 * Holds one login record per row, and the adapter reads last_login_time as seconds.
 */
package com.dravera.ex.person.security.devices.detail

data class DevicesItemData(
    val platform: String,
    val last_login_time: Long,
    val location: String,
    val ip: String
)
