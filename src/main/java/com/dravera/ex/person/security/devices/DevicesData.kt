/*
 * Holds one device session from the device list response and picks its row icon from the app flag,
 * the login flag and the current theme.
 */
package com.dravera.ex.person.security.devices

import com.dravera.ex.R

data class DevicesData(
    val id: Int,
    val ip: String,
    val location: String,
    val platform: String,
    val last_login_time: Long,
    val is_app: Int,        //0不是app
    val login_status: Int   //0 下线；
) {

    /**
     * Only the value 1 counts as app; any other value falls to the desktop branch, and login()
     * works the same way.
     */
    fun app() = is_app == 1
    fun login() = login_status == 1

    /**
     * Example: is_app 1 and login_status 0 give icon_outline_phone whatever isLight is, because
     * offline icons have no theme variant.
     */
    fun getDeviceType(isLight: Boolean) =
        if (app()) {
            if (login()) {
                if (isLight) {
                    R.mipmap.icon_online_phone_light
                } else {
                    R.mipmap.icon_online_phone_dark
                }
            } else {
                R.mipmap.icon_outline_phone
            }
        } else {
            if (login()) {
                if (isLight) {
                    R.mipmap.icon_online_pc_light
                } else {
                    R.mipmap.icon_online_pc_dark
                }
            } else {
                R.mipmap.icon_outline_pc
            }
        }

}
