/*
 * Holds balance strings per account type and parses the overall total into a number.
 */
package com.dravera.ex.person.security.manage.confirm.base

data class OverViewAssetsData(
    val future: String,
    val seconds: String,
    val earning: String,
    val copytrading: String,
    val exchange: String,
    val otc: String,
    val total_balance: String,
){
    fun getTotalAssetsAmount():Double{
        // A non-numeric total such as "abc" yields 0.0 instead of throwing.
        val value = total_balance.toDoubleOrNull()
        return value ?: 0.0
    }
}
