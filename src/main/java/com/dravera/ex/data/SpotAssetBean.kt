/*
 * Holds one spot asset's name plus available and freeze amounts as strings.
 */
package com.dravera.ex.data

class SpotAssetBean(
    val name: String,
    val available: String,
    val freeze: String
)
