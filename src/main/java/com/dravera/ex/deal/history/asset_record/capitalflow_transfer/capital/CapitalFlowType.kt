/*
 * Maps server capital-flow type codes to enum values and to their display string resources.
 */
package com.dravera.ex.deal.history.asset_record.capitalflow_transfer.capital

import android.content.Context
import com.dravera.ex.R

enum class CapitalFlowType(val type: Int, val showRes: Int) {
  All(0, R.string.key_common_all),
  RewardDistribution(1, R.string.key_assets_reward_distribution),
  Commission(2, R.string.key_futures_commission_rebate),
  Earn(3, R.string.key_assets_earn_title),
  AgentRebate(4, R.string.key_agent_rebate);

  fun showName(requireContext: Context): String = requireContext.getString(showRes)

  object INSTANCE {
    // Code 0 and any unlisted code, such as 9, return All, so a row with an unknown type is
    // labelled All rather than throwing.
    fun findStatus(statusCode: Int): CapitalFlowType {
      return when (statusCode) {
        RewardDistribution.type -> {
          RewardDistribution
        }
        Commission.type -> {
          Commission
        }
        Earn.type -> {
          Earn
        }
        AgentRebate.type -> {
          AgentRebate
        }
        else -> {
          All
        }
      }
    }
  }
}
