/*
 * Holds an asset's maximum and current withdrawal amounts, both kept as strings.
 */
package com.dravera.ex.person_center.asset.tibi

data class WithDrawLimit(val asset: String, val max_amount: String, val current_amount: String)
