/*
 * Holds one coin's earn summary: its token, total amount, icon fields, the savings entries under
 * it, and a mutable selection flag.
 */
package com.dravera.ex.index.earn

data class MyEarnDataByCoin (
    val token: String,
    val total_amount: Double,
    val icon: String,
    val icon_full_name: String,
    val user_earn_saving_list: List<MyEarnData>,
    var select:Boolean,
) : IBaseEarnData
