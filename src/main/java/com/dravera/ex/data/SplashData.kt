/*
 * Holds a splash image string together with its device type string.
 */
package com.dravera.ex.data

data class SplashData(
    val splash_image: String,
    val device_type: String
)
