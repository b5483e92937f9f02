/*
 * Maps the two earn term kinds to their display and wallet product string resources, and parses
 * them from plain strings.
 */
package com.dravera.ex.index.earn

import android.content.Context
import com.dravera.ex.R
import java.io.Serializable

enum class EarnType(
    private val showTypeRes: Int,private val earnWalletProduct:Int
) :Serializable {
    Fixed(R.string.key_earn_fixed,R.string.key_earn_fixed_savings),
    Flexible(R.string.key_earn_flexible,R.string.key_earn_flexible_savings);


    companion object {
        /**
         * Matches only the exact lowercase strings, so "Fixed", an empty string or any other value
         * yields null.
         */
        fun getEarnTypeByName(typeStr: String): EarnType? {
            return when (typeStr) {
                "fixed" -> Fixed
                "flexible" -> Flexible
                else -> null
            }
        }
    }

    fun getEarnTypeName(context: Context): String {
        return context.getString(showTypeRes)
    }

    fun getWalletProductName(context: Context):String{
        return context.getString(earnWalletProduct)
    }
}
