/*
 * Serializable record of a scan login's IP, device, location and token.
 */
package com.dravera.ex.data

import java.io.Serializable

class ScanLoginData(
    // ip
    val ip: String,
    // 设备
    val device: String,
    // 地点
    val location: String,
    val token: String
) : Serializable
