/*
 * One subscription history record decoded from the list response by Gson.
 */
package com.dravera.ex.index.earn.history.subscription

import com.dravera.ex.index.earn.EarnType

data class SubscriptionData(
	val time: String,
	val term_type: EarnType,
	val token: String,
	val amount: String,
	val lock_period: Int,
	val create_at_unix: Long) {
}
