/*
 * Holds one capital-flow row, where type is a CapitalFlowType code and precision drives amount
 * formatting.
 */
package com.dravera.ex.deal.history.asset_record.capitalflow_transfer.capital

data class CapitalFlowData(
  val asset: String,
  val asset_icon: String,
  val date: Long,
  val type: Int,
  val amount: String,
  val precision: Int
)
